// Stand-in for the OpenDS 2.x class of this name. The stand-in directory is a single in-memory
// server that cannot replicate: "status" and "disable" succeed (there is no replication to show or
// to turn off); any other subcommand is refused with exit code 1.
package org.opends.server.tools.dsreplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public final class ReplicationCliMain {

  private ReplicationCliMain() {
  }

  /** The subcommand is the first argument; initializeServer and in are unused. */
  public static int mainCLI(String[] args, boolean initializeServer, OutputStream out, OutputStream err, InputStream in) {
    String subcommand = args.length > 0 ? args[0] : null;
    if ("status".equals(subcommand) || "disable".equals(subcommand)) {
      new PrintStream(out, true, StandardCharsets.UTF_8).println("No replication is configured.");
      return 0;
    }
    new PrintStream(err, true, StandardCharsets.UTF_8)
        .println("Replication is not available in the embedded directory: " + subcommand);
    return 1;
  }
}
