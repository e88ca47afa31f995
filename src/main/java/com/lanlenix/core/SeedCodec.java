package com.lanlenix.core;

import com.lanlenix.core.storage.EncryptedValueCodec;
import com.lanlenix.core.storage.StorageException2;

import java.util.Random;

/**
 * Converts byte arrays through EncryptedValueCodec mode 1.
 */
public class SeedCodec {

    public static final String SEED_ONE = "CHANGE_ME_SEED_ONE";
    public static final String SEED_TWO = "CHANGE_ME_SEED_TWO";

    // falls back to random bytes when the value cannot be converted
    public static byte[] encode(byte[] theBytes) {
        try {
            return EncryptedValueCodec.encrypt(1, new String(theBytes)).getBytes();
        } catch (StorageException2 aException) {
            return randomBytes(theBytes.length);
        }
    }

    private static byte[] randomBytes(int theLength) {
        Random aRandomizer = new Random();
        byte[] aBytes = new byte[theLength];
        aRandomizer.nextBytes(aBytes);
        return aBytes;
    }

    // falls back to random bytes when the value cannot be converted
    public static byte[] decode(byte[] theBytes) {
        try {
            return EncryptedValueCodec.decrypt(1, new String(theBytes)).getBytes();
        } catch (StorageException2 aException) {
            return randomBytes(theBytes.length);
        }
    }
}
