package com.lanlenix.administrator.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.storage.DirectoryConfiguration;
import com.lanlenix.core.storage.KeyManager2;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.core.storage.UserLogin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SuperAdminPasswordsTest {

	private static final String STORE_PROPERTY = "com.lanlenix.core.configuration.remotefile";

	@TempDir
	Path dir;

	private String oldStore;
	private byte[] oldLocal;
	private byte[][] oldKeyFiles;

	private static File keyFile(String type) {
		return new File(Directories.keyPath, type + ".key");
	}

	private static byte[] read(File f) throws Exception {
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static void write(File f, byte[] bytes) throws Exception {
		if (bytes == null)
			f.delete();
		else
			Files.write(f.toPath(), bytes);
	}

	@BeforeEach
	void freshStore() throws Exception {
		oldStore = System.setProperty(STORE_PROPERTY, dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		oldLocal = read(new File(Configuration.LOCAL_CONFIG_PATH));
		new File(Directories.keyPath).mkdirs(); // a key folder to load, so the keys set here stay
		KeyManager2 keys = KeyManager2.getInstance();
		oldKeyFiles = new byte[][] { read(keyFile(KeyManager2.INTERNAL_NAME)), read(keyFile(KeyManager2.SHARED_NAME)) };
		for (String type : new String[] { KeyManager2.INTERNAL_NAME, KeyManager2.SHARED_NAME }) {
			Vector list = new Vector();
			list.add(keys.generateKey());
			keys.putKeys(type, list);
		}
	}

	@AfterEach
	void restore() throws Exception {
		// re-encryption writes the key files
		write(keyFile(KeyManager2.INTERNAL_NAME), oldKeyFiles[0]);
		write(keyFile(KeyManager2.SHARED_NAME), oldKeyFiles[1]);
		write(new File(Configuration.LOCAL_CONFIG_PATH), oldLocal);
		Configuration.getInstance().reload();
		if (oldStore == null)
			System.clearProperty(STORE_PROPERTY);
		else
			System.setProperty(STORE_PROPERTY, oldStore);
		SearchRuleStore.refresh();
	}

	@Test
	void aStoredPasswordVerifiesAndAWrongOneIsRefused() throws Exception {
		assertTrue(SuperAdminPasswords.storePassword("Adm1n-pass"));
		assertTrue(SuperAdminPasswords.verifyPassword("Adm1n-pass"));
		assertFalse(SuperAdminPasswords.verifyPassword("adm1n-pass"));
		assertFalse(SuperAdminPasswords.verifyPassword(null));
	}

	@Test
	void askingForAKeyTypeNotHeldKeepsTheUnwrittenKeys() {
		KeyManager2 keys = KeyManager2.getInstance();
		Object held = keys.getKeys(KeyManager2.INTERNAL_NAME).get(0);
		assertNull(keys.getKeys("other"));
		assertSame(held, keys.getKeys(KeyManager2.INTERNAL_NAME).get(0));
	}

	@Test
	void reencryptionWithNewKeysLeavesStoredSecretsReadable() throws Throwable {
		if (StorageRegistry.getInstance().getNameByClass(UserLogin.class) == null)
			StorageRegistry.getInstance().registerClass("UserLogin", UserLogin.class);
		if (StorageRegistry.getInstance().getNameByClass(DirectoryConfiguration.class) == null)
			StorageRegistry.getInstance().registerClassWithKeyAndIndexes("DirectoryService", DirectoryConfiguration.class,
					DirectoryConfiguration.VALID_TYPES, DirectoryConfiguration.EMPTY);
		DirectoryConfiguration directory = new DirectoryConfiguration();
		directory.setKey("Directory Service");
		UserLogin login = new UserLogin();
		login.setUserId("cn=admin");
		login.setUserPassword("s3cret-pw");
		directory.setUserLogin(login);
		directory.persist();
		SuperAdminPasswords.storePassword("Adm1n-pass");
		byte[] oldKey = (byte[]) KeyManager2.getInstance().getKeys(KeyManager2.INTERNAL_NAME).get(0);
		String before = new String(Files.readAllBytes(dir.resolve("RemoteConfiguration.xml")), StandardCharsets.UTF_8);

		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("Adm1n-pass\n".getBytes(StandardCharsets.UTF_8)));
		try {
			ReencryptionManager.getInstance().reencrypt(true);
		} finally {
			System.setIn(in);
		}

		List keys = KeyManager2.getInstance().getKeys(KeyManager2.INTERNAL_NAME);
		assertEquals(1, keys.size());
		assertFalse(Arrays.equals(oldKey, (byte[]) keys.get(0)));
		String after = new String(Files.readAllBytes(dir.resolve("RemoteConfiguration.xml")), StandardCharsets.UTF_8);
		assertFalse(before.equals(after));
		SearchRuleStore.refresh();
		assertEquals("s3cret-pw", DirectoryConfiguration.loadConfiguration().getUserPassword());
		assertTrue(SuperAdminPasswords.verifyPassword("Adm1n-pass"));
		assertTrue(SearchRuleStore.getInstance().isSignatureValid());
	}
}
