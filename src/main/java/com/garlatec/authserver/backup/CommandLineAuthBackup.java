/*
 * Runs the authentication server backup as a command-line tool. main registers the BouncyCastle
 * provider, starts a tool session, parses the arguments and builds this subclass. It then checks
 * access against the server's configuration file, logs the audit start and executes the backup.
 * createBackup supplies an AuthServerBackup with a new FileBackupInfo carrying a
 * BackupContentType. Every failure is printed to the console and logged, and the audit stop is
 * always attempted before the JVM exits with the resulting code.
 */
package com.garlatec.authserver.backup;

import com.garlatec.h2a.audit.AuditTrail;
import com.garlatec.h2a.backup.BackupInfo;
import com.garlatec.h2a.backup.BackupTask;
import com.garlatec.h2a.backup.CommandLineBackup;
import com.garlatec.h2a.backup.FileBackupInfo;
import com.garlatec.h2a.backup.ServerType;
import com.garlatec.h2a.mgtserver.tools.ToolRequest;
import com.garlatec.h2a.model.backup.BackupContentType;
import com.garlatec.util.ConsoleStreams;
import com.garlatec.util.EntryPoint;
import com.garlatec.util.audit.AuditException;
import com.garlatec.util.message.ExceptionMessages;
import com.garlatec.util.tool.ToolMode;
import com.garlatec.util.tool.ToolSession;

import java.security.Security;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class CommandLineAuthBackup extends CommandLineBackup {

  public CommandLineAuthBackup(ServerType serverType,
      Map<String, Object> shortForm) {
    super(serverType, shortForm);
  }

  @Override
  protected BackupTask createBackup(String name, String description, String restoreInfo) {
    BackupInfo backup = new FileBackupInfo(name, description, null);
    backup.setContentType(new BackupContentType());
    return new AuthServerBackup(backup, restoreInfo);
  }

  /**
   * Runs the backup from the command line.
   * 
   * @param s
   *          command line arguments
   */
  @EntryPoint
  public static void main(String[] s) {
    ServerType serverType = ServerType.AUTH_SERVER;
    
    // Register BouncyCasteProvider
    Security.addProvider(new BouncyCastleProvider());
    
    // Exit codes: 0 for success, 150 when the server was not initialized, and 100 for any other
    // failure.
    int exitCode = 0;

    try {
      try {
        ToolSession.start(ToolMode.DEFAULT);
        try {
          final Map<String, Object> parsed = parseArguments(s, serverType);
          final CommandLineBackup backup = new CommandLineAuthBackup(serverType, parsed);

          backup.checkAccess(ToolRequest.RQ_BACKUP, serverType.getSystemIdentity(), s,
              new String[] { serverType.getConfigurationFileName() });

          AuditTrail.getInstance().logStart("Audit started for " + serverType.getServerName() + " "
              + "Backup");

          backup.execute();
        } finally {
          ToolSession.end(exitCode == 0);
        }
      } catch (NotInitializedException e) {
        ConsoleStreams.out.println();
        ConsoleStreams.err.println("Creation of the backup failed.");
        ConsoleStreams.err.println(ExceptionMessages.format(e));
        com.garlatec.h2a.util.logging.Loggers.backupToolLogger.error("Creation of the backup failed", e);
        exitCode = 150;
      } catch (Exception e) {
        ConsoleStreams.out.println();
        ConsoleStreams.err.println("Creation of the backup failed.");
        ConsoleStreams.err.println(ExceptionMessages.format(e));
        com.garlatec.h2a.util.logging.Loggers.backupToolLogger.error("Creation of the backup failed", e);
        exitCode = 100;
      } 
    } finally {
      try {
        AuditTrail.getInstance().logStop("Audit stopped for Backup");
      } catch (AuditException e) {
        com.garlatec.h2a.util.logging.Loggers.backupToolLogger.error("Audit failed", e);
        // A failing audit stop turns a success into 100 but keeps an earlier code, so 150 stays
        // 150.
        exitCode = exitCode == 0 ? 100 : exitCode;
      }
    }
    
    System.exit(exitCode);
  }
}
