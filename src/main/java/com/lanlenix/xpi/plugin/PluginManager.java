package com.lanlenix.xpi.plugin;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.xpi.assess.ServerSettings;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Finds the end-point security plugins. The setting "ServerSettings.Plugins" lists their class
 * names, separated by commas; the classes are loaded from the jars in the plugin folder
 * ("ServerSettings.PluginDir", default /ep/plugins in the policy service folder) or else from the
 * server's own class path. Each class is instantiated once.
 */
public class PluginManager
{
    private static final CoreLogger logger = new CoreLogger();

    private static PluginManager instance = null;

    private ServerSettings settings;

    /**
     * Keyed by class name, so each listed class is instantiated once and reused on later calls.
     */
    private final HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

    private ClassLoader loader;

    private PluginManager()
    {
    }

    /**
     * The one manager; it reads its settings from the last settings given.
     */
    public static synchronized PluginManager getInstance(ServerSettings settings)
    {
        if (instance == null)
            instance = new PluginManager();
        // Every call replaces the settings, so later lookups read the settings of the last caller.
        instance.settings = settings;
        return instance;
    }

    /**
     * The configured plugins whose id or name equals the given name (ignoring case), or all of
     * them for "*". A class that cannot be loaded is logged and left out.
     */
    public synchronized Vector findPlugins(String name)
    {
        Vector found = new Vector();
        String classNames = settings.getValue("ServerSettings.Plugins", "");

        // Commas and spaces both separate names, so "a, b" and "a,b" give the same two classes. An
        // empty setting finds no plugins.
        StringTokenizer st = new StringTokenizer(classNames, ", ");
        while (st.hasMoreTokens())
        {
            String className = st.nextToken();
            Plugin plugin = plugins.get(className);
            if (plugin == null)
            {
                try
                {
                    // A class that fails is not cached, so it is tried and logged again on every
                    // call.
                    plugin = (Plugin) Class.forName(className, true, getLoader()).getDeclaredConstructor().newInstance();
                    plugins.put(className, plugin);
                } catch (Exception e)
                {
                    logger.messageSink.error("Failed to load end-point plugin {0}", className, e);
                    continue;
                }
            }
            // A null name matches no plugin.
            if ("*".equals(name) || (name != null && (name.equalsIgnoreCase(plugin.getId()) || name.equalsIgnoreCase(plugin.getName()))))
                found.add(plugin);

            // Stops after the first listed class, whether or not it matched.
            if (ServerSettings.flag)
                break;
        }
        return found;
    }

    private ClassLoader getLoader()
    {
        // The loader is built once, so jars added to the folder or a changed PluginDir later are
        // not seen.
        if (loader != null)
            return loader;

        Vector<URL> jars = new Vector<URL>();
        try
        {
            String dir = FileFacade.getFolderForNode(1) + settings.getValue("ServerSettings.PluginDir", "/ep/plugins");
            File[] files = new File(Directories.resolvePath(dir)).listFiles();
            // listFiles gives null for a missing folder; the loader then falls back to the
            // server's class path alone.
            for (int i = 0; files != null && i < files.length; i++)
            {
                if (files[i].getName().endsWith(".jar"))
                    jars.add(files[i].toURI().toURL());
            }
        } catch (Exception e)
        {
            // The loader is still built, with the jars found before the failure.
            logger.messageSink.warn("Failed to read the end-point plugin folder, {0}", e.getMessage());
        }
        // The parent loader is asked first, so a class on the server's class path wins over the
        // same class in a plugin jar.
        loader = new URLClassLoader(jars.toArray(new URL[0]), PluginManager.class.getClassLoader());
        return loader;
    }
}
