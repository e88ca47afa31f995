package com.garlatec.util.paths;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PathResolverTest {

	/**
	 * JUnit makes a new instance per test, so this is read before each test.
	 */
	private final String saved = System.getProperty("SG_ROOT_DIR");

	@AfterEach
	void restore() {
		if (saved == null) {
			System.clearProperty("SG_ROOT_DIR");
		} else {
			System.setProperty("SG_ROOT_DIR", saved);
		}
	}

	@Test
	void expandsRootDirAndKeepsUnknownVariables() {
		System.setProperty("SG_ROOT_DIR", "/opt/sg");
		assertEquals("/opt/sg/tmp/correctpasswords.txt", PathResolver.resolve("${SG_ROOT_DIR}/tmp/correctpasswords.txt"));
		// An unset variable stays as written, and variables after it are still expanded.
		assertEquals("${SG_NOT_SET_H3}/x/opt/sg", PathResolver.resolve("${SG_NOT_SET_H3}/x${SG_ROOT_DIR}"));
	}
}
