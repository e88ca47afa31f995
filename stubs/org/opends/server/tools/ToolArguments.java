// Part of the OpenDS 2.x stand-in (no class of this name there): parses the command-line style the
// tools take ("-n userRoot", "--backendID userRoot", flags like "-F") and opens the backend they
// work on.
package org.opends.server.tools;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opends.server.api.ConfigHandler;
import org.opends.server.config.ConfigException;
import org.opends.server.core.DirectoryServer;

final class ToolArguments {

  private final Map<String, String> names = new HashMap<>();
  private final Map<String, List<String>> values = new HashMap<>();

  /**
   * Options and flags are lists like "n:backendID l:ldifFile": short name, colon, long name. An
   * option takes the next argument as value and may be repeated; a flag takes none.
   */
  ToolArguments(String[] args, String options, String flags) {
    declare(options, false);
    declare(flags, true);
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      String name = arg.startsWith("--") ? names.get(arg.substring(2)) : arg.startsWith("-") ? names.get(arg.substring(1)) : null;
      if (name == null) {
        throw new IllegalArgumentException("Unknown argument " + arg);
      }
      List<String> list = values.computeIfAbsent(name, k -> new ArrayList<>());
      if (name.startsWith("!")) {
        list.add("true");
      } else if (i + 1 < args.length) {
        list.add(args[++i]);
      } else {
        throw new IllegalArgumentException("No value for " + arg);
      }
    }
  }

  private void declare(String specs, boolean flag) {
    for (String spec : specs.split(" ")) {
      if (spec.isEmpty()) {
        continue;
      }
      String[] parts = spec.split(":");
      String key = (flag ? "!" : "") + parts[0];
      names.put(parts[0], key);
      names.put(parts[1], key);
    }
  }

  boolean has(String shortName) {
    return values.containsKey(shortName) || values.containsKey("!" + shortName);
  }

  List<String> all(String shortName) {
    return values.getOrDefault(shortName, new ArrayList<>());
  }

  String required(String shortName) {
    List<String> list = values.get(shortName);
    if (list == null) {
      throw new IllegalArgumentException("Missing argument -" + shortName);
    }
    return list.get(0);
  }

  ConfigHandler config() throws ConfigException {
    return new ConfigHandler(new File(required("f")), null);
  }

  /** The running directory when it serves this backend in this process, else the backend's file. */
  static InMemoryDirectoryServer source(ConfigHandler config, String backendID) throws ConfigException {
    InMemoryDirectoryServer live = DirectoryServer.getBackendServer();
    if (live != null && DirectoryServer.BACKEND_ID.equalsIgnoreCase(backendID)) {
      return live;
    }
    return config.openBackend(backendID, false);
  }
}
