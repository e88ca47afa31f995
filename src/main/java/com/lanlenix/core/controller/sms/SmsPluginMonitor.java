/*
 * Lazily creates one SMS plugin manager for the whole process and starts it. getInstance first
 * creates plugin and config directories under a node folder. It then builds the plugin,
 * authentication and config paths below the identity root and passes those three to the base
 * PluginManager. The two overrides hand the base class the plugin type and the package prefixes it
 * searches.
 */
package com.lanlenix.core.controller.sms;

import com.lanlenix.core.controller.sms.template.SmsTemplate;
import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.filesync.SyncException;
import com.lanlenix.core.plugins.PluginManager;
import com.garlatec.h2a.log.logserver.LogServerDirectory;
import com.garlatec.util.paths.PathResolver;

import java.io.File;

/**
 * Singleton plugin manager that loads SmsTemplate plugins from the
 * "com.lanlenix.core.controller.sms.plugin." package.
 */
public class SmsPluginMonitor extends PluginManager
{
    /**
     * Set only inside the synchronized getInstance, so concurrent first calls build and start a
     * single monitor.
     */
    private static SmsPluginMonitor instance;

    private Class[] pluginClasses = {
        SmsTemplate.class
    };

    private String[] pluginPackagePrefixes = {
        "com.lanlenix.core.controller.sms.plugin.",
        "com.lanlenix.xpi."
    };

    private SmsPluginMonitor(File base, File authDir, File configDir)
    {
        super(base, authDir, configDir);
    }

    public static synchronized SmsPluginMonitor getInstance()
    {
        if (instance == null)
        {
            // If the node folder lookup fails, the error is logged and the path stays the bare
            // "/sms/plugins", which Directories.create still receives.
            String pluginpath = "/sms/plugins";
            try
            {
                pluginpath = FileFacade.getFolderForNode(4) + pluginpath;
            }
            catch (SyncException e)
            {
                Log.logger.error("Failed to setup plugin monitor directory, {0}", (Object) e);
            }

            Directories.create(pluginpath);

            String configpath = "/sms/plugins/config";
            try
            {
                // Same fallback as the plugin path: on failure the bare "/sms/plugins/config" is
                // created.
                configpath = FileFacade.getFolderForNode(4) + configpath;
            }
            catch (SyncException e)
            {
                Log.logger.error("Failed to setup plugin monitor directory, {0}", (Object) e);
            }
            Directories.create(configpath);

            // Directories below the identity root
            String baseIdentityRootDirectory = LogServerDirectory.IDENTITY_ROOT.getPath(false);
            baseIdentityRootDirectory = PathResolver.resolve(baseIdentityRootDirectory);

            // These identity-root paths, not the node folder paths above, are the ones handed to
            // the constructor; configpath is overwritten here.
            String path = baseIdentityRootDirectory + "/sms/plugins";  // plugin directory
            configpath = baseIdentityRootDirectory + "/sms/plugins/config"; // plugin configuration directory
            // The authentication directory is resolved from the ${SG_IDENTITY_ROOT_DIR} variable,
            // not from the resolved identity root used for the other two paths.
            String authpath = PathResolver.resolve("${SG_IDENTITY_ROOT_DIR}/tmp/sms_auth"); // tmp authentication directory

            Log.logger.info("SMS Plugin directory is {0}", path);
            Log.logger.info("SMS Plugin Configuration directory is {0}", configpath);

            instance = new SmsPluginMonitor(
                new File(path).getAbsoluteFile(),
                new File(authpath).getAbsoluteFile(),
                new File(configpath).getAbsoluteFile());

            // start is called only when the instance is first created, so later getInstance calls
            // return the running monitor untouched.
            instance.start();
        }

        return instance;
    }

    /**
     * @see com.lanlenix.core.plugins.PluginManager#getPluginClasses()
     */
    @Override
    protected Class[] getPluginClasses()
    {
        return this.pluginClasses;
    }

    /**
     * @see com.lanlenix.core.plugins.PluginManager#getPluginPackagePrefixes()
     */
    @Override
    protected String[] getPluginPackagePrefixes()
    {
        return this.pluginPackagePrefixes;
    }


}
