// Stand-in for the OpenDS 2.x class of this name: the layout of an installed directory server (an
// install root and an instance root holding config/).
package org.opends.quicksetup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.opends.messages.Message;

public class Installation {

  private final File rootDirectory;
  private final File instanceDirectory;

  public Installation(String rootDirectory, String instanceDirectory) {
    this(new File(rootDirectory), new File(instanceDirectory));
  }

  public Installation(File rootDirectory, File instanceDirectory) {
    this.rootDirectory = rootDirectory;
    this.instanceDirectory = instanceDirectory;
  }

  public Configuration getCurrentConfiguration() {
    return new Configuration(new File(instanceDirectory, "config"));
  }

  /** Read from the first line of config/buildinfo of the instance. */
  public BuildInformation getBuildInformation() throws ApplicationException {
    File file = new File(new File(instanceDirectory, "config"), "buildinfo");
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      return BuildInformation.fromBuildString(reader.readLine());
    } catch (IOException | IllegalArgumentException e) {
      throw new ApplicationException(Message.raw("Cannot read the build information in %s", file), e);
    }
  }

  /** The stand-in has no cached build information, so the flag changes nothing. */
  public BuildInformation getBuildInformation(boolean checkUpdateFile) throws ApplicationException {
    return getBuildInformation();
  }
}
