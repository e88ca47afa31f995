package com.lanlenix.administrator.data;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.entity.Entity;
import com.lanlenix.core.storage.DirectoryConfiguration;
import com.lanlenix.core.storage.StorageRecord;
import com.lanlenix.core.storage.UserLogin;
import com.lanlenix.core.storage.StorageException;

/**
 * Lazily created singleton holding the directory configuration used by the last login or setConfig
 * call.
 */
public class SessionManager
{
    /**
     * Data configuration
     */
    private DirectoryConfiguration config;

    private static SessionManager instance = null;

    private SessionManager()
    {
    }

    public static SessionManager getInstance()
    {
        // Not synchronized, so concurrent first calls can create separate instances.
        if(instance == null)
        {
            instance = new SessionManager();
        }
        return instance;
    }

    public boolean isSetupComplete()
    {
        // Setup counts as complete only when the setting is "1" (case-insensitive); a missing
        // setting defaults to "0".
        return Configuration.getInstance().getString("com.lanlenix.core.storage.setupcomplete", "0").equalsIgnoreCase("1");
    }

    /**
     * Set the directory configuration
     * 
     * @param config
     */
    public void setConfig(DirectoryConfiguration config)
    {
        this.config = config;
    }

    /**
     * Get the default directory configuration
     */
    public DirectoryConfiguration getDefaultConfig()
    {
        return DirectoryConfiguration.getInstance();
    }

    /**
     * Get the configuration settings
     */
    public Configuration getSettings()
    {
        return Configuration.getInstance();
    }

    /**
     * Login with an external config to get the same entity objects as from the
     * authentication.
     * 
     * @param config
     * @param admin
     */
    public boolean login(DirectoryConfiguration config, UserLogin admin) throws StorageException
    {
        // The config is replaced before authenticating, so it stays set even if authentication
        // fails or throws.
        this.config = config;
        return this.config.validateLogin(admin);
    }

    /**
     * Not supported for this view.
     * 
     * @param node
     */
    public Entity getEntity(StorageRecord node)
    {
        // Always returns null whatever the node.
        return null;
    }

    @SuppressWarnings("unused")
    private void clearState()
    {
    }

    /**
     * Get the authentication mechanism of the given type
     */
    public AuthenticationMechanism getAuthenticationMechanism(int type)
    {
        return MechanismRegistry.getInstance().getMechanism(type);
    }
}
