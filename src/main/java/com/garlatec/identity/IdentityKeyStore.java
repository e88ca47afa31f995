package com.garlatec.identity;

import com.garlatec.util.paths.PathResolver;
import com.garlatec.util.settings.StringSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Where identities keep their key material: a PKCS12 key store per identity,
 * ${SG_ROOT_DIR}/data/certificates/NAME.p12, written when the server is certified, opened with the
 * KEYSTORE_PASSWORD setting.
 */
public final class IdentityKeyStore {

	public static final String DIRECTORY = "${SG_ROOT_DIR}/data/certificates";

	public static final StringSetting PASSWORD = new StringSetting("KEYSTORE_PASSWORD");

	public File getFile(IdentityName name) {
		// For example, the identity "auth" maps to auth.p12 in the resolved certificates
		// directory.
		return new File(PathResolver.resolve(DIRECTORY), name.getName() + ".p12");
	}

	public char[] getPassword() {
		// Returns null when the setting is absent. load then fails with its own message.
		String password = PASSWORD.getValue(null);
		return password == null ? null : password.toCharArray();
	}

	public KeyStore load(IdentityName name) throws IOException, GeneralSecurityException {
		File file = getFile(name);
		// Checked before the password, so a missing store is reported as an uncertified server.
		if (!file.isFile()) {
			throw new IOException("Key store of " + name + " not found: " + file + " (is the server certified?)");
		}
		char[] password = getPassword();
		if (password == null) {
			throw new IOException("Setting " + PASSWORD + " is missing for the key store " + file);
		}
		// PKCS12 to match the .p12 files written on certification.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, password);
		}
		return keyStore;
	}
}
