package com.lanlenix.core.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.logging.GlobalLoggingSettings;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Round trips through the remote configuration file, the error code for an entity never stored, an
 * upgrade without commit, and sealed storage of a login password.
 */
class SearchRuleStoreTest {

	@TempDir
	Path dir;

	@BeforeEach
	void freshStore() {
		// Each test gets its own file in the temporary folder, and refresh makes the store read
		// that path, so nothing written by one test is seen by another.
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
	}

	@Test
	void savedEntitiesAreFoundByANewStoreInstance() throws Exception {
		BuildNumber build = new BuildNumber();
		build.setBuildNumber("5.6.0-42");
		build.persist();
		GlobalLoggingSettings logging = new GlobalLoggingSettings();
		logging.setLogsFolder("var/logs");
		logging.setDebugEnabled(true);
		logging.persist();
		NodeManager.getInstance().storeNode(new Node(3, 4, "127.0.0.1", 5681));

		SearchRuleStore.refresh(); // a new store instance reads the file
		// Nodes are read back through NodeManager, so it is reloaded as well; otherwise getNode(3)
		// could answer from what it already holds rather than from the file.
		NodeManager.getInstance().reload();

		BuildNumber loadedBuild = new BuildNumber();
		loadedBuild.load();
		assertEquals("5.6.0-42", loadedBuild.getBuildNumber());
		GlobalLoggingSettings loadedLogging = new GlobalLoggingSettings();
		loadedLogging.save(); // save() loads
		assertEquals("var/logs", loadedLogging.getLogsFolder());
		assertTrue(loadedLogging.isDebugEnabled());
		Node node = NodeManager.getInstance().getNode(3);
		assertEquals("127.0.0.1", node.getHost());
		assertEquals(5681, node.getPort());
	}

	@Test
	void loadingAnEntityNeverStoredFailsWithCode3() {
		// Code 3 is what the store gives for an entity that was never persisted.
		StorageException e = assertThrows(StorageException.class, () -> new BuildNumber().load());
		assertEquals(3, e.getErrorCode());
	}

	@Test
	void anUpgradeEndedWithoutCommitLeavesTheStoreUnchanged() throws Exception {
		BuildNumber build = new BuildNumber();
		build.setBuildNumber("1");
		build.persist();
		SearchRuleStore store = SearchRuleStore.getInstance();
		store.beginUpgrade();
		build.setBuildNumber("2");
		build.persist();
		// Ending the upgrade without a commit drops the persist of "2", so a fresh store still
		// reads "1".
		store.endUpgrade();

		SearchRuleStore.refresh();
		BuildNumber loaded = new BuildNumber();
		loaded.load();
		assertEquals("1", loaded.getBuildNumber());
	}

	@Test
	void passwordsNamedByTheLoginAreStoredEncrypted() throws Exception {
		// The registry is shared by all tests in the JVM, so the class is registered only the
		// first time.
		if (StorageRegistry.getInstance().getNameByClass(UserLogin.class) == null)
			StorageRegistry.getInstance().registerClass("UserLogin", UserLogin.class);
		new File(Directories.keyPath).mkdirs(); // a key folder to load, so the key set here stays
		KeyManager2 keys = KeyManager2.getInstance();
		// A fresh internal key, so the sealed field can be written and read back in this run.
		Vector internal = new Vector();
		internal.add(keys.generateKey());
		keys.putKeys(KeyManager2.INTERNAL_NAME, internal);
		DirectoryConfiguration directory = new DirectoryConfiguration();
		directory.setKey("Directory Service");
		UserLogin login = new UserLogin();
		login.setUserId("cn=admin");
		login.setUserPassword("s3cret-pw");
		directory.setUserLogin(login);
		directory.persist();

		String file = new String(Files.readAllBytes(dir.resolve("RemoteConfiguration.xml")), StandardCharsets.UTF_8);
		Matcher stored = Pattern.compile("name=\"mUserLogin\" type=\"sealed\" value=\"([^\"]+)\"").matcher(file);
		assertTrue(stored.find());
		// ISO-8859-1 maps each decoded byte to one char, so the plain password would show here if
		// it were stored unencrypted.
		assertFalse(new String(Base64.getDecoder().decode(stored.group(1)), StandardCharsets.ISO_8859_1).contains("s3cret-pw"));
		// Reading back through a new store shows that the sealed value decrypts with the same key.
		SearchRuleStore.refresh();
		DirectoryConfiguration loaded = DirectoryConfiguration.loadConfiguration();
		assertEquals("s3cret-pw", loaded.getUserPassword());
	}
}
