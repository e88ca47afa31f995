// Stand-in for the OpenDS 2.x class of this name: imports an LDIF file into a backend while the
// server is stopped. The backend is opened as an UnboundID in-memory directory from its LDIF file
// and written back after the import.
// Arguments: -C configClass (ignored), -f configFile, -n backendID, -l ldifFile, -b includeBranch
// (repeatable; entries outside are skipped), -F clearBackend (start from an empty backend).
// Entries that already exist are replaced.
package org.opends.server.tools;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldif.LDIFException;
import com.unboundid.ldif.LDIFReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opends.messages.Message;
import org.opends.server.api.ConfigHandler;
import org.opends.server.config.ConfigException;
import org.opends.server.core.DirectoryServer;
import org.opends.server.types.DirectoryEnvironmentConfig;
import org.opends.server.types.InitializationException;

public final class ImportLDIF {

  private ImportLDIF() {
  }

  /**
   * Returns 0 when every entry was imported and 1 when some were rejected (each one is reported on
   * System.err). Throws when the import cannot run: bad arguments, the server is running, the
   * configuration, backend or LDIF file cannot be read or written.
   */
  public static int mainImportLDIF(String[] args) throws InitializationException {
    try {
      ToolArguments a = new ToolArguments(args, "C:configClass f:configFile n:backendID l:ldifFile b:includeBranch",
          "F:clearBackend");
      String backendID = a.required("n");
      File ldifFile = new File(a.required("l"));
      if (DirectoryServer.getBackendServer() != null) {
        throw new InitializationException(Message.raw("Cannot import into %s while the server is running", backendID));
      }
      DirectoryEnvironmentConfig env = new DirectoryEnvironmentConfig();
      env.setConfigFile(new File(a.required("f")));
      DirectoryServer.getInstance().setEnvironmentConfig(env);
      if (DirectoryServer.isRunning()) {
        throw new InitializationException(Message.raw("Cannot import into %s while the server is running", backendID));
      }
      List<DN> branches = new ArrayList<>();
      for (String b : a.all("b")) {
        branches.add(new DN(b));
      }
      ConfigHandler config = DirectoryServer.getConfigHandler();
      InMemoryDirectoryServer backend = config.openBackend(backendID, false);
      if (a.has("F")) {
        backend.clear();
      }
      int imported = 0;
      int rejected = 0;
      try (LDIFReader reader = new LDIFReader(ldifFile)) {
        for (Entry e = reader.readEntry(); e != null; e = reader.readEntry()) {
          if (!included(e.getParsedDN(), branches)) {
            continue;
          }
          try {
            Entry old = backend.getEntry(e.getDN());
            if (old == null) {
              backend.add(e);
            } else {
              List<Modification> mods = Entry.diff(old, e, true);
              if (!mods.isEmpty()) {
                backend.modify(e.getDN(), mods);
              }
            }
            imported++;
          } catch (LDAPException ex) {
            rejected++;
            System.err.println("Rejected entry " + e.getDN() + ": " + ex.getMessage());
          }
        }
      }
      config.saveBackend(backend, backendID);
      System.out.println("Imported " + imported + " entries into " + backendID + ", rejected " + rejected);
      return rejected == 0 ? 0 : 1;
    } catch (IllegalArgumentException | IOException | LDIFException | LDAPException | ConfigException e) {
      throw new InitializationException(Message.raw("LDIF import failed: %s", e.getMessage()), e);
    }
  }

  private static boolean included(DN dn, List<DN> branches) {
    if (branches.isEmpty()) {
      return true;
    }
    for (DN branch : branches) {
      if (dn.isDescendantOf(branch, true)) {
        return true;
      }
    }
    return false;
  }
}
