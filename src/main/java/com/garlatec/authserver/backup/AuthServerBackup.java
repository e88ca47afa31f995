/*
 * Creates full backups of the authentication server by first dumping the embedded OpenDJ userRoot
 * backend into a temporary directory and then archiving that dump together with the data and
 * configuration directories. The base task calls initialize first. initialize loads the
 * configuration, records the auth server directory, creates and fills the temporary dump
 * directory, and prepares backupRoot and the per-backup directory. collectBackupFiles and
 * isExcluded read the two File fields set there, so they depend on initialize having run. doCreate
 * holds a creation lock while the archive is built, then removes the dump, releases the lock and
 * writes the audit event.
 */
package com.garlatec.authserver.backup;

import com.garlatec.authserver.conf.AuthServerConfiguration;
import com.garlatec.authserver.setup.EmbeddedServer;
import com.garlatec.authserver.setup.LogOutputStream;
import com.garlatec.h2a.backup.BackupEntry;
import com.garlatec.h2a.backup.BackupError;
import com.garlatec.h2a.backup.BackupInfo;
import com.garlatec.h2a.backup.BackupSettings;
import com.garlatec.h2a.backup.BackupTask;
import com.garlatec.h2a.backup.FileBackupInfo;
import com.garlatec.h2a.backup.LockType;
import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.util.audit.AuditException;
import com.garlatec.util.base.BaseException;
import com.garlatec.util.paths.PathResolver;
import com.garlatec.util.exceptions.ApplicationException;
import com.garlatec.util.file.CreationLockedException;
import com.garlatec.util.io.FileUtils;
import com.garlatec.util.file.LocalFile;
import com.garlatec.util.file.RestoreLockedException;
import com.garlatec.util.file.SoapStub;
import com.garlatec.util.init.Bootstrap;
import com.garlatec.util.text.PlainText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.opends.server.tools.BackUpDB;

public final class AuthServerBackup extends BackupTask {

    /**
     * Set in initialize from AuthServerConfiguration.authServerDir; collectBackupFiles skips it
     * while it is still null.
     */
    private File configDir;
    /**
     * Holds the OpenDJ dump for a single creation: initialize creates it and doCreate deletes it
     * in its finally block.
     */
    private File tempDir;
    
    public AuthServerBackup(BackupInfo backup,  String restoreInfo) {
        // BackupPathList is built here, so in debug mode every new task raises
        // NotInitializedException.initCount before initialize runs.
        super(backup, new BackupSettings(), new BackupPathList(), restoreInfo);
    }
    
    @Override
    protected BackupInfo newBackup(String name, long creationDate, long periodStart) {
        // Both factory overloads produce FileBackupInfo descriptors, one for a newly dated backup
        // and one for a stored backup with a known length and id.
        return new FileBackupInfo(name, creationDate, periodStart);
    }
    
    @Override
    protected BackupInfo newBackup(String name, long creationDate, long length, StorableId id) {
        return new FileBackupInfo(name, creationDate, length, id);
    }

    @Override
    protected final boolean isIncremental() {
      return false;
    }
    
    @Override
    protected void initialize() throws ApplicationException {
        // Configuration failures are logged with the file path and rethrown as
        // E_BACKUP_CONF_ERROR, so configDir and the OpenDJ dump are never reached.
        try {
            // Initialize from the configuration file.
            Bootstrap.initialize(new String[]{context.getConfigurationFile()});
        } catch (BaseException ex) {
            com.garlatec.h2a.util.logging.Loggers.backupLogger.error("Couldn't read configuration file:" + context.getConfigurationFile(), ex);
            throw new ApplicationException(ex, BackupError.E_BACKUP_CONF_ERROR);
        }               
        configDir = new File(AuthServerConfiguration.authServerDir);

        try {
            // Any ApplicationException from the dump, NotInitializedException included, passes
            // through unchanged; every other exception is wrapped with the temporary-directory
            // message, even when the dump raised it.
            tempDir = FileUtils.createTempDirectory("auth", null, "auth_backup");
            backupOpenDj();
        } catch(ApplicationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ApplicationException(ex, "Failed to create temporary directory for OpenDJ.");
        }

        try {
            // Create backup directory path.
            this.backupRoot = (backupPath == null) ? ensureDirectory(context.getBackupDirectory())
                    : ensureDirectory(new File(backupPath));
            this.backupDir = ensureDirectory(new File(backupRoot, backupFileName()));

        } catch (BaseException ex) {
            throw ex;
        }        
    }

    /**
     * Dumps the OpenDJ userRoot backend into tempDir. It throws NotInitializedException when the
     * embedded server is not ready, in this process or the server's.
     */
    private final void backupOpenDj() throws Exception {
        try {
            // The dump runs only on a ready server; a closing server just logs "Close !" and the
            // dump continues.
            final EmbeddedServer server = EmbeddedServer.getInstance();
            if (server.isServerReady()) {
                if (server.isClosing()) {
                    server.logLine("Close !");
                }

                // initCount is process-wide; any nonzero value stops the dump even though the
                // server is ready.
                if( NotInitializedException.initCount !=0 ) {
                    throw new NotInitializedException();
                }
                
                // BackUpDB arguments: the embedded server's config file, backend id userRoot, and
                // tempDir as the target directory.
                final List<String> arguments = new ArrayList<>();
                arguments.add("--configFile");
                arguments.add(EmbeddedServer.configFile);
                arguments.add("-n");
                arguments.add("userRoot");
                arguments.add("-d");
                arguments.add(tempDir.getAbsolutePath());

                // The err stream writes error-level lines and the out stream info-level lines to
                // the backup logger.
                final LogOutputStream err = new LogOutputStream(com.garlatec.h2a.util.logging.Loggers.backupLogger, true);
                final LogOutputStream out = new LogOutputStream(com.garlatec.h2a.util.logging.Loggers.backupLogger, false);

                int exitCode = BackUpDB.mainBackUpDB(arguments.toArray(new String[arguments.size()]), 
                        false, out, err);
                // Only a positive exit code fails the dump; zero and negative codes are accepted.
                if (exitCode > 0) {
                    throw new ApplicationException("Failed to backup OpenDJ.");
                }
            } else {
                throw new NotInitializedException();
            }
        } catch (Exception e) {
            throw (e);
        }
    }
    
    private final String backupFileName() {
        String name = super.getBackupName();
        // With no encryption password, a backup named "nightly" gets the directory "nightly_zip";
        // with a password it gets "nightly_enc".
        name += "_" + (encryption.getPassword() != null ? "enc" : "zip");
        return name;
    }

    /**
     * Collects all files which must be included in a backup.
     * 
     * @return the backup entries
     */
    protected final List<BackupEntry> collectBackupFiles() {

        final List<BackupEntry> fileList = new ArrayList<BackupEntry>();
        // The data directory under the resolved root is added only if it exists, with the root as
        // its base path. The config tree and the dump are added with their own directories as base
        // paths and the labels "dataauthserver" and "opendj_backup".
        final String rootDir = PathResolver.resolve("${SG_ROOT_DIR}");

        final File dataDir = new File(rootDir, "data");
        if (dataDir.exists()) {
            addFiles(dataDir, fileList, rootDir, null, true);
        }
        if(configDir!=null) {
            addFiles(configDir, fileList, configDir.getAbsolutePath(), "dataauthserver", true);
        }
        if (tempDir != null) {
            addFiles(tempDir, fileList, tempDir.getAbsolutePath(), "opendj_backup", true);
        }
        return fileList;
    }
    
    @Override
    public final boolean isExcluded( final String filePath ) {        
        // Any path under the dump directory is excluded here. tempDir must already be set by
        // initialize.
        return filePath.startsWith(tempDir.getAbsolutePath()) || super.isExcluded(filePath);
    }

    /**
     * Create the backup file
     * 
     * @return the information of the new backup
     * @throws AuditException
     * @throws ApplicationException
     */
    protected BackupInfo doCreate(AtomicBoolean interrupted) throws AuditException, ApplicationException {
        BackupInfo backup = null;
        SoapStub lock = null;

        try {            
            com.garlatec.h2a.util.logging.Loggers.backupLogger.info("Creation of lock file.");
            // Lock conflicts map to E_RESTORE_LOCKED or E_BACKUP_CREATION_LOCKED, and an
            // IOException maps to E_BACKUP_PERMISSION.
            lock = context.lock(LockType.CREATION, true);
            backup = createArchive(interrupted);
        } catch (RestoreLockedException e) {
            throw new ApplicationException(BackupError.E_RESTORE_LOCKED);
        } catch (CreationLockedException e) {
            throw new ApplicationException(BackupError.E_BACKUP_CREATION_LOCKED);
        } catch (IOException e) {
            throw new ApplicationException(e, BackupError.E_BACKUP_PERMISSION);
        } catch (ApplicationException e) {
            throw e;
        } catch (Exception e) {
            throw new ApplicationException(e);
        } finally {
            // The finally block runs in this order: delete the dump (a failure is only warned),
            // release the lock, then audit. An unlock failure throws from here, replaces any
            // pending exception and skips the audit event.
            try {
                FileUtils.delete(this.tempDir);
            } catch (Exception e) {
                com.garlatec.h2a.util.logging.Loggers.backupLogger.warn("Failed to remove temporary backup directory", e);
            }
            
            if (lock != null) {
                try {
                    context.unlock(lock);
                } catch (BaseException ex) {
                    throw new ApplicationException(ex,
                            new PlainText("Failed to release the File lock "
                                    + lock.getLockPath()));
                }
            }

            if (backup != null) {
                com.garlatec.h2a.audit.AuditEvents.BACKUP_CREATED.log("Create backup " + backup.getName());
            }
        }
        return backup;
    }

    protected final void writeHeader(OutputStream out, AtomicBoolean interrupted) {
        //nothing to do
    }

    protected final void restoreFile(LocalFile local, BackupEntry backupFile)
            throws ApplicationException, IOException {

        extractFile( local, backupFile, true );
    }

    protected final void applyRestore() throws ApplicationException {
        // Restores from backupRoot, which only initialize sets.
        restoreFrom(backupRoot.getAbsolutePath());
    }

    protected InputStream openStream(int backupId) {
        return null;
    }
    
    protected List<BackupEntry> getBackupFiles() {
      return collectBackupFiles();
    }

    protected final File getBackupDir() {      
      return backupDir;
    };
    
    protected final boolean isLocking() {
      // Always true, matching the creation lock doCreate takes.
      return true;
    }
    
}
