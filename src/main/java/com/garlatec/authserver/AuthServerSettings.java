package com.garlatec.authserver;

import com.garlatec.util.settings.SettingsHolder;
import com.garlatec.util.settings.BooleanSetting;
import com.garlatec.util.settings.IntegerSetting;
import com.garlatec.util.settings.StringSetting;

/**
 * Named settings for the authentication server, each with its default used when not configured.
 */
public final class AuthServerSettings
	implements SettingsHolder {

	private AuthServerSettings () {
		// empty
	}

	/**
	 *	Whether to dump the SMS content in the log (default false)
	 */
	public static final BooleanSetting dumpSmsContent = new BooleanSetting ("DUMP_SMS_CONTENT", false);

	/**
	 * whether to dump the correct passwords to the log (default false)
	 */
	public static final BooleanSetting dumpCorrectPasswords = new BooleanSetting ("DUMP_CORRECT_PASSWORDS", false);

	/**
	 * the port number of the LDAP server (default 0)
	 */
	public static final IntegerSetting ldapPort = new IntegerSetting ("LDAP_PORT", 0);
        
        /**
         * Defaults to 0.
         */
        public static final IntegerSetting testCreateUsers = new IntegerSetting ("TEST_CREATE_USERS", 0);

	/**
	 * the IP address of the authentication server (no default)
	 */
	public static final StringSetting IP_ADDRESS = new StringSetting ("IP_ADDRESS");

	/**
	 * the password of the directory administrator (no default: the administrator is refused)
	 */
	public static final StringSetting adminPassword = new StringSetting ("ADMIN_PASSWORD");
        
}
