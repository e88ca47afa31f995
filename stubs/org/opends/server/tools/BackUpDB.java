// Stand-in for the OpenDS 2.x class of this name: writes a dump of a backend into a backup
// directory, as <backendID>-<UTC time>.ldif. The backend is the running UnboundID in-memory
// directory when it runs in this process, else its LDIF file.
// Arguments: -C configClass (ignored), -f/--configFile configFile, -n backendID, -d backupDirectory.
package org.opends.server.tools;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.LDAPException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.opends.server.api.ConfigHandler;
import org.opends.server.config.ConfigException;

public final class BackUpDB {

  private BackUpDB() {
  }

  /**
   * Returns 0 on success and 1 on failure, reported on err. The stand-in never initializes a
   * server, so initializeServer has no effect.
   */
  public static int mainBackUpDB(String[] args, boolean initializeServer, OutputStream out, OutputStream err) {
    PrintStream o = new PrintStream(out, true, StandardCharsets.UTF_8);
    PrintStream e = new PrintStream(err, true, StandardCharsets.UTF_8);
    try {
      ToolArguments a = new ToolArguments(args, "C:configClass f:configFile n:backendID d:backupDirectory", "");
      String backendID = a.required("n");
      File dir = new File(a.required("d"));
      ConfigHandler config = a.config();
      InMemoryDirectoryServer backend = ToolArguments.source(config, backendID);
      if (!dir.isDirectory() && !dir.mkdirs()) {
        throw new IllegalArgumentException("Cannot create the backup directory " + dir);
      }
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      File dump = new File(dir, backendID + "-" + format.format(new Date()) + ".ldif");
      int count = ConfigHandler.exportEntries(backend, Arrays.asList(config.getBackendBaseDNs(backendID)), dump);
      o.println("Backed up " + count + " entries of " + backendID + " to " + dump);
      return 0;
    } catch (IllegalArgumentException | ConfigException | LDAPException | IOException ex) {
      e.println("Backup failed: " + ex.getMessage());
      return 1;
    }
  }
}
