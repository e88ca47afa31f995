package com.lanlenix.core.util;

/**
 * Methods for dealing with platform differences in a portable way.
 */
public class Platform {

	public static boolean isWindows() {
		// The match is by prefix and case-sensitive on os.name. Every check here throws
		// NullPointerException if the property is unset.
		return getOsName().startsWith("Windows");
	}

	public static boolean isLinux() {
		return getOsName().startsWith("Linux");
	}

	public static boolean isMac() {
		return getOsName().startsWith("Mac");
	}

	/**
	 * @return Operating system name, e.g. "Linux".
	 */
	public static String getOsName() {
		return System.getProperty("os.name");
	}

	/**
	 * Return a one-line description of this platform.
	 */
	public static String describePlatform() {
		StringBuffer buffer = new StringBuffer(System.getProperty("os.name"));
		buffer.append(' ').append(System.getProperty("os.arch"));
		buffer.append(' ').append(System.getProperty("os.version"));
		return buffer.toString();
	}

	/**
	 * Return a one-line description of this JVM.
	 */
	public static String describeJvm() {
		StringBuffer buffer = new StringBuffer(System.getProperty("java.vm.vendor"));
		buffer.append(' ').append(System.getProperty("java.vm.name"));
		buffer.append(' ').append(System.getProperty("java.vm.version"));
		return buffer.toString();
	}

	/**
	 * Both names are checked because different JVMs report this system differently.
	 */
	public static boolean isSolaris() {
		// Could be SunOS or Solaris, depending on your JVM
		return getOsName().startsWith("Solaris") || getOsName().startsWith("SunOS");
	}

	/**
	 * The args are ignored. It prints the OS name, the platform line and the JVM line.
	 */
	public static void printSystemInfo(String[] args) {
		System.out.println(getOsName());
		System.out.println(Platform.describePlatform());
		System.out.println(Platform.describeJvm());
	}
}
