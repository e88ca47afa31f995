// Stand-in for the OpenDS 2.x class of this name: exports a backend to an LDIF file. The backend is
// the running UnboundID in-memory directory when it runs in this process, else its LDIF file.
// Arguments: -C configClass (ignored), -f configFile, -n backendID, -l ldifFile, -b includeBranch
// (repeatable; default: the backend's base DNs), -F (accepted and ignored).
package org.opends.server.tools;

import com.unboundid.ldap.sdk.LDAPException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.opends.messages.Message;
import org.opends.server.api.ConfigHandler;
import org.opends.server.config.ConfigException;
import org.opends.server.types.InitializationException;

public final class ExportLDIF {

  private ExportLDIF() {
  }

  /** Returns 0; throws when the arguments, configuration, backend or output file are unusable. */
  public static int mainExportLDIF(String[] args) throws InitializationException {
    try {
      ToolArguments a = new ToolArguments(args, "C:configClass f:configFile n:backendID l:ldifFile b:includeBranch",
          "F:clearBackend");
      String backendID = a.required("n");
      ConfigHandler config = a.config();
      List<String> branches = a.has("b") ? a.all("b") : Arrays.asList(config.getBackendBaseDNs(backendID));
      int count = ConfigHandler.exportEntries(ToolArguments.source(config, backendID), branches, new File(a.required("l")));
      System.out.println("Exported " + count + " entries from " + backendID);
      return 0;
    } catch (IllegalArgumentException | IOException | LDAPException | ConfigException e) {
      throw new InitializationException(Message.raw("LDIF export failed: %s", e.getMessage()), e);
    }
  }
}
