package com.garlatec.authserver.setup;

import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.authserver.conf.AuthServerConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.opends.quicksetup.BuildInformation;
import org.opends.quicksetup.Installation;

/**
 * Installation of the embedded OpenDJ of the authentication server,
 * reading its build information from the configuration directory.
 */
public final class AuthServerInstallation extends Installation {
  
  /**
   * The install directory serves as both the installation path and the instance path.
   */
  public AuthServerInstallation() {
    super(AuthServerConfiguration.installDir, AuthServerConfiguration.installDir);
  }

  /**
   * The update-file flag is ignored; the information is always read from the config directory.
   */
  public final BuildInformation getBuildInformation(boolean checkUpdateFile) {
    return getBuildInformation();
  }

  /**
* This method retrieve the build information directly from the corresponding file located in the configuration directory.
* 
* @see Installation
* @see BuildInformation
*/
  public final BuildInformation getBuildInformation() {
    BuildInformation retBuildInformation = null;
    try {
      
      final File buildinfoFile = new File(AuthServerConfiguration.installDir + File.separator + 
          "config", "buildinfo");
      if (buildinfoFile.exists()) {
        final BufferedReader buffer = new BufferedReader(new FileReader(buildinfoFile));
        // Only the first line of the file is parsed as the build string.
        retBuildInformation = BuildInformation.fromBuildString(buffer.readLine());
      }
    } catch (IOException ioex) {
      AuthServerLoggers.configurationLogger.error("Failed to read OpenDS build version", ioex);
    }
    return retBuildInformation;
  }
}
