// Stand-in for the OpenDS 2.x class of this name: the current configuration file of an
// installation (config/config.ldif), compared with the base copy kept under config/upgrade.
package org.opends.quicksetup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class Configuration {

  private final File configFile;
  private final File upgradeDir;

  Configuration(File configDir) {
    this.configFile = new File(configDir, "config.ldif");
    this.upgradeDir = new File(configDir, "upgrade");
  }

  /**
   * True when config.ldif differs from the newest base copy config/upgrade/config.ldif*, or when
   * there is no base copy to compare with.
   */
  public boolean hasBeenModified() throws IOException {
    File base = null;
    File[] files = upgradeDir.listFiles((dir, name) -> name.startsWith("config.ldif"));
    for (File f : files == null ? new File[0] : files) {
      if (base == null || f.lastModified() > base.lastModified()) {
        base = f;
      }
    }
    return base == null || Files.mismatch(base.toPath(), configFile.toPath()) != -1L;
  }
}
