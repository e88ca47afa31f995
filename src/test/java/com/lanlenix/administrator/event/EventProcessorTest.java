package com.lanlenix.administrator.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanlenix.administrator.data.DatabaseUpgrader;
import com.lanlenix.core.chart.source.Database2;
import com.lanlenix.core.chart.source.NodeTable;
import com.lanlenix.core.logging.EventLogRecord;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Event records fed to the processor become rows of the statistics tables, which the start-up
 * database upgrade creates in an in-memory HSQLDB (or the database another test chose).
 * EventProcessor is reached by reflection: it is built only once the request getters its
 * handlers read exist, and the test is skipped before.
 */
class EventProcessorTest {

	private static boolean ownDatabase;

	private static Object processor;

	@BeforeAll
	static void database() throws Throwable {
		if (System.getProperty(Database2.URL_PROPERTY) == null) {
			System.setProperty(Database2.URL_PROPERTY, "jdbc:hsqldb:mem:admin-events");
			Database2.shutdown();
			Database2.getInstance();
			System.clearProperty(Database2.URL_PROPERTY);
			ownDatabase = true;
		}
		new DatabaseUpgrader().upgradeDatabase();
	}

	@AfterAll
	static void close() {
		if (ownDatabase)
			Database2.shutdown();
	}

	private static EventLogRecord record(int code, String message) {
		EventLogRecord rec = new EventLogRecord(message);
		rec.setEventCode(code);
		return rec;
	}

	private static int count(String sql) throws Exception {
		return Database2.getInstance().queryInt(sql, false);
	}

	/** Feeds the record to EventProcessor.process. */
	private static void feed(EventLogRecord rec) throws Throwable {
		try {
			processor.getClass().getMethod("process", EventLogRecord.class).invoke(processor, rec);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Test
	void sessionAndNodeEventsBecomeRows() throws Throwable {
		try {
			processor = Class.forName("com.lanlenix.administrator.event.EventProcessor").getMethod("getInstance").invoke(null);
		} catch (ClassNotFoundException e) {
			processor = null;
		}
		assumeTrue(processor != null, "EventProcessor is not built yet");
		String key = Long.toString(System.nanoTime() % 1000000000L, 36);
		feed(record(32775, key));
		feed(record(32777, key));
		assertEquals(1, count("SELECT COUNT(*) FROM STA_PS_SESSION WHERE SESSION_KEY='" + key
				+ "' AND END_TYPE=1 AND LIFETIME>=0"));

		int nodeKey = 900000 + (int) (System.nanoTime() % 90000);
		int nodeId = NodeTable.getInstance().getOrCreateId(Integer.toString(nodeKey), 1, "node-a", false);
		feed(record(32784, nodeKey + "|1024|2048"));
		feed(record(32784, "123456789|1|1")); // a node nobody knows is dropped
		assertEquals(1, count("SELECT COUNT(*) FROM STA_NODE_STATUS WHERE NODE_ID=" + nodeId
				+ " AND AVAILABLE_MEMORY=1024 AND AVAILABLE_DISC=2048"));
	}
}
