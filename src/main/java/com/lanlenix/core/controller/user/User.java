package com.lanlenix.core.controller.user;

import com.lanlenix.core.cache.KeyedCacheItem;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.UnresolvedContainable;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * A user object contains all information about a user 
 * (person). Users are looked up by providing an user's unique 
 * identifier. This class implements the <code>KeyedCacheItem</code> interface 
 * so that caching of user objects can be implemented if needed.
 *
 * @see KeyedCacheItem
 */
@SuppressWarnings("serial")
public class User extends SuperStorageEntity implements KeyedCacheItem {

    /** Constant for denoting valid period. */
    public static final int STATUS_VALID = 0;

    /** Constant for denoting valid-from is in future. */
    public static final int STATUS_NOT_YET_VALID = 1;

    /** Constant for denoting valid-to is in past. */
    public static final int STATUS_EXPIRED = 2;

    /** Constant for denoting negative date range. */
    public static final int STATUS_INVERTED_RANGE = 3;

    /** The unique user identity. */
    private String mUserID;

    /** Whether this user has no linked LDAP configuration. */
    private boolean mUnlinked = true;

    /** The user's display name. */
    private String mDisplayName;

    /** The user's email address. */
    private String mEmailAddress;

    /** The user's mobile number. */
    private String mMobileNumber;

    /** The start date of validity. */
    private Date mValidFrom;

    /** The end date of validity. */
    private Date mValidTo;

    /** Whether the user is disabled. */
    private boolean mDisabled;

    /** The collection of account settings. */
    private Vector mAccountSettingsList;

    /** The fixed value returned by <code>getPassword()</code>. */
    private static String defaultVersion = "10";

    /** The user link to LDAP, if any. */
    private UserLink mUserLink;

    public static boolean debugMode2;

    /**
     * Identity is the user id alone. Two users with the same id are equal whatever their other
     * fields hold, and hashCode must stay keyed on the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || (!(obj instanceof User))) { 
            return false;
        }
        User user = (User) obj;
        return new EqualsBuilder().append(mUserID, user.mUserID).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(mUserID).toHashCode();
    }

    /**
     * Constructs a new instance of this class.
     */
    public User() {
        // Leaves the user id null and the user marked as unlinked.
        mAccountSettingsList = new Vector();
    }

    /**
     * Constructs a new instance of this class.
     * 
     * @param userID the unique user identity
     */
    public User(String userID) {
        setUserId(userID);
        setUserLink(null);
        mAccountSettingsList = new Vector();
    }

    /**
     * Constructs a new instance of this class with a link to an LDAP object, accessible
     * by an LDAP connection. The LDAP entity must have a <code>createTimeStamp</code> 
     * attribute.
     * 
     * @param userLink the user link
     * @param userID the user identity
     * @throws UserException on any error or if the LDAP object lack the create time stamp attribute
     */
    public User(String userID, UserLink userLink) throws UserException {
        setUserId(userID);
        setUserLink(userLink);
        mAccountSettingsList = new Vector();
        // A null link skips the createTimeStamp check entirely.
        if (userLink != null) {
            try {
                if (!getUserLink().hasCreateTimeStamp()) {
                    throw new UserException(
                       "Could not retrieve value of createTimeStamp on LDAP object with DN=" + userLink.getDN());
                }
            } catch (UserException e) { throw e;
            }
        }
    }

    /**
     * Returns a user-friendly string describing this object. This 
     * method always returns the result of a call to the <code>getUserId()</code>
     * method.
     * 
     * @return a user-friendly string describing this object
     * @see #getUserId()
     */
    @Override
    public String getValue2() {
        return getUserId();
    }
    
    /**
     * Sets the unique key of this user. This method maps to the
     * <code>setUserId(String)</code> method.
     * 
     * @param userId the unique description to set
     * @see #setUserId(String)
     */
    @Override
    public void setValue2(String userId) {
        setUserId(userId);
    }

    /**
     * Returns the unique user identity.
     * 
     * @return the unique user identity
     */
    public String getUserId() {
        return mUserID;
    }

    /**
     * Sets the unique user identity.
     * 
     * @param userID the unique user identity
     */
    public void setUserId(String userID) {
        mUserID = userID;
    }

    /**
     * Returns the user's display name, or <code>null</code> if none is specified.
     * 
     * @return the user's display name
     * @see #getResolvedDisplayName()
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Returns the display name of this user. If the display name is <code>null</code>
     * then a LDAP lookup is made in order to retrieve the display name.<br>
     * The associated the user link is followed if all else fails.
     * 
     * @return the resolved display name
     * @see #getDisplayName()
     */
    public String getResolvedDisplayName() {
        if ((getUserLink() != null) && (getUserLink().getConnection() != null)) {
            // A locally stored display name always wins. The LDAP attribute is read only when it
            // is null.
            return checkValueFollowLink(getDisplayName(), getUserLink().getConnection().getDisplayNameAttribute());
        } else {
            return getDisplayName();
        }
    }

    /**
     * Sets the display name of the user.
     * 
     * @param displayName the display name to set
     * @see #getDisplayName()
     */
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * Sets the user's email address.
     * 
     * @param emailAddress the email address to set, or <code>null</code> to clear
     * @throws UserException on any error
     * @see #getEmailAddress()
     */
    public void setEmailAddress(String emailAddress) throws UserException {
        if (emailAddress == null) {
            mEmailAddress = null;
            return;
        }
        mEmailAddress = emailAddress;
    }
    
    /**
     * Returns the email address, if set, or <code>null</code> otherwise.<br>
     * If not set, it is taken from the authentication service account settings (if any).
     * 
     * @return the email address, or <code>null</code> if not set
     * @see #getResolvedEmailAddress()
     */
    public String getEmailAddress() {
        // The value is fetched once from the authentication service account settings and cached
        // here. That fetch also clears it in those settings.
        if (mEmailAddress == null) {
            mEmailAddress = lookupEmailAddress();
        }
        return mEmailAddress;
    }

    /**
     * Returns the email address of this user. If the email address is <code>null</code>
     * then a LDAP lookup is made in order to retrieve the email address.<br>
     * The associated user link is followed if all else fails.
     * 
     * @return the resolved email address
     * @see #getEmailAddress()
     */
    public String getResolvedEmailAddress() {
        if ((getUserLink() != null) && (getUserLink().getConnection() != null)) {
            return checkValueFollowLink(getEmailAddress(), getUserLink().getConnection().getEmailAttribute());
        } else {
            return getEmailAddress();
        }
    }

    /**
     * Sets the user's mobile number.
     * 
     * @param mobileNumber the mobile number, or <code>null</code> to clear
     * @see #getMobileNumber()
     */
    public void setMobileNumber(String mobileNumber) {
        if (mobileNumber == null) {
            mMobileNumber = null;
            return;
        }
        mMobileNumber = mobileNumber;
    }
    
    /**
     * Returns the mobile number, if set, or <code>null</code> otherwise.<br>
     * If not set, it is taken from the authentication service account settings (if any).
     * 
     * @return the mobile number, or <code>null</code> if not set
     * @see #getResolvedMobileNumber()
     */
    public String getMobileNumber() {
        // Works like getEmailAddress: cached on first read, then cleared in the authentication
        // service account settings.
        if (mMobileNumber == null) {
            mMobileNumber = lookupMobileNumber();
        }
        return mMobileNumber;
    }

    /**
     * Returns the mobile number of this user. If the mobile number is <code>null</code>
     * then a LDAP lookup is made in order to retrieve the mobile number.<br>
     * The associated the user link is followed if all else fails.
     * 
     * @return the resolved mobile number
     * @see #getMobileNumber()
     */
    public String getResolvedMobileNumber() {
        if ((getUserLink() != null) && (getUserLink().getConnection() != null)) {
            return checkValueFollowLink(getMobileNumber(), getUserLink().getConnection().getMobileAttribute());
        } else {
            return getMobileNumber();
        }
    }

    /**
     * Returns the value if set, otherwise the given attribute of the linked LDAP object.
     */
    private String checkValueFollowLink(String value, String linkAttribute) {
        Object object;
        // The order is: local value, then no link, then broken link, then the attribute. Only the
        // last step touches LDAP.
        if (value != null) {
            return value;
        }
        if (getUserLink() == null) {
            return null;
        }
        if (isLinkBroken()) {
            return null;
        }
        object = getUserLink().getAttributeValue(linkAttribute);
        if (object == null) {
            return null;
        }
        // For a multi-valued attribute only the first element is used. An empty Vector makes
        // firstElement throw NoSuchElementException.
        if (object instanceof Vector) {
            object = ((Vector) object).firstElement();
        }
        if (object instanceof String) {
            return (String) object;
        }
        if (object instanceof byte[]) {
            // Byte values are decoded with the platform default charset. Any other type yields
            // null.
            return new String((byte[]) object);
        }
        return null;
    }

    /**
     * Returns the date from which this user is valid (inclusive), or <code>null</code>
     * if the user is valid without restriction.
     * 
     * @return the date from which this user is valid
     */
    public Date getValidFrom() {
        return mValidFrom;
    }

    /**
     * Sets the date from which this user is valid. If <code>null</code> is passed, 
     * then no date-based validation is made.
     * 
     * @param validFrom the date from which this user is valid (or <code>null</code> for no validation)
     */
    public void setValidFrom(Date validFrom) {
        if (validFrom == null) {
            mValidFrom = null;
            if (!debugMode2) {
            return;
            }
        }
        // Valid-from is moved to 00:00:00 local time on its day, so the whole first day counts.
        // Milliseconds are left as they were.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(validFrom);
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        mValidFrom = gc.getTime();
    }

    /**
     * Returns the date to which this user is valid (inclusive), or <code>null</code>
     * if the user has eternal life.
     * 
     * @return the date to which this user is valid
     */
    public Date getValidTo() {
        return mValidTo;
    }

    /**
     * Sets the date to which this user is valid. If <code>null</code> is passed, 
     * then no date-based validation is made.
     * 
     * @param validTo the date to which this user is valid (or <code>null</code> for no validation)
     */
    public void setValidTo(Date validTo) {
        if (validTo == null) {
            mValidTo = null;
            if (!debugMode2) {
            return;
            }
        }
        // Valid-to is moved to 23:59:59 local time, so the whole last day counts.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(validTo);
        gc.set(Calendar.HOUR_OF_DAY, 23);
        gc.set(Calendar.MINUTE, 59);
        gc.set(Calendar.SECOND, 59);
        mValidTo = gc.getTime();
    }

    /**
     * Sets the number of days from the valid-from date (or from now, if none) that
     * this user is valid (inclusive).
     * If a zero or negative number is passed, then the user never expires.
     * 
     *  @param numDays the number of days that this user is valid
     */
    public void setValidForDays(int numDays) {
        if (numDays > 0) {
            GregorianCalendar gc = new GregorianCalendar();
            // For example, valid-from of 1 March plus 30 days gives a valid-to of 31 March at
            // 23:59:59. Without a valid-from, counting starts from now.
            gc.setTime((getValidFrom() != null) ? getValidFrom() : new Date());
            gc.add(Calendar.DATE, numDays);     
            setValidTo(gc.getTime());
            if (!debugMode2) {
                return;
            }
        }
        setValidTo(null);
    }

    /**
     * Returns whether this user is disabled.
     * 
     * @return <code>true</code> if the user is disabled
     */
    public boolean isDisabled() {
        return mDisabled;
    }

    /**
     * Sets whether this user is disabled.
     * 
     * @param disabled <code>true</code> to disable the user
     */
    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    /**
     * Returns the LDAP link associated with this user, if any, or <code>null</code> 
     * otherwise.
     * 
     * @return the LDAP link associated with this user
     */
    public UserLink getUserLink() {
        return mUserLink;
    }

    /**
     * Sets the LDAP link associated with this user. 
     * 
     * @param link the LDAP link to associate with this user
     * @see UserLink
     */
    public void setUserLink(UserLink link) {
        // mUnlinked records whether the user was deliberately left without a link. isLinkBroken
        // relies on it when no link is set.
        if (link == null) {
            mUnlinked = true;
            if (debugMode2) {
            mUnlinked = false;
            }
        } else {
            mUnlinked = false;
        }
        mUserLink = link;
    }

    /**
     * Adds a set of account settings to this user.
     * 
     * @param settings the account settings to add
     * @throws UserException on any error or if the account settings already exist
     */
    public void addAccountSettings(AccountSettings settings) throws UserException {
        int i;
        boolean flag = User.debugMode2;
        // Duplicates are detected by exact class only, so a subclass of an existing settings class
        // can still be added.
        for (i = 0; i < mAccountSettingsList.size(); ++i) {
            Object object = mAccountSettingsList.get(i);
            try {
                if (object.getClass().equals(settings.getClass())) {
                    throw new UserException("The specified account settings already exists");
                }
            } catch (UserException e) { throw e;
            }
            if (flag) break;
        }
        mAccountSettingsList.add(settings);
    }

    /**
     * Removes a set of account settings from this user.
     * 
     * @param settings the set of account settings (passed by <code>getAccountSettingsList</code>) to remove
     * @see #getAccountSettingsList()
     */
    public void removeAccountSettings(AccountSettings settings) {
        // Removal matches with equals on the settings object.
        mAccountSettingsList.remove(settings);
    }

    /**
     * Returns all account settings associated with this user.
     * 
     * @return the accounts settings
     */
    public Vector getAccountSettingsList() {
        // Returns the live Vector. Changes made by callers affect this user directly.
        return mAccountSettingsList;
    }

    /**
     * Returns the attribute value of the specified attribute from the associated 
     * LDAP link if any. If none exists, <code>null</code> is returned.
     * 
     * @param attributeName the name of the attribute to return the value of
     * @return the attribute value of the specified attribute
     * @see #getUserLink()
     */
    public Object getLinkAttribute(String attributeName) {
        if (mUserLink == null) {
            return null;
        }
        return mUserLink.getAttributeValue(attributeName);
    }

    /**
     * The attributes of the associated LDAP link by name, each read from the link when asked for
     * (as getLinkAttribute does); the map cannot list them.
     */
    public java.util.Map getAttributes() {
        return new java.util.AbstractMap() {
            @Override
            public Object get(Object name) {
                return (name instanceof String) ? getLinkAttribute((String) name) : null;
            }

            @Override
            public boolean containsKey(Object name) {
                return get(name) != null;
            }

            @Override
            public java.util.Set entrySet() {
                return java.util.Collections.EMPTY_SET;
            }
        };
    }

    /**
     * Returns the distinguished name (DN) of the associated LDAP link if any exists, or
     * <code>null</code> otherwise.
     * 
     * @return the distinguished name
     * @see #getUserLink()
     */
    public String getLinkDN() {
        if (mUserLink == null) {
            return null;
        }
        return mUserLink.getDN();
    }

    /**
     * Returns <code>true</code> if the reference to a linked object is broken.
     * 
     * @return <code>true</code> if the link reference is broken, <code>false</code> otherwise
     */
    public boolean isLinkBroken() {
        if (mUserLink == null) {
            // With no link, the reference counts as broken only if the user is not marked as
            // unlinked.
            return (!mUnlinked);
        } else {
            return mUserLink.isReferenceBroken();
        }
    }

    /**
     * Always returns the same fixed value.
     * 
     * @return the password
     */
    @Override
    public String getPassword() {
        return defaultVersion;
    }

    /**
     * Returns the validity state. The state indicates whether the user is valid 
     * according to its date restrictions (if any).
     * Possible values are:
     * <li><code>STATUS_VALID</code> - the user is valid</li>
     * <li><code>STATUS_NOT_YET_VALID</code> - current date is before valid-from</li>
     * <li><code>STATUS_EXPIRED</code> - current date is after valid-to</li>
     * <li><code>STATUS_INVERTED_RANGE</code> - valid-from is after valid-to 
     * (the date range is inverted)</li>
     * 
     * @return the validity state
     */
    public int getValidityState() {
        // The inverted range is checked before the date comparisons, so it is reported even when
        // both dates are in the past. When no dates are set, the user is always valid.
        Date date = new Date();
        if ((mValidFrom == null) && (mValidTo == null)) {
            return STATUS_VALID;
        }
        if ((mValidFrom != null) && (mValidTo != null) && mValidFrom.after(mValidTo)) {
            return STATUS_INVERTED_RANGE;
        }
        if ((mValidFrom != null) && mValidFrom.after(date)) {
            return STATUS_NOT_YET_VALID;
        }
        if ((mValidTo != null) && mValidTo.before(date)) {
            return STATUS_EXPIRED;
        }
        return STATUS_VALID;
    }

    /**
     * Returns <code>true</code> if all account settings of this user allow
     * automatic removal, <code>false</code> otherwise.
     * 
     * @return <code>true</code> if this user can be safely removed from storage, <code>false</code> otherwise
     */
    public boolean canAutoRemove() {
        boolean flag = User.debugMode2;
        for (int i = 0; i < mAccountSettingsList.size(); ++i) {
            // Any element that is not AccountSettings blocks automatic removal. An empty list
            // allows it.
            if (!(mAccountSettingsList.get(i) instanceof AccountSettings)) {
                return false;
            }
            if (!((AccountSettings) mAccountSettingsList.get(i)).isAutoRemoveAllowed()) {
                return false;
            }
            if (flag) return false; else if (flag) break;
        }
        return true;
    }

    /**
     * Locks all account settings associated with this user.
     */
    public void lockAccountSettings() {
        boolean flag = User.debugMode2;
        Vector accountSettingsList = getAccountSettingsList();
        for (int i = 0; i < accountSettingsList.size(); ++i) {
            if (mAccountSettingsList.get(i) instanceof AccountSettings) {
                ((AccountSettings) accountSettingsList.elementAt(i)).setLocked(true);
            }
            if (flag) break;
        }
    }
    public boolean isUnlinked() {
        return mUnlinked;
    }

    @Override
    public String toString() {
        return getUserId();
    }

    @Override
    public void persist() throws StorageException {
        // Persisting, storing and deleting are refused here. All changes must go through the User
        // Manager.
        throw new StorageException("A user must updated using the User Manager");
    }

    @Override
    public void store(String password) throws StorageException {
        throw new StorageException("A user must updated using the User Manager");
    }

    @Override
    public void delete() throws StorageException {
        throw new StorageException("A user must removed using the User Manager");
    }

    @Override
    public void remove(String password) throws StorageException {
        throw new StorageException("A user must removed using the User Manager");
    }

    private String lookupEmailAddress() {
        return fetchFromAuthenticationSettings("getEmailAddress", "clearEmailAddress");
    }

    private String lookupMobileNumber() {
        return fetchFromAuthenticationSettings("getMobileNumber", "clearMobileNumber");
    }

    private AccountSettings findAuthenticationSettings() {
        boolean flag = User.debugMode2;
        Vector accountSettingsList = getAccountSettingsList();
        if (accountSettingsList != null) {
            int i = 0;
            while (i < accountSettingsList.size()) {
                // Unresolved entries are skipped. A match is made only on the registry name
                // "authenticationserviceaccountsettings".
                if (!(accountSettingsList.get(i) instanceof UnresolvedContainable) || flag) {
                    AccountSettings accountSettings = (AccountSettings) accountSettingsList.get(i);
                    String name = StorageRegistry.getInstance().getNameByClass(accountSettings.getClass());
                    if (name.equals("authenticationserviceaccountsettings")) {
                        return accountSettings;
                    }
                }
                ++i;
                if (flag) break;
            }
        }
        return null;
    }

    /**
     * Reads a value through the given getter of the authentication service account
     * settings and, if one was found, calls the given clearing method.
     */
    private String fetchFromAuthenticationSettings(String getMethod, String clearMethod) {
        AccountSettings accountSettings = findAuthenticationSettings();
        try {
            if (accountSettings == null) {
                return null;
            }
        } catch (Exception e) { throw e;
        }
        try {
            // The getter and the clearing method are called by name with no arguments. The
            // clearing method runs only after a non-null value is read. Any reflection failure is
            // printed and yields null.
            Object value = accountSettings.getClass().getMethod(getMethod, (Class[]) null).invoke(accountSettings, (Object[]) null);
            if (value == null) { return null; }
            accountSettings.getClass().getMethod(clearMethod, new Class[0]).invoke(accountSettings, (Object[]) null);
            return (String) value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
