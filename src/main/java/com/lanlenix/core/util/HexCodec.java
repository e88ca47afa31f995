package com.lanlenix.core.util;

/**
 * This class is a simple Hex encoder and decoder. It does not add any line feed or other termination characters.
 */
public class HexCodec {

	static private final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Returns the hex-decoded equivalent of the input array of byte data.
	 * 
	 * If the input byte array contains an odd number of bytes. This odd byte count condition is indicative of the fact that there
	 * is data truncation on the source input data. The fact that there are less than 2 bytes of input ASCII-encoded hex data
	 * means that there is less than one byte (2 hex nibbles) of valid data. Therefore, we return null instead of an array of
	 * bytes, because no valid byte-array solution to this situation exists.
	 */
	public static byte[] decode(byte input[]) {
		int inputSize = input.length;

		// An odd length returns null. Non-hex characters are not rejected: Character.digit gives
		// -1, which corrupts that byte.
		if ((inputSize & 01) != 0) {
			return null;
		}

		byte output[] = new byte[inputSize >> 1];
		int j = 0;
		for (int i = 0; i < inputSize;) {
			// Each pair of chars makes one byte, e.g. "4f" gives 0x40 | 0x0f = 0x4f.
			int top = Character.digit((char) input[i++], 16) << 4;
			int bottom = Character.digit((char) input[i++], 16);
			int one = top | bottom;
			output[j++] = (byte) (one & 0xff);
		}

		return output;
	}

	/**
	 * Returns the hex-encoded equivalent of the input array of byte data.
	 */
	public static String encode(byte input[]) {
		int inputSize = input.length;
		int outputSize = inputSize << 1;
		char output[] = new char[outputSize];
		int j = 0;

		for (int i = 0; i < inputSize; i++) {
			// Masking before the shift drops the sign of negative bytes, e.g. -1 gives "ff".
			output[j++] = HEX_DIGITS[(0xF0 & input[i]) >>> 4];
			output[j++] = HEX_DIGITS[0xF & input[i]];
		}

		return new String(output);
	}
}
