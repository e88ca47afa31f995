package com.lanlenix.core.util.crypto.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class KeyedCipherTest {

	/**
	 * Repeatable 32-byte key material; different seeds give different bytes, e.g. seed 1 starts at
	 * 31 and seed 3 at 93.
	 */
	private static byte[] bytes(int seed) {
		byte[] b = new byte[32];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (seed * 31 + i);
		}
		return b;
	}

	@Test
	void decryptsInPlaceWithTheSameKeyButNotWithAnother() {
		// 4 checksum bytes + text, not a multiple of the 32-byte block
		byte[] plain = "1234secret value of 45 bytes, not aligned!!".getBytes(StandardCharsets.US_ASCII);
		byte[] buffer = plain.clone();

		// Input and output are the same array: encryption works in place and keeps the length.
		byte[] encrypted = new KeyedCipher(bytes(1), bytes(2)).encrypt(buffer, buffer);
		assertEquals(plain.length, encrypted.length);
		assertFalse(Arrays.equals(plain, encrypted));

		// Wrong first key with the right second key, and no output buffer; the clone keeps the
		// encrypted bytes intact for the decrypt below.
		byte[] wrong = new KeyedCipher(bytes(3), bytes(2)).decrypt(encrypted.clone(), null);
		assertFalse(Arrays.equals(plain, wrong));

		byte[] decrypted = new KeyedCipher(bytes(1), bytes(2)).decrypt(encrypted, encrypted);
		assertArrayEquals(plain, decrypted);
	}
}
