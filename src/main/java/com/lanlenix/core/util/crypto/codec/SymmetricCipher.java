package com.lanlenix.core.util.crypto.codec;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts data with a key of 4 to 56 bytes (Blowfish, CBC, PKCS5 padding). The random 8-byte IV
 * is put in front of the cipher text.
 */
public class SymmetricCipher {

	private static final String ALGORITHM = "Blowfish";
	private static final String TRANSFORMATION = "Blowfish/CBC/PKCS5Padding";
	private static final int IV_SIZE = 8;

	private final SecureRandom random = new SecureRandom();

	/**
	 * @return IV followed by the encrypted data
	 * @throws InvalidKeyException if the key is not 4 to 56 bytes long
	 */
	public byte[] encrypt(byte[] key, byte[] data) throws InvalidKeyException {
		byte[] iv = new byte[IV_SIZE];
		// A new random IV per call makes equal data encrypt differently each time.
		random.nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data);
			// The output is 8 bytes plus the padded length. For example, 10 bytes of data give 8 +
			// 16 = 24.
			byte[] result = new byte[IV_SIZE + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_SIZE);
			System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
			return result;
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			// Any other failure is reported as InvalidKeyException, with the cause kept.
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	/**
	 * Reverses encrypt.
	 *
	 * @throws InvalidKeyException if the key is not 4 to 56 bytes long, or the data was not
	 *             encrypted with this key
	 */
	public byte[] decrypt(byte[] key, byte[] data) throws InvalidKeyException {
		// Shorter data cannot even hold the IV.
		if (data == null || data.length < IV_SIZE) {
			throw new InvalidKeyException("data too short");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The IV is read from the first 8 bytes, as encrypt wrote it.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM), new IvParameterSpec(data, 0, IV_SIZE));
			return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException("wrong key or damaged data: " + e.getMessage(), e);
		}
	}
}
