package com.lanlenix.core.plugins;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 *	Plugin class loader which loads all the classes from a JAR file.
 *
 */
public class PluginLoader extends URLClassLoader {
	private String identifier;
    private File file;
    
	public PluginLoader() {
		// Starts with no URLs.
		super(new URL[0]);
		
	}

	public PluginLoader(File pluginFile, ClassLoader parent, String prefixes[]) throws MalformedURLException {
		// Plugin classes are looked up in the jar after delegating to a PluginSecurityClassLoader,
		// which filters what the plugin may reach.
		super(new URL[] { pluginFile.toURL() }, new PluginSecurityClassLoader(parent, prefixes));
        file = pluginFile;
	}

	/**
	 *	Gets plugin identifier string (should be qualified.name.xxx).
	 *
	 *	@return	Identifier string.
	 */
	public String getIdentifier() {
		return this.identifier;
	}

	/**
	 *	Sets the plugin identifier, used internally.
	 *
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
    
    public File getFile() { return file; }
}
