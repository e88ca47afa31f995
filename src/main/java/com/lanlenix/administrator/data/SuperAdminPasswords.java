package com.lanlenix.administrator.data;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.storage.EncryptedValueCodec;
import com.lanlenix.core.storage.StorageException2;
import com.lanlenix.core.util.encoding.base64.Base64Codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class verifies the super administrator password.
 *
 */
public class SuperAdminPasswords 
{
    
    /**
     * Appended to the password before hashing; changing it makes verifyPassword fail for every
     * password until storePassword runs again.
     */
    private static final String passwordSalt = "<SUPER_ADMIN_PASSWORD_SALT>";
    
    /**
     * Store a super administrator password, the password argument
     * is SHA hashed and base64 encoded before being persisted encrypted.
     *
     * @param password The super administrator password.
     * @return whether the storing succeeded.
     * @throws NoSuchAlgorithmException
     * @throws StorageException2
     */
    
    public static boolean storePassword(String password) 
                                        throws NoSuchAlgorithmException,
                                        StorageException2
    {
        // A null password stores nothing and returns false.
        boolean result = false;
        if(password != null){
        MessageDigest md = MessageDigest.getInstance("SHA");
        // getBytes() uses the platform default charset, so a non-ASCII password can hash
        // differently on hosts with another default encoding.
        byte[] digestPass = md.digest((password + passwordSalt).getBytes());
        String base64Pass = Base64Codec.encode(digestPass);
        Configuration settings = 
                      SessionManager.getInstance().getSettings();
        // The Base64 digest is stored encrypted with codec id 1; verifyPassword must use the same
        // setting key and codec id.
        settings.setLocal("com.lanlenix.core.storage.superadminpassword",
                                      EncryptedValueCodec.encrypt(1, base64Pass));
        result = true;
        }
        return result;

    }

    /**
     * Verifies administrator password.
     *
     * @param password The password.
     * @return true if password matches, else false.
     * @throws NoSuchAlgorithmException
     * @throws StorageException2
     */
    public static boolean verifyPassword(String password) 
                                        throws NoSuchAlgorithmException,
                                        StorageException2
    {
        boolean result = false;
        if(password != null){
        Configuration settings = 
                      SessionManager.getInstance().getSettings();
        MessageDigest md = MessageDigest.getInstance("SHA");
        byte[] digestPass = md.digest((password + passwordSalt).getBytes());
        String base64Pass = Base64Codec.encode(digestPass);
        String adminPass = settings.getString(
                                      "com.lanlenix.core.storage.superadminpassword", "");
        String decryptedAdminPass = null;
        if(adminPass != null)
            decryptedAdminPass = EncryptedValueCodec.decrypt(1, 
                                 adminPass);
        // Matches only when the freshly hashed password equals the decrypted stored hash; a null
        // password returns false.
        if(base64Pass != null && decryptedAdminPass != null &&
        		base64Pass.equals(decryptedAdminPass))
            result = true;
        }
        return result;
        
    }
}
