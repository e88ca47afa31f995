/*
 * Global mutable connection settings held in public static fields and read without
 * synchronization. Most start null or zero, while maxConnections defaults to 15 and
 * keystoreDirectory to "/keystore".
 */
package com.lanlenix.core.storage;

public class StorageSettings {

	public static String hostName = null;
	public static String serverUrl = null;
	public static int retryCount = 0;
	public static int portNumber = 0;
	public static String password = null;
	public static String principal = null;
	
	public static String certificateFile = null;
	public static String keyAlias = null;
	
	public static String truststorePath = null;
	public static int timeoutSeconds = 0;
	
	public static int maxConnections = 15;

	public static boolean sslEnabled = false;
	public static String keystoreDirectory = "/keystore";
	
	public static String proxyHost = "";	
	public static boolean debugMode = false;
	
	public static String proxyUser = "";
	public static String proxyPassword = "";
	
}
