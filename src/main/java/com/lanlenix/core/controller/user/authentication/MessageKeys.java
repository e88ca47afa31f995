/*
 * Defines the string keys that name message texts in a message set. Each key follows the pattern
 * channel.mechanism.event, so a mail constant and its SMS twin differ only in their first part,
 * and header and footer keys belong to no mechanism. The settings classes pass these keys with a
 * SetFile to addMessage, addPasswordMessage and addSeedMessage when they build notices.
 * MessageSetManager walks ALL_KEYS to warn about any key that a loaded set lacks.
 */
package com.lanlenix.core.controller.user.authentication;

public class MessageKeys {
	/**
	 * Password mechanism keys, used by PasswordAuthenticationSettings for three events: a newly
	 * set password, a switch to the directory password, and a cleared password that leads to the
	 * mapped-password notice.
	 */
	public static final String MAIL_PASSWORD_NEW_PASSWORD = "mail.password.newPassword"; 
	public static final String SMS_PASSWORD_NEW_PASSWORD = "sms.password.newPassword"; 
	public static final String MAIL_PASSWORD_USE_DIRECTORY_PASSWORD = "mail.password.useDirectoryPassword"; 
	public static final String SMS_PASSWORD_USE_DIRECTORY_PASSWORD = "sms.password.useDirectoryPassword"; 
	public static final String MAIL_PASSWORD_USE_MAPPED_PASSWORD = "mail.password.useMappedPassword"; 
	public static final String SMS_PASSWORD_USE_MAPPED_PASSWORD = "sms.password.useMappedPassword"; 
	/**
	 * OATH keys repeat the same three events as the password keys, for mail and SMS.
	 */
	public static final String MAIL_OATH_NEW_PASSWORD = "mail.oath.newPassword"; 
	public static final String SMS_OATH_NEW_PASSWORD = "sms.oath.newPassword"; 
	public static final String MAIL_OATH_USE_DIRECTORY_PASSWORD = "mail.oath.useDirectoryPassword"; 
	public static final String SMS_OATH_USE_DIRECTORY_PASSWORD = "sms.oath.useDirectoryPassword"; 
	public static final String MAIL_OATH_USE_MAPPED_PASSWORD = "mail.oath.useMappedPassword"; 
	public static final String SMS_OATH_USE_MAPPED_PASSWORD = "sms.oath.useMappedPassword"; 
	/**
	 * Mobile text keys repeat the same three events again.
	 */
	public static final String MAIL_MOBILE_TEXT_NEW_PASSWORD = "mail.mobileText.newPassword"; 
	public static final String SMS_MOBILE_TEXT_NEW_PASSWORD = "sms.mobileText.newPassword"; 
	public static final String MAIL_MOBILE_TEXT_USE_DIRECTORY_PASSWORD = "mail.mobileText.useDirectoryPassword"; 
	public static final String SMS_MOBILE_TEXT_USE_DIRECTORY_PASSWORD = "sms.mobileText.useDirectoryPassword"; 
	public static final String MAIL_MOBILE_TEXT_USE_MAPPED_PASSWORD = "mail.mobileText.useMappedPassword"; 
	public static final String SMS_MOBILE_TEXT_USE_MAPPED_PASSWORD = "sms.mobileText.useMappedPassword";
	/**
	 * Challenge keys have no directory-password event; instead they add a new-seed event next to
	 * the PIN events.
	 */
	public static final String MAIL_CHALLENGE_NEW_PIN = "mail.challenge.newPIN";
	public static final String SMS_CHALLENGE_NEW_PIN = "sms.challenge.newPIN";
	public static final String MAIL_CHALLENGE_USE_MAPPED_PIN = "mail.challenge.useMappedPIN";
	public static final String SMS_CHALLENGE_USE_MAPPED_PIN = "sms.challenge.useMappedPIN";
	public static final String MAIL_CHALLENGE_NEW_SEED = "mail.challenge.newSeed";
	public static final String SMS_CHALLENGE_NEW_SEED = "sms.challenge.newSeed";
	/**
	 * Synchronized keys mirror the challenge keys, and SynchronizedAuthenticationSettings uses all
	 * six of them.
	 */
	public static final String MAIL_SYNCHRONIZED_NEW_PIN = "mail.synchronized.newPIN";
	public static final String SMS_SYNCHRONIZED_NEW_PIN = "sms.synchronized.newPIN";
	public static final String MAIL_SYNCHRONIZED_USE_MAPPED_PIN = "mail.synchronized.useMappedPIN";
	public static final String SMS_SYNCHRONIZED_USE_MAPPED_PIN = "sms.synchronized.useMappedPIN";
	public static final String MAIL_SYNCHRONIZED_NEW_SEED = "mail.synchronized.newSeed";
	public static final String SMS_SYNCHRONIZED_NEW_SEED = "sms.synchronized.newSeed";
	/**
	 * Web keys cover only the mapped and new password events and have no directory variant.
	 */
	public static final String MAIL_WEB_USE_MAPPED_PASSWORD = "mail.web.useMappedPassword";
	public static final String SMS_WEB_USE_MAPPED_PASSWORD = "sms.web.useMappedPassword";
	public static final String MAIL_WEB_NEW_PASSWORD = "mail.web.newPassword";
	public static final String SMS_WEB_NEW_PASSWORD = "sms.web.newPassword";
	/**
	 * Header and footer keys are general texts rather than events, but they are still checked like
	 * every other key.
	 */
	public static final String MAIL_HEADER = "mail.header";
	public static final String SMS_HEADER = "sms.header";
	public static final String MAIL_FOOTER = "mail.footer";
	public static final String SMS_FOOTER = "sms.footer";
	/**
	 * Lists each of the 38 constants exactly once: 4 header and footer keys, five mechanisms with
	 * six keys each, and web with 4. A new constant that is left out of this array is never
	 * checked for presence in a message set. The order here only sets the order of the warnings.
	 */
	public static final String[] ALL_KEYS  = {MAIL_HEADER,
		SMS_HEADER,
		MAIL_FOOTER,
		SMS_FOOTER,
		MAIL_PASSWORD_NEW_PASSWORD,
		SMS_PASSWORD_NEW_PASSWORD,
		MAIL_PASSWORD_USE_DIRECTORY_PASSWORD,
		SMS_PASSWORD_USE_DIRECTORY_PASSWORD,
		MAIL_PASSWORD_USE_MAPPED_PASSWORD,
		SMS_PASSWORD_USE_MAPPED_PASSWORD,
		MAIL_OATH_NEW_PASSWORD,
		MAIL_OATH_USE_DIRECTORY_PASSWORD,
		MAIL_OATH_USE_MAPPED_PASSWORD,
		SMS_OATH_NEW_PASSWORD,
		SMS_OATH_USE_DIRECTORY_PASSWORD,
		SMS_OATH_USE_MAPPED_PASSWORD,
		MAIL_MOBILE_TEXT_NEW_PASSWORD,
		SMS_MOBILE_TEXT_NEW_PASSWORD,
		MAIL_MOBILE_TEXT_USE_DIRECTORY_PASSWORD,
		SMS_MOBILE_TEXT_USE_DIRECTORY_PASSWORD,
		MAIL_MOBILE_TEXT_USE_MAPPED_PASSWORD,
		SMS_MOBILE_TEXT_USE_MAPPED_PASSWORD,
		MAIL_CHALLENGE_NEW_PIN,
		SMS_CHALLENGE_NEW_PIN,
		MAIL_CHALLENGE_USE_MAPPED_PIN,
		SMS_CHALLENGE_USE_MAPPED_PIN,
		MAIL_CHALLENGE_NEW_SEED, 
		SMS_CHALLENGE_NEW_SEED, 
		MAIL_SYNCHRONIZED_NEW_PIN, 
		SMS_SYNCHRONIZED_NEW_PIN, 
		MAIL_SYNCHRONIZED_USE_MAPPED_PIN, 
		SMS_SYNCHRONIZED_USE_MAPPED_PIN, 
		MAIL_SYNCHRONIZED_NEW_SEED, 
		SMS_SYNCHRONIZED_NEW_SEED, 
		MAIL_WEB_USE_MAPPED_PASSWORD, 
		SMS_WEB_USE_MAPPED_PASSWORD, 
		MAIL_WEB_NEW_PASSWORD, 
		SMS_WEB_NEW_PASSWORD
	};

}
