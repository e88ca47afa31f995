package com.lanlenix.administrator.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.storage.KeyManager2;
import com.lanlenix.core.storage.BuildNumber;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.VersionEntity2;
import com.lanlenix.core.storageconfiguration.ConfigurationRegistry;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start-up upgrade of an empty store. GlobalEntityUpgrader is reached by reflection: it is
 * built only once the resource and term members it calls exist, and the test is skipped before.
 */
class GlobalEntityUpgraderTest {

	/**
	 * Pointed at a file that does not exist yet in the temporary directory, which gives an empty
	 * store.
	 */
	private static final String STORE_PROPERTY = "com.lanlenix.core.configuration.remotefile";

	@TempDir
	Path dir;

	private String oldStore;
	private byte[] oldLocal;

	@BeforeEach
	void emptyStore() throws Exception {
		// setProperty returns the previous value, which restore puts back.
		oldStore = System.setProperty(STORE_PROPERTY, dir.resolve("RemoteConfiguration.xml").toString());
		// Refreshed after the property changes and again after it is restored.
		SearchRuleStore.refresh();
		File local = new File(Configuration.LOCAL_CONFIG_PATH);
		// null records that no local configuration file existed, so restore deletes the one the
		// upgrade writes.
		oldLocal = local.isFile() ? Files.readAllBytes(local.toPath()) : null;
		// keys in memory and a super-admin password set as by the installer; the first step
		// upgrades it
		// the key folder KeyManager2 lists, which an earlier test may or may not have made
		new File(Directories.keyPath).mkdirs();
		KeyManager2 keys = KeyManager2.getInstance();
		// One generated key for each of the internal and shared key lists.
		for (String type : new String[] { KeyManager2.INTERNAL_NAME, KeyManager2.SHARED_NAME }) {
			Vector list = new Vector();
			list.add(keys.generateKey());
			keys.putKeys(type, list);
		}
		SuperAdminPasswords.storePassword("Adm1n-pass");
	}

	@AfterEach
	void restore() throws Exception {
		File local = new File(Configuration.LOCAL_CONFIG_PATH);
		if (oldLocal == null)
			local.delete();
		else
			Files.write(local.toPath(), oldLocal);
		// Reloaded after the file is put back, so later tests see the old configuration.
		Configuration.getInstance().reload();
		if (oldStore == null)
			System.clearProperty(STORE_PROPERTY);
		else
			System.setProperty(STORE_PROPERTY, oldStore);
		SearchRuleStore.refresh();
	}

	/**
	 * Rethrows what upgradeFile threw instead of the reflection wrapper, so assertion errors and
	 * exceptions show as themselves.
	 */
	private static boolean upgrade(Object upgrader, Method upgradeFile, String file) throws Throwable {
		try {
			return (Boolean) upgradeFile.invoke(upgrader, file);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Test
	void anEmptyStoreGetsDefaultsAndTheInternalIdpOnceAndEndsAtTheCurrentRevision() throws Throwable {
		Class<?> type;
		try {
			type = Class.forName("com.lanlenix.administrator.data.GlobalEntityUpgrader");
		} catch (ClassNotFoundException e) {
			type = null;
		}
		// Skips the test, rather than failing it, while the class is absent.
		assumeTrue(type != null, "GlobalEntityUpgrader is not built yet");
		Object upgrader = type.getMethod("getInstance").invoke(null);
		Method upgradeFile = type.getMethod("upgradeFile", String.class);
		String file = ConfigurationRegistry.getRootPath();

		// The first run on an empty store reports that it upgraded something.
		assertTrue(upgrade(upgrader, upgradeFile, file));
		assertEquals("10", Configuration.getInstance().getText("com.lanlenix.version", "0"));
		int idps = 0;
		// Counted by name: exactly one InternalIdP must exist after the first run.
		for (Iterator i = AuthenticationMechanism.findAll(AuthenticationMechanism.class).iterator(); i.hasNext();)
			if ("InternalIdP".equals(((AuthenticationMechanism) i.next()).getName()))
				idps++;
		assertEquals(1, idps);
		VersionEntity2 state = ServerInfo.loadState();
		assertEquals(VersionEntity2.version, state.getUsername());
		BuildNumber build = new BuildNumber();
		build.load();
		assertFalse(ServerInfo.isUpdateRequired(VersionEntity2.version));
		// Snapshot of the stored file, compared after the second run.
		String stored = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);

		// A second run on an upgraded store reports nothing to do, and the file text must stay
		// identical.
		assertFalse(upgrade(upgrader, upgradeFile, file));
		assertEquals(stored, new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
	}
}
