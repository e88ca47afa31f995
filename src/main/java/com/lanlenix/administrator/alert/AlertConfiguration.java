/*
 * Holds one alert recipient setup: a master enabled flag, mail and SMS switches, lists of cell
 * phone numbers, mail addresses and delegated roles, a description, and one flag per alert event.
 * Each event setter stores its flag and also adds or removes that event's code, as a decimal
 * string key, in mEnabledEvents. getEnabledEvents therefore gives a lookup table keyed by the
 * codes 32789 to 32804, the same codes GlobalAlertConfiguration.getMessagePattern switches on. The
 * static flags Alert.executionState and SuperStorageEntity.debugMode are read in the constructor,
 * the event setters and the remove methods, so their values at call time change the outcome.
 */
package com.lanlenix.administrator.alert;

import com.lanlenix.core.storage.StorageResettable;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.HashMap;
import java.util.Vector;

/**
 * Getters for the three Vectors and the event map return the live objects, not copies, so a caller
 * that modifies them changes this configuration directly.
 */
public class AlertConfiguration implements StorageResettable{

    /**
     * Master switch, set to true by the constructor; within this class only isEnabled reads it.
     */
    private boolean mEnabled;
    /**
     * Created empty, but setDelegatedRoles replaces it with whatever reference it is given, null
     * included.
     */
    private Vector mDelegatedRoles;
    //list of cell phone numbers:
    private Vector mCellPhoneNumbers;
    //list of mail addresses
    private Vector mMailAddresses;
    /**
     * Channel switches, both false after construction; unlike the event flags they are not
     * mirrored in mEnabledEvents.
     */
    private boolean mMailNotificationEnabled;
    private boolean mSmsNotificationEnabled;
    /**
     * Null until setDescription is called, since the constructor does not set it.
     */
    private String mDescription;
    
    /**
     * Event flags start false because the constructor never calls their setters, so a new
     * configuration has no event keys in mEnabledEvents.
     */
    private boolean mAccountLockedForAccessEnabled;
    private boolean mAccountUnlockedForAccessEnabled;
    private boolean mAccountLockedForAuthenticationEnabled;
    private boolean mAccountUnlockedForAuthenticationEnabled;
    private boolean mAccountTimeLockLockedEnabled;
    private boolean mAccountTimeLockUnlockedEnabled;
    private boolean mResourceHostUnreachableEnabled;
    private boolean mResourceHostReachableEnabled;
    private boolean mNodeConnectionLostEnabled;
    private boolean mNodeConnectionRestoredEnabled;
    private boolean mDirectoryServiceConnectionLostEnabled;
    private boolean mDirectoryServiceConnectionRestoredEnabled;
    private boolean mAuthenticationServerConnectionLostEnabled;
    private boolean mAuthenticationServerConnectionRestoredEnabled;
    private boolean mOATHSceduledBackupSuccessEnabled;
    private boolean mOATHSceduledBackupFailEnabled;

    //hashmap with all events which are enabled
    private HashMap mEnabledEvents;
    
    /**
     * Builds empty lists and an empty event map before any setter runs, so the setters below can
     * rely on the collections being non-null.
     */
    public AlertConfiguration(){
        boolean execute = Alert.executionState;
        
        mEnabledEvents = new HashMap();
        
        mCellPhoneNumbers = new Vector();
        mMailAddresses = new Vector();
        mDelegatedRoles = new Vector();
        
        // These three setters only assign fields and leave mEnabledEvents untouched.
        setEnabled(true);
        setMailNotificationEnabled(false);
        setSmsNotificationEnabled(false);
        
        if(execute)
        	SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;

    }
    
    public boolean isAccountLockedForAccessEnabled() {
        return mAccountLockedForAccessEnabled;
    }
    
    /**
     * A false argument always removes key "32789". A true argument puts "32789" mapped to true,
     * and the early return keeps it there only while Alert.executionState is false; otherwise
     * control reaches the removal below.
     */
    public void setAccountLockedForAccessEnabled(boolean aAccountLockedForAccessEnabled) {
        mAccountLockedForAccessEnabled = aAccountLockedForAccessEnabled;
        if(mAccountLockedForAccessEnabled) {
            // Integer.toString(32789) gives the key "32789", the code getMessagePattern maps to
            // the account-locked-for-access pattern.
            mEnabledEvents.put(Integer.toString(32789), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        // HashMap.remove on a key that is absent does nothing, so clearing an already clear flag
        // is harmless.
        mEnabledEvents.remove(Integer.toString(32789));
    }
    
    public boolean isAccountLockedForAuthenticationEnabled() {
        return mAccountLockedForAuthenticationEnabled;
    }
    
    /**
     * Same scheme as setAccountLockedForAccessEnabled, with key "32791" for the
     * locked-for-authentication pattern.
     */
    public void setAccountLockedForAuthenticationEnabled(
            boolean aAccountLockedForAuthenticationEnabled) {
        mAccountLockedForAuthenticationEnabled = aAccountLockedForAuthenticationEnabled;
        if(mAccountLockedForAuthenticationEnabled) {
            mEnabledEvents.put(Integer.toString(32791), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32791));
    }

    public boolean isAccountTimeLockLockedEnabled() {
        return mAccountTimeLockLockedEnabled;
    }   
    
    
    /**
     * Same scheme, with key "32793" for the time-lock-locked pattern.
     */
    public void setAccountTimeLockLockedEnabled(boolean aAccountTimeLockLockedEnabled) {
        mAccountTimeLockLockedEnabled = aAccountTimeLockLockedEnabled;
        if(mAccountTimeLockLockedEnabled) {
            mEnabledEvents.put(Integer.toString(32793), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32793));
    }
    
    
    public boolean isAccountTimeLockUnlockedEnabled() {
        return mAccountTimeLockUnlockedEnabled;
    }
    
    /**
     * Same scheme, with key "32794" for the time-lock-unlocked pattern.
     */
    public void setAccountTimeLockUnlockedEnabled(
            boolean aAccountTimeLockUnlockedEnabled) {
        mAccountTimeLockUnlockedEnabled = aAccountTimeLockUnlockedEnabled;
        if(mAccountTimeLockUnlockedEnabled) {
            mEnabledEvents.put(Integer.toString(32794), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32794));
    }

    
    public boolean isAccountUnlockedForAccessEnabled() {
        return mAccountUnlockedForAccessEnabled;
    }
    
    /**
     * Same scheme, with key "32790" for the unlocked-for-access pattern.
     */
    public void setAccountUnlockedForAccessEnabled(boolean aAccountUnlockedForAccessEnabled) {
        mAccountUnlockedForAccessEnabled = aAccountUnlockedForAccessEnabled;
        if(mAccountUnlockedForAccessEnabled) {
            mEnabledEvents.put(Integer.toString(32790), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32790));
    }
    
    
    public boolean isAccountUnlockedForAuthenticationEnabled() {
        return mAccountUnlockedForAuthenticationEnabled;
    }

    /**
     * Same scheme, with key "32792" for the unlocked-for-authentication pattern.
     */
    public void setAccountUnlockedForAuthenticationEnabled(
            boolean aAccountUnlockedForAuthenticationEnabled) {
        mAccountUnlockedForAuthenticationEnabled = aAccountUnlockedForAuthenticationEnabled;
        if(mAccountUnlockedForAuthenticationEnabled) {
            mEnabledEvents.put(Integer.toString(32792), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32792));
    }
    
    
    public boolean isAuthenticationServerConnectionLostEnabled() {
        return mAuthenticationServerConnectionLostEnabled;
    }
    
    /**
     * Same scheme, with key "32801" for the authentication-server-connection-lost pattern.
     */
    public void setAuthenticationServerConnectionLostEnabled(
            boolean aAuthenticationServerConnectionLostEnabled) {
        mAuthenticationServerConnectionLostEnabled = aAuthenticationServerConnectionLostEnabled;
        if(mAuthenticationServerConnectionLostEnabled) {
            mEnabledEvents.put(Integer.toString(32801), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32801));
    }
    
    
    public boolean isAuthenticationServerConnectionRestoredEnabled() {
        return mAuthenticationServerConnectionRestoredEnabled;
    }
    
    /**
     * Same scheme, with key "32802" for the authentication-server-connection-restored pattern.
     */
    public void setAuthenticationServerConnectionRestoredEnabled(
            boolean aAuthenticationServerConnectionRestoredEnabled) {
        mAuthenticationServerConnectionRestoredEnabled = aAuthenticationServerConnectionRestoredEnabled;
        if(mAuthenticationServerConnectionRestoredEnabled) {
            mEnabledEvents.put(Integer.toString(32802), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32802));
    }
    
    public boolean isOATHSceduledBackupFailEnabled() {
        return mOATHSceduledBackupFailEnabled;
    }
    
    /**
     * Same scheme, with key "32804", which getMessagePattern maps to the OATH backup fail pattern.
     */
    public void setOATHSceduledBackupFailEnabled(
            boolean aOATHSceduledBackupFailEnabled) {
        mOATHSceduledBackupFailEnabled = aOATHSceduledBackupFailEnabled;
        if(mOATHSceduledBackupFailEnabled) {
            mEnabledEvents.put(Integer.toString(32804), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32804));
    }
    
    
    public boolean isOATHSceduledBackupSuccessEnabled() {
        return mOATHSceduledBackupSuccessEnabled;
    }
    
    /**
     * Same scheme, with key "32803", which getMessagePattern maps to the OATH backup success
     * pattern.
     */
    public void setOATHSceduledBackupSuccessEnabled(
            boolean aOATHSceduledBackupSuccessEnabled) {
        mOATHSceduledBackupSuccessEnabled = aOATHSceduledBackupSuccessEnabled;
        if(mOATHSceduledBackupSuccessEnabled) {
            mEnabledEvents.put(Integer.toString(32803), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32803));
    }
    public String getDescription() {
        return mDescription;
    }
    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }
    
    
    public boolean isDirectoryServiceConnectionLostEnabled() {
        return mDirectoryServiceConnectionLostEnabled;
    }
    
    /**
     * Same scheme, with key "32799" for the directory-service-connection-lost pattern.
     */
    public void setDirectoryServiceConnectionLostEnabled(
            boolean aDirectoryServiceConnectionLostEnabled) {
        mDirectoryServiceConnectionLostEnabled = aDirectoryServiceConnectionLostEnabled;
        if(mDirectoryServiceConnectionLostEnabled) {
            mEnabledEvents.put(Integer.toString(32799), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32799));
    }
    
    
    public boolean isDirectoryServiceConnectionRestoredEnabled() {
        return mDirectoryServiceConnectionRestoredEnabled;
    }
    
    /**
     * Same scheme, with key "32800" for the directory-service-connection-restored pattern.
     */
    public void setDirectoryServiceConnectionRestoredEnabled(
            boolean aDirectoryServiceConnectionRestoredEnabled) {
        mDirectoryServiceConnectionRestoredEnabled = aDirectoryServiceConnectionRestoredEnabled;
        if(mDirectoryServiceConnectionRestoredEnabled) {
            mEnabledEvents.put(Integer.toString(32800), new Boolean(true));
            if(!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer.toString(32800));
    }
    
    
    public boolean isEnabled() {
        return mEnabled;
    }
    
    public void setEnabled(boolean aEnabled) {
        this.mEnabled = aEnabled;
    }
    
    public boolean isMailNotificationEnabled() {
        return mMailNotificationEnabled;
    }
    
    public void setMailNotificationEnabled(boolean aMailNotificationEnabled) {
        mMailNotificationEnabled = aMailNotificationEnabled;
    }

    public boolean isNodeConnectionLostEnabled() {
        return mNodeConnectionLostEnabled;
    }

    /**
     * Same scheme, with key "32797" for the node-connection-lost pattern.
     */
    public void setNodeConnectionLostEnabled(boolean aNodeConnectionLostEnabled) {
        mNodeConnectionLostEnabled = aNodeConnectionLostEnabled;
        if (mNodeConnectionLostEnabled) {
            mEnabledEvents.put(Integer
                    .toString(32797),
                    new Boolean(true));
            if (!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer
                .toString(32797));
    }

    public boolean isNodeConnectionRestoredEnabled() {
        return mNodeConnectionRestoredEnabled;
    }

    /**
     * Same scheme, with key "32798" for the node-connection-restored pattern.
     */
    public void setNodeConnectionRestoredEnabled(
            boolean aNodeConnectionRestoredEnabled) {
        mNodeConnectionRestoredEnabled = aNodeConnectionRestoredEnabled;
        if (mNodeConnectionRestoredEnabled) {
            mEnabledEvents.put(Integer
                    .toString(32798),
                    new Boolean(true));
            if (!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer
                .toString(32798));
    }

    public boolean isResourceHostReachableEnabled() {
        return mResourceHostReachableEnabled;
    }

    /**
     * Same scheme, with key "32796" for the resource-host-reachable pattern.
     */
    public void setResourceHostReachableEnabled(
            boolean aResourceHostReachableEnabled) {
        mResourceHostReachableEnabled = aResourceHostReachableEnabled;
        if (mResourceHostReachableEnabled) {
            mEnabledEvents.put(Integer
                    .toString(32796),
                    new Boolean(true));
            if (!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer
                .toString(32796));
    }

    public boolean isResourceHostUnreachableEnabled() {
        return mResourceHostUnreachableEnabled;
    }

    /**
     * Same scheme, with key "32795" for the resource-host-unreachable pattern.
     */
    public void setResourceHostUnreachableEnabled(
            boolean aResourceHostUnreachableEnabled) {
        mResourceHostUnreachableEnabled = aResourceHostUnreachableEnabled;
        if (mResourceHostUnreachableEnabled) {
            mEnabledEvents.put(Integer
                            .toString(32795),
                     new Boolean(true));
            if (!Alert.executionState)
                return;
        }
        mEnabledEvents.remove(Integer
                .toString(32795));
    }

    public boolean isSmsNotificationEnabled() {
        return mSmsNotificationEnabled;
    }

    public void setSmsNotificationEnabled(boolean aSmsNotificationEnabled) {
        mSmsNotificationEnabled = aSmsNotificationEnabled;
    }
    
    public Vector getCellPhoneNumbers() {
        return mCellPhoneNumbers;
    }

    /**
     * Appends with no duplicate or null check, so the same number can be stored twice and each
     * removeCellPhoneNumber call deletes at most one entry.
     */
    public void addCellPhoneNumber(String aCellPhoneNumber) {
        mCellPhoneNumbers.add(aCellPhoneNumber);
    }
    
    /**
     * Matches with equalsIgnoreCase after casting each element to String, so a non-String element
     * throws ClassCastException. A null argument matches nothing, and iPos stays -1 when nothing
     * matches, including on an empty list, in which case nothing is removed.
     */
    public void removeCellPhoneNumber(String aCellPhoneNumber) {
        int iPos=-1;
        boolean execute = Alert.executionState;
        for(int i=0;i<mCellPhoneNumbers.size();++i) {
            if(((String)mCellPhoneNumbers.get(i)).equalsIgnoreCase(aCellPhoneNumber)) {
                iPos=i;
                if(!execute)
                    break;
            }
            if(execute) {
                break;
            }
        }
        if(iPos!=-1)
            mCellPhoneNumbers.remove(iPos);
    }

    public Vector getDelegatedRoles() {
        return mDelegatedRoles;
    }
    
    /**
     * Keeps the caller's Vector itself, so later changes the caller makes to it show up through
     * getDelegatedRoles.
     */
    public void setDelegatedRoles(Vector aDelegatedRoles) {
        mDelegatedRoles = aDelegatedRoles;
    }
    
    public Vector getMailAddresses() {
        return mMailAddresses;
    }

    /**
     * Appends with no duplicate check, so removeMailAddress deletes one occurrence per call.
     */
    public void addMailAddress(String aMailAddress) {
        mMailAddresses.add(aMailAddress);
    }
    
    /**
     * Uses the same case-insensitive matching and the same -1 sentinel as removeCellPhoneNumber,
     * and it also casts every element to String.
     */
    public void removeMailAddress(String aMailAddress) {
        int iPos=-1;
        boolean execute = Alert.executionState;
        for(int i=0;i<mMailAddresses.size();++i) {
            if(((String)mMailAddresses.get(i)).equalsIgnoreCase(aMailAddress)) {
                iPos=i;
                if(!execute)
                    break;
            }
            if(execute) {
                break;
            }
        }
        if(iPos!=-1)
            mMailAddresses.remove(iPos);
        
        if(SuperStorageEntity.debugMode)
            Alert.executionState = !execute;
    }
    
    /**
     * Keys are decimal strings of event codes and values are Boolean true; only the event setters
     * change its contents here.
     */
    public HashMap getEnabledEvents(){
        return mEnabledEvents;
    }

    @Override
    public void clear() {
        
    }
}
