/*
 * Provides the password authentication method on top of PasswordMechanism: it supplies the
 * password message keys, configuration, settings and license section, and decides the response at
 * each step of login and password change. A new password goes through buildInitialResponse, where
 * the first check that fails audits the reason and returns a message to the user. A password that
 * passes every check is kept as the session context's pending password with state 3.
 * buildAcceptResponse then requires the same text a second time before calling changePassword.
 * Login results are audited and turned into ACCEPT, CHALLENGE or REJECT responses by
 * buildCodeResponse and buildFailureResponse.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.ChallengeException;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.user.authentication.AuthenticationMechanismSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.license.License;
import com.lanlenix.mid.radius.sockets.SessionContext;
import com.lanlenix.mid.radius.sockets.MessageFactory;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mid.radius.sockets.Text;

import java.util.HashMap;
import java.util.Map;

public class PasswordMechanism2 extends PasswordMechanism
{
	@Override
	public String getMechanismName()
	{
		return "Password";
	}
		
	@Override
	protected AuthenticationMechanismConfiguration getConfiguration()
	{
		return AuthenticationConfigurationManager.getInstance().getPasswordConfiguration();
	}
	
	@Override
	protected Text getFailureMessage()
	{
		return MessageKeys.PASSWORD_FAILURE;
	}
	
	@Override
	protected boolean isPasswordRequired()
	{
		try
		{
			// Access to this method depends on the license section; the string must match the
			// section name in the license exactly.
			return License.getInstance().isSectionLicensed("Authentication Method/LanleNix Password");
		}
		catch (Exception e)
		{
			// Any failure while reading the license is logged as a warning and treated as
			// unlicensed, so the method reports false rather than throwing.
			logger.messageSink.warning("Got error when checking license for {0} authentication, {1}", new Object[]{getMechanismName(), e.getMessage()});
		}
		
		return false;
	}
	
	@Override
	protected Text getLockedMessage()
	{
		return MessageKeys.PASSWORD_LOCKED;
	}
	
	@Override
	protected AuthenticationMechanismSettings getSettings(AuthenticationSession session)
	{
		return session.getPasswordSettings();
	}
	
	@Override
	protected Text getSuccessMessage()
	{
		return MessageKeys.PASSWORD_SUCCESS;
	}
	
	@Override
	protected Text getExpiredMessage()
	{
		return MessageKeys.PASSWORD_EXPIRED;
	}
	
	@Override
	protected Text getExpiryWarningMessage()
	{
		return MessageKeys.PASSWORD_EXPIRY_WARNING;
	}		
	
	@Override
	protected int getPasswordMaxAgeDays()
	{
		return getConfiguration().getMaxAge();
	}		
	
	@Override
	protected String getCredentialName()
	{
		return "password";
	}
	
	@Override
	protected Packet verifyResponse(AuthenticationSession session)
			throws ChallengeException, ProtocolException 
	{
		// The cast holds because getSettings returns the session's password settings; the storage
		// flag tells authenticate whether to use the stored password.
		PasswordAuthenticationSettings settings = (PasswordAuthenticationSettings) getSettings(session);
		
		return authenticate(session, settings.isUsePasswordFromStorage()).getPacket();
	}
	
	@Override
	protected void buildConditionalResponse(AuthenticationSession session, AuthResponse response)
	{
		// Both builders below only fill in the response they are given: the code is set to
		// CHALLENGE and the prompt is chosen by message key.
		response.setCode(AuthResponse.CHALLENGE);
		response.setMessage(MessageFactory.create(MessageKeys.PASSWORD_PROMPT));
	}
	
	@Override
	protected Packet buildInitialResponse(AuthenticationSession session)
	{
		SessionContext authSession = session.getContext();

		// The checks below run in a fixed order: length, letter and digit counts, recent use,
		// adjacent repeats, then restricted characters. The first check that fails returns at
		// once, so the user only ever sees one reason.
		String answer = getAnswer(session);
		
		int mnlength = getConfiguration().getMinLength();
		int mxlength = getConfiguration().getMaxLength();
		
		if (!isPasswordLengthValid(answer)) 
		{
			Map situation = new HashMap();
			situation.put(SituationField.AUTH_METHOD, getMechanismName());
			situation.put(SituationField.MESSAGE, "User supplied a new password with wrong number of characters");
			situation.put(SituationField.SESSION_ID, session.getSessionId());
			situation.put(SituationField.USER_NAME, session.getUserName());
			logger.audit.info(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);
			
				
			Object[] args = new Object[] {mnlength + "", mxlength + ""};
			
			// With equal limits the exact-length message is used; for example min 8 and max 8 give
			// the args "8","8". With min 6 and max 12 the range message is used instead.
			return buildFormattedResponse(session, mnlength == mxlength ? MessageKeys.PASSWORD_EXACT_LENGTH : MessageKeys.PASSWORD_LENGTH_RANGE, args);
		}
		
		if (!hasValidComplexity(answer))
		{
			Map situation = new HashMap();
			situation.put(SituationField.AUTH_METHOD, getMechanismName());
			situation.put(SituationField.MESSAGE, "User supplied a new password with wrong syntax");
			situation.put(SituationField.SESSION_ID, session.getSessionId());
			situation.put(SituationField.USER_NAME, session.getUserName());
			logger.audit.info(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);
				
				
			// The syntax message is filled with the configured minimum letter and minimum digit
			// counts.
			return buildFormattedResponse(session, MessageKeys.PASSWORD_SYNTAX, new Object[] {getConfiguration().getMinLetters() + "", getConfiguration().getMinDigits() + ""});
		}

		// Recent use is decided by the user's password settings from the plain new password.
		if (getSettings(session).isRecentlyUsed(answer)) 
		{
			Map situation = new HashMap();
			situation.put(SituationField.AUTH_METHOD, getMechanismName());
			situation.put(SituationField.MESSAGE, "The password selected by user has recently been used. User asked for a new one");
			situation.put(SituationField.SESSION_ID, session.getSessionId());
			situation.put(SituationField.USER_NAME, session.getUserName());
			logger.audit.info(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);

			return buildTextResponse(session, MessageKeys.PASSWORD_RECENTLY_USED);
		}

		// Here is where we check for consecutive repetition of characters. For example: aaa or 111.
		// The check is done only if repetition is not allowed
		if (!isReuseAllowed() && hasRepeatedCharacters(answer))
		{
			Map situation = new HashMap();
			situation.put(SituationField.AUTH_METHOD, getMechanismName());
			situation.put(SituationField.MESSAGE, "The password selected by user contains repeated characters. This is not allowed. User asked for a new one");
			situation.put(SituationField.SESSION_ID, session.getSessionId());
			situation.put(SituationField.USER_NAME, session.getUserName());
			logger.audit.info(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);
					
			return buildTextResponse(session, MessageKeys.PASSWORD_REPEATED_CHARACTERS);
		}

		// The returned string holds each character of the configured restricted set that also
		// appears in the password. For example, with a set of "#%" and the password "ab#cd", the
		// result is "#", which is shown to the user in the message.
		String invalidChars = filterAllowedCharacters(answer);
		if (invalidChars.length() > 0)
		{
			Map situation = new HashMap();
			situation.put(SituationField.AUTH_METHOD, getMechanismName());
			situation.put(SituationField.MESSAGE, "The password selected by user contains disallowed characters. User asked for a new one");
			situation.put(SituationField.SESSION_ID, session.getSessionId());
			situation.put(SituationField.USER_NAME, session.getUserName());
			logger.audit.info(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);
			return buildFormattedResponse(session, MessageKeys.PASSWORD_DISALLOWED_CHARACTERS, new Object[] {invalidChars});
		}
		
		// State 3 marks that a verification entry is expected next; buildAcceptResponse compares
		// that entry with this pending password.
		authSession.setPendingPassword(answer);
		authSession.setState(3);
		logFormatted(session, "User asked to verify {0} password", (Object) getMechanismName());

		return buildTextResponse(session, MessageKeys.PASSWORD_VERIFY);
	}
	
	@Override
	protected void buildMessageResponse(AuthenticationSession session, AuthResponse response)
	{
		response.setCode(AuthResponse.CHALLENGE);
		response.setMessage(MessageFactory.create(MessageKeys.PASSWORD_MESSAGE_PROMPT));
	}
	
	@Override
	protected Packet buildChangeResponse(AuthenticationSession session)
	{
		return null;
	}
	
	@Override
	protected void buildResponseWithMessage(AuthenticationSession session, AuthResponse response)
	{
		response.setCode(AuthResponse.CHALLENGE);
		response.setMessage(MessageFactory.create(MessageKeys.PASSWORD_RESPONSE_PROMPT));
	}		
	
	@Override
	protected Packet buildDeniedResponse(AuthenticationSession session)
	{
		// If a challenge question is still open, it takes priority over the default response.
		if (session.getContext().isChallengeQuestionPending()) {
			return buildChallengeResponse(session);
		}
		
		return buildDefaultResponse(session);
	}
	
	@Override
	protected Packet buildAcceptResponse(AuthenticationSession session)
	{
		String answer = getAnswer(session);
		
		SessionContext authSession = session.getContext();
		
		// The second entry is wrapped as a UserPassword and compared with the pending password. On
		// a mismatch the pending value and the state are not changed, so the user can simply enter
		// the verification again.
		UserPassword password = new UserPassword(answer);
		
		if (!password.equals(authSession.getPendingPassword()))
		{
			Map situation = new HashMap();
			situation.put(SituationField.AUTH_METHOD, getMechanismName());
			situation.put(SituationField.MESSAGE, "User failed to verify password");
			situation.put(SituationField.SESSION_ID, session.getSessionId());
			situation.put(SituationField.USER_NAME, session.getUserName());
			logger.audit.info(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);
			
			return buildTextResponse(session, MessageKeys.PASSWORD_VERIFY_FAILED);
		}
		
		// changePassword receives the verified plain text.
		return changePassword(session, answer);
	}


	@Override
	public UserPassword getChallengeResponse(AuthenticationSession session, int offset) 
	{		
		// The expected credential is the stored password, read through the user's link; the offset
		// is not used by this method.
		return new UserPassword(session.getPasswordSettings().getPassword(session.getUser().getUserLink()));
	}
	
	/**
	 * Returns 0 when the stored password is empty, otherwise 1.
	 */
	@Override
	public int getRetryCount(AuthenticationSession session) 
	{
		UserPassword response = getChallengeResponse(session, 0);
				
		if (response.isEmpty())
		{
			Map situation = new HashMap();
			situation.put(SituationField.AUTH_METHOD, getMechanismName());
			situation.put(SituationField.MESSAGE, "Stored empty password. Bad encryption keys?");
			situation.put(SituationField.SESSION_ID, session.getSessionId());
			situation.put(SituationField.USER_NAME, session.getUserName());
			// An empty stored password is logged at error level, and 0 is returned in that case.
			logger.audit.logErrorWithArg(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);
			
			return 0;
		}
		
		return 1;
	}	
	

	@Override
	public AuthResponse buildFailureResponse(AuthenticationSession session) 
	{
		AuthResponse authResponse = new AuthResponse();		

		// The response starts as REJECT with the wrong-credential message. It is returned as it is
		// only when the user info is already complete.
		authResponse.setCode(AuthResponse.REJECT);
		
		Map situation = new HashMap();
		situation.put(SituationField.AUTH_METHOD, getMechanismName());
		situation.put(SituationField.MESSAGE, "User entered wrong password");
		situation.put(SituationField.SESSION_ID, session.getSessionId());
		situation.put(SituationField.USER_NAME, session.getUserName());
		situation.put(SituationField.RESULT, Boolean.FALSE.toString());
		logger.audit.logErrorWithArg(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);
				
		authResponse.setMessage(MessageFactory.create(MessageKeys.WRONG_CREDENTIAL));
		
		// The failed login is recorded before the branch below, so it is counted on both paths.
		recordFailedLogin(session);
		
		// Did the user already fill the information before? If so break the cycle and deny access.
		if (session.getContext().isUserInfoComplete()) 
		{
			return authResponse;
		}
		
		return buildRejectionResponse(session);
	}		
		
	@Override
	public AuthResponse buildCodeResponse(AuthenticationSession session, int offset)
	{
		Map situation = new HashMap();
		situation.put(SituationField.AUTH_METHOD, getMechanismName());
		situation.put(SituationField.MESSAGE, "User entered correct password");
		situation.put(SituationField.SESSION_ID, session.getSessionId());
		situation.put(SituationField.USER_NAME, session.getUserName());
		logger.audit.info(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);
		
		// Did the user already fill the information before? If not, break the cycle.
		if (!session.getContext().isUserInfoComplete())
		{
			// When the user info is incomplete, the rejection response is returned before anything
			// is persisted or accepted.
			return buildRejectionResponse(session);
		}
		
		// The account is persisted before the ACCEPT response is built.
		persistAccount(session);
		
		AuthResponse authResponse = new AuthResponse();
		authResponse.setCode(AuthResponse.ACCEPT);
		authResponse.setMessage(MessageFactory.create(MessageKeys.ACCESS_GRANTED));
		
		// checkPasswordChange may change the code and message, for example for an expired
		// password. Only a response that is still ACCEPT is turned into a challenge-question
		// CHALLENGE.
		checkPasswordChange(session, authResponse);
		
		if (authResponse.getCode() == AuthResponse.ACCEPT && session.getContext().isChallengeQuestionPending())
		{
			authResponse.setCode(AuthResponse.CHALLENGE);
			authResponse.setMessage(getChallengeQuestionText(session));
			return authResponse;
		}
		
		return authResponse;
	}	
	
	/**
	 * Returns the configured repetition flag; when it is true, the adjacent-repeat check is
	 * skipped.
	 */
	private boolean isReuseAllowed()
	{
		return AuthenticationConfigurationManager.getInstance().getPasswordConfiguration().isRepetitionAllowed();
	}
	
	private String getAllowedCharacters()
	{
		// Returns the configured restricted character set; filterAllowedCharacters reports which
		// of these characters the password contains.
		return AuthenticationConfigurationManager.getInstance().getPasswordConfiguration().getRestrictedCharacters();
	}	
	
	
	/*
	 * @param newPassword One candidate for new password
	 * return true if there are two consecutive identical characters in the newPassword.
	 * Example: aaa or 333.
	 */	
	private boolean hasRepeatedCharacters(String newPassword)
	{
		// Each character is compared with the one after it, so "abca" passes but "abba" fails.
		// Strings of length 0 or 1 never enter the loop and return false.
		int i = 0;
		while (i < newPassword.length() - 1)
		{
			if (newPassword.charAt(i + 1) == newPassword.charAt(i))
			{
				return true;
			}		
			
			i++;
			if (debug)
			{
				break;
			}
		}
		
		return false;
	}
	
	/**
	 * @param newPassword User provided new password
	 * @return The characters of the configured character set that occur in the new password.
	 */	
	private String filterAllowedCharacters(String newPassword)
	{
		// The loop walks the configured set, not the password, so each set character is reported
		// at most once, in set order, no matter how often it appears in the password.
		StringBuilder builder = new StringBuilder();
		
		String allowedCharacters = getAllowedCharacters();
		int i = 0;
		while (i < allowedCharacters.length())
		{
			if (newPassword.indexOf(allowedCharacters.charAt(i)) != -1)
			{
				builder.append(allowedCharacters.charAt(i));
			}		
			
			i++;
			if (debug)
			{
				break;
			}
		}
	
		return builder.toString();
	}	
}
