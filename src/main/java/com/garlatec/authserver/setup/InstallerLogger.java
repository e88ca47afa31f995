/*
 * Adapts a java.util.logging Logger named after Installer to the configuration log4j logger: plain
 * messages go to info and messages with a throwable go to error, whatever Level is passed.
 */
package com.garlatec.authserver.setup;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.opends.quicksetup.installer.Installer;

import com.garlatec.authserver.AuthServerLoggers;

final class InstallerLogger extends Logger {

  public InstallerLogger() {
    super(Installer.class.getName(), null);
  }

  @Override
  public void log(Level level, String msg) {
    AuthServerLoggers.configurationLogger.info(msg);
  }

  @Override
  public void log(Level level, String msg, Throwable t) {
    AuthServerLoggers.configurationLogger.error(msg, t);
  }
}
