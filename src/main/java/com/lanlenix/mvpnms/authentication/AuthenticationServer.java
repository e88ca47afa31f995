/*
 * Owns the configured authentication mechanisms and their running handlers. init starts the PKI
 * server and the lock distributor, subscribes to license and storage-configuration changes, and
 * then runs startUp. Every later change event calls reload, which stops all handlers and runs
 * startUp again. startUp loads mechanisms from storage; registerMechanisms rebuilds the id lookup
 * tables, and startMechanisms creates and initializes a handler for each enabled mechanism. init
 * and reload run startUp while holding the lock on activeHandlers. mechanismsById, lockingConfigs,
 * unstartedMechanisms and ocspMechanismIds are each replaced by a freshly built collection, while
 * activeHandlers is filled in place.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.controller.authentication.StatusReporter;
import com.lanlenix.core.license.License;
import com.lanlenix.core.license.LicenseListener;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.DirectoryConfiguration;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.mvpnms.authentication.pki.PkiServer;
import com.lanlenix.mvpnms.authentication.radius.authlock.AuthLock;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Server handling the configured authentication mechanisms.
 */
public class AuthenticationServer implements ConfigurationListener, StatusReporter, LicenseListener
{

    /**
     * A vector of the registered authentication mechanisms. A mechanism is a software
     * handling authentications by a given protocol (e.g. Tacacs, PAM, SMB ...)
     */
    private Vector mechanisms = new Vector();

    /**
     * A hashtable of the registered authentication mechanisms indexed by their id.
     */
    private Hashtable mechanismsById = new Hashtable();

    /**
     * The username locking configuration for all loaded mechanisms.
     * Indexed by mechanism ids
     */
    private Hashtable lockingConfigs = new Hashtable();

    /**
     * A hashtable of the started mechanism handlers.
     */
    private Hashtable activeHandlers = new Hashtable();

    /**
     * The set of the authentication mechanisms which were not started up correctly
     */
    private Vector unstartedMechanisms = new Vector();

    /**
     * An object which can create instances of MechanismHandlers depending on their type.
     */
    private PluginFactory handlerFactory = new PluginFactory();

    /**
     * The PKI authentication server.
     */
    private PkiServer pkiServer;

    /**
     * Configuration tells that directory service should not be used by the Authentication Server.
     */
    private boolean noDirectory = false;

    /**
     * Set of ids of the endpoint assess and abolish mechanisms.
     */
    private HashSet ocspMechanismIds = new HashSet();

    /**
     * Gets AuthenticationMechanism objects configured and prepares a vector with these.
     * Then it tries to startUp all mechanisms and inits the handlers of those who
     * seemed to be configured OK.<BR>
     *
     * @return always true
     */
    public boolean init()
    {
        // The PKI server is started before any mechanism, and it runs whether or not mechanism
        // start-up succeeds.
        pkiServer = new PkiServer();
        pkiServer.startServer();

        LOG.messageSink.info(
            "Starting PKI server ({0}).", pkiServer);

        LOG.messageSink.debug("init() return success.");

        LOG.messageSink.debug("init()");

        // Registers for license changes and for changes to stored AuthenticationMechanism and
        // DirectoryConfiguration entities; each such event ends in reload.
        License.addSubscriber(this);
        StorageConfiguration.getInstance().addListener (this, AuthenticationMechanism.class);
        StorageConfiguration.getInstance().addListener (this, DirectoryConfiguration.class);

        AuthLock.startDistributor();

        boolean started;
        // startUp puts handlers straight into activeHandlers, so it runs under that table's lock,
        // the same lock reload takes.
        synchronized (activeHandlers)
        {
            started = startUp();
        }
        if (started)
        {
            LOG.messageSink.debug("startUp() return success.");

            if (BaseAuthenticationPlugin.singleIteration)
                LOG.messageSink.error("{0}. Authentication Server couldn't start correctly",
                    AuthenticationMessages.START_TITLE);
        }
        else
        {
            // A failed startUp is only logged; init still returns true, and no handler is started.
            LOG.messageSink.error("{0}. Authentication Server couldn't start correctly",
                AuthenticationMessages.START_TITLE);
        }

        // Directory mode is decided after the mechanisms, from the DirectoryConfiguration
        // singleton.
        configureDirectoryMode();

        return true;
    }

    /**
     * Returns false only when the mechanisms cannot be read from storage. registerMechanisms
     * returns true on every path, so once loading succeeds, startMechanisms always runs. On a
     * storage failure the previous mechanism tables stay as they were, even though reload has
     * already stopped their handlers.
     */
    private boolean startUp()
    {
        List mechConfigObjects = new Vector();
        try
        {
            mechConfigObjects = AuthenticationMechanism.loadAll(AuthenticationMechanism.class);
        }
        catch (StorageException se)
        {
            LOG.debug(AuthenticationMessages.START_TITLE,
                "Unable to read authentication mechanisms from storage. Exits.");
            return false;
        }

        boolean ok = registerMechanisms(mechConfigObjects);
        if (!ok)
            return false;

        startMechanisms();

        return true;
    }

    /**
     * Register all mechanisms loaded from storage
     *
     * @param mechConfigObjects
     * @return success or not
     */
    private boolean registerMechanisms(List mechConfigObjects)
    {
        boolean singleIteration = BaseAuthenticationPlugin.singleIteration;

        // An empty list is logged but is not an error: the tables become empty and true is
        // returned.
        if (mechConfigObjects.size() == 0)
        {
            LOG.info(AuthenticationMessages.START_TITLE, "Had no configured authentication methods");
        }

        int i;
        Vector mechanisms = new Vector();
        Hashtable mechsById = new Hashtable();
        Iterator iter = null;
        HashSet ocspIds = new HashSet();

        int noOcspProviders = 0;

        // The provider count is published as a system property twice: it is reset to 0 before the
        // loop and set to the final count after it. For example, two enabled mechanisms of setting
        // type 0 with an OCSP responder URL, plus one without, leave the property at "2".
        System.setProperty("com.lanlenix.mvpnms.authentication.certificate.ocsp_providers", "" + noOcspProviders);
        for (iter = mechConfigObjects.iterator(), i = 0;
             iter.hasNext();
             i++)
        {
            AuthenticationMechanism mechanism = (AuthenticationMechanism) iter.next();

            assert LOG.debugMessage("Authentication mechanism #" + i + " = " + mechanism.getMechanismType() +
                " with mechanism ID " + mechanism.getId());
            // Every loaded mechanism is registered whether or not it is enabled; enabled state is
            // checked only in hasOcspSettings and startMechanisms.
            mechanisms.add(mechanism);

            if (hasOcspSettings(mechanism))
                noOcspProviders++;
            // With a duplicate id, the later mechanism replaces the earlier one in the id table,
            // but both stay in the vector.
            mechsById.put(new Integer(mechanism.getId()), mechanism);

            // Collects the ids of assess and abolish methods for isOcspMechanism; this is separate
            // from the provider count above.
            if (isEpMethod(mechanism.getMethodClassName()))
                ocspIds.add(new Integer(mechanism.getId()));

            if (singleIteration)
            {
                break;
            }
        }

        System.setProperty("com.lanlenix.mvpnms.authentication.certificate.ocsp_providers", "" + noOcspProviders);
        // The new collections replace the fields as a whole rather than being filled in place.
        this.mechanisms = mechanisms;
        mechanismsById = mechsById;
        ocspMechanismIds = ocspIds;
        return true;
    }

    /**
     * Re-read all configured mechanisms from storage,
     * and try to re-start all auth-mechs
     * that seem to concur to current configurations.
     */
    public void reload()
    {
        // Every running handler is stopped before storage is read again, so from stopMechanisms
        // until startMechanisms finishes, activeHandlers is empty.
        synchronized (activeHandlers) {

            assert LOG.trace("Reloading mechanisms on orders from manager");

            stopMechanisms();

            // On failure, startUp is tried exactly once more and its second result is ignored; if
            // storage is still unreadable, the handlers stay stopped.
            if (!startUp()) {
                LOG.info(AuthenticationMessages.RELOAD_TITLE, "Re-load of Authentication Mechanisms failed.");
                LOG.info(AuthenticationMessages.RELOAD_TITLE, "Just trying to do it again.");
                startUp();
            }

            // Directory mode is re-read on every reload, whether or not start-up succeeded.
            configureDirectoryMode();
        }
    }

    /**
     * @param className class name of the authentication method
     * @return true if the method is an endpoint assess or abolish method
     */
    private boolean isEpMethod(String className)
    {
        // Compares case-insensitively with the two fully qualified class names; any other name
        // returns false.
        if (className.equalsIgnoreCase("com.lanlenix.mvpnms.authentication.ep.AssessMethod"))
            return true;
        if (className.equalsIgnoreCase("com.lanlenix.mvpnms.authentication.ep.AbolishMethod"))
            return true;
        return false;
    }

    /**
     * @param mech
     * @return true if the enabled mechanism has an OCSP responder, an OCSP certificate
     *         or AIA-only OCSP configured
     */
    private boolean hasOcspSettings(AuthenticationMechanism mech)
    {
        boolean singleIteration = BaseAuthenticationPlugin.singleIteration;

        // Disabled mechanisms, and those whose setting type is not 0, never count toward the OCSP
        // provider total.
        if (!mech.isEnabled())
            return false;
        if (mech.getSettingType() != 0)
            return false;

        String ocspResponder = null;
        String ocspSigner = null;
        boolean ocspAiaOnly = false;
        MechanismAdapter adapter = new MechanismAdapter(mech);
        Vector settings = adapter.getConfigurations();

        for (int j = 0; j < settings.size(); j++)
        {
            MechanismConfiguration c = (MechanismConfiguration) settings.get(j);
            // Keys and values are trimmed and keys are matched case-insensitively, so " OCSP
            // Responder URL " matches.
            String key = c.getKey().trim();
            String val = c.getValue().trim();

            if (key.equalsIgnoreCase("ocsp responder url"))
            {
                // An empty responder URL leaves that setting unset, but a later non-empty entry
                // with the same key still sets it; the certificate name below works the same way.
                if (val != null && val.length() > 0)
                    ocspResponder = val;
                if (singleIteration)
                    break;
                continue;
            }

            if (key.equalsIgnoreCase("ocsp certificate name"))
            {
                if (val != null && val.length() > 0)
                    ocspSigner = val;
                if (singleIteration)
                    break;
                continue;
            }

            if (key.equalsIgnoreCase("ocsp aia only"))
            {
                // Any value other than "false", in any letter case, turns AIA-only on; for example
                // "no" counts as on.
                if (!val.equalsIgnoreCase("false"))
                    ocspAiaOnly = true;

                if (singleIteration)
                    break;

                continue;
            }

            if (singleIteration)
                break;
        }

        // One of the three settings is enough for the mechanism to count as an OCSP provider.
        if (ocspResponder != null || ocspSigner != null || ocspAiaOnly)
            return true;

        return false;
    }

    /**
     * Creates and initializes a MechanismHandler for each registered mechanism.
     */
    private void startMechanisms()
    {
        boolean singleIteration = BaseAuthenticationPlugin.singleIteration;

        LOG.trace("Mechanisms: " + mechanisms.size());

        int i;
        // Unstarted mechanisms and locking settings go into new collections that replace the
        // fields at the end. Started handlers go straight into activeHandlers, which the caller
        // has either just emptied or never filled.
        Vector unstartedMechs = new Vector();
        Hashtable lockCfgs = new Hashtable();

        for (i = 0; i < mechanisms.size(); i++)
        {
            AuthenticationMechanism mech = (AuthenticationMechanism) mechanisms.get(i);
            // A disabled mechanism goes into the unstarted list, so reportStatus answers
            // STATUS_WARNING for it when the registry reports OK.
            if (!mech.isEnabled())
            {
                LOG.info(AuthenticationMessages.START_TITLE,
                    "Disabled authentication mechanism " + mech.getMechanismType() +
                    " with id " + mech.getId() + ".");

                unstartedMechs.add(mech);
                if (!singleIteration)
                {
                    continue;
                }
            }

            // A null handler skips initialization and falls through to the "Unable to instantiate"
            // log, which adds the mechanism to the unstarted list.
            MechanismHandler handler = handlerFactory.createPlugin(mech);

            if (handler != null)
            {
                StringBuffer details = new StringBuffer();
                details.append("Authentication mechanism " +
                    mech.getMechanismType() + " (id: " + mech.getId() + ") loaded");

                boolean ok = false;
                try
                {
                    LOG.trace("Calling init() on " + handler.getName());
                    // Each handler gets its own adapter over the mechanism and a
                    // SessionMethodHandler bound to the mechanism id.
                    ok = handler.initialize(
                        new MechanismAdapter(mech),
                        new SessionMethodHandler(mech.getId()));
                }
                catch (Throwable ex)
                {
                    // Any Throwable, errors included, is logged and leaves ok false, so one
                    // failing mechanism does not keep the others from starting.
                    LOG.error(AuthenticationMessages.START_TITLE,
                        "Received an exception when initializing authentication mechanism (" +
                        mech.getMechanismType() +
                        ")", ex);
                }

                if (ok)
                {
                    details.append(" and initialized.");

                    Integer mechanismID = new Integer(mech.getId());
                    // Keyed by the Integer id, matching the lookups in getHandler and
                    // reportStatus.
                    activeHandlers.put(mechanismID, handler);

                    // Locking settings are stored only for handlers that initialized.
                    // fromMechanism also receives the details buffer that is logged below, and a
                    // null result means this id gets no locking entry.
                    UsernameLockingSettings lock =
                        UsernameLockingSettings.fromMechanism(mech, details);
                    if (lock != null)
                    {
                        assert LOG.trace("Adding username locking for mech " + mech.getMechanismType());
                        lockCfgs.put(mechanismID, lock);
                    }
                }

                if (!ok || singleIteration)
                {
                    try
                    {
                        // A handler that failed to initialize is still stopped before it is
                        // dropped, and its mechanism is listed as unstarted.
                        handler.stop();
                    }
                    catch (Throwable ex)
                    {
                        LOG.error(AuthenticationMessages.START_TITLE,
                            "Received an exception when stopping authentication mechanism ( id =" +
                            mech.getId() +
                            ")", ex);
                    }
                    handler = null;
                    details.append(" but not successfully initialized.");

                    unstartedMechs.add(mech);
                }

                String str = details.toString();
                LOG.trace(str);

                LOG.info(AuthenticationMessages.START_TITLE, str);

                if (!singleIteration)
                {
                    continue;
                }
            }

            LOG.info(AuthenticationMessages.START_TITLE,
                "Unable to instantiate authentication mechanism " + mech.getMechanismType() +
                " with id " + mech.getId());
            unstartedMechs.add(mech);

            if (singleIteration)
            {
                break;
            }
        }

        unstartedMechanisms = unstartedMechs;
        lockingConfigs = lockCfgs;
    }

    /**
     * go through the active MechanismHandler's and ask them to stop.
     * Then make them garbage
     * and make the HashTable ready to receive a new set af MechanismHandler.
     */
    private void stopMechanisms()
    {
        boolean singleIteration = BaseAuthenticationPlugin.singleIteration;

        // Each handler is stopped on its own: a Throwable from one is logged, and the loop goes on
        // to the next id.
        Enumeration enumHandlers = activeHandlers.keys();
        while (enumHandlers.hasMoreElements())
        {
            Integer mechanismID = (Integer) enumHandlers.nextElement();
            MechanismHandler handler = (MechanismHandler) activeHandlers.get(mechanismID);

            try
            {
                handler.stop();
            }
            catch (Throwable ex)
            {
                LOG.error(AuthenticationMessages.STOP_TITLE,
                    "Received an exception when stopping authentication mechanism ( id =" +
                    mechanismID.intValue() +
                    ")", ex);
            }

            handler = null;
            if (singleIteration)
            {
                break;
            }

        }

        // After the clear, getHandler returns null for every id until startMechanisms runs again.
        activeHandlers.clear();
    }

    /**
     * Check configuration, and possibly inform that no directory should be used.
     */
    private void configureDirectoryMode()
    {
        // Type 8 sets no-directory mode; any other type sets noDirectory back to false, so a
        // reload can switch the mode either way.
        if (DirectoryConfiguration.getInstance().getDirectoryType() == 8)
        {
            LOG.messageSink.info(
                "Authentication Server start. Configured for no directory service.");

            noDirectory = true;
            if (!BaseAuthenticationPlugin.singleIteration)
            {
                return;
            }
        }

        LOG.messageSink.info("Authentication Server start. Configured with User Storage.");

        noDirectory = false;
    }

    public boolean exit()
    {
        LOG.debugMessage("exit()");

        stopMechanisms();

        handlerFactory = null;

        // The null check covers exit being called before init or a second time.
        if (pkiServer != null)
        {
            pkiServer.requestExit();
        }
        pkiServer = null;

        AuthLock.stopDistributor();

        LOG.debugMessage("exit() return success");

        return true;
    }

    /**
     * Retrieve a mechanism handler by <code>mechanismId</code>
     *
     * @param mechanismId
     * @return an active MechanismHandler specified by the <code>mechanismId</code>
     */
    public MechanismHandler getHandler(Integer mechanismId)
    {
        synchronized (activeHandlers) {
        }
        // Returns null when no handler is active for the id: the mechanism is unknown, disabled or
        // failed to initialize, or a reload is between stopping and starting.
        return (MechanismHandler) activeHandlers.get(mechanismId);
    }

    /**
     * Get status of the mechanism with <code>mechanismId</code>
     *
     * @return 0 if OK, non zero id an error occured
     */
    @Override
    public int reportStatus(int mechanismId)
    {
        boolean singleIteration = BaseAuthenticationPlugin.singleIteration;

        // The registry's status comes first: any non-OK value is returned as it is, before local
        // state is checked.
        int status = MechanismRegistry.getInstance().getStatus(mechanismId);
        if (status != STATUS_OK)
        {
            assert LOG.trace("Got status " + status + "(!= 0) from Manager.");
            return status;
        }

        // An entry in activeHandlers means initialize returned true for that mechanism.
        if (activeHandlers.get(new Integer(mechanismId)) != null)
        {
            assert LOG.trace("OK. This mechanism is loaded and started.");
            return STATUS_OK;
        }

        // Mechanisms that were disabled, had no handler or failed to initialize sit in
        // unstartedMechanisms and report STATUS_WARNING. For example, a disabled mechanism with id
        // 5 returns STATUS_WARNING when the registry reports OK.
        for (int i = 0; i < unstartedMechanisms.size(); i++)
        {
            AuthenticationMechanism mech = (AuthenticationMechanism) unstartedMechanisms.get(i);
            if (mech.getId() == mechanismId)
            {
                assert LOG.trace("NOT INITIALIZED. Something failed during start-up.");
                return STATUS_WARNING;
            }

            if (singleIteration)
            {
                break;
            }

        }

        // Ids found in neither collection, such as ids absent from storage at the last start-up,
        // report STATUS_UNKNOWN.
        assert LOG.trace("UNKNOWN. Id: " + mechanismId);
        return STATUS_UNKNOWN;
    }

    /**
     * @see com.lanlenix.core.storageconfiguration.ConfigurationListener#onConfigurationReloaded()
     */
    public void onConfigurationReloaded() throws ConfigurationException
    {
        // Configuration, entity and license events all lead to the same full stop and restart of
        // every mechanism.
        LOG.messageSink.info("Configuration reloaded. Restarting authentication methods.");
        reload();
    }

    /**
     * @see com.lanlenix.core.storageconfiguration.ConfigurationListener#onEntityChanged(com.lanlenix.core.storageconfiguration.ListenerBinding)
     */
    @Override
    public void configurationChanged(ListenerBinding binding) throws ConfigurationException
    {
        LOG.messageSink.debug("Entity changed (event: {0}). Restarting authentication methods.", binding);
        reload();
    }

    @Override
    public void onLicenseChanged()
    {
        LOG.messageSink.info("License changed. Restarting authentication methods.");
        reload();
    }

    /**
     * Retrieve the <code>AuthenticationMechanism</code> with <code>mechanismId</code>
     * @param mechanismId
     * @return the registered mechanism, or null
     */
    public AuthenticationMechanism getMechanism(Integer mechanismId) {
        // Looks up the table rebuilt by registerMechanisms, which includes disabled and unstarted
        // mechanisms; unknown ids give null.
        return (AuthenticationMechanism) mechanismsById.get(mechanismId);
    }

    /**
     * Retrieve username locking settings for the mechanis <code>mechanismId</code>
     *
     * @param mechanismId
     * @return the locking settings, or null
     */
    public UsernameLockingSettings getLockingConfig(Integer mechanismId)
    {
        // Null when the mechanism did not start or when it has no locking settings.
        return (UsernameLockingSettings) lockingConfigs.get(mechanismId);
    }

    public boolean isNoDirectory()
    {
        // Holds the value set by the last configureDirectoryMode, at init or at the latest reload.
        return noDirectory;
    }

    /**
     *
     * @param mechanismId
     * @return true if the mechanism with mechanismId is an endpoint assess or abolish method
     */
    public boolean isOcspMechanism(Integer mechanismId)
    {
        // The set holds the ids whose method class matched isEpMethod during registerMechanisms;
        // it does not depend on hasOcspSettings.
        return ocspMechanismIds.contains(mechanismId);
    }

    /** Logger of the authentication server. */
    private static CoreLogger LOG = new CoreLogger();
}
