package com.lanlenix.core.engine.mechanism.otp;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The code a Synchronized token shows: each PIN digit shifted by a key digit drawn from
 * HMAC-SHA1(seed, counter), so the code changes with every counter value. The mechanism's
 * ChallengeHandler.extractPin is the reverse: it takes the key digits off again to recover the PIN.
 */
public class OtpCalculator
{
	private OtpCalculator()
	{
	}

	/**
	 * @param seed the token seed
	 * @param pin the user's PIN, decimal digits
	 * @param counter the counter, as the eight digits the mechanism formats it to
	 * @return the code, as long as the PIN; null without seed, PIN or counter, for a PIN with other
	 *         characters than digits or longer than the key stream (20 digits)
	 */
	public static String calculate(byte[] seed, String pin, String counter)
	{
		if (seed == null || seed.length == 0 || pin == null || pin.length() == 0 || counter == null)
			return null;
		byte[] stream;
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(seed, "HmacSHA1"));
			// The counter string's bytes are signed, so "00000001" and "1" give different codes;
			// extractPin must use the same form.
			stream = mac.doFinal(counter.getBytes(StandardCharsets.UTF_8));
		}
		catch (GeneralSecurityException e)
		{
			return null;
		}
		// HMAC-SHA1 gives 20 bytes, one key digit each, so PINs of up to 20 digits.
		if (pin.length() > stream.length)
			return null;
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < pin.length(); i++)
		{
			char c = pin.charAt(i);
			// A non-digit anywhere gives null, even after part of the code is built.
			if (c < '0' || c > '9')
				return null;
			// The byte is taken as 0 to 255: 0xff gives 255 % 10 = 5, and PIN digit 7 becomes (7 +
			// 5) % 10 = 2.
			int key = (stream[i] & 0xff) % 10;
			code.append((char) ('0' + (c - '0' + key) % 10));
		}
		return code.toString();
	}
}
