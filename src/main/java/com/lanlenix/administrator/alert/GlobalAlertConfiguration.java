/*
 * Keeps the shared alert message texts: a subject, one message pattern for each event code from
 * 32789 to 32804, and two numeric limits, persisted through SuperStorageEntity. getInstance lazily
 * creates one process-wide instance under the key "GlobalAlertConfiguration", fills every text
 * from the MessageBundle named after the com.lanlenix.administrator.a package, and saves it once.
 * getMessagePattern turns an event code into its pattern, using the same codes that
 * AlertConfiguration keeps as string keys in its enabled-events map. The public no-arg constructor
 * leaves all texts null; only the private keyed constructor and reloadOathBackupPatterns read from
 * the bundle.
 */
package com.lanlenix.administrator.alert;

import com.lanlenix.administrator.a.PackageIdentity;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.MessageBundle;

/**
 * Inherits setKey and save from SuperStorageEntity; everything else is held in plain fields with
 * getters and setters.
 */
public class GlobalAlertConfiguration extends SuperStorageEntity {
    /**
     * Returned unchanged by getPassword, so every instance reports "10".
     */
    private static final String TYPE_ID = "10";
    /**
     * Storage key given only to the instance that getInstance builds.
     */
    private static final String CONFIG_KEY = "GlobalAlertConfiguration";
    /**
     * Read and written only inside the synchronized getInstance; once assigned, nothing in this
     * class resets it to null.
     */
    private static GlobalAlertConfiguration instance = null;

    /**
     * Overrides the storage base method with the class-wide TYPE_ID rather than any per-instance
     * value.
     */
    @Override
    public String getPassword() {
        return TYPE_ID;
    }

    /**
     * Equals the package name of PackageIdentity, "com.lanlenix.administrator.a", taken from
     * PackageIdentity.PACKAGE_NAME, so the bundle comes from that package and not from this one.
     */
    private static final String BUNDLE_NAME = PackageIdentity.PACKAGE_NAME;

    

    /**
     * Sets no key, and the subject and every pattern stay null; the two limits still get 100 and
     * 1, because field initializers run after super() in every constructor.
     */
    public GlobalAlertConfiguration() {
        super();

    }

    /**
     * Private, so only getInstance creates a keyed instance; it fills the subject and all sixteen
     * patterns from one bundle.
     */
    private GlobalAlertConfiguration(String key) {

        super();

        this.setKey(key);

        // Fetched once and reused for all seventeen lookups below.
        MessageBundle messageBundle = MessageBundle.getBundle(BUNDLE_NAME);

        this.setSubject(messageBundle.getString("alert.message_subject"));

        this.setAccountLockedForAccessMessagePattern(messageBundle
                .getString("alert.account_locked_for_access"));

        this.setAccountUnlockedForAccessMessagePattern(messageBundle
                .getString("alert.account_unlocked_for_access"));

        this.setAccountLockedForAuthenticationMessagePattern(messageBundle
                .getString("alert.account_locked_for_authentication"));

        this.setAccountUnlockedForAuthenticationMessagePattern(messageBundle
                .getString("alert.account_unlocked_for_authentication"));

        this.setAccountTimeLockLockedMessagePattern(messageBundle
                .getString("alert.account_time_lock_locked"));

        this.setAccountTimeLockUnlockedMessagePattern(messageBundle
                .getString("alert.account_time_lock_unlocked"));

        this.setResourceHostUnreachableMessagePattern(messageBundle
                .getString("alert.resource_host_unreachable"));

        this.setResourceHostReachableMessagePattern(messageBundle
                .getString("alert.resource_host_reachable"));

        this.setNodeConnectionLostMessagePattern(messageBundle
                .getString("alert.node_connection_lost"));

        this.setNodeConnectionRestoredMessagePattern(messageBundle
                .getString("alert.node_connection_restored"));

        this.setDirectoryServiceConnectionLostMessagePattern(messageBundle
                .getString("alert.directory_service_connection_lost"));

        this.setDirectoryServiceConnectionRestoredMessagePattern(messageBundle
                .getString("alert.directory_service_connection_restored"));

        this.setAuthenticationServerConnectionLostMessagePattern(messageBundle
                .getString("alert.authentication_server_connection_lost"));

        this
                .setAuthenticationServerConnectionRestoredMessagePattern(messageBundle
                        .getString("alert.authentication_server_connection_restored"));

        this.setOathScheduleBackupSuccessMessagePattern(messageBundle
                .getString("alert.oath_scheduled_backup_success"));

        this.setOathScheduleBackupFailMessagePattern(messageBundle
                .getString("alert.oath_scheduled_backup_fail"));

    }

    
    
    /**
     * Synchronized on the class, so threads that call it at the same first moment cannot build two
     * instances. Example: the first call creates, saves and returns the object; a second call
     * skips the block and returns the same object.
     */
    public static synchronized GlobalAlertConfiguration getInstance() {

        if (instance == null) 
        {

            instance = new GlobalAlertConfiguration(CONFIG_KEY);

            try 
            {
              // Persists the freshly filled instance under CONFIG_KEY right after it is built.
              instance.save();
            }
                catch (StorageException e) 
                {
                  // A StorageException with error code 3 is dropped without output, and any other
                  // code prints its stack trace. In both cases instance is already assigned, so it
                  // is still returned and later calls never retry the save.
                  if (e.getErrorCode() != 3) { e.printStackTrace(); }
                }

        }
        return instance;
    }

    
    /**
     * Reloads the OATH backup message patterns from the message bundle.
     */
    public void reloadOathBackupPatterns() {

        // Refreshes only the two backup patterns; the subject and the other fourteen patterns keep
        // their values, and nothing is saved here.
        MessageBundle messageBundle = MessageBundle.getBundle(BUNDLE_NAME);

        this.setOathScheduleBackupSuccessMessagePattern(messageBundle.getString("alert.oath_scheduled_backup_success"));

        this.setOathScheduleBackupFailMessagePattern(messageBundle.getString("alert.oath_scheduled_backup_fail"));
        
    }

    
    /**
     * @param aType
     *            alert event code
     * @return messagePattern, or null for an unknown code
     */
    public String getMessagePattern(int aType) {

        // Stays null when no case matches. Example: getMessagePattern(32797) returns the
        // node-connection-lost pattern, while 32805 or 0 returns null.
        String messagePattern = null;

        // The cases cover 32789 to 32804 with no gaps, the same numbers AlertConfiguration's
        // setters use as string keys, so Integer.parseInt of a key from getEnabledEvents gives a
        // code this switch handles.
        switch (aType) {

        case 32789:

            messagePattern = getAccountLockedForAccessMessagePattern();

            // Every case ends in break, so exactly one getter runs for a known code and none of
            // them fall through.
            break;

        case 32790:

            messagePattern = getAccountUnlockedForAccessMessagePattern();

            break;

        case 32791:

            messagePattern = getAccountLockedForAuthenticationMessagePattern();

            break;

        case 32792:

            messagePattern = getAccountUnlockedForAuthenticationMessagePattern();

            break;

        case 32793:

            messagePattern = getAccountTimeLockLockedMessagePattern();

            break;

        case 32794:

            messagePattern = getAccountTimeLockUnlockedMessagePattern();

            break;

        case 32795:

            messagePattern = getResourceHostUnreachableMessagePattern();

            break;

        case 32796:

            messagePattern = getResourceHostReachableMessagePattern();

            break;

        case 32797:

            messagePattern = getNodeConnectionLostMessagePattern();

            break;

        case 32798:

            messagePattern = getNodeConnectionRestoredMessagePattern();

            break;

        case 32799:

            messagePattern = getDirectoryServiceConnectionLostMessagePattern();

            break;

        case 32800:

            messagePattern = getDirectoryServiceConnectionRestoredMessagePattern();

            break;

        case 32801:

            messagePattern = getAuthenticationServerConnectionLostMessagePattern();

            break;

        case 32802:

            messagePattern = getAuthenticationServerConnectionRestoredMessagePattern();

            break;

        case 32803:

            messagePattern = getOathScheduleBackupSuccessMessagePattern();

            break;

        case 32804:

            messagePattern = getOathScheduleBackupFailMessagePattern();

            break;

        }

        // Can also be null for a known code when that pattern was never set, as on an instance
        // made by the public no-arg constructor.
        return messagePattern;

    }

    /**
     * The pattern fields are declared after the methods that use them, which Java allows; each one
     * is null until its setter runs.
     */
    private String mAccountLockedForAccessMessagePattern;

    private String mAccountUnlockedForAccessMessagePattern;

    private String mAccountLockedForAuthenticationMessagePattern;

    private String mAccountUnlockedForAuthenticationMessagePattern;

    private String mAccountTimeLockLockedMessagePattern;

    private String mAccountTimeLockUnlockedMessagePattern;

    /**
     * Filled from "alert.message_subject" only by the keyed constructor or by setSubject.
     */
    private String mSubject;

    private String mResourceHostUnreachableMessagePattern;

    private String mResourceHostReachableMessagePattern;

    private String mNodeConnectionLostMessagePattern;

    private String mNodeConnectionRestoredMessagePattern;

    private String mDirectoryServiceConnectionLostMessagePattern;

    private String mDirectoryServiceConnectionRestoredMessagePattern;

    private String mAuthenticationServerConnectionLostMessagePattern;

    /**
     * Together with the next field, these are the only patterns reloadOathBackupPatterns rewrites;
     * they are reached through getters and setters spelled "Oath".
     */
    private String mOATHScheduleBackupSuccessMessagePattern;

    private String mOATHScheduleBackupFailMessagePattern;

    private String mAuthenticationServerConnectionRestoredMessagePattern;

    public String getAccountLockedForAccessMessagePattern() {

        return mAccountLockedForAccessMessagePattern;
    }

    public void setAccountLockedForAccessMessagePattern(
            String aAccountLockedForAccessMessagePattern) {

        mAccountLockedForAccessMessagePattern = aAccountLockedForAccessMessagePattern;
    }

    public String getAccountLockedForAuthenticationMessagePattern() {

        return mAccountLockedForAuthenticationMessagePattern;
    }

    public void setAccountLockedForAuthenticationMessagePattern(
            String aAccountLockedForAuthenticationMessagePattern) {
        mAccountLockedForAuthenticationMessagePattern = aAccountLockedForAuthenticationMessagePattern;
    }

    public String getAccountTimeLockLockedMessagePattern() {

        return mAccountTimeLockLockedMessagePattern;
    }

    public void setAccountTimeLockLockedMessagePattern(
            String aAccountTimeLockLockedMessagePattern) {
        mAccountTimeLockLockedMessagePattern = aAccountTimeLockLockedMessagePattern;
    }

    public String getAccountTimeLockUnlockedMessagePattern() {
        return mAccountTimeLockUnlockedMessagePattern;
    }

    public void setAccountTimeLockUnlockedMessagePattern(
            String aAccountTimeLockUnlockedMessagePattern) {
        mAccountTimeLockUnlockedMessagePattern = aAccountTimeLockUnlockedMessagePattern;
    }

    public String getAccountUnlockedForAccessMessagePattern() {
        return mAccountUnlockedForAccessMessagePattern;
    }

    public void setAccountUnlockedForAccessMessagePattern(
            String aAccountUnlockedForAccessMessagePattern) {
        mAccountUnlockedForAccessMessagePattern = aAccountUnlockedForAccessMessagePattern;
    }

    public String getAccountUnlockedForAuthenticationMessagePattern() {
        return mAccountUnlockedForAuthenticationMessagePattern;
    }

    public void setAccountUnlockedForAuthenticationMessagePattern(
            String aAccountUnlockedForAuthenticationMessagePattern) {
        mAccountUnlockedForAuthenticationMessagePattern = aAccountUnlockedForAuthenticationMessagePattern;
    }

    public String getAuthenticationServerConnectionLostMessagePattern() {
        return mAuthenticationServerConnectionLostMessagePattern;
    }

    public void setAuthenticationServerConnectionLostMessagePattern(
            String aAuthenticationServerConnectionLostMessagePattern) {
        mAuthenticationServerConnectionLostMessagePattern = aAuthenticationServerConnectionLostMessagePattern;
    }

    public String getAuthenticationServerConnectionRestoredMessagePattern() {
        return mAuthenticationServerConnectionRestoredMessagePattern;
    }

    public void setAuthenticationServerConnectionRestoredMessagePattern(
            String aAuthenticationServerConnectionRestoredMessagePattern) {
        mAuthenticationServerConnectionRestoredMessagePattern = aAuthenticationServerConnectionRestoredMessagePattern;
    }

    public String getDirectoryServiceConnectionLostMessagePattern() {
        return mDirectoryServiceConnectionLostMessagePattern;
    }

    public void setDirectoryServiceConnectionLostMessagePattern(
            String aDirectoryServiceConnectionLostMessagePattern) {
        mDirectoryServiceConnectionLostMessagePattern = aDirectoryServiceConnectionLostMessagePattern;
    }

    public String getDirectoryServiceConnectionRestoredMessagePattern() {
        return mDirectoryServiceConnectionRestoredMessagePattern;
    }

    public void setDirectoryServiceConnectionRestoredMessagePattern(
            String aDirectoryServiceConnectionRestoredMessagePattern) {
        mDirectoryServiceConnectionRestoredMessagePattern = aDirectoryServiceConnectionRestoredMessagePattern;
    }

    public String getNodeConnectionLostMessagePattern() {
        return mNodeConnectionLostMessagePattern;
    }

    public void setNodeConnectionLostMessagePattern(
            String aNodeConnectionLostMessagePattern) {
        mNodeConnectionLostMessagePattern = aNodeConnectionLostMessagePattern;
    }

    public String getNodeConnectionRestoredMessagePattern() {
        return mNodeConnectionRestoredMessagePattern;
    }

    public void setNodeConnectionRestoredMessagePattern(
            String aNodeConnectionRestoredMessagePattern) {
        mNodeConnectionRestoredMessagePattern = aNodeConnectionRestoredMessagePattern;
    }

    public String getResourceHostReachableMessagePattern() {
        return mResourceHostReachableMessagePattern;
    }

    public void setResourceHostReachableMessagePattern(
            String aResourceHostReachableMessagePattern) {
        mResourceHostReachableMessagePattern = aResourceHostReachableMessagePattern;
    }

    public String getResourceHostUnreachableMessagePattern() {
        return mResourceHostUnreachableMessagePattern;
    }

    public void setResourceHostUnreachableMessagePattern(
            String aResourceHostUnreachableMessagePattern) {
        mResourceHostUnreachableMessagePattern = aResourceHostUnreachableMessagePattern;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String aSubject) {
        mSubject = aSubject;
    }

    /**
     * Defaults to 100 through the initializer; the setter stores any int without a range check,
     * including zero or negative values.
     */
    private int mMaximumAlertsOfOneType = 100;

    /**
     * Defaults to 1 through the initializer; its setter likewise does no validation.
     */
    private int mMaximumAlertsOfOneTypeDuringHours = 1;

    public int getMaximumAlertsOfOneType() {
        return mMaximumAlertsOfOneType;
    }

    public void setMaximumAlertsOfOneType(int aMaximumAlertsOfOneType) {
        mMaximumAlertsOfOneType = aMaximumAlertsOfOneType;
    }

    public int getMaximumAlertsOfOneTypeDuringHours() {
        return mMaximumAlertsOfOneTypeDuringHours;
    }

    public void setMaximumAlertsOfOneTypeDuringHours(
            int aMaximumAlertsOfOneTypeDuringHours) {
        mMaximumAlertsOfOneTypeDuringHours = aMaximumAlertsOfOneTypeDuringHours;
    }

    public String getOathScheduleBackupSuccessMessagePattern() {
        return mOATHScheduleBackupSuccessMessagePattern;
    }

    public void setOathScheduleBackupSuccessMessagePattern(
            String aOathScheduleBackupSuccessMessagePattern) {
        mOATHScheduleBackupSuccessMessagePattern = aOathScheduleBackupSuccessMessagePattern;
    }

    public String getOathScheduleBackupFailMessagePattern() {
        return mOATHScheduleBackupFailMessagePattern;
    }

    public void setOathScheduleBackupFailMessagePattern(
            String aOathScheduleBackupFailMessagePattern) {
        mOATHScheduleBackupFailMessagePattern = aOathScheduleBackupFailMessagePattern;
    }

}
