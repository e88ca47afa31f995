// Stand-in for the OpenDS 2.x class of this name: the debug trace levels.
package org.opends.server.types;

import org.opends.server.loggers.LogLevel;

public final class DebugLogLevel extends LogLevel {

  public static final DebugLogLevel ERROR = new DebugLogLevel("ERROR", 700);
  public static final DebugLogLevel WARNING = new DebugLogLevel("WARNING", 600);
  public static final DebugLogLevel INFO = new DebugLogLevel("INFO", 500);

  private DebugLogLevel(String name, int value) {
    super(name, value);
  }
}
