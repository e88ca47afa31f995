package com.lanlenix.core.util.crypto.codec;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The EME-OAEP encoding of PKCS #1 v2.0 (RFC 2437 section 9.1.1) with SHA-1 and MGF1-SHA-1. The
 * RSA step itself is left to the caller: an encoded block is emLen bytes long and is meant to
 * become the low emLen bytes of a value one byte shorter than the modulus.
 */
public class RsaCipher {
	private static final int hashLength = 20;

	private static final SecureRandom random = new SecureRandom();

	/**
	 * Encodes the message into a block of emLen bytes: masked seed, then the masked
	 * hash(params) || zero padding || 01 || message.
	 *
	 * @throws GeneralSecurityException when the message does not fit (more than
	 *         emLen - 2 * 20 - 1 bytes).
	 */
	public byte[] oaepEncode(byte[] message, int emLen, byte[] params) throws GeneralSecurityException {
		// For example, emLen 127 allows up to 127 - 40 - 1 = 86 bytes.
		if (message.length > emLen - 2 * hashLength - 1) {
			throw new GeneralSecurityException("message too long");
		}
		// A new array is all zero, so the padding between the hash and the 01 needs no writing.
		byte[] db = new byte[emLen - hashLength];
		System.arraycopy(sha1(params), 0, db, 0, hashLength);
		// The 01 sits just before the message; with an empty message it is the last byte.
		db[db.length - message.length - 1] = 0x01;
		System.arraycopy(message, 0, db, db.length - message.length, message.length);

		byte[] seed = new byte[hashLength];
		random.nextBytes(seed);
		// The seed masks db, then the masked db masks the seed, and decoding must undo them in
		// reverse order.
		xor(db, mgf1(seed, db.length));
		xor(seed, mgf1(db, hashLength));

		byte[] encoded = new byte[emLen];
		System.arraycopy(seed, 0, encoded, 0, hashLength);
		System.arraycopy(db, 0, encoded, hashLength, db.length);
		return encoded;
	}

	/**
	 * Recovers the message from a block made by {@link #oaepEncode}.
	 *
	 * @throws GeneralSecurityException when the block is too short, its parameter hash differs
	 *         or the 01 separator is missing.
	 */
	public byte[] oaepDecode(byte[] encoded, byte[] params) throws GeneralSecurityException {
		// Seed and hash take 40 bytes, plus one byte for the 01.
		if (encoded.length < 2 * hashLength + 1) {
			throw new GeneralSecurityException("decoding error");
		}
		byte[] seed = new byte[hashLength];
		byte[] db = new byte[encoded.length - hashLength];
		System.arraycopy(encoded, 0, seed, 0, hashLength);
		System.arraycopy(encoded, hashLength, db, 0, db.length);
		// The seed is unmasked first, from the still-masked db.
		xor(seed, mgf1(db, hashLength));
		xor(db, mgf1(seed, db.length));

		// Every failure gives the same "decoding error" message.
		if (!MessageDigest.isEqual(sha1(params), copy(db, 0, hashLength))) {
			throw new GeneralSecurityException("decoding error");
		}
		int i = hashLength;
		// The zero padding is skipped, and the first nonzero byte must be 01.
		while (i < db.length && db[i] == 0) {
			i++;
		}
		if (i == db.length || db[i] != 0x01) {
			throw new GeneralSecurityException("decoding error");
		}
		// Everything after 01 is the message, which may be empty.
		return copy(db, i + 1, db.length - i - 1);
	}

	/**
	 * MGF1 (RFC 2437 section 10.2.1) with SHA-1.
	 */
	private static byte[] mgf1(byte[] seed, int length) throws GeneralSecurityException {
		byte[] mask = new byte[length];
		int done = 0;
		for (int counter = 0; done < length; counter++) {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(seed);
			// The counter is appended as 4 bytes, big-endian, one for each 20-byte block.
			sha.update(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter });
			byte[] block = sha.digest();
			// The last block is cut. For example, length 107 takes 5 full blocks and 7 bytes.
			int n = Math.min(block.length, length - done);
			System.arraycopy(block, 0, mask, done, n);
			done += n;
		}
		return mask;
	}

	private static byte[] sha1(byte[] data) throws GeneralSecurityException {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	private static void xor(byte[] target, byte[] mask) {
		for (int i = 0; i < target.length; i++) {
			target[i] ^= mask[i];
		}
	}

	private static byte[] copy(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}
}
