package com.lanlenix.core.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerBaseTest {

	/** A start class with empty hooks, as a product's start class would be. */
	static class TestServer extends ServerBase {
		@Override
		protected void printStatus() {
			System.out.println("status printed");
		}

		@Override
		protected void registerEntities() {
		}

		@Override
		protected void onStarted() {
		}

		@Override
		protected void onStopping() {
		}

		void main(String... args) {
			parseArguments(args);
		}
	}

	private final PrintStream stdout = System.out;
	private final PrintStream stderr = System.err;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	@BeforeEach
	void capture() {
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@AfterEach
	void restore() {
		System.setOut(stdout);
		System.setErr(stderr);
	}

	@Test
	void versionPrintsProductReleaseBuildAndDate() {
		// prefixes "--", "-" and "/" are accepted and the name is case-insensitive
		new TestServer().main("/VERSION");
		TestServer server = new TestServer();
		String expected = server.getProductName() + " " + server.getProductRelease() + " (build "
				+ server.getProductBuild() + ", " + server.getBuildDate() + ")";
		assertEquals(expected, out.toString().trim());
		assertEquals("", err.toString());
	}

	@Test
	void helpListsEveryActionAndOption() {
		new TestServer().main("--help");
		String text = out.toString();
		assertTrue(text.contains("Usage: "), text);
		for (String name : new String[] {"start", "stop", "status", "version", "help", "norandom"}) {
			assertTrue(text.matches("(?s).*\\n\\s+" + name + "\\s+\\S.*"), name + " missing in " + text);
		}
	}

	@Test
	void unknownArgumentReportsItAndShowsHelp() {
		// an unknown argument replaces the action by help, even with a valid action before it
		new TestServer().main("-status", "--bogus");
		assertTrue(err.toString().contains("Unknown parameter: --bogus"), err.toString());
		assertTrue(out.toString().contains("Usage: "), out.toString());
		assertTrue(!out.toString().contains("status printed"), out.toString());
	}

	@Test
	void noArgumentShowsHelp() {
		new TestServer().main();
		assertTrue(out.toString().startsWith("No action given."), out.toString());
		assertTrue(out.toString().contains("Usage: "), out.toString());
	}
}
