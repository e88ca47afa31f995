package com.lanlenix.core.storageconfiguration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlenix.core.logging.GlobalLoggingSettings;
import com.lanlenix.core.storage.BuildNumber;
import com.lanlenix.core.storage.SearchRuleStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Listener notifications from StorageConfiguration: filtering by entity type, and a reload when
 * the whole configuration is replaced.
 */
class StorageConfigurationTest {

	@TempDir
	Path dir;

	/**
	 * Calls in the order they arrive: the string "reload", or the ListenerBinding that was passed.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	private final ConfigurationListener listener = new ConfigurationListener() {
		public void reload() {
			heard.add("reload");
		}

		public void configurationChanged(ListenerBinding binding) {
			heard.add(binding);
		}
	};

	@BeforeEach
	void freshStore() {
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
	}

	@Test
	void listenerHearsChangesOfItsEntityTypeOnly() throws Exception {
		StorageConfiguration.getInstance().addListener(listener, BuildNumber.class);
		BuildNumber build = new BuildNumber();
		build.setBuildNumber("1");
		build.persist();
		build.setBuildNumber("2");
		build.persist();
		// GlobalLoggingSettings is a different type, so this persist must not reach the listener:
		// two events, not three.
		new GlobalLoggingSettings().persist();

		assertEquals(2, heard.size());
		ListenerBinding added = (ListenerBinding) heard.get(0);
		assertEquals(BuildNumber.class, added.getType());
		assertEquals("Build Number", added.getKey());
		// The first persist of a key counts as an add; the second persist of the same key counts
		// as a change.
		assertEquals(StorageConfiguration.NOTIFY_ADDED, added.getNotifyType());
		assertEquals(StorageConfiguration.NOTIFY_CHANGED, ((ListenerBinding) heard.get(1)).getNotifyType());
	}

	@Test
	void replacedConfigurationMakesListenersReload() throws Exception {
		StorageConfiguration.getInstance().addListener(listener, GlobalLoggingSettings.class);
		// A configuration holding one entity, build number "7", in the store's XML form.
		String other = "<configuration><entity class=\"" + BuildNumber.class.getName()
				+ "\" key=\"Build Number\" name=\"Build Number\" revision=\"1\">"
				+ "<field name=\"mBuildNumber\" type=\"string\" value=\"7\"/></entity></configuration>";

		ConfigurationRegistry.getCurrent().writeConfiguration(other.getBytes(StandardCharsets.UTF_8));

		// Replacing the configuration gives one reload call, not per-entity events, even to a
		// listener of a type the new content does not contain.
		assertEquals(1, heard.size());
		assertEquals("reload", heard.get(0));
		BuildNumber build = new BuildNumber();
		build.load();
		assertEquals("7", build.getBuildNumber());
	}
}
