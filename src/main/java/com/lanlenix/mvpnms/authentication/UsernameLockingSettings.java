/*
 * Holds the username locking configuration of one authentication mechanism and applies it.
 * fromMechanism builds an instance from the mechanism's extended properties and writes a short
 * summary into a buffer. applyUsernameLock then rewrites the "username" parameter of a reply,
 * either with a value read from a user attribute or with the user's getValue2 result.
 * findUserByAttribute runs the reverse lookup through CacheStorage. The enabled and
 * attributeMappingEnabled flags gate both paths, and the attribute path needs a non-null
 * attributeName.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.CacheStorage;
import com.lanlenix.core.storage.SearchRuleSpec;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;

import java.util.Vector;

class UsernameLockingSettings {
	private static final CoreLogger LOG = new CoreLogger();
	
    /**
     * Configuration keys are matched in fromMechanism after trimming and ignoring case, so " Force
     * Global Username " also matches.
     */
    private static final String FORCE_GLOBAL_USERNAME_KEY = "force global username";
    private static final String FORCE_USER_CHECK_KEY = "force user check";
    private static final String SSO_DOMAIN_KEY = "store on sso domain";
    /**
     * For the boolean settings, any value other than "false" turns the setting on, so "no" or "0"
     * counts as ON.
     */
    private static final String FALSE_VALUE = "false";
    /**
     * The attribute mapping and SSO domain settings are switched off by this word or by a blank
     * value; any other text becomes the setting's value.
     */
    private static final String DISABLED_VALUE = "disabled";
    private static final String USER_ATTRIBUTE_MAPPING_KEY = "user attribute mapping";
    private static final String ALLOW_UNKNOWN_USER_KEY = "allow unknown user";
    private static final String FORCE_CREATE_USER_KEY = "force create user";
    /**
     * This label and the attribute name below are not matched as configuration keys; they are
     * exposed through their getters.
     */
    private static final String ACTIVESYNC_DEVICE_ID_KEY = "ActiveSync Device ID";
    private static final String DEVICE_ID_ATTRIBUTE = "DeviceId";
    private static final String CREATE_ACCOUNT_ON_FAILED_LOGON_KEY = "Create account on failed logon";

    /**
     * Locking starts enabled by default. fromMechanism overrides it from the mechanism's extended
     * mode.
     */
    private boolean enabled = true;
    private boolean attributeMappingEnabled = false;
    private boolean forceGlobalUsername = false;
    private String attributeName = null;
    private String globalUsername = null;
    private String ssoDomain = null;
    private boolean forceUserCheck = false;
    private boolean allowUnknownUser = false;
    private boolean forceCreateUser = false;
    private boolean deviceIdLocking = false;
    private boolean createAccountOnFailedLogon = false;

    /**
     * Creates default simple username locking settings with no additional features enabled.
     */
    public UsernameLockingSettings() { }

    /**
     * Turns on attribute mapping with the given attribute name, so applyUsernameLock and
     * findUserByAttribute use it straight away.
     */
    public UsernameLockingSettings(String attributeName) {
        this.enabled = true;
        this.attributeMappingEnabled = true;
        this.attributeName = attributeName;
    }

    /**
     * Stores the attribute name and global username but leaves both locking and attribute mapping
     * off, so the attribute-based paths return early until setters enable them.
     */
    public UsernameLockingSettings(String attributeName, String globalUsername) {
        this.enabled = false;
        this.attributeMappingEnabled = false;
        this.attributeName = attributeName;
        this.globalUsername = globalUsername;
    }

    /**
     * Locks the username in the reply to one read from the user attribute or to the global username,
     * depending on the username locking settings of this mechanism. The given reply is returned.
     * 
     * @param pid unused
     * @param user user to account for
     * @param reply submitted reply
     * @return given reply with username locking applied, unchanged if none was applied.
     */
    AuthenticationReply applyUsernameLock(Integer pid, User user, AuthenticationReply reply) {
        // With no user there is nothing to read a locked name from, so the reply goes back
        // untouched.
        if (user == null)
            return reply;
        String value = null;
        if (this.enabled) {
            // first try user attribute
            if (this.attributeMappingEnabled && this.attributeName != null) {
                // The attribute value is cast to String, so the attribute must hold a String.
                // Example: with attributeName "mail" and a user whose mail attribute is "a@b", the
                // username parameter becomes the bytes of "a@b" and the global-username branch is
                // never reached.
                value = (String) user.getLinkAttribute(this.attributeName);
                if (value != null) {
                    LOG.messageSink.debug("Locking username " + value + " read from user attribute " + this.attributeName
                            + " for user " + user.getValue2());
                    this.lockUsername(reply, value);
                    return reply;
                }
                LOG.messageSink.debug("user attribute " + this.attributeName + " for user " + user.getValue2()
                        + " not found!");
            }
            // username locking not in effect, try global username:
            if (value == null && this.forceGlobalUsername && user.getValue2() != null) {
                LOG.messageSink.debug("Locking username with global username " + user.getValue2());
                this.lockUsername(reply, user.getValue2());
                return reply;
            }
        }
        return reply;
    }

    /**
     * If username locking settings are active, then search for a unique user with a matching
     * value of the attribute selected by the mechanism. If locking is not active, the
     * configuration is not correct, or the user is not found, null is returned.
     * 
     * @param value attribute value to search for
     * @return identifier of the user found by attribute, or null if not found.
     */
    String findUserByAttribute(String value) {
        // The method returns null in three cases: locking off, mapping off or no attribute name,
        // and no unique match. Callers cannot tell these cases apart.
        if (!this.enabled)
            return null; // no user-attribute search, so have no identifier
        if (!this.attributeMappingEnabled || this.attributeName == null)
            return null;
        try {
            // Tries to find user with the given attribute condition
            LOG.messageSink.debug("Searching for unique user with attribute " + this.attributeName + " and value " + value);
            // The search asks for exactly one match on the configured attribute. A null result
            // passes through as null, and otherwise the spec's filter string is the returned
            // identifier.
            SearchRuleSpec unique = CacheStorage.getInstance().findUnique(this.attributeName, value);
            if (unique == null)
                return null;
            return unique.getFilter();
        } catch (StorageException e) {
            LOG.messageSink.warn("Username locking", "Unable to find unique user with attribute "
                    + this.attributeName + " set to " + value);
        }
        return null;
    }

    void lockUsername(AuthenticationReply reply, String uid) {
        // A reply without parameters is left unchanged.
        AuthenticationParameters parameters = reply.getParameters();
        if (parameters == null)
            return;
        // replace the username parameter, if present, with the locked username
        if (parameters.get("username") != null) {
            LOG.messageSink.debug("Sets the username in authentication parameters (uid=" + uid + ")");
            // String.getBytes() encodes with the platform default charset. The uid must be
            // non-null here, which applyUsernameLock guarantees by checking before each call.
            parameters.put("username", uid.getBytes());
        }
    }
    
    public String getGlobalUsername() {
        return this.globalUsername;
    }

    public boolean isForceGlobalUsername() {
        return this.forceGlobalUsername;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isAttributeMappingEnabled() {
        return this.attributeMappingEnabled;
    }

    public String getAttributeName() {
        return this.attributeName;
    }

    public void setGlobalUsername(String globalUsername) {
        this.globalUsername = globalUsername;
    }

    public void setForceGlobalUsername(boolean forceGlobalUsername) {
        this.forceGlobalUsername = forceGlobalUsername;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAttributeMappingEnabled(boolean attributeMappingEnabled) {
        this.attributeMappingEnabled = attributeMappingEnabled;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public boolean isForceUserCheck() {
        return this.forceUserCheck;
    }

    public void setForceUserCheck(boolean forceUserCheck) {
        this.forceUserCheck = forceUserCheck;
    }

    public void setSsoDomain(String ssoDomain) {
        this.ssoDomain = ssoDomain;
    }

    public String getSsoDomain() {
        return this.ssoDomain;
    }

    /**
     * True only when fromMechanism, or a caller of setSsoDomain, stored a value. fromMechanism
     * stores only non-blank, trimmed values.
     */
    public boolean hasSsoDomain() {
        return this.ssoDomain != null;
    }

    /**
     * Reads the configuration from mechanism and produces settings object according to
     * it. A short log of the enabled settings is appended to the output buffer.
     * 
     * @param mech mechanism to read the extended properties from
     * @param sb buffer receiving the short log
     * @return settings read from the mechanism
     */
    public static UsernameLockingSettings fromMechanism(AuthenticationMechanism mech, StringBuffer sb) {
        // Starts from the defaults: every optional feature off and no attribute name, SSO domain
        // or global username.
        UsernameLockingSettings aul = new UsernameLockingSettings();
        Vector extProps = mech.getExtendedProperties();
        // Only extended mode 1 enables locking. That same flag also decides whether the attribute
        // mapping, force user check and SSO domain keys are read at all.
        boolean mechEnabled = mech.getExtendedMode() == 1;
        aul.setEnabled(mechEnabled);
        // Scanning extended properties
        for (int i = 0; i < extProps.size(); i++) {
            MechanismConfiguration mechConf = (MechanismConfiguration) extProps.get(i);
            LOG.messageSink.debug("mechConf: " + mechConf.toString());
            String key = mechConf.getKey();
            String value = mechConf.getValue();
            // Entries whose key or value is null produce only a debug line and are skipped.
            if ((mechConf == null) || (key == null) || (value == null)) {
                LOG.messageSink.debug("An Extended Property not configured");
            } else {
                // Attribute mapping is read only when the mechanism is enabled. A "disabled" entry
                // logs OFF but does not clear an attribute name set by an earlier entry.
                if (mechEnabled && key.trim().equalsIgnoreCase(UsernameLockingSettings.USER_ATTRIBUTE_MAPPING_KEY)) {
                    if (value.trim().equalsIgnoreCase(UsernameLockingSettings.DISABLED_VALUE)
                            || value.trim().length() == 0) {
                        sb.append(" Username attribute mapping OFF.");
                    } else {
                        // The attribute name is stored exactly as configured, including any
                        // surrounding spaces, whereas the SSO domain below is trimmed.
                        sb.append(" Username attribute mapping ON with attribute '" + value + "'.");
                        aul.setAttributeName(value);
                        aul.setAttributeMappingEnabled(true);
                    }
                }

                // This key is read whatever the extended mode is. A "false" value only logs OFF
                // and does not reset the flag, so with duplicate entries any non-false one leaves
                // it on.
                if (key.trim().equalsIgnoreCase(UsernameLockingSettings.FORCE_GLOBAL_USERNAME_KEY)) {
                    if (value.trim().equalsIgnoreCase(UsernameLockingSettings.FALSE_VALUE)) {
                        sb.append(" Force global username OFF.");
                    } else {
                        sb.append(" Force global username ON.");
                        aul.setForceGlobalUsername(true);
                    }
                }

                // As with the global username, "false" only logs OFF, so the flag stays on if any
                // matching entry had another value.
                if (mechEnabled && key.trim().equalsIgnoreCase(UsernameLockingSettings.FORCE_USER_CHECK_KEY)) {
                    if (value.trim().equalsIgnoreCase(UsernameLockingSettings.FALSE_VALUE)) {
                        sb.append(" Force user check OFF.");
                    } else {
                        sb.append(" Force user check ON.");
                        aul.setForceUserCheck(true);
                    }
                }

                // Example: a value of " corp " is stored as "corp", while a blank value or
                // "disabled" leaves hasSsoDomain false.
                if (mechEnabled && key.trim().equalsIgnoreCase(UsernameLockingSettings.SSO_DOMAIN_KEY)) {
                    if (value.trim().equalsIgnoreCase(UsernameLockingSettings.DISABLED_VALUE)
                            || value.trim().length() == 0) {
                        sb.append(" Store on SSO domain OFF. ");
                    } else {
                        sb.append(" Store on SSO domain ON, domain: '" + value + "'.");
                        aul.setSsoDomain(value.trim());
                    }
                }

                // Both branches call the setter, so with duplicate entries the last matching one
                // decides. The same holds for the three keys below.
                if (key.trim().equalsIgnoreCase(UsernameLockingSettings.ALLOW_UNKNOWN_USER_KEY)) {
                    LOG.messageSink.debug("Read a allow unknown user.");
                    if (value.trim().equalsIgnoreCase(UsernameLockingSettings.FALSE_VALUE)) {
                        sb.append(" Allow unknown user OFF. ");
                        aul.setAllowUnknownUser(false);
                    } else {
                        sb.append(" Allow unknown user ON.");
                        aul.setAllowUnknownUser(true);
                    }
                }

                // This key is a literal, not one of the constants above, and is read whatever the
                // extended mode is.
                if (key.trim().equalsIgnoreCase("ActiveSync DeviceID Locking")) {
                    LOG.messageSink.debug("Read DeviceID Locking.");
                    if (value.trim().equalsIgnoreCase(UsernameLockingSettings.FALSE_VALUE)) {
                        sb.append(" ActiveSync DeviceID Locking DISABLED. ");
                        aul.setDeviceIdLocking(false);
                    } else {
                        sb.append(" ActiveSync DeviceID Locking ENABLED.");
                        aul.setDeviceIdLocking(true);
                    }
                }

                if (key.trim().equalsIgnoreCase(UsernameLockingSettings.FORCE_CREATE_USER_KEY)) {
                    LOG.trace("Read Force create user.");
                    if (value.trim().equalsIgnoreCase(UsernameLockingSettings.FALSE_VALUE)) {
                        sb.append(" Force create user OFF. ");
                        aul.setForceCreateUser(false);
                    } else {
                        sb.append(" Force create user ON.");
                        aul.setForceCreateUser(true);
                    }
                }
                if (key.trim().equalsIgnoreCase(UsernameLockingSettings.CREATE_ACCOUNT_ON_FAILED_LOGON_KEY)) {
                    LOG.messageSink.debug("Read {0}.", UsernameLockingSettings.CREATE_ACCOUNT_ON_FAILED_LOGON_KEY);
                    if (value.trim().equalsIgnoreCase(UsernameLockingSettings.FALSE_VALUE)) {
                        sb.append(" Create account on failed logon OFF. ");
                        aul.setCreateAccountOnFailedLogon(false);
                    } else {
                        sb.append(" Create account on failed logon ON. ");
                        aul.setCreateAccountOnFailedLogon(true);
                    }
                }
            }
        }
        // The returned instance reflects every recognised entry; unrecognised keys are ignored
        // without a log line of their own.
        LOG.messageSink.debug("Returning aul: " + aul);
        return aul;
    }

    public boolean isAllowUnknownUser() {
        return this.allowUnknownUser;
    }

    public void setAllowUnknownUser(boolean allowUnknownUser) {
        this.allowUnknownUser = allowUnknownUser;
    }

    /**
     * Private, so within this class only fromMechanism sets device ID locking.
     */
    private void setDeviceIdLocking(boolean deviceIdLocking) {
        this.deviceIdLocking = deviceIdLocking;
    }

    public boolean isDeviceIdLocking() {
        return this.deviceIdLocking;
    }
    
    /**
     * Returns the fixed attribute name, whatever the configuration.
     */
    public String getDeviceIdAttribute() {
        return UsernameLockingSettings.DEVICE_ID_ATTRIBUTE;
    }
    
    /**
     * Returns the fixed label constant, whatever the configuration.
     */
    public String getActiveSyncDeviceIdLabel() {
        return UsernameLockingSettings.ACTIVESYNC_DEVICE_ID_KEY;
    }

    public boolean isForceCreateUser() {
        return this.forceCreateUser;
    }

    public void setForceCreateUser(boolean forceCreateUser) {
        this.forceCreateUser = forceCreateUser;
    }

    public void setCreateAccountOnFailedLogon(boolean createAccountOnFailedLogon) {
        this.createAccountOnFailedLogon = createAccountOnFailedLogon;
    }

    public boolean isCreateAccountOnFailedLogon() {
        return this.createAccountOnFailedLogon;
    }

}
