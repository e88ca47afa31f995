package com.garlatec.h2a.backup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of a backup archive. Without a password the archive is a plain zip; with one it
 * is AES-256/GCM encrypted with a key derived from the password (PBKDF2WithHmacSHA256, random
 * salt). An encrypted archive starts with "SGBE", the 16 byte salt and the 12 byte nonce.
 */
public final class BackupEncryption {

	/**
	 * Written first so that decrypt can refuse a file that is not an encrypted archive before it
	 * derives any key.
	 */
	private static final byte[] MAGIC = { 'S', 'G', 'B', 'E' };
	/**
	 * The iteration count is not stored in the header, so changing it makes archives written
	 * before the change undecryptable.
	 */
	private static final int ITERATIONS = 65536;

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * The stream to write the archive through; the header is written at once when encrypting.
	 */
	public OutputStream encrypt(final OutputStream out) throws IOException {
		// With no password the zip passes through unchanged and no header is written.
		if (password == null) {
			return out;
		}
		// A fresh salt and nonce for every archive, so one password never reuses a key and nonce
		// pair under GCM.
		final SecureRandom random = new SecureRandom();
		final byte[] salt = new byte[16];
		final byte[] nonce = new byte[12];
		random.nextBytes(salt);
		random.nextBytes(nonce);
		// The order magic, salt, nonce must match what decrypt reads: 4 + 16 + 12 = 32 bytes come
		// before the ciphertext.
		out.write(MAGIC);
		out.write(salt);
		out.write(nonce);
		return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, salt, nonce));
	}

	/**
	 * The stream to read the archive through. A wrong password makes reading fail with an
	 * IOException at the end of the data, when the authentication tag does not match.
	 */
	public InputStream decrypt(final InputStream in) throws IOException {
		if (password == null) {
			return in;
		}
		// readNBytes returns fewer bytes on a short file, so a file shorter than the magic fails
		// the comparison.
		final byte[] magic = in.readNBytes(MAGIC.length);
		if (!java.util.Arrays.equals(magic, MAGIC)) {
			throw new IOException("Not an encrypted backup archive");
		}
		final byte[] salt = in.readNBytes(16);
		final byte[] nonce = in.readNBytes(12);
		return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, salt, nonce));
	}

	private Cipher cipher(final int mode, final byte[] salt, final byte[] nonce) throws IOException {
		try {
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// Key length 256 bits selects AES-256; the same password and salt always give the same
			// key.
			final byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
			final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// A 128-bit authentication tag, which GCM appends after the ciphertext and checks at
			// the end of decryption.
			cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
			return cipher;
		} catch (GeneralSecurityException e) {
			// A missing algorithm is reported as an IOException, so callers handle it like any
			// other stream failure.
			throw new IOException("Backup encryption unavailable", e);
		}
	}
}
