package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.ChallengeException;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.authentication.configuration.MobileTextAuthenticationConfiguration;
import com.lanlenix.core.controller.sms.SmsSender;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.authentication.AuthenticationMechanismSettings;
import com.lanlenix.core.controller.user.authentication.MobileTextAuthenticationSettings;
import com.lanlenix.core.license.License;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mid.radius.sockets.SessionContext;
import com.lanlenix.mid.radius.sockets.MessageFactory;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mid.radius.sockets.Text;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Mobile Text mechanism: a password check followed by a one-time code sent by SMS. It also handles
 * changing that password, with confirmation and an OTP. The session states used are 0 (initial), 1
 * (OTP sent) and 3 (verify new password).
 */
public class MobileTextMechanism extends PasswordMechanism
{
	// Source of randomness for generated OTPs.
	private static Random random;

	// Static initializer
	static
	{
		// The OTP characters come from a SecureRandom, which is created once and shared by all
		// instances.
		random = new SecureRandom();
	}

	@Override
	public String getMechanismName()
	{
		return "Mobile Text";
	}

	@Override
	protected AuthenticationMechanismConfiguration getConfiguration()
	{
		return AuthenticationConfigurationManager.getInstance().getMobileTextConfiguration();
	}

	@Override
	protected Text getFailureMessage()
	{
		return MessageKeys.MOBILE_TEXT_FAILED;
	}

	@Override
	protected boolean isPasswordRequired()
	{
		boolean result;
		try
		{
			result = License.getInstance().isSectionLicensed("Authentication Method/LanleNix Mobile Text");
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}

	@Override
	protected Text getLockedMessage()
	{
		return MessageKeys.MOBILE_TEXT_LOCKED;
	}

	@Override
	protected AuthenticationMechanismSettings getSettings(AuthenticationSession s)
	{
		return s.getMobileTextSettings();
	}

	@Override
	protected Text getSuccessMessage()
	{
		return MessageKeys.MOBILE_TEXT_SUCCESS;
	}

	@Override
	protected Text getExpiredMessage()
	{
		return MessageKeys.MOBILE_TEXT_EXPIRED;
	}

	@Override
	protected Text getExpiryWarningMessage()
	{
		return MessageKeys.MOBILE_TEXT_EXPIRY_WARNING;
	}

	@Override
	protected int getPasswordMaxAgeDays()
	{
		return getConfiguration().getPasswordMaxAge();
	}

	@Override
	protected String getCredentialName()
	{
		return "password";
	}

   @Override
   protected Packet verifyResponse(AuthenticationSession s)
   {
   	// A ChallengeException carries its own reply packet, so it is returned as is. A
   	// ProtocolException yields a null packet.
   	MobileTextAuthenticationSettings settings = (MobileTextAuthenticationSettings) getSettings(s);
   	try
   	{
			return authenticate(s, settings.isUsePasswordFromStorage()).getPacket();
		}
		catch (ChallengeException e)
		{
			return e.getPacket();
		}
		catch (ProtocolException e)
		{
			return null;
		}
   }

	@Override
   protected void buildConditionalResponse(AuthenticationSession s, AuthResponse authResponse)
   {
		authResponse.setCode(AuthResponse.CHALLENGE);
		authResponse.setMessage(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_CONDITIONAL_MESSAGE));
   }

	@Override
   protected Packet buildInitialResponse(AuthenticationSession s)
   {
   	SessionContext session = s.getAuthSession();
   	String answer = getAnswer(s);

		int passwordSize    = getConfiguration().getPasswordLength();
		int passwordMinSize = getConfiguration().getPasswordMinLength();
		// The reply shows the configured minimum and maximum length. When the two are equal, the
		// exact-length message is used instead of the range message.
		if (!isPasswordLengthValid(answer))
		{
			// user supplied a new entry with invalid character count
			logAudit(s, "User supplied a new password with wrong number of characters");
			return buildFormattedResponse(s,
					passwordSize == passwordMinSize ? MessageKeys.MOBILE_TEXT_PASSWORD_EXACT_LENGTH : MessageKeys.MOBILE_TEXT_PASSWORD_LENGTH_RANGE,
					new Object[] { passwordMinSize + "", passwordSize + "" });
		}

		if (!hasValidComplexity(answer))
		{
			// user supplied a new entry with invalid password syntax
			logAudit(s, "User supplied a new password with wrong syntax");
			return buildFormattedResponse(s, MessageKeys.MOBILE_TEXT_PASSWORD_SYNTAX,
					new Object[] { getConfiguration().getRequiredLetters() + "", getConfiguration().getRequiredDigits() + "" });
		}

		if (getSettings(s).isPasswordInHistory(answer))
		{
			// user supplied a new entry that was already used before
			logAudit(s, "The Mobile Text password selected by user has recently been used. User asked for a new one");
			return buildMessagePacket(s, MessageKeys.MOBILE_TEXT_PASSWORD_RECENTLY_USED);
		}

		if (!isRepeatAllowed() && hasRepeatedCharacters(answer))
		{
			// The user entered a new password with repeated characters
			logFormatted(s, "The {0} password selected by user contains repeated characters. This is not allowed. User asked for a new one", (Object) getMechanismName());
			return buildMessagePacket(s, MessageKeys.MOBILE_TEXT_PASSWORD_REPEATED_CHARACTERS);
		}

		// The returned string holds every configured disallowed character that occurs in the
		// answer. An empty string means none were found.
		String allowedCharactersList = filterAllowedCharacters(answer);
		if (allowedCharactersList.length() > 0)
		{
			// The user entered a new password with invalid char
			logFormatted(s, "The {0} password selected by user contains disallowed characters" + "User asked for a new one", (Object) getMechanismName());
			return buildFormattedResponse(s, MessageKeys.MOBILE_TEXT_PASSWORD_DISALLOWED_CHARACTERS, new Object[] { allowedCharactersList });
		}

		// Password entered by user is OK; ask the user to enter it again
		session.setNewPassword(answer);
		session.setState(3);
		logDebug(s, "User must verify Mobile Text password");
		return buildMessagePacket(s, MessageKeys.MOBILE_TEXT_VERIFY_PASSWORD);
   }

	@Override
   protected void buildMessageResponse(AuthenticationSession s, AuthResponse authResponse)
   {
		if (sendOtpChallenge(s, authResponse, false))
		{
			authResponse.setCode(AuthResponse.CHALLENGE);
			authResponse.setMessage(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_OTP_SENT_MESSAGE));
		}
   }

	@Override
   protected Packet buildChangeResponse(AuthenticationSession s) throws ChallengeException, ProtocolException
   {
	   return authenticate(s, false).getPacket();
   }

	@Override
   protected void buildResponseWithMessage(AuthenticationSession s, AuthResponse r)
   {
		r.setCode(AuthResponse.CHALLENGE);
		r.setMessage(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_RESPONSE_MESSAGE));
   }

	@Override
   protected Packet buildDeniedResponse(AuthenticationSession s)
   {
		sendOtp(s, new AuthResponse());
		return buildMessagePacket(s, MessageKeys.MOBILE_TEXT_ENTER_OTP);
   }

	@Override
   protected Packet buildAcceptResponse(AuthenticationSession s)
   {
		SessionContext session = s.getAuthSession();
		// The confirmation must match the candidate stored by buildInitialResponse. If it does
		// not, the state is left unchanged.
		boolean userPWVerified = new UserPassword(getAnswer(s)).equals(session.getNewPassword());

		if (!userPWVerified)
		{
			// notify the user that the new password has been denied
			logAudit(s, "User failed to verify Mobile Text password");
			return buildMessagePacket(s, MessageKeys.MOBILE_TEXT_VERIFY_FAILED);
		}

		// The new password was confirmed; send an OTP to authorize the change
		String otp = generateOtp();

		logFormatted(s, "Sending password change OTP to {0}", (Object) s.getUser().getResolvedMobileNumber());
		if (!sendSms(s.getUser(), otp, s.getValues()))
		{
			// a problem has occured with sending the SMS. Inform the user about the
			// problem
			logAudit(s, "Could not send SMS. User informed about service down");
			return buildErrorResponse(s, MessageKeys.SMS_SERVICE_DOWN);
		}
		else
		{
			// The OTP and state 1 are stored only after the SMS was sent. If sending fails, the
			// session stays unchanged.
			session.setOtp(otp);
			session.setState(1);
			logDebug(s, "OTP for password change has been sent to user via SMS");
			return buildMessagePacket(s, MessageKeys.MOBILE_TEXT_CHANGE_OTP_SENT);
		}
   }

	/// =========================================================================
	/// Other methods
	/// =========================================================================

	private String generateOtp()
	{
		// create the OTP value
		String otp = "";
		// Each character is drawn uniformly from the configured pool. For example, length 6 with
		// pool "0123456789" gives six digits. A length of 0 gives an empty OTP. An empty pool
		// makes nextInt throw.
		int charSize = ((MobileTextAuthenticationConfiguration) getConfiguration()).getOtpLength();
		String charPool = ((MobileTextAuthenticationConfiguration) getConfiguration()).getOtpCharacters();
		for (int i = 0; i < charSize; i++)
		{
			int index = random.nextInt(charPool.length());
			otp += charPool.charAt(index);
		}
		return otp;
	}
	
	private void sendOtp(AuthenticationSession s, AuthResponse authResponse)
   {
		sendOtpChallenge(s, authResponse, false);
   }
	
	/**
	 * Resend the OTP, or create a new OTP if no resend.
	 * 
	 * @return true if the OTP was sent.
	 */

	private boolean sendOtpChallenge(AuthenticationSession s, AuthResponse authResponse, boolean resend)
	{
		SessionContext session = s.getAuthSession();
		MobileTextAuthenticationSettings settings = (MobileTextAuthenticationSettings)getSettings(s);

		// use the previously sent OTP or generate a new one
		String otp = resend ? s.getAuthSession().getOtp() : generateOtp();
		if (otp == null)
		{
			// no previous otp: something is wrong, display error
			logDebug(s, "Could not resend OTP; none previously sent.");
			authResponse.setCode(AuthResponse.REJECT);
			authResponse.setMessage(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_WRONG_OTP));
			return false;
		}
		
		// send the OTP to the user's mobile number
		String mobileNumber = s.getUser().getResolvedMobileNumber();
		logFormatted(s, "Sending login OTP to {0}", (Object) mobileNumber);
		if (!sendSms(s.getUser(), otp, s.getValues()))
		{
			logDebug(s, "Could not send SMS. User informed about service down");
			authResponse.setCode(AuthResponse.REJECT);
			authResponse.setMessage(MessageFactory.getMessage(MessageKeys.SMS_SERVICE_DOWN));
			return false;
		}
		session.setOtp(otp);
		
		// Storing the OTP lets a later login accept it in state 0 (challenge type 1) until it
		// expires. Seconds are converted to milliseconds, so 300 s becomes 300000.
		if(((MobileTextAuthenticationConfiguration)getConfiguration()).isStoreValidOtp()) {
			settings.setValidOTP(
					otp,
					AuthenticationConfigurationManager.getInstance().getOtpConfiguration()
					.getValiditySeconds() * 1000L);
			try {
				// The user is saved only when persistent. A failed save leaves the OTP held in the
				// in-memory settings only.
				if(s.isUserPersistent()) {
					UserController.getInstance().saveUser(s.getUser());
				}
			} catch(StorageException ex) {
				// saving the user is best effort
			}
		}
			
		// set challenge state for next time use
		session.setState(1);
		logDebug(s, "User supplied correct password. OTP has been sent to user via SMS");

		// ask the OTP
		authResponse.setCode(AuthResponse.CHALLENGE);
		authResponse.setMessage(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_ENTER_OTP));
		return true;
	}
	
	/**
	 *  Send an SMS message (OTP token)
	 */

	private boolean sendSms(User user, String otpToken, List<String> values)
	{
		String smsMessage = ((MobileTextAuthenticationConfiguration) getConfiguration()).getSmsMessageTemplate();
		// The template's {0} is replaced with the OTP.
		String message = MessageFormat.format(smsMessage, otpToken);
		return SmsSender.getInstance().sendMessage(user, null, message, values);
	}

	/**
	 * Returns the expected response. In the initial state this is the stored valid OTP
	 * for challenge type 1 and the user's stored password otherwise; in later states it
	 * is the OTP that was sent.
	 * 
	 * @param s the authentication information.
	 */

	@Override
	public UserPassword getChallengeResponse(AuthenticationSession s, int challengeType)
	{
		// Challenge type 1 in state 0 compares against the stored valid OTP. Every other type in
		// state 0 compares against the stored password.
		switch (s.getAuthSession().getState())
		{
		case 0:
			switch (challengeType)
			{
			case 1:
				return new UserPassword(s.getMobileTextSettings().getValidOTP());
			case 0:
			default:
				return new UserPassword(s.getMobileTextSettings().getPassword(s.getUser().getUserLink()));
			}
		default:
		{
			return new UserPassword(s.getAuthSession().getOtp());
		}
		}
	}

	/**
	 * Get the number of times authentication should be allowed to continue.
	 */
	@Override
	public int getRetryCount(AuthenticationSession s)
	{
		if (!s.getAuthSession().isActive())
		{
			return 0;
		}

		switch (s.getAuthSession().getState())
		{
		case 0:
			// An empty stored password ends authentication, with no retry.
			if (getChallengeResponse(s, 0).isEmpty())
			{
				// something went wrong with encryption key or a corruption in storage
				logAuditArgs(s, "Stored {1} empty for {0} Authentication. Bad encryption keys?", getMessageArguments());
				return 0;
			}
			// Two attempts are allowed when a stored OTP exists: one against the password and one
			// against that OTP.
			if(s.getMobileTextSettings().getValidOTP() != null) {
				return 2;
			}
			return 1;

		default:
			return 1;
		}
	}

	/**
	 * Given a failed authentication, return a response indicating what error message to be
	 * returned to the user
	 *
	 * @param s the authentication information.
	 */
	@Override
	public AuthResponse buildFailureResponse(AuthenticationSession s)
	{
		AuthResponse authResponse = new AuthResponse();
		authResponse.setCode(AuthResponse.REJECT);
		switch (s.getAuthSession().getState())
		{
		case 0:
		{
			Map<SituationField, String> auditMap = new HashMap<SituationField, String>();
			auditMap.put(SituationField.AUTH_METHOD, getMechanismName());
			auditMap.put(SituationField.MESSAGE, "User entered wrong " + getCredentialName());
			auditMap.put(SituationField.SESSION_ID, s.getSessionId());
			auditMap.put(SituationField.USER_NAME, s.getUserName());
			auditMap.put(SituationField.RESULT, Boolean.FALSE.toString());
			logger.audit.info(s.getUserName(), s.getSessionId(), "SMC-AUTH-SITUATION", auditMap);
			authResponse.setMessage(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_WRONG_PASSWORD));
			recordFailedLogin(s);

			break;
		}
		case 1:
		default:
		{
			// check if the user submitted a request to resend the OTP
			if (s.getAuthSession().getState() == 1 && s.isResendRequested())
			{
				Map<SituationField, String> auditMap = new HashMap<SituationField, String>();
				auditMap.put(SituationField.AUTH_METHOD, getMechanismName());
				auditMap.put(SituationField.MESSAGE, "User requested to resend OTP");
				auditMap.put(SituationField.SESSION_ID, s.getSessionId());
				auditMap.put(SituationField.USER_NAME, s.getUserName());
				auditMap.put(SituationField.RESULT, Boolean.FALSE.toString());
				logger.audit.info(s.getUserName(), s.getSessionId(), "SMC-AUTH-SITUATION", auditMap);
				authResponse.setCode(AuthResponse.CHALLENGE);
				if(!sendOtpChallenge(s, authResponse, true)) {
					logAuditArgs(s, "OTP could not be resent for {0} authentication", getMessageArguments());
					authResponse.setMessage(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_WRONG_OTP));
				}
				break;
			}
			
			// else it was a bad OTP
			Map<SituationField, String> auditMap = new HashMap<SituationField, String>();
			auditMap.put(SituationField.AUTH_METHOD, getMechanismName());
			auditMap.put(SituationField.MESSAGE, "User entered wrong OTP");
			auditMap.put(SituationField.SESSION_ID, s.getSessionId());
			auditMap.put(SituationField.USER_NAME, s.getUserName());
			auditMap.put(SituationField.RESULT, Boolean.FALSE.toString());
			logger.audit.info(s.getUserName(), s.getSessionId(), "SMC-AUTH-SITUATION", auditMap);
			authResponse.setCode(AuthResponse.CHALLENGE);
			authResponse.setMessage(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_WRONG_OTP));
			recordFailedLogin(s);
		}
		}

		// Once the session is no longer active, the rejection response replaces the message built
		// above.
		if (!s.getAuthSession().isActive())
		{
			return buildRejectionResponse(s);
		}
		else
		{
			return authResponse;
		}
	}

	/** Given the code validated from authentication, build a suitable response */
	@Override
	public AuthResponse buildCodeResponse(AuthenticationSession s, int code)
	{
		logFormattedArgs(s, "User entered correct {1} for {0} authentication", getMessageArguments());

		if (!s.getAuthSession().isActive())
		{
			return buildRejectionResponse(s);
		}

		int formerState = s.getAuthSession().getState();

		AuthResponse r = new AuthResponse();
		// The failed-login counter is reset before any branch, including password-change checks.
		resetFailedLogins(s);

		switch (formerState)
		{
		case 0:
		{
			switch (code)
			{
			// Codes -1 and 0 mean the password matched. checkPasswordChange sets a message when a
			// change is needed, and the OTP is sent only when it sets none.
			case -1:
			case 0:
			{
				checkPasswordChange(s, r);
				if(r.getMessage() == null) {
					// password verification is Ok, send OTP.
					sendOtp(s, r);
				}
				break;
			}
			// Any other code means the stored valid OTP matched. It is cleared so that it cannot
			// be used again.
			default:
			{
				// Clear the OTP token if it was sent for this mechanism.
				s.getMobileTextSettings().clearValidOTP();
				if (s.getAuthSession().hasChallengeQuestions())
				{
					r.setCode(AuthResponse.CHALLENGE);
					r.setMessage(getChallengeQuestionText(s));
				}
				else
				{
					r.setCode(AuthResponse.ACCEPT);
					r.setMessage(MessageFactory.getMessage(MessageKeys.AUTHENTICATION_PASSED));
				}
			}
			}
			break;
		}

		case 1:
		{
			switch (code)
			{
			default:
			{
				// a new password is waiting to be stored
				if (s.getAuthSession().getNewPassword() != null)
				{
					changePassword(s, s.getAuthSession().getNewPassword());
					if (s.getAuthSession().hasChallengeQuestions())
					{
						s.getAuthSession().setState(12);
					}
					else
					{
						s.getAuthSession().setState(5);
					}
					r.setCode(AuthResponse.CHALLENGE);
					r.setMessage(MessageFactory.getMessage(MessageKeys.MOBILE_TEXT_SUCCESS));
				}
				else
				{
					// Clear the OTP token if it was sent for this mechanism.
					s.getMobileTextSettings().clearValidOTP();

					if (s.getAuthSession().hasChallengeQuestions())
					{
						r.setCode(AuthResponse.CHALLENGE);
						r.setMessage(getChallengeQuestionText(s));
					}
					else
					{
						r.setCode(AuthResponse.ACCEPT);
						r.setMessage(MessageFactory.getMessage(MessageKeys.AUTHENTICATION_PASSED));
					}
				}
				break;
			}
			}
			break;
		}

		default:
			// Any other former state has no response here.
			return null;
		}

		return r;
	}

	/// =========================================================================

	/**
	 * Returns whether the configuration allows repeated characters in passwords.
	 * 
	 * @return Whether to allow password with repeated characters.
	 */

	private boolean isRepeatAllowed()
	{
		return AuthenticationConfigurationManager.getInstance().getMobileTextConfiguration().isRepeatedCharactersAllowed();
	}

	/**
	 * Returns the configured characters that may not appear in a user password.
	 * 
	 * @return The list of disallowed characters.
	 */

	private String getAllowedCharacters()
	{
		return AuthenticationConfigurationManager.getInstance().getMobileTextConfiguration().getDisallowedCharacters();
	}

	/**
	 * Tests whether this string contains the same character twice in a row.
	 * 
	 * @param string the string to test.
	 * @return true if there are repeated characters.
	 */

	private boolean hasRepeatedCharacters(String string)
	{
		int length = string.length();
		// Only neighbouring characters are compared. "aab" is true and "aba" is false. Strings
		// shorter than 2 characters are false.
		for (int i = 0; i < length - 1; i++)
		{
			if (string.charAt(i + 1) == string.charAt(i))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the disallowed characters that occur in the string.
	 * 
	 * @param string the string to scan for non-allowed characters
	 * @return any non-allowed characters.
	 */

	private String filterAllowedCharacters(String string)
	{
		StringBuilder dest = new StringBuilder();
		String allowedCharacters = getAllowedCharacters();
		// Each disallowed character is reported at most once, in configuration order. For example,
		// disallowed "#$" and answer "a$$#" give "#$".
		for (int i = 0; i < allowedCharacters.length(); i++)
		{
			if (string.indexOf(allowedCharacters.charAt(i)) != -1)
			{
				dest.append(allowedCharacters.charAt(i));
			}
		}
		return dest.toString();
	}
}
