package com.lanlenix.core.launcher;

/**
 * Shutdown hook for server, to ensure a normal shutdown when
 * the JVM exits.
 */
class ShutdownHook extends Thread {

  /** The server to watch. */
  final ServerBase server;

  /**
   * Creates a new shutdown hook.
   * @param server Server to watch.
   */
  ShutdownHook(ServerBase server) {
    this.server = server;
  }

  /**
   * Performs internal shutdown.
   */
  @Override
  public void run() {
    // Signal stop (3) and wait for stop to complete
    try {
      // The literal 3 is the same value as ServerBase.SIGNAL_STOP, which is private to that class.
      ServerBase.getSignalReceiver(this.server).sendTo(ServerBase.getSignalReceiver(this.server),
                                                          3);
      // The one second wait gives the server thread time to stop the server before the JVM halts;
      // stopping that takes longer is cut off.
      Thread.sleep(1000);
    }
    catch (Exception x) {
      /* We don't log hook errors */
    }
  }
}
