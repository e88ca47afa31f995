package com.lanlenix.core.auth;

/**
 * Interface for classes which hold some sort of credential (for example a
 * password or private key).
 *
 */
public interface CredentialStore {
	/**
	 * Get the current value of the credential.
	 */
    public String getValue();
    /**
	 *  Set the value of the credential.
	 */
    public void setValue(String credential);
    /**
	 * Transform the credential from the input format to the internal format.
	 */
    public String transform(String credential);
    /**
	 * Does this store hold a valid credential?
	 */
    public boolean isValid();
}
