/*
 * Provides the synchronized one-time-password method, which keeps a counter in the user's
 * synchronized settings and advances it as codes are used; configuration can instead select a
 * plain six-digit PIN mode. At login, getChallengeResponse computes the expected code from the
 * seed, the stored PIN and the counter plus an offset. buildCodeResponse then either advances the
 * counter and grants access or, when the matching offset is too large, moves the session context
 * to state 1 and asks for the next code. Changing the PIN takes two steps that share the context:
 * buildInitialResponse stores a pending PIN with state 3, and buildAcceptResponse compares a
 * second entry with it before calling changePassword.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.ChallengeException;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.SynchronizedAuthenticationConfiguration;
import com.lanlenix.core.controller.user.authentication.SynchronizedAuthenticationSettings;
import com.lanlenix.core.engine.mechanism.otp.OtpCalculator;
import com.lanlenix.core.license.License;
import com.lanlenix.mid.radius.sockets.SessionContext;
import com.lanlenix.mid.radius.sockets.MessageFactory;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mid.radius.sockets.Text;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class SynchronizedMechanism extends PasswordMechanism 
{
	@Override
	public String getMechanismName()
	{
		return "Synchronized";
	}
	
	@Override
	protected SynchronizedAuthenticationConfiguration getConfiguration()
	{
		return AuthenticationConfigurationManager.getInstance().getSynchronizedConfiguration();
	}
	
	@Override
	protected Text getFailureMessage()
	{
		return MessageKeys.SYNCHRONIZED_FAILURE;
	}
	
	@Override
	protected boolean isPasswordRequired()
	{
		try
		{						
			// Any exception from the license check is ignored, and the method falls through to
			// return false.
			return License.getInstance().isSectionLicensed("Authentication Method/LanleNix Synchronized");
		}
		catch (Exception e)
		{
		}
		
		return false;
	}
	
	@Override
	protected Text getLockedMessage()
	{
		return MessageKeys.SYNCHRONIZED_LOCKED;
	}
	
	@Override
	protected SynchronizedAuthenticationSettings getSettings(AuthenticationSession session)
	{
		return session.getSynchronizedSettings();
	}
	
	@Override
	protected Text getSuccessMessage()
	{
		return MessageKeys.SYNCHRONIZED_SUCCESS;
	}
	
	@Override
	protected Text getExpiredMessage()
	{
		return MessageKeys.SYNCHRONIZED_EXPIRED;
	}
	
	@Override
	protected Text getExpiryWarningMessage()
	{
		return MessageKeys.SYNCHRONIZED_EXPIRY_WARNING;
	}		
	
	@Override
	protected int getPasswordMaxAgeDays()
	{
		return getConfiguration().getMaxAge();
	}
	
	@Override
	protected String getCredentialName()
	{
		return "PIN";
	}
	
	@Override
	protected Packet verifyResponse(AuthenticationSession session)
			throws ChallengeException, ProtocolException 
	{
		return authenticate(session, false).getPacket();
	}


	@Override
	protected void buildConditionalResponse(AuthenticationSession session, AuthResponse response)
	{
		response.setCode(AuthResponse.CHALLENGE);
		// In plain-PIN mode the user is asked for a plain PIN; otherwise the synchronized prompt
		// is used.
		response.setMessage(MessageFactory.create(
				getConfiguration().isPlainPin() ?
						MessageKeys.PLAIN_PIN_PROMPT : MessageKeys.SYNCHRONIZED_PROMPT));
	}
	
	
	
	private boolean isSixDigitCode(String answer)
	{
		// The input must be exactly six ASCII digits: "012345" passes, while "12a456" and
		// "1234567" fail.
		if(answer != null && answer.length() == 6)
			return answer.matches("[0-9]{6}");
		return false;
	}
	
	@Override
	protected Packet buildInitialResponse(AuthenticationSession session)
	{
		String answer = getAnswer(session);
		SessionContext authSession = session.getContext();
		
		
		
		SynchronizedAuthenticationSettings settings = 
			getSettings(session);
		
		String expectedPin = null;
		
		
		// In plain-PIN mode a valid six-digit answer is itself the new PIN. Otherwise the PIN is
		// taken out of the answer using the seed and the current formatted counter.
		if(this.getConfiguration().isPlainPin())
		{
			if( isSixDigitCode(answer)){
				expectedPin = answer;
			}
			else{
				return buildTextResponse(session, MessageKeys.PLAIN_PIN_INVALID);
			}
		}
		else
		{
			String syncCounter = formatCounter(settings.getCounter());
			expectedPin = ChallengeHandler.extractPin(
					settings.getSeed(), syncCounter, answer);
			// The counter is advanced after every extraction, even if the extraction yields null.
			settings.incrementCounter();
		}     
		
		if (expectedPin == null) {
			logger.audit.warning(session.getUserName(), session.getSessionId(), "User entered an invalid Synchronized OTP string");
			return buildErrorResponse(session, MessageKeys.SYNCHRONIZED_INVALID_OTP);         
		}
		
		// State 2 is set when the chosen PIN was used recently, and the user is asked for another.
		if (settings.isRecentlyUsed(expectedPin))
		{
			authSession.setState(2);
			logger.audit.warning(session.getUserName(), session.getSessionId(), "The Synchronized PIN selected by user has recently been used. User asked for a new one");
			return buildTextResponse(session, getConfiguration().isPlainPin() ? MessageKeys.PLAIN_PIN_RECENTLY_USED : MessageKeys.SYNCHRONIZED_PIN_RECENTLY_USED);
		}
		
		// The pending PIN and state 3 carry the new PIN over to the verification step in
		// buildAcceptResponse.
		authSession.setPendingPassword(expectedPin);
		authSession.setState(3);
		
		logger.audit.warning(session.getUserName(), session.getSessionId(), "User should verify Synchronized PIN");		
		
		return buildTextResponse(session, getConfiguration().isPlainPin() ? MessageKeys.PLAIN_PIN_VERIFY : MessageKeys.SYNCHRONIZED_PIN_VERIFY);
	}
	
	@Override
	protected void buildMessageResponse(AuthenticationSession session, AuthResponse response)
	{
		response.setCode(AuthResponse.CHALLENGE);
		response.setMessage(MessageFactory.create(MessageKeys.SYNCHRONIZED_MESSAGE_PROMPT));
	}		
	
	@Override
	protected Packet buildChangeResponse(AuthenticationSession session) throws ChallengeException, ProtocolException
	{
		// Unlike a plain password, a change request here goes through full authentication.
		return authenticate(session, false).getPacket();
	}
	
	@Override
	protected void buildResponseWithMessage(AuthenticationSession session, AuthResponse response)
	{
		response.setCode(AuthResponse.CHALLENGE);
		response.setMessage(MessageFactory.create(
				getConfiguration().isPlainPin() ?
						MessageKeys.PLAIN_PIN_RESPONSE_PROMPT : MessageKeys.SYNCHRONIZED_RESPONSE_PROMPT)
				);
	}
	
	
	@Override
	protected Packet buildDeniedResponse(AuthenticationSession session)
	{
		if (session.getContext().isChallengeQuestionPending()) 
		{
			return buildChallengeResponse(session);
		}
		else
		{
			// With no challenge question open, the prompt response is built with no extra text.
			return buildPromptResponse(session, (Text)null);
		}
	}
	
	@Override
	protected Packet buildAcceptResponse(AuthenticationSession session)
	{
		String answer = getAnswer(session);
		
		SessionContext authSession = session.getContext();
		
		
		SynchronizedAuthenticationSettings settings = getSettings(session);

		String expectedPin = null;
		
		if(this.getConfiguration().isPlainPin())
		{
			// Plain mode compares the answer as entered; synchronized mode extracts the PIN again
			// at the counter, which has since advanced, and then increments the counter once more.
			expectedPin = answer;
		}
		else
		{
			String syncCounter = formatCounter(settings.getCounter());
			expectedPin = ChallengeHandler.extractPin(
					settings.getSeed(), syncCounter, answer);
			settings.incrementCounter();
		}				
		
		if (expectedPin == null)
		{
			logger.audit.warning(session.getUserName(), session.getSessionId(), "User entered an invalid Synchronized OTP string");
			return buildErrorResponse(session, MessageKeys.SYNCHRONIZED_INVALID_OTP);         
		}
		if (! expectedPin.equals(authSession.getPendingPassword()))
		{
			logger.audit.info(session.getUserName(), session.getSessionId(), "User failed to verify Synchronized PIN");
			// On a mismatch, plain mode keeps the pending PIN so the user can retry the
			// verification. Synchronized mode resets the state to 0 and clears the pending PIN, so
			// the whole change must start again.
			if (getConfiguration().isPlainPin())
			{
				return buildTextResponse(session, MessageKeys.PLAIN_PIN_VERIFY_FAILED);
			}
			else
			{
				session.getContext().setState(0);
	            session.getContext().setPendingPassword((String)null);
	            return buildTextResponse(session, MessageKeys.SYNCHRONIZED_PIN_VERIFY_FAILED);
			}
		}
		
		// The pending PIN is saved, not the raw answer, because in synchronized mode the answer is
		// encoded.
		return changePassword(session, authSession.getPendingPassword());
	}
	
  /**
   * The counter is reduced modulo 100000000 and zero-padded to eight digits. For example, 42
   * becomes "00000042" and 123456789 becomes "23456789".
   */
  private static String formatCounter(int c) {
		c = c % 100000000;
		return MessageFormat.format("{0,number,00000000}", new Integer(c));
	}

	@Override
	public UserPassword getChallengeResponse(AuthenticationSession session, int offset) 
	{
		UserPassword response = null;
	        // State 0 tries the code at counter+offset; state 1 also adds the resync offset kept
	        // in the context. Any other state gives null. For example, with a counter of 10 and a
	        // resync offset of 3, state 1 with offset 0 computes the code for counter 13.
	        switch (session.getContext().getState()) {
	            case 0:
	                response = new UserPassword(OtpCalculator.calculate(
	                        session.getSynchronizedSettings().getSeed(), 
	                        session.getSynchronizedSettings().getPassword(session.getUser().getUserLink()), 
	                        formatCounter(session.getSynchronizedSettings().getCounter() + offset)));
	                break;
	            case 1:
	                response = new UserPassword(OtpCalculator.calculate(
	                        session.getSynchronizedSettings().getSeed(), 
	                        session.getSynchronizedSettings().getPassword(session.getUser().getUserLink()), 
	                        formatCounter(session.getSynchronizedSettings().getCounter() + offset + 
	                                session.getContext().getResyncOffset())));
	                break;
	        }
	        return response;
	}
	
	
	@Override
	public int getRetryCount(AuthenticationSession session) 
	{
        // No retries are returned until the user info is complete.
        if (!session.getContext().isUserInfoComplete()) {
            return 0;
        }
        switch (session.getContext().getState()) {
            case 0:
                // In state 0 the result is one plus the configured reject offset; for example, a
                // reject offset of 4 gives 5. The resync state allows 1.
                return 1 + AuthenticationConfigurationManager.getInstance()
                        .getSynchronizedConfiguration().getRejectOffset();
            case 1:
                return 1;
        }
        return 0;
    }
	
	@Override
	public AuthResponse buildFailureResponse(AuthenticationSession session) 
	{		
		AuthResponse response = new AuthResponse();
		
		response.setCode(AuthResponse.REJECT);
		
		if (session.getContext().isUserInfoComplete()) 
		{
			// In state 1 the failed resync is logged; every other state audits a wrong credential
			// using the credential name "PIN".
			switch (session.getContext().getState()) 
            {
                case 1:
                    logAudit(session, "User failed to enter next OTP to resynchronize");
                    if (!debug)
                    	break;
                default:
                {
                	Map situation = new HashMap();
        			situation.put(SituationField.AUTH_METHOD, getMechanismName());
        			situation.put(SituationField.MESSAGE, "User entered wrong " + getCredentialName());
        			situation.put(SituationField.SESSION_ID, session.getSessionId());
        			situation.put(SituationField.USER_NAME, session.getUserName());
        			situation.put(SituationField.RESULT, Boolean.FALSE.toString());
        			logger.audit.info(session.getUserName(), session.getSessionId(), "SMC-AUTH-SITUATION", situation);
                }
            }
            // With complete user info the wrong-credential message is used; otherwise the pending
            // message is shown.
            response.setMessage(MessageFactory.create(MessageKeys.WRONG_CREDENTIAL));
            if (debug) 
            {
                response.setMessage(getPendingMessage(session));
            }
        } 
		else
		{
			response.setMessage(getPendingMessage(session));
	    }
		
		// The failure is recorded before the branch, so both return paths count it.
		recordFailedLogin(session);
		
		// Did the user already fill the information before? If so break the cycle and deny access.
		if (session.getContext().isUserInfoComplete()) 
		{
			return response;
		}
				
		return buildRejectionResponse(session);
	}		
		
	@Override
	public AuthResponse buildCodeResponse(AuthenticationSession session, int offset)
	{
		logFormattedArgs(session, "User entered correct {1} for {0} authentication", getMessageArguments());
		
		
		if (!session.getContext().isUserInfoComplete()) 
		{
			// When the user info is incomplete, the rejection response is returned before the
			// counter or account changes.
			return buildRejectionResponse(session);
		}
		
		switch (session.getContext().getState()) 
        {
            case 0:
                // If the offset is below the configured prompt offset, advance the
				// counter and grant access. Otherwise prompt the user to enter the
				// next OTP in sequence in order to resynchronize.
                if (offset < AuthenticationConfigurationManager.getInstance()
                        .getSynchronizedConfiguration().getPromptOffset()) 
                {
                    // The counter is moved past the code that matched. For example, with a counter
                    // of 10 and offset 1, it becomes 12, so the next expected code is at 12.
                    session.getSynchronizedSettings().setCounter(
                            session.getSynchronizedSettings().getCounter() + 1 + offset);
                    persistAccount(session);  
                    AuthResponse authResponse = new AuthResponse();
                    authResponse.setCode(AuthResponse.ACCEPT);
        			authResponse.setMessage(MessageFactory.create(MessageKeys.ACCESS_GRANTED));
        			
        			checkPasswordChange(session, authResponse);
        			
        			if (authResponse.getCode() == AuthResponse.ACCEPT && session.getContext().isChallengeQuestionPending())
        			{
        				authResponse.setCode(AuthResponse.CHALLENGE);
        				authResponse.setMessage(getChallengeQuestionText(session));
        				return authResponse;
        			}
        			
        			return authResponse;
                } 
                logDebug(session,
                        "User must resynchronize his client. Will prompt for next OTP");
                // The resync offset is stored as offset+1 so that the next code is checked one
                // position past the one that matched. For example, with a counter of 10 and offset
                // 2, the next code is expected at 13.
                session.getContext().setResyncOffset(offset + 1);

                AuthResponse response = new AuthResponse();
                response.setCode(AuthResponse.CHALLENGE);
                response.setMessage(MessageFactory.create(MessageKeys.RESYNCHRONIZE_PROMPT));
                session.getContext().setState(1);

                return response;
            case 1:
                // Only an exact match for the next code (offset 0) completes resynchronization;
                // for example, with a counter of 10 and a resync offset of 3, the counter becomes
                // 14.
                if (offset == 0) 
				{
                    // Advance the synchronized counter past the resynchronization offset.
                    session.getSynchronizedSettings().setCounter(session.getSynchronizedSettings().getCounter() + 1 + session.getContext().getResyncOffset());
                    persistAccount(session);  
                    AuthResponse authResponse = new AuthResponse();
        			authResponse.setCode(AuthResponse.ACCEPT);
        			authResponse.setMessage(MessageFactory.create(MessageKeys.ACCESS_GRANTED));
        			
        			checkPasswordChange(session, authResponse);
        			
        			if (authResponse.getCode() == AuthResponse.ACCEPT && session.getContext().isChallengeQuestionPending())
        			{
        				authResponse.setCode(AuthResponse.CHALLENGE);
        				authResponse.setMessage(getChallengeQuestionText(session));
        				return authResponse;
        			}
        			
        			return authResponse;
                }
                break;
        }
		// Returns null when state 1 gets a match at a nonzero offset, and for any other state.
		return null;
	}	
}
