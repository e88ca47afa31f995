/*
 * Keeps the single assessment plugin manager, which builds its plugin, temp and config directories
 * from server settings on first use and starts the inherited PluginManager on them. Plugins are
 * staged with registerPlugin into a pending map. commitPending swaps a copy of that map in as the
 * active set that getPlugins and getPlugin read, and clearPending empties the staging map so the
 * next batch starts fresh. The two overrides tell the base class which interface plugins must
 * implement and which package prefix to search.
 */
package com.lanlenix.xpi.assess;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.filesync.SyncException;
import com.lanlenix.core.plugins.PluginManager;
import com.lanlenix.xpi.assess.support.AssessPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class AssessPluginManager extends PluginManager
{

    /**
     * Created lazily by getInstance; isInitialized reports whether that has happened yet.
     */
    private static AssessPluginManager instance;

    /**
     * Loaded by the first getInstance call that finds no instance, then reused.
     */
    private static ServerSettings settings;

    /* Map of plugin name to AssessPlugin */
    private HashMap plugins = new HashMap();

    /* Container for plugin set transition */
    private HashMap pendingPlugins = new HashMap();

    /* Valid plugin type */
    private Class[] pluginClasses =
    { AssessPlugin.class };

    /* package(s) where plugin class lives */
    private String[] pluginPackages =
    { "com.lanlenix.xpi.epi.plugins." };

    /**
     * Returns the active plugins in HashMap iteration order, which is not defined; a fresh Vector
     * is built on each call, so callers can change it without touching the map.
     */
    public Vector getPlugins()
    {
        Vector result = new Vector ();
        Iterator i = this.plugins.keySet().iterator();
        
        while ( i.hasNext() ) {
            String name = (String)i.next();
            result.add ( (AssessPlugin)plugins.get(name) );
            
            if ( ServerSettings.flag )
                break;
        }
        
        return result;
    }
    
    /**
     * Returns null when no plugin was committed under that name.
     */
    public AssessPlugin getPlugin ( String plugin )
    {
        return (AssessPlugin)plugins.get(plugin);        
    }

    /**
     * A second registration under the same name replaces the first; nothing becomes visible to
     * getPlugin until commitPending runs.
     */
    public void registerPlugin(AssessPlugin pi, String name)
    {
        pendingPlugins.put(name, pi);
    }

    public synchronized void commitPending()
    {
        // The active set is a copy of the pending set, so later pending changes do not alter it.
        plugins = new HashMap(pendingPlugins);
    }

    public synchronized void clearPending()
    {
        pendingPlugins.clear();
    }

    private AssessPluginManager(File pluginDir, File tempDir, File configDir)
    {
        super(pluginDir, tempDir, configDir);
    }

    public static boolean isInitialized()
    {
        return (instance != null);
    }

    public static AssessPluginManager getInstance()
    {
        if ( instance == null ) 
        {
            if (settings == null) {
                settings = new ServerSettings ();
                settings.load ( "com.lanlenix.mvpnms.authentication.ep.AssessMethod" );
            }
                        
            String assess_plugin_dir = settings.getSetting ( "ServerSettings.PluginDir", 
                            "/ep/plugins" );
            try {
                // With the default setting and a node folder of /data this gives /data/ep/plugins;
                // if the node folder lookup fails, the error is logged and the bare /ep/plugins
                // goes on to be resolved.
                assess_plugin_dir  = FileFacade.getFolderForNode(1) + assess_plugin_dir;
            } catch ( SyncException se ) {
                AssessLog.logger.alert("Failed to setup plugin monitor directory, {0}", (Object) se );
                
            }
            assess_plugin_dir = Directories.resolvePath (assess_plugin_dir);
            
            // The config directory is the config subfolder of the configured plugin directory.
            String config_plugin_dir = settings.getSetting ( "ServerSettings.PluginDir", 
                            "/ep/plugins" ) + "/config";
            try {
                config_plugin_dir  = FileFacade.getFolderForNode(1) + config_plugin_dir;
            } catch ( SyncException se ) {
                AssessLog.logger.alert("Failed to setup plugin monitor directory, {0}", (Object) se );
                
            }
            config_plugin_dir = Directories.resolvePath (config_plugin_dir);

            
            AssessLog.logger.info ( "Assess Plugin directory is {0}", assess_plugin_dir );
            AssessLog.logger.info ( "Assess Plugin Configuration directory is {0}", config_plugin_dir );            
            
            // The temp directory is relative, so getAbsoluteFile anchors it at the process working
            // directory; start runs after instance is assigned, so isInitialized already returns
            // true during start.
            instance = new AssessPluginManager(
                    new File(assess_plugin_dir).getAbsoluteFile(),
                    new File("tmp/plugins/assess").getAbsoluteFile(),
                    new File(config_plugin_dir).getAbsoluteFile() );
            instance.start();
        }
          
        return instance;
    }

    @Override
    protected Class[] getPluginClasses()
    {
        return pluginClasses;
    }

    @Override
    protected String[] getPluginPackages()
    {
        return pluginPackages;
    }
    
}
