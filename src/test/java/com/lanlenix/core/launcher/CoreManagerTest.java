package com.lanlenix.core.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.storage.CacheStorage;
import com.lanlenix.core.storage.SearchRuleRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreManagerTest {

	/**
	 * The core starts in its own JVM in a temp folder (the key files go to data/ below the working
	 * directory), on node 1, which takes its files from no other node and so is the primary one.
	 */
	@Test
	void startupThenInitializeBringUpTheCoreAndCreateTheKeyFilesOnAPrimaryNode(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("data"));
		Files.write(dir.resolve("data/LocalConfiguration.xml"),
				"<com><lanlenix><core><id>1</id></core></lanlenix></com>".getBytes(StandardCharsets.UTF_8));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), CoreManagerTest.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended) {
			p.destroyForcibly();
		}
		assertTrue(ended);
		String out = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
		assertTrue(out.contains("RESULT true true true"), out);
		// one record each: a zeroed 4-byte header and a 32-byte key
		assertEquals(36, Files.size(dir.resolve("data/shared.key")));
		assertEquals(36, Files.size(dir.resolve("data/internal.key")));
	}

	/** Run in the temp folder: the order ServerBase.startCore uses. */
	public static void main(String[] args) throws Exception {
		CoreManager core = CoreManager.getInstance();
		core.startup();
		core.initialize();
		System.out.println("RESULT " + SearchRuleRegistry.isInitialized() + " " + CacheStorage.hasInstance() + " "
				+ UserController.hasInstance());
		System.exit(0);
	}
}
