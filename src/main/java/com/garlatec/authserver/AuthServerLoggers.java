/*
 * Holds one static log4j Logger per server area, each created once at class load through
 * LoggerFactory under the shared prefix, so every class logs to the same named categories; it also
 * holds a public static boolean that AuthServerUtils reads and flips.
 */
package com.garlatec.authserver;

import com.garlatec.util.log.LoggerFactory;

import org.apache.log4j.Logger;

/**
 * Shared loggers, each named by the common prefix plus its area, for example
 * "com.garlatec.authserver.users".
 */
public final class AuthServerLoggers {

	/**
	 * Ends with a dot so that each area name forms a dotted child logger name.
	 */
	private static final String logPrefix = "com.garlatec.authserver.";

	private AuthServerLoggers () {
		// empty
	}

	public static final Logger authenticationLogger = LoggerFactory.getLogger (logPrefix + "authentication");

	public static final Logger certificateLogger = LoggerFactory.getLogger (logPrefix + "certificate");

	public static final Logger configurationLogger = LoggerFactory.getLogger (logPrefix + "configuration");

	public static final Logger embeddedDsLogger = LoggerFactory.getLogger (logPrefix + "embedded_ds");

	public static final Logger logsLogger = LoggerFactory.getLogger (logPrefix + "logs");

	public static final Logger monitoringLogger = LoggerFactory.getLogger (logPrefix + "monitoring");

	public static final Logger upgradeLogger = LoggerFactory.getLogger (logPrefix + "upgrade");

	public static final Logger usersLogger = LoggerFactory.getLogger (logPrefix + "users");
        
        public static final Logger identityProviderLogger = LoggerFactory.getLogger (logPrefix + "identityprovider");

        public static boolean flagged = false;
            
        
}
