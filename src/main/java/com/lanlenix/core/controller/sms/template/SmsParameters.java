package com.lanlenix.core.controller.sms.template;

import com.lanlenix.core.plugins.plugin.PluginProperties;

/**
 * Container object for parameters applied when "rendering" a message based on
 * a <code>SmsTemplate</code>.
 * 
 * @see SmsTemplate#setParameters(SmsParameters)
 */
public class SmsParameters extends PluginProperties {

   /** The message key. */
   public static final String messageKey = "message";

   /** The user identity key. */
   public static final String userIdKey = "user-id";
   
   /** The user display name key. */
   public static final String userDisplayNameKey = "user-display-name";
   
   /** The user mobile number key. */
   public static final String userMobileKey = "user-mobile";

   /** The user mobile number (raw) key. */
   public static final String userMobileRawKey = "user-mobile-raw";
   
   /** The user mail address key. */
   public static final String userMailAddressKey = "user-mail-address";
   
   /** The administrator identity key. */
   public static final String administratorIdKey = "administrator-id";
   
	/**
	 * Constructs a new instance of this object.
	 */
	public SmsParameters() {
		// Starts with no entries. The key constants above name the values a template can look up.
		super();
	}

}
