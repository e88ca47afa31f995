package com.lanlenix.core.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.storage.SearchRuleStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NodeManagerTest {

	@TempDir
	Path dir;

	private String savedId;
	private String savedRemoteFile;

	@BeforeEach
	void freshStore() {
		savedId = Configuration.getInstance().getString("com.lanlenix.core.id");
		savedRemoteFile = System.getProperty("com.lanlenix.core.configuration.remotefile");
		// Points the store at a temporary file so nodes stored here stay out of the shared remote
		// configuration.
		System.setProperty("com.lanlenix.core.configuration.remotefile", dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		Configuration.getInstance().setValue("com.lanlenix.core.id", "7");
	}

	@AfterEach
	void restore() {
		// later tests find the node id and the store they started with
		if (savedId == null) {
			Configuration.getInstance().deleteKey("com.lanlenix.core.id");
		} else {
			Configuration.getInstance().setValue("com.lanlenix.core.id", savedId);
		}
		if (savedRemoteFile == null) {
			System.clearProperty("com.lanlenix.core.configuration.remotefile");
		} else {
			System.setProperty("com.lanlenix.core.configuration.remotefile", savedRemoteFile);
		}
		SearchRuleStore.refresh();
	}

	@Test
	void localNodeIsTheStoredNodeWithTheConfiguredId() throws Exception {
		NodeManager manager = NodeManager.getInstance();
		// No node 7 is stored yet, but getLocalNode still returns one built from the configured
		// id.
		assertNull(manager.getNode(7));
		assertEquals(7, manager.getLocalNode().getId()); // made from the local configuration

		// Node 8 is stored first so the local node is shown to be chosen by id, not by order of
		// storing.
		manager.storeNode(new Node(8, 1, "127.0.0.3", 9001));
		manager.storeNode(new Node(7, 5, "127.0.0.2", 9000));

		Node local = manager.getLocalNode();
		assertEquals(5, local.getType());
		assertEquals("127.0.0.2", local.getHost());
		// Only node 8 has type 1.
		assertEquals(1, manager.getNodes(1).size());
	}

	@Test
	void listenersHearStoredAndRemovedNodes() throws Exception {
		List<String> changes = new ArrayList<String>();
		// The listener gets old then new node: old is null on store, and new is null on removal.
		NodeManager.addListener((oldNode, newNode) -> changes.add(oldNode + " -> " + newNode));
		Node node = new Node(9, 4, "127.0.0.1", 9002);

		NodeManager.getInstance().storeNode(node);
		NodeManager.getInstance().removeNode(node);

		assertEquals(2, changes.size());
		assertEquals("null -> " + node, changes.get(0));
		assertEquals(node + " -> null", changes.get(1));
	}
}
