package com.lanlenix.core.chart.source;

import java.io.File;

/**
 * Points Database2 at one HSQLDB file database per test run, before any table is created.
 */
final class TestDatabase {
	/**
	 * Does nothing when a URL is already set. The process id in the directory name keeps
	 * concurrent runs in separate files.
	 */
	static synchronized void useHsqldbFile() {
		if (System.getProperty(Database2.URL_PROPERTY) == null) {
			File dir = new File(System.getProperty("java.io.tmpdir"), "events-" + ProcessHandle.current().pid());
			System.setProperty(Database2.URL_PROPERTY, "jdbc:hsqldb:file:" + dir.getAbsolutePath() + "/events");
			Database2.shutdown();
		}
	}

	private TestDatabase() {
	}
}
