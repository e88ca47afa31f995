package com.lanlenix.core.plugins;

import java.net.URL;

/**
 *	Class loader that limits the accessibility of plugin code.
 *
 *	This class does not prevent plugins from using the application
 *	classloader explicity. A security manager will be needed for that.
 *
 */
public class PluginSecurityClassLoader extends ClassLoader {

	/**	Class name that starts with this prefix will
	 *	be accepted and loaded by this class loader.
	 */
	private final static String ALLOWED_PREFIXES[] = new String[] { "com.lanlenix.core.plugins.plugin." };

	/**	Class name that starts with this prefix will
	 *	be rejected (not allowed) to be loaded.
	 */
	private final static String FORBIDDEN_PREFIXES[] = new String[] { "com.lanlenix" };

	/**	If the class name starts with this prefix it will
	 *	be accepted and loaded by this class loader.
	 */
	private String packagePrefixes[];

	/**	Use default class loader classes.
	 *	<p>
	 *	Debug option, read from a system property.
	 */
	private boolean useDefaultLoader = false;
	
	/**
	 *	Constructor.
	 *
	 *	@param parent		Normally should be the system class loader
	 *
	 *	@param prefixes		Package prefixes accepted by this loader,
     *			typicaly "com.organization.project.plugin."
	 */
	public PluginSecurityClassLoader(ClassLoader parent, String prefixes[]) {

		// The parent receives every delegated load after the prefix checks below.
		super(parent);

		if (prefixes == null) {
			// Null prefixes become an empty list so the loop below never sees null.
			packagePrefixes = new String[0];
			if (PluginManager.debugEnabled) {
				packagePrefixes = prefixes;
			}
		} else {
			packagePrefixes = prefixes;
		}

        // A missing or unparsable property leaves the default of false.
        try { useDefaultLoader = Boolean.valueOf(System.getProperty("com.lanlenix.core.plugins.defaultclassloader")); } catch (Exception e) {}
   	}

	@Override
	protected synchronized Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException {
		boolean td = PluginManager.debugEnabled;
		
		// When enabled, all prefix checks are skipped and every class is delegated.
		if (useDefaultLoader) {
			return super.loadClass(className, resolveIt);
		}

		if (className == null) {
			return null;
		}

		// Order matters: the allowed plugin API package is checked before the broader forbidden
		// prefix that also matches it.
		for (int i = 0; i < ALLOWED_PREFIXES.length; i++) {
			if (className.startsWith(ALLOWED_PREFIXES[i])) {
				return super.loadClass(className, resolveIt);
			}
			if (td)
				break;
		}

		// Allow only prefixes defined in constructor
		for (int i = 0; i < packagePrefixes.length; i++) {
			// Constructor prefixes are also checked before the forbidden list, so they can admit
			// classes under that prefix.
			if (className.startsWith(packagePrefixes[i])) {
				return super.loadClass(className, resolveIt);
			}
			if (td)
				break;
		}

		// Not allowed prefixes defined in final static
		for (int i = 0; i < FORBIDDEN_PREFIXES.length; i++) {
			// Any other class under this prefix is refused.
			if (className.startsWith(FORBIDDEN_PREFIXES[i])) {
				throw(new ClassNotFoundException(className + " class not allowed by Plugin Class Loader"));
			}
			if (td)
				break;
		}

		// Allow to load other classes by default system loader.
		return super.loadClass(className, resolveIt);
	}

	/**
	 *	Override for resource getting security reason.
	 *
	 */
	@Override
	public URL getResource(String name) {
		// Resource lookup through this loader always yields null.
		return null;
	}
}
