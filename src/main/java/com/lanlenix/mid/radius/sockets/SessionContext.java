package com.lanlenix.mid.radius.sockets;

import com.lanlenix.core.util.SettingsMap;

/**
 * The state one RADIUS conversation keeps between its requests: the step reached (state), the
 * password the user sent, a new password waiting for confirmation, the message to show on reject
 * and the per-mechanism values (OTP, challenge, resync counter). A worker keeps it under the
 * State attribute it sends in each Access-Challenge and gives it back to the session of the next
 * request carrying that State.
 *
 * <p>States used by the mechanisms: 0 first request, 2 prompted for a new password, 3 new password
 * waiting for confirmation, 4 asked whether to change a password about to expire, 5 change done or
 * refused, 12 change done but not yet committed, 14 challenge question asked.</p>
 */
public class SessionContext
{
	/** Left 0; other values change how missing configuration is logged. */
	public static int debugLevel;

	/**
	 * Made once with the context and never replaced, so callers may keep the returned map for the
	 * whole conversation.
	 */
	private final SettingsMap settings = new SettingsMap();

	/**
	 * 0 is the first request; the class comment lists the other steps the mechanisms use.
	 */
	private int state = 0;
	private int resyncOffset = 0;
	private long counterValue = 0;
	private int configuredValue = 0;
	private Text message = null;
	/**
	 * The password the user sent, as given to the one-argument constructor.
	 */
	private String password = null;
	/**
	 * A new password held until the user confirms it (state 3).
	 */
	private String pendingPassword = null;
	private String newPassword = null;
	private String otp = null;
	private String challenge = null;
	private String storedPassword = null;
	private String failureReason = null;
	/**
	 * Starts true, so a session whose mechanism never sets it counts as verified.
	 */
	private boolean verified = true;
	private boolean changeRequested = false;
	private boolean changeCommitRequired = false;
	/**
	 * The flags that start true stay true unless a mechanism clears them.
	 */
	private boolean persistable = true;
	private boolean userInfoComplete = true;
	private boolean complexRequired = false;
	private boolean challengeQuestionEnabled = false;
	private boolean challengeQuestions = false;
	/**
	 * Starts true; the session is inactive only once a mechanism sets it so.
	 */
	private boolean active = true;

	public SessionContext()
	{
	}

	/**
	 * Only the password is set; every other field keeps its default, and the state is 0.
	 */
	public SessionContext(String password)
	{
		this.password = password;
	}

	public int getState() { return state; }

	public void setState(int state) { this.state = state; }

	/** The step reached, under the name the OATH policy (AuthOutcome) reads it. */
	public int getPasswordState() { return state; }

	/** The resync offset OATH keeps in the counter value; 0 while no resync was prompted. */
	public int getResyncState() { return (int) counterValue; }

	public int getResyncOffset() { return resyncOffset; }

	public void setResyncOffset(int resyncOffset) { this.resyncOffset = resyncOffset; }

	public long getCounterValue() { return counterValue; }

	public void setCounterValue(long counterValue) { this.counterValue = counterValue; }

	/** A per-session override of a configured number; 0 means "not set". */
	public int getConfiguredValue() { return configuredValue; }

	/**
	 * Setting 0 clears the override, so 0 itself can never be an override.
	 */
	public void setConfiguredValue(int configuredValue) { this.configuredValue = configuredValue; }

	public Text getMessage() { return message; }

	public void setMessage(Text message) { this.message = message; }

	public String getPassword() { return password; }

	public void setPassword(String password) { this.password = password; }

	public SettingsMap getSettings() { return settings; }

	public String getPendingPassword() { return pendingPassword; }

	public void setPendingPassword(String pendingPassword) { this.pendingPassword = pendingPassword; }

	public String getNewPassword() { return newPassword; }

	public void setNewPassword(String newPassword) { this.newPassword = newPassword; }

	public String getOtp() { return otp; }

	public void setOtp(String otp) { this.otp = otp; }

	public String getChallenge() { return challenge; }

	public void setChallenge(String challenge) { this.challenge = challenge; }

	/** The PIN or password a mechanism keeps for a later step. */
	public void setResponse(String response) { this.storedPassword = response; }

	public String getStoredPassword() { return storedPassword; }

	/**
	 * Only null counts as absent; an empty string still counts as a stored password.
	 */
	public boolean hasStoredPassword() { return storedPassword != null; }

	public void setFailureReason(String reason) { this.failureReason = reason; }

	public String getFailureReason() { return failureReason; }

	public boolean isVerified() { return verified; }

	public void setVerified(boolean verified) { this.verified = verified; }

	/** OATH's name for isChallengeQuestionPending(). */
	public boolean isAwaitingResync() { return isChallengeQuestionPending(); }

	public boolean isChangeRequested() { return changeRequested; }

	public void setChangeRequested(boolean changeRequested) { this.changeRequested = changeRequested; }

	/** The change is over once it was done or refused (states 5 and 12). */
	public boolean isChangeComplete() { return state == 5 || state == 12; }

	/**
	 * && binds tighter than ||. State 12 always counts as a success, but state 5 does only when a
	 * new password is set. State 5 without one is a refused change.
	 */
	public boolean isPasswordChangeSuccessful() { return state == 5 && newPassword != null || state == 12; }

	public boolean isChangeCommitRequired() { return changeCommitRequired; }

	public void setChangeCommitRequired(boolean changeCommitRequired) { this.changeCommitRequired = changeCommitRequired; }

	public boolean isPersistable() { return persistable; }

	public void setPersistable(boolean persistable) { this.persistable = persistable; }

	public boolean isUserInfoComplete() { return userInfoComplete; }

	public void setUserInfoComplete(boolean userInfoComplete) { this.userInfoComplete = userInfoComplete; }

	public boolean isComplexRequired() { return complexRequired; }

	public void setComplexRequired(boolean complexRequired) { this.complexRequired = complexRequired; }

	public boolean isChallengeQuestionEnabled() { return challengeQuestionEnabled; }

	public void setChallengeQuestionEnabled(boolean enabled) { this.challengeQuestionEnabled = enabled; }

	public boolean hasChallengeQuestions() { return challengeQuestions; }

	public void setChallengeQuestions(boolean challengeQuestions) { this.challengeQuestions = challengeQuestions; }

	/** A challenge question is asked once, when enabled and the user has one, before state 14. */
	public boolean isChallengeQuestionPending() { return challengeQuestionEnabled && challengeQuestions && state != 14; }

	public boolean isActive() { return active; }

	public void setActive(boolean active) { this.active = active; }
}
