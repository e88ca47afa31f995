package com.lanlenix.core.launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.storage.CacheStorage;
import com.lanlenix.core.storage.SearchRuleRegistry;

import org.junit.jupiter.api.Test;

class CoreManagerTest {

	@Test
	void startupThenInitializeBringUpTheCoreOnALocalConfiguration() throws Exception {
		// the order ServerBase.startCore uses; the local configuration is the default one (node 0)
		CoreManager core = CoreManager.getInstance();
		core.startup();
		core.initialize();
		assertTrue(SearchRuleRegistry.isInitialized());
		assertTrue(CacheStorage.hasInstance());
		assertTrue(UserController.hasInstance());
	}
}
