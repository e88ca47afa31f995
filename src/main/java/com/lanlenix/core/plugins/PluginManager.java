package com.lanlenix.core.plugins;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.plugins.plugin.Plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Thread that watches a plugin folder and loads the plugins in its jar files. A jar is copied to
 * the temporary folder and loaded from there through a PluginLoader, which lets the plugin reach
 * only the plugin API and the subclass's package prefixes. Every concrete class of those prefixes
 * that implements one of getPluginClasses() is a plugin; of two plugins with the same identifier
 * the newer version is kept, and it is told to upgrade from the older one. A jar is loaded again
 * when its time stamp changes.
 */
public abstract class PluginManager extends Thread {

	public static CoreLogger log = new CoreLogger();

	public static boolean debugEnabled;

	/** Time between two scans of the plugin folder. */
	private static final long SCAN_INTERVAL = 10000;

	/** Jar path to the time stamp it had when it was loaded. */
	final Map<String, Long> fileTimestamps = new HashMap<String, Long>();

	/** Plugin identifier to PluginInfo. */
	private final Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();

	private final File pluginDirectory;
	private final File tempDirectory;
	private final File configDirectory;
	private boolean running = true;

	/**
	 * @param pluginDirectory folder watched for plugin jars
	 * @param tempDirectory folder the jars are copied to and loaded from
	 * @param configDirectory the plugins' data folder
	 */
	protected PluginManager(File pluginDirectory, File tempDirectory, File configDirectory) {
		// The folder name in the thread name tells apart managers of different folders.
		super("PluginManager " + pluginDirectory.getName());
		// A daemon thread does not keep the JVM running once the other threads have ended.
		setDaemon(true);
		this.pluginDirectory = pluginDirectory;
		this.tempDirectory = tempDirectory;
		this.configDirectory = configDirectory;
	}

	/**
	 * The interfaces or classes a plugin class must implement or extend.
	 */
	protected abstract Class[] getPluginClasses();

	/**
	 * Package prefixes the plugin classes live in, e.g. "com.organization.project.plugin.".
	 */
	protected String[] getPluginPackagePrefixes() {
		// The default is an empty array, so a subclass that overrides neither method loads no
		// classes.
		return getPluginPackages();
	}

	/**
	 * Same as getPluginPackagePrefixes; either may be overridden.
	 */
	protected String[] getPluginPackages() {
		return new String[0];
	}

	/**
	 * The plugins' data folder.
	 */
	public File getDirectory() {
		return configDirectory;
	}

	@Override
	public void run() {
		log.messageSink.info("Plugin manager started for {0}", pluginDirectory);
		while (isRunning()) {
			scan();
			// running is checked again under the lock, so a shutdown that arrives after isRunning
			// returned is not lost behind a full 10 s wait. notifyAll ends the wait early.
			synchronized (this) {
				try {
					if (running) {
						wait(SCAN_INTERVAL);
					}
				} catch (InterruptedException e) {
					// An interrupt ends the loop like shutdown, and the plugins are still shut
					// down below.
					break;
				}
			}
		}
		shutdownPlugins();
		log.messageSink.info("Plugin manager stopped for {0}", pluginDirectory);
	}

	private synchronized boolean isRunning() {
		return running;
	}

	/**
	 * Stops the thread; the plugins are shut down.
	 */
	public synchronized void shutdown() {
		running = false;
		notifyAll();
	}

	/**
	 * Loads every new or changed jar of the plugin folder.
	 */
	public void scan() {
		// The filter is given this manager, and only the jars it accepts are loaded.
		File[] jars = pluginDirectory.listFiles(new JarFileFilter(this));
		// listFiles returns null when the folder is missing or unreadable; the scan then waits for
		// the next interval.
		if (jars == null) {
			return;
		}
		for (int i = 0; i < jars.length; i++) {
			try {
				// A failing jar is logged, and the remaining jars are still loaded.
				loadJar(jars[i]);
			} catch (PluginException e) {
				log.messageSink.error("Failed to load plugin {0}", jars[i].getName(), e);
			}
		}
	}

	private void loadJar(File jar) throws PluginException {
		long lastModified = jar.lastModified();
		// recorded first, so a broken jar is not tried again until it changes
		synchronized (fileTimestamps) {
			fileTimestamps.put(jar.getAbsolutePath(), Long.valueOf(lastModified));
		}
		// Loading from a copy leaves the original free to be replaced.
		File copy = copyToTemp(jar);
		PluginLoader loader;
		try {
			loader = new PluginLoader(copy, getClass().getClassLoader(), getPluginPackagePrefixes());
		} catch (IOException e) {
			throw new PluginException("Cannot open " + jar, e, PluginException.ERROR_IO);
		}

		JarFile jarFile = null;
		try {
			jarFile = new JarFile(copy);
			for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
				String className = toClassName((JarEntry) e.nextElement());
				// Only top-level classes under a plugin package prefix are loaded.
				if (className == null || !hasPluginPrefix(className)) {
					continue;
				}
				Class cls;
				try {
					cls = loader.loadClass(className);
				} catch (Throwable t) {
					log.messageSink.warning("Cannot load class {0}: {1}", new Object[] { className, t.toString() });
					continue;
				}
				if (!isPluginClass(cls)) {
					continue;
				}
				// A plugin that cannot be created throws out of the loop. The jar's remaining
				// classes are not loaded, and its time stamp is already recorded.
				Plugin plugin = instantiate(cls);
				PluginInfo info = new PluginInfo(this, null);
				PluginInfo.setFile(info, jar);
				PluginInfo.setLastModified(info, lastModified);
				PluginInfo.setDirectory(info, configDirectory);
				PluginInfo.setLoader(info, loader);
				PluginInfo.setPluginClass(info, cls);
				PluginInfo.setDescriptor(info, plugin);
				// The name is taken in the default locale at load time; loadPlugin matches against
				// it.
				PluginInfo.setName(info, plugin.getName2(Locale.getDefault()));
				// All plugins of one jar share this loader, so the loader keeps the identifier set
				// last.
				loader.setIdentifier(plugin.getIdentifier());
				install(info);
			}
		} catch (IOException e) {
			throw new PluginException("Cannot read " + jar, e, PluginException.ERROR_IO);
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}

	/**
	 * Keeps the newer of the plugin and the one loaded under the same identifier.
	 */
	private void install(PluginInfo info) {
		String id = info.getId();
		if (id == null) {
			log.messageSink.warning("Plugin {0} has no identifier", PluginInfo.getPluginClass(info).getName());
			return;
		}
		PluginInfo old;
		synchronized (plugins) {
			old = plugins.get(id);
			// A version that is not newer, an equal one included, is dropped, so reloading the
			// same version keeps the running instance.
			if (old != null && !info.isNewerThan(old)) {
				log.messageSink.info("Plugin {0} {1} is not newer than the loaded {2}",
					new Object[] { id, info.getVersionString(), old.getVersionString() });
				return;
			}
			// Only the map update runs under the lock; initialize, upgrade and shutdown run
			// outside it.
			plugins.put(id, info);
		}
		Plugin plugin = PluginInfo.getDescriptor(info);
		// The new plugin is initialized before it upgrades. The previous one is shut down only
		// after its version has been passed to upgrade.
		plugin.initialize(new PluginLogBridge(this));
		if (old != null) {
			Plugin previous = PluginInfo.getDescriptor(old);
			plugin.upgrade(previous.getMajorVersion(), previous.getMinorVersion());
			shutdown(previous);
		}
		log.messageSink.info("Plugin {0} {1} loaded", new Object[] { id, info.getVersionString() });
	}

	/**
	 * A new, initialized instance of the plugin with that identifier or name.
	 *
	 * @throws PluginException if no such plugin is loaded or it cannot be created
	 */
	public Plugin loadPlugin(String name) throws PluginException {
		PluginInfo info = null;
		synchronized (plugins) {
			info = plugins.get(name);
			// The identifier is tried first. Only if it does not match is each plugin's display
			// name compared.
			for (Iterator i = plugins.values().iterator(); info == null && i.hasNext();) {
				PluginInfo candidate = (PluginInfo) i.next();
				// A null name matches no display name. install never stores a null identifier, so
				// a null name ends in the exception below.
				if (name != null && name.equals(PluginInfo.getName(candidate))) {
					info = candidate;
				}
			}
		}
		if (info == null) {
			throw new PluginException("Plugin " + name + " is not loaded", PluginException.ERROR_LOAD);
		}
		// Each call creates a fresh instance; the registered descriptor is never returned.
		Plugin plugin = instantiate(PluginInfo.getPluginClass(info));
		plugin.initialize(new PluginLogBridge(this));
		return plugin;
	}

	private void shutdownPlugins() {
		synchronized (plugins) {
			for (Iterator i = plugins.values().iterator(); i.hasNext();) {
				// shutdown(Plugin) catches every Throwable, so one failing plugin does not stop
				// the others.
				shutdown(PluginInfo.getDescriptor((PluginInfo) i.next()));
			}
			plugins.clear();
		}
	}

	private void shutdown(Plugin plugin) {
		try {
			plugin.shutdown();
		} catch (Throwable t) {
			log.messageSink.error("Plugin {0} failed to shut down", plugin.getIdentifier(), t);
		}
	}

	private boolean hasPluginPrefix(String className) {
		String[] prefixes = getPluginPackagePrefixes();
		if (prefixes == null) {
			return false;
		}
		for (int i = 0; i < prefixes.length; i++) {
			if (className.startsWith(prefixes[i])) {
				return true;
			}
		}
		return false;
	}

	private boolean isPluginClass(Class cls) {
		// Plugin is required as well as getPluginClasses() because instantiate casts to it.
		// Interfaces and abstract classes cannot be created.
		if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers()) || !Plugin.class.isAssignableFrom(cls)) {
			return false;
		}
		Class[] types = getPluginClasses();
		for (int i = 0; i < types.length; i++) {
			if (types[i].isAssignableFrom(cls)) {
				return true;
			}
		}
		return false;
	}

	private static Plugin instantiate(Class cls) throws PluginException {
		try {
			// The class needs an accessible no-argument constructor. Any failure, including one
			// thrown by the constructor, becomes ERROR_LOAD.
			return (Plugin) cls.getDeclaredConstructor().newInstance();
		} catch (Throwable t) {
			throw new PluginException("Cannot create plugin " + cls.getName(), t, PluginException.ERROR_LOAD);
		}
	}

	private static String toClassName(JarEntry entry) {
		String name = entry.getName();
		// Classes with '$' (nested or anonymous) are never plugins; the loader fetches them when
		// their outer class needs them.
		if (entry.isDirectory() || !name.endsWith(".class") || name.indexOf('$') >= 0) {
			return null;
		}
		// e.g. "com/org/plugin/Mail.class" becomes "com.org.plugin.Mail".
		return name.substring(0, name.length() - ".class".length()).replace('/', '.');
	}

	/**
	 * Copies the jar to the temporary folder, so the original can be replaced while it is loaded.
	 */
	private File copyToTemp(File jar) throws PluginException {
		if (!tempDirectory.isDirectory() && !tempDirectory.mkdirs()) {
			throw new PluginException("Cannot create " + tempDirectory, PluginException.ERROR_IO);
		}
		String name = jar.getName();
		// Drops the last four characters and appends the current time, e.g. "mail.jar" becomes
		// "mail-<ms>.jar". Each load therefore uses a new file, and an earlier copy still in use
		// is not overwritten.
		File copy = new File(tempDirectory, name.substring(0, name.length() - 4) + "-" + System.currentTimeMillis() + ".jar");
		try {
			InputStream in = new FileInputStream(jar);
			try {
				OutputStream out = new FileOutputStream(copy);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PluginException("Cannot copy " + jar + " to " + copy, e, PluginException.ERROR_IO);
		}
		// Copies are removed only when the JVM exits, not when a plugin is replaced.
		copy.deleteOnExit();
		return copy;
	}
}
