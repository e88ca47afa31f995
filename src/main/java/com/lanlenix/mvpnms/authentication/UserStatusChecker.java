/*
 * Decides whether a user may proceed by running three checks in a fixed order (disabled flag,
 * account lock, then validity time window) and returning the first non-zero status code. Each
 * check treats a null user as passing. The integer constants below are the codes that callers
 * receive.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.controller.user.MSAccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.mvpnms.controller.msaccount.MSAccountManager;

class UserStatusChecker {

    public static final int STATUS_NOT_AUTHENTICATED = 1;
	public static final int STATUS_EXPIRED = 2;
	public static final int STATUS_NOT_YET_VALID = 3;
	public static final int STATUS_ILLEGAL_RESPONSE = 4;
	public static final int STATUS_ILLEGAL_TIME_LIMITS = 5;
	public static final int STATUS_DISABLED = 6;
	/**
	 * Zero code that each check returns when it finds nothing to reject; the combined check stops
	 * at the first value that differs from it.
	 */
	public static int OK_STATUS = 0;
	private static final CoreLogger LOG = new CoreLogger();

	/**
	 * Example: a disabled user yields STATUS_DISABLED (6) without the account settings or time
	 * limits being consulted. A user who passes the first two checks but whose validity state is
	 * expired yields STATUS_EXPIRED (2).
	 */
	static int checkUserStatus(User user, Session2 session, Integer pid) {
		int status = OK_STATUS;
		// check for disabled, locked and expired status
		status = UserStatusChecker.checkDisabled(user, session, pid);
		if (status == OK_STATUS)
			status = UserStatusChecker.checkLocked(user, session, pid);
		if (status == OK_STATUS)
			status = UserStatusChecker.checkTimeLimits(user, session, pid);
		return status;
	}

	static int checkTimeLimits(User user, Session2 session, Integer pid) {
		if (user == null)
			return OK_STATUS;
		String replyMessage = "";
		// Maps the user's validity state onto this class's codes; any state outside the four
		// handled cases yields STATUS_ILLEGAL_RESPONSE (4).
		switch (user.getValidityState()) {
		case User.STATUS_VALID: // valid
			// The logging calls sit inside assert statements, so they run only when the JVM has
			// assertions enabled.
			assert LOG
					.debugMessage("Time Limit Check on user returned VALID");
			return OK_STATUS;
		case User.STATUS_NOT_YET_VALID: // not yet valid
			assert LOG
					.debugMessage("Time Limit Check on user returned NOT_YET_VALID");
			replyMessage = "NOT YET VALID USER ACCOUNT.";
			return STATUS_NOT_YET_VALID;
		case User.STATUS_EXPIRED: // expired
			assert LOG
					.debugMessage("Time Limit Check on user returned EXPIRED");
			replyMessage = "EXPIRED USER ACCOUNT.";
			return STATUS_EXPIRED;
		case User.STATUS_INVERTED_RANGE: // "from" limit after "to" limit
			assert LOG
					.debugMessage("Time Limit Check on user returned TIMELIMIT_FROM_BIGGER_THAN_TO");
			replyMessage = "ILLEGAL TIME LIMITS ON USER ACCOUNT.";
			return STATUS_ILLEGAL_TIME_LIMITS;
		default:
			assert LOG
					.debugMessage("Time Limit Check on user returned UNEXPECTED constant.");
			replyMessage = "ILLEGAL RESPONSE WHEN CHECKING TIME LIMITS ON USER ACCOUNT.";
			return STATUS_ILLEGAL_RESPONSE;
		}
	}
    
	static int checkLocked(User user, Session2 session, Integer pid) {
		if (user == null)
			return OK_STATUS;
		try {
            // A UserException from the account lookup is caught below, and the user is then
            // treated as not locked and gets OK_STATUS.
            MSAccountSettings settings = MSAccountManager.getExistingAccount(user).findSettings();
			if (settings.isLocked()) {
				assert LOG.debugMessage("User is locked.");
				assert LOG.debugMessage("User " + user.getValue2() + " is locked.");
				assert LOG.debugMessage("Reply USER NOT AUTHENTICATED");
				// A locked account reports STATUS_NOT_AUTHENTICATED (1) rather than
				// STATUS_DISABLED, so callers can tell a lock apart from a disabled user.
				return STATUS_NOT_AUTHENTICATED;
			}
		} catch (UserException e) {
		}
		return OK_STATUS;
	}

	static int checkDisabled(User user, Session2 session, Integer pid) {
		if (user == null || !user.isDisabled())
			return OK_STATUS;
		assert LOG.debugMessage("User is disabled.");
		assert LOG.debugMessage("User " + user.getValue2() + " is disabled.");
		assert LOG.debugMessage("Reply USER NOT AUTHENTICATED");
		return STATUS_DISABLED;
	}
}
