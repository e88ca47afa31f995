package com.lanlenix.core.auth;

import com.lanlenix.core.util.encoding.base64.Base64Codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Wrapper class for user password - which can be either clear text, hashed with SHA-1 ({SHA})
 * or hashed twice with SHA-1 ({2SHA}).
 */
public class UserPassword {
    public static final String SHA1_PREFIX = "{SHA}";
    public static final String SHA2_PREFIX = "{2SHA}";

    private String password;

    public UserPassword(String passwordClearText) {
        this.password = passwordClearText;
    }

    public String getPassword() { return password; }

    /**
     * The prefix check ignores case, so "{sha}" counts as hashed too.
     */
    public boolean isHashed() {
        if (password == null) return false;
        return password.toUpperCase().startsWith(SHA1_PREFIX) || password.toUpperCase().startsWith(SHA2_PREFIX);
    }

    /**
     * A String argument is wrapped first and compared by the same rules as a UserPassword. If
     * either side is {2SHA}, both are brought to the double hash; if either is {SHA}, both are
     * brought to the single hash. Only when neither is hashed are the plain strings compared. A
     * null on either side always gives false.
     */
    @Override
    public boolean equals(Object object) {
        UserPassword other = null;
        if (object instanceof String) {
            other = new UserPassword((String)object);
        }
        if (object instanceof UserPassword) other = (UserPassword)object;

        String otherPassword = (other==null)?null:other.getPassword();
        if ((password == null) || (otherPassword == null)) {
            return false;
        } else if (password.toUpperCase().startsWith(SHA2_PREFIX) ||
                   otherPassword.toUpperCase().startsWith(SHA2_PREFIX)) {
            return this.toSha2Hash().equals(other.toSha2Hash());
        } else if (password.toUpperCase().startsWith(SHA1_PREFIX) ||
                   otherPassword.toUpperCase().startsWith(SHA1_PREFIX)) {
            return this.toSha1Hash().equals(other.toSha1Hash());
        }
        return password.equals(otherPassword);
    }

    /***
     * Calculate a SHA1 hash for this entry.
     * @return the hash with the {SHA} prefix, or the stored value if it is already hashed.
     */
    public String toSha1Hash() {
        if (password == null) return null;
        if (password.toUpperCase().startsWith(SHA1_PREFIX)) return password;
        // A {2SHA} value cannot be turned back into a single hash, so it is returned unchanged.
        if (password.toUpperCase().startsWith(SHA2_PREFIX)) return password;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            // getBytes uses the platform default charset, so a hash made on another platform can
            // differ for non-ASCII passwords.
            byte[] digest = md.digest(password.getBytes());
            return SHA1_PREFIX+Base64Codec.encode(digest);
        } catch (NoSuchAlgorithmException e) {
            // just in case, should never happen
            return password;
        }
    }

    /**
     * Returns null for anything without the {SHA} prefix; toSha2Hash only calls this after that
     * check.
     */
    private static final byte[] decodeSha(String sha) {
        if (sha.toUpperCase().startsWith(SHA1_PREFIX))
            return Base64Codec.decode(sha.substring(SHA1_PREFIX.length()));
        else
            return null;
    }

    /**
     * Calculate a double SHA1 hash for this entry.
     * @return the hash with the {2SHA} prefix, or the stored value if it is already hashed that way.
     */
    public String toSha2Hash() {
        if (password == null) return null;
        if (password.toUpperCase().startsWith(SHA2_PREFIX)) return password;
        if (password.toUpperCase().startsWith(SHA1_PREFIX)) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                byte[] digest = md.digest(decodeSha(password));
                return SHA2_PREFIX+Base64Codec.encode(digest);
            } catch (NoSuchAlgorithmException e) {
                // just in case, should never happen
                return password;
            }
        }
        // Clear text is hashed in two steps: first to {SHA}, then that hash is hashed again to
        // {2SHA}.
        return new UserPassword(this.toSha1Hash()).toSha2Hash();
    }

    public boolean isEmpty() {
        return password == null || password.length() == 0;
    }
}
