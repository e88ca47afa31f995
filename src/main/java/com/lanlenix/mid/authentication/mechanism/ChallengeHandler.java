package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.ChallengeException;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.user.authentication.AuthenticationMechanismSettings;
import com.lanlenix.core.controller.user.authentication.ChallengeAuthenticationSettings;
import com.lanlenix.core.license.License;
import com.lanlenix.mid.radius.sockets.MessageFactory;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mid.radius.sockets.SessionContext;
import com.lanlenix.mid.radius.sockets.Text;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Challenge mechanism: the first request gets an Access-Challenge with a random challenge; the
 * user's token turns the challenge and the user's PIN into the response, which the next request
 * carries. The token adds, digit by digit modulo 10, a key stream derived from its seed and the
 * challenge (HMAC-SHA1) to the PIN; {@link #extractPin} takes it off again.
 */
public class ChallengeHandler extends AbstractChallengeMechanism
{
	/**
	 * One SecureRandom is shared by all threads; its methods may be called concurrently.
	 */
	private static final SecureRandom random = new SecureRandom();

	/** Digits in a challenge. */
	private static final int CHALLENGE_LENGTH = 8;

	@Override
	public String getMechanismName()
	{
		return "Challenge";
	}

	@Override
	protected Text getLockedMessage()
	{
		return MessageKeys.ACCOUNT_LOCKED;
	}

	@Override
	protected String getCredentialName()
	{
		return pinType;
	}

	@Override
	protected boolean isPasswordRequired()
	{
		try
		{
			// Any failure in the license check is logged and treated as unlicensed.
			return License.getInstance().isSectionLicensed("Authentication Method/LanleNix Challenge");
		}
		catch (Exception e)
		{
			logger.messageSink.warning("Got error when checking license for {0} authentication, {1}", new Object[]{getMechanismName(), e.getMessage()});
		}
		return false;
	}

	@Override
	protected AuthenticationMechanismSettings getSettings(AuthenticationSession session)
	{
		return session.getChallengeSettings();
	}

	@Override
	protected AuthenticationMechanismConfiguration getConfiguration()
	{
		return AuthenticationConfigurationManager.getInstance().getChallengeConfiguration();
	}

	@Override
	protected Packet buildChangeResponse(AuthenticationSession session)
	{
		// Returning null makes Worker answer steps 1 and 12 with buildDeniedResponse.
		return null;
	}

	/**
	 * Without a challenge yet, issues one; otherwise checks the response to it.
	 */
	@Override
	protected Packet verifyResponse(AuthenticationSession session) throws ChallengeException, ProtocolException
	{
		SessionContext context = session.getContext();
		// The Access-Challenge sent here makes Worker keep the session in step 0. The next request
		// returns here with the challenge set and goes on to the check.
		if (context.getChallenge() == null)
		{
			StringBuilder challenge = new StringBuilder();
			for (int i = 0; i < CHALLENGE_LENGTH; i++)
				challenge.append((char) ('0' + random.nextInt(10)));
			context.setChallenge(challenge.toString());
			logDebug(session, "Sent challenge to user");
			return buildFormattedResponse(session, MessageKeys.CHALLENGE_RESPONSE_PROMPT, new Object[] { challenge.toString() });
		}
		return authenticate(session, false).getPacket();
	}

	/**
	 * The response the user's token gives for the current challenge.
	 */
	@Override
	public UserPassword getChallengeResponse(AuthenticationSession session, int index)
	{
		ChallengeAuthenticationSettings settings = session.getChallengeSettings();
		return new UserPassword(embedPin(settings.getSeed(), session.getContext().getChallenge(),
			settings.getPassword(session.getUser().getUserLink())));
	}

	/**
	 * One expected response when the user has a seed, a PIN and a challenge; none otherwise.
	 */
	@Override
	public int getRetryCount(AuthenticationSession session)
	{
		return getChallengeResponse(session, 0).isEmpty() ? 0 : 1;
	}

	@Override
	public AuthResponse buildFailureResponse(AuthenticationSession session)
	{
		logAudit(session, "User entered wrong challenge response");
		recordFailedLogin(session);
		AuthResponse response = new AuthResponse();
		response.setCode(AuthResponse.REJECT);
		response.setMessage(MessageFactory.create(MessageKeys.WRONG_CREDENTIAL));
		return response;
	}

	@Override
	public AuthResponse buildCodeResponse(AuthenticationSession session, int index)
	{
		logAudit(session, "User entered correct challenge response");
		persistAccount(session);
		AuthResponse response = new AuthResponse();
		response.setCode(AuthResponse.ACCEPT);
		response.setMessage(MessageFactory.create(MessageKeys.ACCESS_GRANTED));
		return response;
	}

	/**
	 * The PIN hidden in a token answer for the seed and the counter (or challenge): each digit of
	 * the answer minus the key stream digit, modulo 10. Null when the answer is not digits, is
	 * longer than the key stream (20 digits), or there is no seed.
	 */
	public static String extractPin(byte[] seed, String counter, String answer)
	{
		// The sign -1 subtracts the key stream, undoing embedPin.
		return shift(seed, counter, answer, -1);
	}

	/**
	 * The answer a token gives for the PIN; the reverse of extractPin.
	 */
	static String embedPin(byte[] seed, String counter, String pin)
	{
		return shift(seed, counter, pin, 1);
	}

	private static String shift(byte[] seed, String counter, String digits, int sign)
	{
		// A missing seed, counter or digits, or empty digits, gives null rather than an answer.
		if (seed == null || seed.length == 0 || counter == null || digits == null || digits.length() == 0)
			return null;
		byte[] stream;
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(seed, "HmacSHA1"));
			// The counter text, as UTF-8, is the HMAC message. The result is the 20-byte HMAC-SHA1
			// value used as the key stream.
			stream = mac.doFinal(counter.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			return null;
		}
		// Each digit uses one stream byte, so at most 20 digits can be shifted.
		if (digits.length() > stream.length)
			return null;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < digits.length(); i++)
		{
			char c = digits.charAt(i);
			// One non-digit makes the whole result null, not just that position.
			if (c < '0' || c > '9')
				return null;
			// & 0xff reads the byte as 0..255, so byte -1 gives key 5 and 200 gives key 0. Because
			// 256 = 25*10 + 6, keys 0 to 5 come up slightly more often.
			int key = (stream[i] & 0xff) % 10;
			// Adding 10 keeps the sum non-negative before %, since Java's % keeps the dividend's
			// sign. For PIN digit 3 and key 7, embed gives (3+7)%10 = 0 and extract gives
			// (0-7+10)%10 = 3.
			out.append((char) ('0' + ((c - '0' + sign * key + 10) % 10)));
		}
		return out.toString();
	}
}
