/*
 * Holds a user's id and password, along with transient login status, certificate and login level.
 * getNames maps the two field-group constants to arrays of field names: the shared group is empty,
 * and the internal group names the password field.
 */
package com.lanlenix.core.storage;

public class UserLogin implements StorageResettable, NameProvider
{
    public static final int SHARED_FIELDS   = 0;
    public static final int INTERNAL_FIELDS = 1;
    
    
    /**
     * Holds field names as plain strings, which have to match the declared names exactly; renaming
     * mUserPassword without changing this entry would drop it from the lookup.
     */
    private final transient String[] mInternalEncryptedFields;
    private final transient String[] mSharedEncryptedFields;
    
    private String mUserId;
    private String mUserPassword;
    private transient int mUserLoginStatus;
    private transient String mCertificate;
    private transient int mUserLoginLevel;



    
    public UserLogin()
    {
        super();
        mSharedEncryptedFields = new String[]{};
        // field names looked up by name for encryption
        mInternalEncryptedFields = new String[]{"mUserPassword"};
    }


    public void setUserId(String value)
    {
        mUserId = value;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public String getUserPassword()
    {
        // Null and the empty string both come back as null, so callers need only one check; the
        // setter still stores "" as given.
        if (mUserPassword == null || mUserPassword.length() == 0) return null;
        else                                                      return mUserPassword;
    }

    public void setUserPassword(String value)
    {
        mUserPassword = value;
    }

    public int getUserLoginStatus() {
        return mUserLoginStatus;
    }

    public void setUserLoginStatus(int status)
    {
        mUserLoginStatus = status;
    }

    public String getCertificate()
    {
        return mCertificate;
    }

    public void setCertificate(String value)
    {
        mCertificate = value;
    }

    public int getUserLoginLevel()
    {
        return mUserLoginLevel;
    }

    public void setUserLoginLevel(int value)
    {
        mUserLoginLevel = value;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    @Override
    public void clear() 
    {

    }
    
    
    
    
    @Override
    public String[] getNames(int fieldGroup) {
        switch (fieldGroup) {
        // Returns the field's own array rather than a copy.
        case SHARED_FIELDS: return mSharedEncryptedFields;
        case INTERNAL_FIELDS: return mInternalEncryptedFields;
        // Any other group number gives null.
        default: return null;
        }
    }



}
