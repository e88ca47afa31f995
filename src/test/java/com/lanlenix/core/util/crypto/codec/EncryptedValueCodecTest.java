package com.lanlenix.core.util.crypto.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.storage.EncryptedValueCodec;
import com.lanlenix.core.storage.KeyManager2;
import com.lanlenix.core.storage.StorageException2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Decryption tries each shared key in turn. When none of them matches, it fails with the checksum
 * error.
 */
class EncryptedValueCodecTest {

	/**
	 * Keeps the keys in the order given; the codec reads the first as the newest.
	 */
	private static List<byte[]> keys(byte[]... keys) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (byte[] k : keys) {
			list.add(k);
		}
		return list;
	}

	@Test
	void decryptsWithTheKeyThatEncryptedAndRefusesAnother() throws Exception {
		// an empty key folder: nothing to load, so the keys are set here
		new File(Directories.keyPath).mkdirs();
		KeyManager2 manager = KeyManager2.getInstance();
		byte[] oldKey = manager.generateKey();
		manager.putKeys(KeyManager2.SHARED_NAME, keys(oldKey));
		String encrypted = EncryptedValueCodec.encrypt(EncryptedValueCodec.SHARED_INDEX, "radius secret");
		// This only shows that the value was transformed; the decrypt below shows that it can be
		// reversed.
		assertNotEquals("radius secret", encrypted);

		// after a key change the old key is still tried, newest first
		manager.putKeys(KeyManager2.SHARED_NAME, keys(manager.generateKey(), oldKey));
		assertEquals("radius secret", EncryptedValueCodec.decrypt(EncryptedValueCodec.SHARED_INDEX, encrypted));

		// Only a new key remains, so the old value cannot be decrypted. The failure is reported as
		// an invalid checksum rather than as wrong text.
		manager.putKeys(KeyManager2.SHARED_NAME, keys(manager.generateKey()));
		StorageException2 e = assertThrows(StorageException2.class,
			() -> EncryptedValueCodec.decrypt(EncryptedValueCodec.SHARED_INDEX, encrypted));
		assertEquals(StorageException2.invalidChecksumError, e.getErrorCode());
	}
}
