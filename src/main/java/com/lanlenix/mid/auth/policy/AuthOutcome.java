/*
 * Decides the next authentication step from a session's context and the mechanism's settings, and
 * returns the detected state paired with the action. evaluate reads the context's password state.
 * Depending on the branch, it also reads the resync state, whether the mechanism needs a password,
 * whether the password is sent combined with the OTP, and whether a password change succeeded. A
 * missing context or an unrecognised password state yields UNKNOWN with REJECT.
 */
package com.lanlenix.mid.auth.policy;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.lang.Preconditions;
import com.lanlenix.mid.authentication.mechanism.AuthenticationSession;
import com.lanlenix.mid.radius.sockets.SessionContext;

/**
 * <b>AuthOutcome</b>
 * 
 * <p>
 * Pairs the detected authentication state with the action to take next.
 * </p>
 * 
 */
public class AuthOutcome {

	private AuthState state;
	private AuthAction action;
	public static int counter = 0;

	public AuthOutcome(AuthState state, AuthAction action) {
		this.state = state;
		this.action = action;
	}

	public AuthState getState() {
		return state;
	}

	public AuthAction getAction() {
		return action;
	}

	public static AuthOutcome evaluate(AuthenticationSession session,
			AuthenticationMechanism mechanism) {
		int count = counter;
		Preconditions.checkNotNull(session);
		Preconditions.checkNotNull(mechanism);

		SessionContext authSession = session.getContext();
		// Without a context nothing can be inferred, so the session is rejected rather than
		// guessed at.
		if (authSession == null) {
			return new AuthOutcome(AuthState.UNKNOWN, AuthAction.REJECT);
		}

		// Every branch of every case returns, so no case falls through into the next.
		switch (authSession.getPasswordState()) {
		case 0:

			// Example: a mechanism that needs a password sent together with the OTP maps to
			// PASSWORD_AND_OTP_SENT and CHECK_RESYNC_AND_PASSWORD_EXPIRY. A mechanism without a
			// password expects only an OTP and maps to CHECK_RESYNC.
			if (mechanism.isPasswordRequired()) {
				if (mechanism.isPasswordAndOtpCombined()) {
					return new AuthOutcome(
							AuthState.PASSWORD_AND_OTP_SENT,
							AuthAction.CHECK_RESYNC_AND_PASSWORD_EXPIRY);
				} else {
					return new AuthOutcome(AuthState.PASSWORD_SENT,
							AuthAction.CHECK_PASSWORD_EXPIRY_THEN_PROMPT_FOR_OTP);
				}
			}
			else {
				return new AuthOutcome(AuthState.OTP_SENT,
						AuthAction.CHECK_RESYNC);
			}

		case 1:
			// A resync state of zero gives the normal OTP check; any other value leads to RESYNC.
			if (session.getContext().getResyncState() == 0) {
				return new AuthOutcome(AuthState.OTP_SENT,
						AuthAction.CHECK_RESYNC);
			} else {
				// resync was prompted
				return new AuthOutcome(AuthState.OTP_RESYNC_SENT,
						AuthAction.RESYNC);
			}

		case 5:

			// With a combined password and OTP, a non-zero resync state still requires a resync
			// instead of ACCEPT.
			if (mechanism.isPasswordAndOtpCombined()) {
				if (session.getContext().getResyncState() == 0) {
					return new AuthOutcome(AuthState.PASSWORD_CHANGED,
							AuthAction.ACCEPT);
				}
				else {
					return new AuthOutcome(AuthState.PASSWORD_CHANGED,
							AuthAction.RESYNC);
				}
			}

			// prompt for OTP
			else {
				if (authSession.isPasswordChangeSuccessful()) {
					return new AuthOutcome(
							AuthState.PASSWORD_CHANGED,
							AuthAction.PASSWORD_CHANGE_SUCCESS_THEN_PROMPT_FOR_OTP);
				} else {
					return new AuthOutcome(AuthState.PASSWORD_CHANGED,
							AuthAction.PROMPT_FOR_OTP);
				}
			}

		default:
			AuthOutcome r = new AuthOutcome(AuthState.UNKNOWN,
					AuthAction.REJECT);
			if (SuperStorageEntity.debugMode) {
				count += 1;
				counter = count;
			}
			return r;
		}
	}

}
