// Stand-in for the OpenDS 2.x class of this name: where the directory server root and its
// configuration file are.
package org.opends.server.types;

import java.io.File;

import org.opends.messages.Message;

public final class DirectoryEnvironmentConfig {

  private File serverRoot;
  private File configFile;

  /** The root must be an existing directory. */
  public void setServerRoot(File serverRoot) throws InitializationException {
    if (!serverRoot.isDirectory()) {
      throw new InitializationException(Message.raw("Server root %s is not a directory", serverRoot));
    }
    this.serverRoot = serverRoot;
  }

  /** A missing file is allowed: the configuration handler then uses its built-in defaults. */
  public void setConfigFile(File configFile) throws InitializationException {
    this.configFile = configFile;
  }

  public File getServerRoot() {
    return serverRoot;
  }

  /** Defaults to config/config.ldif under the server root. */
  public File getConfigFile() {
    if (configFile == null && serverRoot != null) {
      return new File(new File(serverRoot, "config"), "config.ldif");
    }
    return configFile;
  }
}
