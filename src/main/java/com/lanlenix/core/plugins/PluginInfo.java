package com.lanlenix.core.plugins;

import com.lanlenix.core.plugins.plugin.Plugin;

import java.io.File;

/**
 *	Class storing plugin status information.
 */
class PluginInfo {

	/**	File for the plugin JAR. */
	private File file = null;

	/**	Date when plugin jar File was last modified. */
	private long lastModified = 0;

	/**	Plugin data directory. */
	private File directory = null;

	/** Plugin class loader. */
	private PluginLoader loader = null;

	/** Plugin object class. */
	private Class pluginClass = null;

	/**	Plugin descriptor. */
	private Plugin descriptor = null;
	
	/**	Plugin identifer and human visible name. */
    private String name = null;
	
    final PluginManager owner;
    
    /**
     * Private; other classes use the two-argument constructor.
     */
    private PluginInfo(PluginManager owner) {this.owner = owner; }
    
	/**	Gets the plugin version number in the form of x.y */
	protected String getVersionString() {
		// "-" until a descriptor is set, for example "2.5" once it is.
		if (descriptor == null) return "-";
		return descriptor.getMajorVersion() + "." + descriptor.getMinorVersion();
	}
	
	/**	Gets the plugin ID from descriptor. */
	protected String getId() {
		if (descriptor == null) return null;
		return descriptor.getIdentifier();
	}
	
	/**	Test if the plugin is newer than the second passed plugin. */
	protected boolean isNewerThan(PluginInfo other) {
		// A descriptor must be set on both sides, or the comparisons below throw
		// NullPointerException.
		if (other == null) return true; // we are definitely newer than nothing.
		 // is major version newer.
		if (this.descriptor.getMajorVersion() > other.descriptor.getMajorVersion()) return true;
		if (this.descriptor.getMajorVersion() < other.descriptor.getMajorVersion()) return false;
		// Equal versions count as newer here: 1.3 against 1.3 returns true.
		if (this.descriptor.getMinorVersion() >= other.descriptor.getMinorVersion()) return true;
		return false;
	}

    /**
     * Static accessors taking the instance, used by other classes in this package.
     */
    static File getDirectory(PluginInfo pluginInfo) { return pluginInfo.directory; }
    static long getLastModified(PluginInfo pluginInfo){ return pluginInfo.lastModified; }

	/**	Creates the info for the given manager; the second argument is not used. */
	PluginInfo(PluginManager owner, JarFileFilter unused) { this(owner); }

	static File setDirectory(PluginInfo pluginInfo, File directory) { return pluginInfo.directory = directory; }
	static long setLastModified(PluginInfo pluginInfo, long lastModified) { return pluginInfo.lastModified = lastModified; }
	static File setFile(PluginInfo pluginInfo, File file) { return pluginInfo.file = file; }
	static File getFile(PluginInfo pluginInfo) { return pluginInfo.file; }
	static PluginLoader setLoader(PluginInfo pluginInfo, PluginLoader loader) { return pluginInfo.loader = loader; }
	static PluginLoader getLoader(PluginInfo pluginInfo) { return pluginInfo.loader; }
	static Class setPluginClass(PluginInfo pluginInfo, Class pluginClass) { return pluginInfo.pluginClass = pluginClass; }
	static Plugin setDescriptor(PluginInfo pluginInfo, Plugin descriptor) { return pluginInfo.descriptor = descriptor; }
	static Plugin getDescriptor(PluginInfo pluginInfo) { return pluginInfo.descriptor; }
	static String setName(PluginInfo pluginInfo, String name) { return pluginInfo.name = name; }
	static String getName(PluginInfo pluginInfo) { return pluginInfo.name; }
	static Class getPluginClass(PluginInfo pluginInfo) { return pluginInfo.pluginClass; }

}
