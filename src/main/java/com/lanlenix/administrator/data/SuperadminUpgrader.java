package com.lanlenix.administrator.data;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.EncryptedValueCodec;
import com.lanlenix.core.storage.StorageException2;

import java.security.NoSuchAlgorithmException;

public class SuperadminUpgrader
{
    private static final CoreLogger log = new CoreLogger();

    /**
     * Upgrades the password for the superadmin user from the Configuration
     * settings.
     *
     */
    private static void upgradeSuperadminPassword()
        throws NoSuchAlgorithmException,
                StorageException2
    {
        // A node with no super-admin password set has nothing to upgrade: with its key files made
        // an empty value would not decrypt and would stop the start-up upgrade.
        String password = SessionManager.getInstance().getSettings().getString("com.lanlenix.core.storage.superadminpassword", null);
        String passwordCopy = null;
        try
        {
            if (password != null)
        	{
                // Decrypts with codec mode 1; a failure is logged and rethrown, so nothing is
                // stored.
                passwordCopy = EncryptedValueCodec.decrypt(1, password);
        	}
        }
        catch(StorageException2 ex1)
        {
        	log.messageSink.logFormatted("Superadmin password upgrade, SecurityEntityException: {0}", ex1.getMessage());
            throw ex1;
        }
        if(passwordCopy != null)
        {
            try
            {
                // Each failure is logged with its type and rethrown unchanged to the caller of
                // runUpgrade.
                SuperAdminPasswords.storePassword(passwordCopy);
            }
            catch(NoSuchAlgorithmException e)
            {
                log.messageSink.logFormatted("Superadmin password upgrade, NoSuchAlgorithmException: {0}", e.getMessage());
                throw e;
            }
            catch(StorageException2 ex1)
            {
            	log.messageSink.logFormatted("Superadmin password upgrade, SecurityEntityException2: {0}", ex1.getMessage());
                throw ex1;
            }
            // Reached only after the password was stored without an exception.
            log.messageSink.notice("Superadmin password upgrade done.");
        }
    }

    /**
     * Run the superadmin password upgrade.
     * 
     * @throws StorageException2 
     * @throws NoSuchAlgorithmException 
     */
    public static void runUpgrade() throws NoSuchAlgorithmException, StorageException2
    {
        upgradeSuperadminPassword();
    }
}
