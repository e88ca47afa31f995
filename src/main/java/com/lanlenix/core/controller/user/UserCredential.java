package com.lanlenix.core.controller.user;

import com.lanlenix.core.storage.NameProvider;
import com.lanlenix.core.storage.StorageResettable;

/**
 * A simple object holding a custom user credential. Each credential field
 * must be unique, meaning that only one user credential of the same name
 * must exist for a user. 
 */
public class UserCredential implements StorageResettable, NameProvider {

    /** The credential field name. */
    private String mName;
    
    /** The credential field value. */
    private String mValue;
    
    /** The credential field restriction. */
    private int mRestriction;
    
    /** The shared encrypted field names. */
    private final transient String[] mSharedEncryptedFields = new String[] {};
    
    /** The internally encrypted field names. */
    private final transient String[] mInternalEncryptedFields = new String[] { "mValue" };
    
    /**
     * Constructs a new instance of this object.
     */
    public UserCredential() {
        // Creates a credential with a null name. UserCredentialGroup compares names through
        // getName().equalsIgnoreCase, so a null name there throws NullPointerException.
        this(null, null, 0);
    }

    /**
     * Constructs a new instance of this object.
     * 
     * @param name the field name
     * @param value the field value
     * @param restriction the field restriction
     */
    public UserCredential(String name, String value, int restriction) {
        mName = name;
        mValue = value;
        mRestriction = restriction;
    }

    /**
     * Returns the credential field name.
     * 
     * @return the credential field name
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the credential field name.
     * 
     * @param name the credential field name to set
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the credential field value.
     * 
     * @return the credential field value
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Sets the credential field value.
     * 
     * @param value the credential field value to set
     */
    public void setValue(String value) {
        mValue = value;
    }

    /**
     * Returns the credential field restriction.
     * 
     * @return the credential field restriction
     */
    public int getRestriction() {
        return mRestriction;
    }

    /**
     * Sets the credential field restriction.
     * 
     * @param restriction the credential field restriction to set
     */
    public void setRestriction(int restriction) {
        mRestriction = restriction;
    }

    @Override
    public String[] getNames(int securityLevel) {
        // Level 0 lists the shared encrypted fields, which are none. Level 1 lists mValue as
        // internally encrypted. Any other level returns null.
        switch (securityLevel) {
        case 0:
            return mSharedEncryptedFields;
        case 1:
            return mInternalEncryptedFields;
        default:
            return null;
        }
    }

    @Override
    public void clear() {}

}
