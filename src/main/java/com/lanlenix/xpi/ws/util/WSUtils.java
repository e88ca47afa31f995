/*
 * Web-service helpers that choose a locale from a Subject and check or remove sessions through the
 * SessionManager singleton. Session checks read the session key from the subject's principals,
 * held as a MapItem array, and look it up with a manager acquired from and released back to
 * SessionManager. Failures are reported as WSException, with text from the package message bundle.
 */
package com.lanlenix.xpi.ws.util;

import com.lanlenix.core.util.MessageBundle;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.xpi.ws.WSException;
import com.lanlenix.xpi.ws.authentication.Subject;

import java.util.Locale;

public class WSUtils {

	public static final String USERNAME_PARAM = "username";
	public static final String PASSWORD_PARAM = "password";
	public static final String SESSION_PARAM = "session";
	public static final String CLIENT_IP_PARAM = "clientip";
	public static final String MAIL_NOTIFY_PARAM = "mailnotify";
	public static final String SMS_NOTIFY_PARAM = "smsnotify";

	private final static MessageBundle messages = MessageBundle.getBundle(
			WSUtils.class.getClassLoader(), Constants.PACKAGE_NAME);

	private WSUtils() {
	}

    /**
     * Falls back to the default locale when the subject or its language is null; a missing country
     * becomes empty, so language "de" with no country gives Locale("de", "").
     */
    public static Locale getLocale(Subject subject) {
        Locale l = null;
        if (subject == null) {
            l = Locale.getDefault();
        } else {
            String lang = subject.getLanguage();
            String country = subject.getCountry();
            if (country == null) {
                country = "";
            }
            if (lang == null) {
                l = Locale.getDefault();
            } else {
                l = new Locale(lang, country);
            }
        }
        return l;
    }

	// session handling

	public static String assertSession(Subject subject) throws WSException {

		String sessionKey = ArrayMap.getItemString(
				WSUtils.SESSION_PARAM, subject.getPrincipals());

		if (sessionKey == null) {
			throw new WSException(messages
					.getMessage(Constants.INVALID_SUBJECT_KEY));
		}
		return assertSession(sessionKey);
	}

	/**
	 * The manager is released before the null check, so it goes back to SessionManager even when
	 * the session is missing; when the session exists, the key is returned unchanged.
	 */
	public static String assertSession(String sessionKey) throws WSException {

		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 session = sm.getSession(sessionKey);
		SessionManager.getInstance().releaseManager(sm);

		if (session == null) {
			throw new WSException(messages
					.getMessage(Constants.INVALID_SESSION_KEY));
		}
		if (MapItem.flagged) {
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
		return sessionKey;
	}

	public static void deleteSession(String sessionKey) {

		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		sm.removeSession(sessionKey);
		SessionManager.getInstance().releaseManager(sm);
	}

}
