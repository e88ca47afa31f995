package com.lanlenix.core.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoggingServiceTest {

	@AfterEach
	void resetLogging() {
		// Resets logging so later tests do not write through this test's delegate.
		DelegatingLogger.getInstance().resetLogManager();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void startLoggingAsServerBaseDoesWritesLogFiles() throws Exception {
		// Deleted first so the assertions see only lines from this run.
		new File("logs/system0.log").delete();
		// what ServerBase.startLogging does: the current node's LoggingService becomes the delegate
		Node node = NodeManager.getInstance().getCurrentNode();
		CoreLogger log = new CoreLogger();
		// logged before the delegate exists: queued, then written once it is attached
		log.messageSink.info("queued before start {0}", "A1");
		DelegatingLogger.getInstance().attachDelegate(new LoggingService(node));

		log.messageSink.warning("system line {0}", "B2");
		// Debug is not enabled here, so this line must not reach the file.
		log.messageSink.debug("debug line not enabled");

		String system = read("logs/system0.log");
		assertTrue(system.contains("#Fields: date time level message"), system);
		assertTrue(system.contains(" INFO queued before start A1"), system);
		assertTrue(system.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d WARNING system line B2.*"), system);
		assertFalse(system.contains("debug line not enabled"), system);
		// Attaching the delegate creates the main and session logs too, even though nothing is
		// written to them.
		assertTrue(new File("logs/main0.log").isFile());
		assertTrue(new File("logs/session0.log").isFile());
	}
}
