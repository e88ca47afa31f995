// Stand-in for the OpenDS 2.x class of this name: a build version "major.minor.point[.revision]".
package org.opends.quicksetup;

public final class BuildInformation {

  /** The build of the stand-in itself. */
  private static final String CURRENT = "2.2.0.0";

  private final String buildString;

  private BuildInformation(String buildString) {
    this.buildString = buildString;
  }

  /** Throws IllegalArgumentException when the string has no numeric major.minor.point. */
  public static BuildInformation fromBuildString(String buildString) {
    String[] parts = buildString == null ? new String[0] : buildString.trim().split("\\.");
    if (parts.length < 3) {
      throw new IllegalArgumentException("Invalid build string: " + buildString);
    }
    try {
      for (int i = 0; i < 3; i++) {
        Integer.parseInt(parts[i]);
      }
      return new BuildInformation(buildString.trim());
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid build string: " + buildString, e);
    }
  }

  /**
   * Always this fixed build in the stub, whereas OpenDS takes the current build from its own
   * compiled-in version constants.
   */
  public static BuildInformation getCurrent() throws ApplicationException {
    return fromBuildString(CURRENT);
  }

  @Override
  public String toString() {
    return buildString;
  }
}
