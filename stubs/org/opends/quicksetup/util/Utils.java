// Stand-in for the OpenDS 2.x class of this name: path helpers of the installer.
package org.opends.quicksetup.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class Utils {

  private Utils() {
  }

  /**
   * The instance path named on the first line of instance.loc in the install directory (relative
   * paths are taken from the install directory), or the install path when there is no such file.
   */
  public static String getInstancePathFromInstallPath(String installPath) {
    File location = new File(installPath, "instance.loc");
    if (location.isFile()) {
      try (BufferedReader reader = new BufferedReader(new FileReader(location))) {
        String line = reader.readLine();
        if (line != null && !line.trim().isEmpty()) {
          File instance = new File(line.trim());
          return (instance.isAbsolute() ? instance : new File(installPath, line.trim())).getAbsolutePath();
        }
      } catch (IOException e) {
        // fall back to the install path
      }
    }
    return installPath;
  }

  public static String getPath(String parent, String child) {
    return new File(parent, child).getAbsolutePath();
  }
}
