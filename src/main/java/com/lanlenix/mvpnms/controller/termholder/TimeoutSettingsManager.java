/*
 * Keeps one shared TimeoutSettings object, loaded on first use and registered as a configuration
 * listener for TimeoutSettings changes. A change notification calls reload, which loads a fresh
 * copy and copies its three timeout values into the shared object under that object's lock.
 * Callers holding the reference from getSettings therefore see updates without fetching it again.
 * A failed load is logged and leaves the previous values in place.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.settings.TimeoutSettings;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

/**
 * Singelton used to provide access to the current Timeout Settings
 */
public class TimeoutSettingsManager implements ConfigurationListener {
    
    private static TimeoutSettingsManager INSTANCE = null;
    
    private static final CoreLogger LOG = new CoreLogger();
    
    private TimeoutSettings settings = null;
    
    private TimeoutSettingsManager() {
        this.settings = new TimeoutSettings();
        try {
            // If this load fails, the error is only logged and the settings keep whatever values a
            // new TimeoutSettings holds.
            this.settings.load();
        } catch (StorageException e) {
            LOG.messageSink.error("Could not load timeout settings. {0}", e.getMessage());
        }
        StorageConfiguration.getInstance().addListener(this, TimeoutSettings.class);
    }
    
    /**
     * This method is synchronized, so concurrent first calls create and register only one
     * instance.
     */
    public static synchronized TimeoutSettingsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TimeoutSettingsManager();
        }
        return INSTANCE;
    }

    /**
     * @see com.lanlenix.core.storageconfiguration.ConfigurationListener#onConfigurationChanged(com.lanlenix.core.storageconfiguration.ListenerBinding)
     */
    @Override
    public void configurationChanged(ListenerBinding pBindings) {
        reload();
    }

    /**
     * @see com.lanlenix.core.storageconfiguration.ConfigurationListener#reload()
     */
    @Override
    public void reload() {
        LOG.messageSink.info("Time-out settings reloaded.");
        
        // refresh values.
        TimeoutSettings newSettings = new TimeoutSettings();
        
        try {
	    newSettings.load();
	    
	    // set values to the used settings object.
	    synchronized ( settings ) {
		// The values are copied into the existing object rather than replacing the reference,
		// because getSettings hands out that reference and callers keep it.
		settings.setAbsoluteAuthenticationTimeout(newSettings.getAbsoluteAuthenticationTimeout());
		settings.setMaxAuthenticationInactivityTime(newSettings.getMaxAuthenticationInactivityTime());
		settings.setAuthenticationTimeoutWarning(newSettings.getAuthenticationTimeoutWarning());
	    }
	    
        } catch (StorageException e) {
            LOG.messageSink.error("could not load Time-out settings, {0}", e.getMessage());
        }
        
    }
    
    /**
     * Return a reference to the settings. 
     */
    public TimeoutSettings getSettings() {
        return settings;
    }

}
