package com.lanlenix.core.util.crypto.otp;

import com.lanlenix.core.controller.oath.OathStorageException;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HOTP one-time passwords (RFC 4226): HMAC-SHA1 over the 8-byte counter, dynamic truncation to
 * 31 bits, the last digits in decimal, optionally followed by a Luhn check digit.
 */
public class OtpGenerator
{
	private static final int[] doubleDigits = { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };

	private OtpGenerator()
	{
	}

	/**
	 * @param seed the token's shared secret
	 * @param counter the moving factor
	 * @param digits the number of digits, without the check digit
	 * @param addChecksum whether a Luhn check digit is appended
	 * @param truncationOffset the offset into the MAC to truncate at, or -1 (or any value outside
	 *        0..15) for the dynamic offset of the last MAC byte
	 * @throws OathStorageException when the seed cannot be used as an HMAC-SHA1 key
	 */
	public static String generate(byte[] seed, long counter, int digits, boolean addChecksum, int truncationOffset)
		throws OathStorageException
	{
		// The counter is written big-endian, most significant byte first.
		byte[] text = new byte[8];
		for (int i = text.length - 1; i >= 0; i--)
		{
			text[i] = (byte) (counter & 0xff);
			counter >>>= 8;
		}
		byte[] hash;
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(seed, "HmacSHA1"));
			hash = mac.doFinal(text);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			// A null or empty seed makes SecretKeySpec throw IllegalArgumentException, which is
			// reported here too.
			throw new OathStorageException(null, e);
		}
		// The low 4 bits of the last byte give 0..15, so offset + 3 stays inside the 20-byte MAC.
		int offset = hash[hash.length - 1] & 0xf;
		// A fixed offset is used only when all four bytes fit: 15 is allowed, 16 is not.
		if (truncationOffset >= 0 && truncationOffset < hash.length - 4)
			offset = truncationOffset;
		// Masking the high bit keeps the value in 0..2^31-1.
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
			| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		// For example, 6 digits take binary mod 1000000. From 10 digits up the whole value stays,
		// since it is below 10^10.
		long otp = binary % (long) Math.pow(10, digits);
		if (addChecksum)
			otp = otp * 10 + checksum(otp, digits);
		StringBuilder result = new StringBuilder(Long.toString(otp));
		int length = addChecksum ? digits + 1 : digits;
		// Leading zeros are added to reach the length. For example, 42 with 6 digits gives 000042.
		while (result.length() < length)
			result.insert(0, '0');
		return result.toString();
	}

	/** Luhn check digit over the given number of digits. */
	private static int checksum(long num, int digits)
	{
		// The rightmost digit is doubled first, and doubleDigits holds the digit sum of each
		// double. For example, 7 doubled is 14, and 1 + 4 = 5.
		boolean doubleDigit = true;
		int total = 0;
		while (0 < digits--)
		{
			int digit = (int) (num % 10);
			num /= 10;
			if (doubleDigit)
				digit = doubleDigits[digit];
			total += digit;
			doubleDigit = !doubleDigit;
		}
		// The result brings the total up to a multiple of 10. For example, a total of 23 gives 7.
		int result = total % 10;
		if (result > 0)
			result = 10 - result;
		return result;
	}
}
