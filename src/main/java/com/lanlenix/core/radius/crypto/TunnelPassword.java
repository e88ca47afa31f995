/*
 * Hides and recovers key bytes carried in two vendor sub-attributes of a RADIUS packet, using the
 * shared secret and the packet's authenticator. The read methods fetch the raw sub-attribute and
 * pass it to decrypt. The write methods encrypt the key and store the result. encrypt lays out a
 * two-byte salt, a length byte, the key and zero padding to whole 16-byte blocks, then XORs each
 * block with an MD5 chain. decrypt runs the same chain and returns only the length-prefixed key.
 */
package com.lanlenix.core.radius.crypto;

import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.cache2.StorageException;
import com.lanlenix.core.cache2.VendorAttribute;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TunnelPassword {
    private static final int SALT_LENGTH = 2;

    /**
     * The two read methods differ only in which vendor sub-attribute they fetch.
     */
    public static byte[] readTunnelPassword(Packet packet, VendorAttribute attribute, String secret) throws StorageException, NoSuchAlgorithmException {
        byte[] value = attribute.getValue(311, 16);
        return decrypt(value, packet, secret);
    }

    public static byte[] readTunnelPasswordSalt(Packet packet, VendorAttribute attribute, String secret) throws StorageException, NoSuchAlgorithmException {
        byte[] value = attribute.getValue(311, 17);
        return decrypt(value, packet, secret);
    }

    /**
     * Offset and length pick the key bytes out of password; the stored value is 2 plus a multiple
     * of 16 bytes long.
     */
    public static void writeTunnelPassword(Packet packet, VendorAttribute attribute, String secret, byte[] password, int offset, int length) throws NoSuchAlgorithmException {
        attribute.putValue(311, 16, encrypt(password, offset, length, packet, secret));
    }

    public static void writeTunnelPasswordSalt(Packet packet, VendorAttribute attribute, String secret, byte[] salt, int offset, int length) throws NoSuchAlgorithmException {
        attribute.putValue(311, 17, encrypt(salt, offset, length, packet, secret));
    }

    /**
     * A null input gives null, so callers must allow for an absent value.
     */
    public static byte[] decrypt(byte[] encrypted, Packet packet, String secret) throws StorageException, NoSuchAlgorithmException {
        if (encrypted == null) {
            return null;
        }
        // The body after the salt must be a whole number of 16-byte blocks, as encrypt produces;
        // for example, a 34-byte value gives 32 bytes here.
        byte[] plain = new byte[encrypted.length - SALT_LENGTH];
        System.arraycopy(encrypted, SALT_LENGTH, plain, 0, plain.length);
        // The first block is XORed with MD5(secret + authenticator + salt),
        // every further block with MD5(secret + previous encrypted block).
        MessageDigest hash = MessageDigest.getInstance("MD5");
        hash.reset();
        hash.update(secret.getBytes());
        hash.update(packet.getAuthenticator());
        hash.update(encrypted, 0, SALT_LENGTH);
        byte[] previous = hash.digest();
        for (int offset = 0; offset < plain.length; offset += previous.length) {
            xorBlock(plain, offset, previous, 0, encrypted, offset + SALT_LENGTH, previous.length);
            hash.reset();
            hash.update(secret.getBytes());
            // Hashes the received encrypted block, matching encrypt, which hashes each block after
            // XORing it.
            hash.update(encrypted, offset + SALT_LENGTH, previous.length);
            previous = hash.digest();
        }
        // The first plain byte is the key length and must fit in what follows: with 32 plain bytes
        // it may be at most 31.
        if ((plain[0] & 255) > plain.length - 1) {
            throw new StorageException("Key length indicates read beyond key data end");
        }
        byte[] key = new byte[plain[0] & 255];
        System.arraycopy(plain, 1, key, 0, key.length);
        return key;
    }

    public static byte[] encrypt(byte[] plain, int offset, int length, Packet packet, String secret) throws NoSuchAlgorithmException {
        // Length byte plus key, padded to whole 16-byte blocks
        int totalLength = 0;
        // Example: a 5-byte key needs 6 bytes and rounds up to 16; a 16-byte key needs 17 and
        // rounds up to 32.
        while (totalLength < length + 1) {
            totalLength += 16;
        }
        byte[] encrypted = new byte[SALT_LENGTH + totalLength];
        // Two-byte salt with the high bit set
        encrypted[0] = (byte) (Packet.getRandom().nextInt() | 128);
        encrypted[1] = (byte) Packet.getRandom().nextInt();
        // Only the low eight bits of length are stored, so only keys of up to 255 bytes come back
        // whole from decrypt.
        encrypted[2] = (byte) length;
        System.arraycopy(plain, offset, encrypted, 3, length);
        MessageDigest hash = MessageDigest.getInstance("MD5");
        hash.reset();
        hash.update(secret.getBytes());
        hash.update(packet.getAuthenticator());
        hash.update(encrypted, 0, SALT_LENGTH);
        byte[] previous = hash.digest();
        // Blocks are XORed in place, and each hash takes the block just encrypted, so every block
        // depends on the one before.
        for (int start = SALT_LENGTH; start < encrypted.length; start += previous.length) {
            xorBlock(encrypted, start, previous, 0, encrypted, start, previous.length);
            hash.reset();
            hash.update(secret.getBytes());
            hash.update(encrypted, start, previous.length);
            previous = hash.digest();
        }
        return encrypted;
    }

    /**
     * target may be the same array as right at the same offset, as encrypt uses it, because each
     * byte is read before it is written.
     */
    private static final void xorBlock(byte[] target, int targetOffset, byte[] left, int leftOffset, byte[] right, int rightOffset, int length) {
        for (int i = 0; i < length; i++) {
            target[targetOffset + i] = (byte) (left[leftOffset + i] ^ right[rightOffset + i]);
        }
    }
}
