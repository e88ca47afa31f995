// Stand-in for the OpenDS 2.x class of this name: starts and stops the embedded directory in this
// process. The directory is DirectoryServer's UnboundID in-memory server (see there).
package org.opends.server.util;

import org.opends.messages.Message;
import org.opends.server.config.ConfigException;
import org.opends.server.core.DirectoryServer;
import org.opends.server.types.DirectoryEnvironmentConfig;
import org.opends.server.types.InitializationException;

public final class EmbeddedUtils {

  private EmbeddedUtils() {
  }

  public static boolean isRunning() {
    return DirectoryServer.getBackendServer() != null;
  }

  public static void startServer(DirectoryEnvironmentConfig config) throws ConfigException, InitializationException {
    DirectoryServer.getInstance().setEnvironmentConfig(config);
    DirectoryServer.getInstance().startServer();
  }

  public static void stopServer(String className, Message reason) {
    DirectoryServer.shutDown(className, reason);
  }
}
