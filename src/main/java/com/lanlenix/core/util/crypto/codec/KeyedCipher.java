package com.lanlenix.core.util.crypto.codec;

import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Rijndael with a 256-bit key and a 256-bit block, run in CFB mode over whole blocks. The output
 * has the length of the input, so values can be encrypted in place; every call starts again from
 * the IV given to the constructor.
 */
public class KeyedCipher {

	/** Key and block size in bytes. */
	private static final int BLOCK_SIZE = 32;

	private final byte[] key;
	private final byte[] iv;

	/**
	 * @param key a 32-byte key
	 * @param iv a 32-byte initialisation vector
	 */
	public KeyedCipher(byte[] key, byte[] iv) {
		if (key == null || key.length != BLOCK_SIZE) {
			throw new IllegalArgumentException("key must be " + BLOCK_SIZE + " bytes");
		}
		if (iv == null || iv.length != BLOCK_SIZE) {
			throw new IllegalArgumentException("IV must be " + BLOCK_SIZE + " bytes");
		}
		// Copies are kept, so later changes to the caller's arrays do not affect this cipher.
		this.key = key.clone();
		this.iv = iv.clone();
	}

	/**
	 * Encrypts data into out when out is as long as data (it may be the same array),
	 * otherwise into a new array.
	 *
	 * @return the encrypted bytes, as long as data
	 */
	public byte[] encrypt(byte[] data, byte[] out) {
		return process(data, out, true);
	}

	/**
	 * Decrypts data into out when out is as long as data (it may be the same array),
	 * otherwise into a new array.
	 *
	 * @return the decrypted bytes, as long as data
	 */
	public byte[] decrypt(byte[] data, byte[] out) {
		return process(data, out, false);
	}

	private byte[] process(byte[] data, byte[] out, boolean encrypting) {
		int length = data.length;
		// An out of the wrong size is ignored and a new array returned, so callers must use the
		// return value.
		byte[] result = (out != null && out.length == length) ? out : new byte[length];

		RijndaelEngine engine = new RijndaelEngine(BLOCK_SIZE * 8);
		// CFB runs the block cipher forward for both directions; only the feedback differs.
		engine.init(true, new KeyParameter(key));

		// The IV is copied fresh for each call, so the same data, key and IV always give the same
		// output.
		byte[] register = iv.clone();
		byte[] stream = new byte[BLOCK_SIZE];
		for (int offset = 0; offset < length; offset += BLOCK_SIZE) {
			engine.processBlock(register, 0, stream, 0);
			// The last block may be short. For example, 40 bytes give blocks of 32 and 8.
			int n = Math.min(BLOCK_SIZE, length - offset);
			for (int i = 0; i < n; i++) {
				// The input byte is read before result is written, because result may be data
				// itself.
				byte in = data[offset + i];
				byte o = (byte) (in ^ stream[i]);
				result[offset + i] = o;
				// the feedback register takes the cipher text
				register[i] = encrypting ? o : in;
			}
		}
		return result;
	}
}
