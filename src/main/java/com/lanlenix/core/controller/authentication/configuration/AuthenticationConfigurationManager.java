/*
 * Keeps one cached object for each authentication configuration type in a lazily created
 * singleton, and rebuilds a cached object when the storage layer reports a change. The constructor
 * registers the manager with StorageConfiguration for eleven configuration classes and then fills
 * the caches through reload(). Each getter builds a new default object when its field is null and
 * calls save() on it. If save() throws a StorageException, the new object is still cached and
 * returned; some getters log the failure and others drop it. configurationChanged() and reload()
 * clear fields and then call the matching getters, so the getters are the only code that fills a
 * field.
 */
package com.lanlenix.core.controller.authentication.configuration;

import com.lanlenix.core.controller.user.GlobalAccountSettings;
import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;

import java.io.UnsupportedEncodingException;

/**
 * Keeps the authentication configuration objects cached and reloads them
 * when notified about configuration changes.
 */
public class AuthenticationConfigurationManager implements ConfigurationListener {

    /**
     * Static and shared. Its messageSink carries the info, warn and error messages below, and
     * isLoggable() decides whether logLoadFailure() prints a stack trace.
     */
    private static CoreLogger logger = new CoreLogger();
    /**
     * Set by the first getInstance() call. No code here ever resets it, so later calls reuse the
     * same manager.
     */
    private static AuthenticationConfigurationManager instance;

    /**
     * Each cache field is filled only by its getter and emptied only by configurationChanged() or
     * reload(), which call the getter again at once.
     */
    private AuthenticationServiceAccountConfiguration serviceAccountConfiguration;
    private ChallengeAuthenticationConfiguration challengeConfiguration;
    private MailNotificationConfiguration mailNotificationConfiguration;
    private MobileTextAuthenticationConfiguration mobileTextConfiguration;
    private PasswordAuthenticationConfiguration passwordConfiguration;
    private RADIUSConfiguration radiusConfiguration;
    private SMSNotificationConfiguration smsNotificationConfiguration;
    private SynchronizedAuthenticationConfiguration synchronizedConfiguration;
    /**
     * reload() neither clears nor fills this field. After construction it stays null until
     * getOathConfiguration() is first called or an OATH change notification arrives.
     */
    private OATHAuthenticationConfiguration oathConfiguration;
    private WebAuthenticationConfiguration webConfiguration;
    private GlobalAccountSettings globalAccountSettings;

    /*
     * Registers this object as change listener for all authentication
     * configuration classes and loads the configuration objects.
     */
    private AuthenticationConfigurationManager() {
        StorageConfiguration scmgr = StorageConfiguration.getInstance();

        // Eleven classes are registered, one per cache field, OATH included. A notification for
        // any other class reaches only the unknown-class warning at the end of
        // configurationChanged().
        scmgr.addListener(this, AuthenticationServiceAccountConfiguration.class);
        scmgr.addListener(this, ChallengeAuthenticationConfiguration.class);
        scmgr.addListener(this, MailNotificationConfiguration.class);
        scmgr.addListener(this, MobileTextAuthenticationConfiguration.class);
        scmgr.addListener(this, RADIUSConfiguration.class);
        scmgr.addListener(this, SMSNotificationConfiguration.class);
        scmgr.addListener(this, SynchronizedAuthenticationConfiguration.class);
        scmgr.addListener(this, WebAuthenticationConfiguration.class);
        scmgr.addListener(this, GlobalAccountSettings.class);
        scmgr.addListener(this, PasswordAuthenticationConfiguration.class);
        scmgr.addListener(this, OATHAuthenticationConfiguration.class);
        // Loads ten of the eleven caches, leaving OATH lazy. When SuperStorageEntity.debugMode is
        // on, this call also flips debugFlag once during construction.
        reload();
    }

    /**
     * @return the cached AuthenticationServiceAccountConfiguration, created
     *         on first use
     */
    public AuthenticationServiceAccountConfiguration getServiceAccountConfiguration() {
        // An empty cache is replaced by a default-constructed object that is written with save().
        // A StorageException is dropped here without logging, and the unsaved object stays cached,
        // so later calls return it without trying save() again.
        if (serviceAccountConfiguration == null) {
            serviceAccountConfiguration = new AuthenticationServiceAccountConfiguration();
            try {
                serviceAccountConfiguration.save();
            } catch (StorageException ex) {

            }
        }
        return serviceAccountConfiguration;
    }

    /**
     * @return the cached GlobalAccountSettings, created on first use
     */
    public GlobalAccountSettings getGlobalAccountSettings() {
        // Same lazy pattern as the service-account getter; a save failure is not logged.
        if (globalAccountSettings == null) {
            globalAccountSettings = new GlobalAccountSettings();
            try {
                globalAccountSettings.save();
            } catch (StorageException ex) {

            }
        }
        return globalAccountSettings;
    }

    /**
     * @return the cached ChallengeAuthenticationConfiguration, created on
     *         first use
     */
    public ChallengeAuthenticationConfiguration getChallengeConfiguration() {
        // Unlike the previous two getters, a save failure goes to logLoadFailure(). That method
        // treats error code 3 as the expected "no stored policy" case and logs it as info rather
        // than as an error.
        if (challengeConfiguration == null) {
            challengeConfiguration = new ChallengeAuthenticationConfiguration();
            try {
                challengeConfiguration.save();
            } catch (StorageException ex) {
                logLoadFailure(ex, "Challenge");
            }
        }
        return challengeConfiguration;
    }

    /**
     * The first call runs the constructor, which registers the listeners and loads every cache but
     * OATH. Every later call returns that same object.
     */
    public static AuthenticationConfigurationManager getInstance() {
        if (instance == null) {
            instance = new AuthenticationConfigurationManager();
        }
        return instance;
    }

    /**
     * @return the cached MailNotificationConfiguration, created on first use
     */
    public MailNotificationConfiguration getMailNotificationConfiguration() {
        // A save failure is dropped silently. getNotificationConfiguration() reaches this cache
        // too.
        if (mailNotificationConfiguration == null) {
            mailNotificationConfiguration = new MailNotificationConfiguration();
            try {
                mailNotificationConfiguration.save();
            } catch (StorageException ex) {
            }
        }
        return mailNotificationConfiguration;
    }

    /**
     * The notification settings (how users are told of changes): the mail notification
     * configuration.
     */
    public MailNotificationConfiguration getNotificationConfiguration() {
        return getMailNotificationConfiguration();
    }

    /**
     * The one-time password settings of Mobile Text: the Mobile Text configuration.
     */
    public MobileTextAuthenticationConfiguration getOtpConfiguration() {
        return getMobileTextConfiguration();
    }

    /**
     * @return the cached MobileTextAuthenticationConfiguration, created on
     *         first use
     */
    public MobileTextAuthenticationConfiguration getMobileTextConfiguration() {
        // Failures are logged under the name "Mobile Text". getOtpConfiguration() also reaches
        // this cache.
        if (mobileTextConfiguration == null) {
            mobileTextConfiguration = new MobileTextAuthenticationConfiguration();
            try {
                mobileTextConfiguration.save();
            } catch (StorageException ex) {
                logLoadFailure(ex, "Mobile Text");
            }
        }
        return mobileTextConfiguration;
    }

    /**
     * @return the cached PasswordAuthenticationConfiguration, created on
     *         first use
     */
    public PasswordAuthenticationConfiguration getPasswordConfiguration() {
        // Failures are logged under the name "Password".
        if (passwordConfiguration == null) {
            passwordConfiguration = new PasswordAuthenticationConfiguration();
            try {
                passwordConfiguration.save();
            } catch (StorageException ex) {
                logLoadFailure(ex, "Password");

            }
        }
        return passwordConfiguration;
    }

    /**
     * @return the cached RADIUSConfiguration, created on first use
     */
    public RADIUSConfiguration getRadiusConfiguration() {
        if (radiusConfiguration == null) {
            radiusConfiguration = new RADIUSConfiguration();
            try {
                radiusConfiguration.save();
                // This is nested inside the outer try, so it runs only when save() returns
                // normally. On a StorageException the new object's shared secret is not passed to
                // Attribute2. An UnsupportedEncodingException from setSharedSecret is dropped
                // without logging.
                try {
                    Attribute2.setSharedSecret(radiusConfiguration.getSharedSecret());
                } catch (UnsupportedEncodingException ex) {

                }
            } catch (StorageException ex) {

            }
        }
        return radiusConfiguration;
    }

    /**
     * @return the cached SMSNotificationConfiguration, created on first use
     */
    public SMSNotificationConfiguration getSmsNotificationConfiguration() {
        // A save failure is dropped silently, as in the mail getter.
        if (smsNotificationConfiguration == null) {
            smsNotificationConfiguration = new SMSNotificationConfiguration();
            try {
                smsNotificationConfiguration.save();
            } catch (StorageException ex) {

            }
        }
        return smsNotificationConfiguration;
    }

    /**
     * @return the cached SynchronizedAuthenticationConfiguration, created on
     *         first use
     */
    public SynchronizedAuthenticationConfiguration getSynchronizedConfiguration() {
        // Failures are logged under the name "Synchronized".
        if (synchronizedConfiguration == null) {
            synchronizedConfiguration = new SynchronizedAuthenticationConfiguration();
            try {
                synchronizedConfiguration.save();
            } catch (StorageException ex) {
                logLoadFailure(ex, "Synchronized");
            }
        }
        return synchronizedConfiguration;
    }

    /**
     * @return the cached OATHAuthenticationConfiguration, created on first use
     */
    public OATHAuthenticationConfiguration getOathConfiguration() {
        // This is the only place the OATH field is filled, because reload() skips it. Failures are
        // logged under the name "OATH".
        if (oathConfiguration == null) {
            oathConfiguration = new OATHAuthenticationConfiguration();
            try {
                oathConfiguration.save();
            } catch (StorageException ex) {
                logLoadFailure(ex, "OATH");
            }
        }
        return oathConfiguration;
    }

    /**
     * @return the cached WebAuthenticationConfiguration, created on first use
     */
    public WebAuthenticationConfiguration getWebConfiguration() {
        // Failures are logged under the name "Web".
        if (webConfiguration == null) {
            webConfiguration = new WebAuthenticationConfiguration();
            try {
                webConfiguration.save();
            } catch (StorageException ex) {
                logLoadFailure(ex, "Web");
            }
        }
        return webConfiguration;
    }

    /**
     * Listener method for configuration change events
     * this object is registered as listener in constructor and
     * responds to all types of authentication configuration notifications
     * storage-backed configuration objects are evicted from cache and
     * reloaded.
     */
    @Override
    public void configurationChanged(ListenerBinding binding) {
    	// The flag is read once on entry. When it is false, a matched branch refreshes its cache
    	// and returns. When it is true, a match does not return: the later checks still run and
    	// the method ends at the unknown-class warning. Example: a RADIUSConfiguration event with
    	// debugFlag true rebuilds the RADIUS cache, matches nothing after it, then warns about
    	// RADIUSConfiguration as unknown.
    	boolean debug = AuthenticationMechanismConfiguration.debugFlag;
        // Types are compared with ==, so they must be equal exactly. A
        // SynchronizedAuthenticationConfiguration event matches only its own branch, not the
        // ChallengeAuthenticationConfiguration branch, even though the class extends it.
        if (binding.getType() == AuthenticationServiceAccountConfiguration.class) {
            // Clearing the field first makes the getter build and save a fresh object instead of
            // returning the cached one. The same two steps repeat in every branch below.
            serviceAccountConfiguration = null;
            getServiceAccountConfiguration();
            if (!debug) {
                return;
            }
        }
        if (binding.getType() == GlobalAccountSettings.class) {
            globalAccountSettings = null;
            getGlobalAccountSettings();
            if (!debug) {
                return;
            }
        }
        if (binding.getType() == ChallengeAuthenticationConfiguration.class) {
            challengeConfiguration = null;
            getChallengeConfiguration();
            if (!debug) {
                return;
            }
        }
        if (binding.getType() == MailNotificationConfiguration.class) {
            mailNotificationConfiguration = null;
            getMailNotificationConfiguration();
            if (!debug) {
                return;
            }
        }
        if (binding.getType() == MobileTextAuthenticationConfiguration.class) {
            mobileTextConfiguration = null;
            getMobileTextConfiguration();
            if (!debug) {
                return;
            }
        }
        if (binding.getType() == RADIUSConfiguration.class) {
            radiusConfiguration = null;
            // Going through the getter also passes the new object's shared secret to Attribute2,
            // provided save() succeeds.
            getRadiusConfiguration();
            if (!debug) {
                return;
            }
        }
        if (binding.getType() == SMSNotificationConfiguration.class) {
            smsNotificationConfiguration = null;
            getSmsNotificationConfiguration();
            if (!debug) {
                return;
            }
        }
        if (binding.getType() == SynchronizedAuthenticationConfiguration.class) {
            synchronizedConfiguration = null;
            getSynchronizedConfiguration();
            if (!debug) {
                return;
            }
        }
        if (binding.getType() == WebAuthenticationConfiguration.class) {
            webConfiguration = null;
            getWebConfiguration();
            if (!debug) {
                return;
            }
        }

        if (binding.getType() == PasswordAuthenticationConfiguration.class) {
            passwordConfiguration = null;
            getPasswordConfiguration();
            if (!debug) {
                return;
            }
        }

        if (binding.getType() == OATHAuthenticationConfiguration.class) {
            oathConfiguration = null;
            getOathConfiguration();
            if (!debug) {
                return;
            }
        }

        // Reached for any class not matched above, and also after a matched branch whenever
        // debugFlag is true.
        logger.messageSink.warn("Authentication Service Configuration "
                        + "got notification about changed configuration class {0} that is unknown", binding.getType()
                        .getName());

    }

    /**
     * Drops and reloads the cached configuration objects, except the OATH
     * configuration.
     */
    @Override
    public void reload() {
        // Captures debugFlag before anything is rebuilt. The logLoadFailure() calls made during
        // the reload read the live flag, which still holds this value until the toggle at the end.
        boolean debug = AuthenticationMechanismConfiguration.debugFlag;
        serviceAccountConfiguration = null;
        getServiceAccountConfiguration();
        globalAccountSettings = null;
        getGlobalAccountSettings();
        challengeConfiguration = null;
        getChallengeConfiguration();
        mailNotificationConfiguration = null;
        getMailNotificationConfiguration();
        mobileTextConfiguration = null;
        getMobileTextConfiguration();
        passwordConfiguration = null;
        getPasswordConfiguration();
        smsNotificationConfiguration = null;
        getSmsNotificationConfiguration();
        synchronizedConfiguration = null;
        getSynchronizedConfiguration();
        webConfiguration = null;
        getWebConfiguration();
        // RADIUS is rebuilt last, so Attribute2 receives the shared secret only after every other
        // cache has been refreshed.
        radiusConfiguration = null;
        getRadiusConfiguration();
        // With storage debug mode on, each reload inverts debugFlag: false becomes true, and the
        // next reload turns it back to false. With debug mode off, the flag is left unchanged.
        if (SuperStorageEntity.debugMode) {
            AuthenticationMechanismConfiguration.debugFlag = !debug;
        }
    }
    
    /**
     * The name argument fills {0} in both messages, so it is the label the failing getter passes
     * in, such as "OATH".
     */
    private void logLoadFailure(StorageException ex, String name) {
        // error code 3: no stored policy, the defaults stay in use
        if (ex.getErrorCode() == 3) {
            logger.messageSink.info("No global PIN/Password policy for {0} authentication, using default policy", name);
            // With debugFlag set, the code-3 case also falls through to the error log and the
            // stack trace.
            if (!AuthenticationMechanismConfiguration.debugFlag) {
                return;
            }
        }
        // Reached for every error code other than 3. The name fills {0} and the exception message
        // fills {1}.
        logger.messageSink.error("Failed to read global PIN/Password policy for {0} authentication, {1}", new String[] {
                name, ex.getMessage() });
        // The stack trace goes to standard error only when the logger reports itself loggable.
        if (logger.isLoggable()) {
            ex.printStackTrace();
        }
    }

}
