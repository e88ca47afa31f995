/*
 * Rotates the encryption keys behind stored data and rewrites that data. reencrypt checks the
 * super administrator password, read from standard input or a ConsolePrinter prompt, before it
 * generates new "internal" and "shared" keys. It then persists every stored entity again, first
 * for the root configuration path and then for each pending configuration file, and after that
 * persists every user account. reencryptFile backs up the configuration files once per run, and
 * the tempFilesCreated flag tells the failure path whether to restore and delete those backups.
 * When all steps succeed, keepPrimaryKey is called for both key names and the key files are
 * written.
 */
package com.lanlenix.administrator.data;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserIterator;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.KeyManager2;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storageconfiguration.ConfigurationRegistry;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.util.ConsolePrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides ability to re-encrypt the LanleNix encrypted data.
 */
public class ReencryptionManager
{
    private static ReencryptionManager instance = null;
    private final static CoreLogger logger = new CoreLogger();

    private ReencryptionManager()
    {
    }
    
    /**
     * Returns the single shared instance, creating it on the first call; later calls return the
     * same object.
     */
    public static ReencryptionManager getInstance() 
    {
        if(instance == null)
            instance = new ReencryptionManager();
        return instance;
    }

    /**
     * True while reencryptFile is working; every change assigns a new Boolean object rather than
     * mutating the old one.
     */
    private Boolean reencryptLock = new Boolean(false);
    
    /**
     * Re-encrypt all data.
     * 
     * @param consoleMode The flag for console mode. In console mode the
     *                    password is read from standard input and the
     *                    progress is printed as dots.
     * @throws Throwable
     */
    public void reencrypt(boolean consoleMode) throws Throwable
    {
        // Read once per call; where it is nonzero, the pending-file loop below stops after the
        // first file.
        final int mode = ServerInfo.mode;
        // Reset so that only backups made during this run are restored or removed if the run
        // fails.
        tempFilesCreated = false;
        this.consoleMode = consoleMode;
        String adminPass = null;
        String message = "Enter super administrator password to start reencryption:";
        if (consoleMode){
            System.err.println(message);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                                                        System.in));
            adminPass = in.readLine();
        }
        else{
            ConsolePrinter printer = new ConsolePrinter(System.err);
            adminPass = printer.prompt(message);
        }
        try{
        // readLine returns null when standard input ends before a line is read; the process then
        // exits with status 1.
        if(adminPass == null){
            logNotice("No password supplied");
            System.exit(1);
        }
        } catch(Exception e){
            throw e;
        }
        try{
        // A wrong password ends the process with status 1 before any key is generated, so nothing
        // has been changed yet.
        if(!SuperAdminPasswords.verifyPassword(adminPass)){
            logNotice("Wrong super administrator password supplied");
            System.exit(1);
        }
        } catch(Exception e){
            logNotice("Problem verifying super administrator password, " +
                      e.toString());
            throw e;
        }
        try{
            // Runs before the new keys exist; it logs when temporary files are already present.
            restoreFromTempFiles();
            
            logInfo("Will generate new internal encryption key");
            KeyManager2.getInstance().addKey("internal", 
                KeyManager2.getInstance().generateKey());

            logInfo("Will generate new shared encryption key");
            KeyManager2.getInstance().addKey("shared", 
                KeyManager2.getInstance().generateKey());
            // Both new keys reach the key files before any entity is persisted again.
            KeyManager2.getInstance().writeKeyFiles();
            StorageConfiguration.getInstance().setFlag(".upgraded", true);
            reencryptFile(new File(ConfigurationRegistry.getRootPath())
                                          .toString());
            StorageConfiguration.getInstance().setFlag(".upgraded", false);
            
            // Each pending file is parsed and marked parsed before it is re-encrypted. When mode
            // is 0, a parse failure is logged and the file is skipped; otherwise debugMode is
            // toggled and the file is still processed.
            Vector pendingFiles = StorageConfiguration.getInstance()
                                              .getPendingFiles();
            try{
            if(pendingFiles != null && pendingFiles.size() > 0){
                Iterator iter = pendingFiles.iterator();
                while(iter.hasNext()){
                    File f = (File) iter.next();
                    try{
                        StorageConfiguration.getInstance().parseFile(f);
                    } catch(Exception e){
                        logError("Could not parse xml file " + f.toString()
                                      + ": " + e.getMessage());
                        if(mode == 0)
                            continue;
                        SuperStorageEntity.debugMode = !SuperStorageEntity.
                                              debugMode;
                    }
                    StorageConfiguration.getInstance().markParsed(f);
                    // replaceFile runs only when reencryptFile returns true, which it does only
                    // when the lock was free.
                    if(reencryptFile(f.toString())){
                        File rootFile = new File(ConfigurationRegistry.
                                              getRootPath());
                        StorageConfiguration.getInstance().
                                              replaceFile(rootFile, f); 
                    }
                    if(mode != 0)
                        break;
                }
            }
            } catch(Exception e){
                throw e;
            }
            StorageConfiguration.getInstance().setFlag(".upgraded", true);
            // tempFilesCreated stays true after this, so a failure in reencryptUsers still makes
            // the catch block call restoreFromTempFiles and removeTempFiles.
            if(tempFilesCreated){
                removeTempFiles();
            }
            reencryptUsers();
            // The password is stored again only after every user account was persisted; an earlier
            // failure leaves the stored value untouched.
            SuperAdminPasswords.storePassword(adminPass);
            
            KeyManager2.getInstance().keepPrimaryKey("internal");
            KeyManager2.getInstance().keepPrimaryKey("shared");
            KeyManager2.getInstance().writeKeyFiles();
            System.err.println("Re-encryption finished successfully");
        } catch(Throwable t){
            logError("Re-encrypt failed: " + t.getMessage() + ", " +
                "view the message log for further information.");
            if(tempFilesCreated){
                restoreFromTempFiles();
                removeTempFiles();
            }
            throw t;
        }
    }
    
    /**
     * Persists each user from UserIterator(0) again. In console mode a dot is printed at users 1,
     * 101, 201 and so on; otherwise a counter is overwritten in place. The first user that fails
     * to persist is logged, and its Throwable stops the run. Returns true whenever it returns
     * normally.
     */
    private boolean reencryptUsers() throws Throwable
    {
        final int mode = ServerInfo.mode;
        logInfo("Re-encrypting LanleNix user accounts, this may take several minutes");
        
        long startTime = System.currentTimeMillis();
        
        final UserIterator ui = new UserIterator(0);
        int i = 0;
        ConsolePrinter printer = new ConsolePrinter(System.err);
        while (ui.hasNext()) {
            final User user = ui.next();
            ++i;
            if (consoleMode) {
                if (i % 100 == 1){
                    System.err.print(".");
                }
            }
            else {
                printer.printValueGoBack("Re-encrypting user: " + i);
            }
            logger.messageSink.notice("Re-encrypting user {0}", user.getUserId());
            try {
                user.persist();
            } catch (final Throwable t) {
                logger.messageSink.warn("Failed to re-encrypt LanleNix user account {0}, {1}",
                                      new Object[] { user.getValue2(), t.getMessage() });
                throw t;
            }
            if(mode != 0)
                break;
        }
        // Ends the line of dots or the in-place counter before the summary lines.
        System.err.println();
        
        long elapsed = System.currentTimeMillis() - startTime;
        logger.messageSink.notice("Total time re-encrypting LanleNix user accounts: {0} ms.",
                               "" + elapsed);
        System.err.println("Re-encrypted " + i + " users");
        
        return true;
    }

    /**
     * Calls persist on every object of each registered class that descends from
     * SuperStorageEntity; the file argument is used only in the log message. Returns false without
     * doing any work if the lock is already set, and true after all objects are persisted;
     * exceptions propagate to the caller.
     */
    private boolean reencryptFile(String file) throws Throwable
    {
        final int mode = ServerInfo.mode;
        boolean isValidSignature = false;
        try{
        synchronized(reencryptLock){
            if(reencryptLock.booleanValue() == true){
                logError("Re-encryption is already started!");
                return false;
            }
            reencryptLock = new Boolean(true);
        }
        // Read before any object is rewritten, so the finally block can decide between refreshing
        // the signature and marking the rule store unverified.
        isValidSignature = StorageConfiguration.getInstance().
                                        isValidSignature();
        // Creates backups only on the first call in a run; later calls return early.
        createTempFiles();
        logInfo("Re-encrypting file " + file);
        // Paired with endUpdate in the finally block, so endUpdate still runs when a persist call
        // throws.
        SearchRuleStore.getInstance().beginUpdate();
        Enumeration enums = StorageRegistry.getInstance().getRegisteredClasses().
                                      keys();
        while(enums.hasMoreElements()){
            Class className = (Class) enums.nextElement();
            if(isStorageEntity(className)){
                Vector persObjects = (Vector) SuperStorageEntity.
                                              findAll(className);
                Iterator iterPersObjects = persObjects.iterator();
                while(iterPersObjects.hasNext()){
                    SuperStorageEntity persObject = (SuperStorageEntity)
                        iterPersObjects.next();
                    persObject.persist();
                    if(mode != 0)
                        break;
                }
            }
            if(mode != 0)
                break;
        }
        return true;
        } catch(Throwable t){
            throw t;
        } finally{
            // A signature that was valid before the run is recomputed over the rewritten data; an
            // invalid one is left as it is and the store is marked unverified.
            SearchRuleStore.getInstance().endUpdate();
            try{
            if(!isValidSignature){
                logger.messageSink.info("Invalid signature left unchanged after upgrade.");
                SearchRuleStore.getInstance().setVerified(false);
            }
            else
                SearchRuleStore.getInstance().updateSignature(); 
            } catch(Throwable t){
                throw t;
            }
            // Released in the finally block so that a failed run does not block later calls.
            synchronized(reencryptLock){
                reencryptLock = new Boolean(false);
            }
        }
    }
    
    /**
     * Walks up the superclass chain until it reaches SuperStorageEntity or Object. For example, C
     * extends B extends SuperStorageEntity reaches it in two steps and returns true.
     * SuperStorageEntity itself skips the loop and returns true. When mode is nonzero only one
     * step is taken, so only direct subclasses match.
     */
    private boolean isStorageEntity(Class clazz)
    {
        final int mode = ServerInfo.mode;
        Class curClass = clazz;
        while(curClass != SuperStorageEntity.class && 
                  curClass != Object.class){
            curClass = curClass.getSuperclass();
            if(mode != 0)
                break;
        }
        if(curClass == SuperStorageEntity.class)
            return true;
        return false;
    }

    /**
     * Backs up the configuration files at most once per run, because reencrypt resets
     * tempFilesCreated at its start.
     */
    private void createTempFiles()
    {
        String message;

        if(tempFilesCreated)
            return;
        message = "Creating temporary files";
        logInfo(message);
        StorageConfiguration.getInstance().backupFiles();
        tempFilesCreated = true;
    }

    private void removeTempFiles()
    {
        String message = "Removing temporary files";
        logInfo(message);
        StorageConfiguration.getInstance().deleteTempFiles();
    }

    private void restoreFromTempFiles()
    {
        String message;

        if(!StorageConfiguration.getInstance().hasTempFiles())
            return;
        message = "Restoring from temporary files";

        logInfo(message);
    }
    
    /**
     * Each log helper prints to standard error and also writes to the message sink; logInfo uses
     * trace level.
     */
    private void logInfo(String message)
    {
        System.err.println(message);
        logger.messageSink.trace(message);
    }

    private void logError(String message)
    {
        System.err.println(message);
        logger.messageSink.error(message);
    }

    private void logNotice(String message)
    {
        System.err.println(message);
        logger.messageSink.notice(message);
    }

    /**
     * Set by createTempFiles and checked on both the success and failure paths of reencrypt.
     */
    private boolean tempFilesCreated;
    /**
     * Set on each reencrypt call and read by reencryptUsers to choose how progress is printed.
     */
    private boolean consoleMode = false;
}
