// Stand-in for the OpenDS 2.x class of this name: a named log level with a numeric weight.
package org.opends.server.loggers;

public class LogLevel {

  private final String name;
  private final int value;

  protected LogLevel(String name, int value) {
    this.name = name;
    this.value = value;
  }

  public final int intValue() {
    return value;
  }

  @Override
  public final String toString() {
    return name;
  }
}
