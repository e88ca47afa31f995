package com.lanlenix.administrator.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlenix.administrator.data.DatabaseUpgrader;
import com.lanlenix.core.chart.source.Database2;
import com.lanlenix.core.chart.source.NodeTable;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.mvpnms.controller.d.IndexedRequest;
import com.lanlenix.mvpnms.controller.d.NamedRequest;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Event records fed to the processor become rows of the statistics tables, which the start-up
 * database upgrade creates in an in-memory HSQLDB (or the database another test chose).
 */
class EventProcessorTest {

	private static final String REMOTE_FILE = "com.lanlenix.core.configuration.remotefile";

	private static final int MECH_ID = 7321;

	@TempDir
	static Path dir;

	/**
	 * This is true only when this class opened the database, so only then does close() shut it
	 * down.
	 */
	private static boolean ownDatabase;

	private static String oldRemoteFile;

	@BeforeAll
	static void database() throws Throwable {
		// The in-memory HSQLDB is used only when no other test has chosen a database URL. Shutdown
		// comes first so that getInstance opens the new URL. The property is cleared once the
		// connection exists.
		if (System.getProperty(Database2.URL_PROPERTY) == null) {
			System.setProperty(Database2.URL_PROPERTY, "jdbc:hsqldb:mem:admin-events");
			Database2.shutdown();
			Database2.getInstance();
			System.clearProperty(Database2.URL_PROPERTY);
			ownDatabase = true;
		}
		// The upgrade creates the statistics tables whichever database is in use.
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

	private static void feed(EventLogRecord rec) throws Exception {
		EventProcessor.getInstance().process(rec);
	}

	private static String uniqueKey() {
		// This gives a base-36 key from nanoTime modulo 1e9. For example, 123456789 becomes
		// "21i3v9". Keys differ between tests that share one database.
		return Long.toString(System.nanoTime() % 1000000000L, 36);
	}

	private static int node() throws Exception {
		// The key falls between 900000 and 989999, well apart from the 123456789 used below for an
		// unknown node.
		int nodeKey = 900000 + (int) (System.nanoTime() % 90000);
		NodeTable.getInstance().getOrCreateId(Integer.toString(nodeKey), 1, "node-a", false);
		return nodeKey;
	}

	@Test
	void sessionAndNodeEventsBecomeRows() throws Exception {
		String key = uniqueKey();
		feed(record(32775, key));
		feed(record(32777, key));
		assertEquals(1, count("SELECT COUNT(*) FROM STA_PS_SESSION WHERE SESSION_KEY='" + key
				+ "' AND END_TYPE=1 AND LIFETIME>=0"));

		int nodeKey = node();
		int nodeId = NodeTable.getInstance().findId(Integer.toString(nodeKey), false);
		// The message is node key, available memory and available disc, separated by '|', as the
		// query below checks.
		feed(record(32784, nodeKey + "|1024|2048"));
		feed(record(32784, "123456789|1|1")); // a node nobody knows is dropped
		assertEquals(1, count("SELECT COUNT(*) FROM STA_NODE_STATUS WHERE NODE_ID=" + nodeId
				+ " AND AVAILABLE_MEMORY=1024 AND AVAILABLE_DISC=2048"));
	}

	@Test
	void assessmentEventBecomesRow() throws Exception {
		String key = uniqueKey();
		feed(record(32775, key));
		feed(record(32768, new NamedRequest(key, 1, "rule-" + key, new Vector(), node()).toKey()));
		assertEquals(1, count("SELECT COUNT(*) FROM STA_ASSESSMENT"));
	}

	/**
	 * An authentication record of a known session, node and mechanism becomes a row naming them
	 * and the client address; one whose mechanism index is -1 is refused.
	 */
	@Test
	void authenticationEventBecomesRow() throws Exception {
		// The remote file points into the temporary folder, so the mechanism persisted here lands
		// there. The finally block restores the property and refreshes the store.
		oldRemoteFile = System.getProperty(REMOTE_FILE);
		System.setProperty(REMOTE_FILE, dir.resolve("RemoteConfiguration.xml").toString());
		SearchRuleStore.refresh();
		try {
			AuthenticationMechanism mech = new AuthenticationMechanism();
			mech.setId(MECH_ID);
			mech.setName("events-password");
			mech.persist();

			String session = uniqueKey();
			feed(record(32775, session));
			int nodeKey = node();
			Vector devices = new Vector();
			devices.add("laptop");
			// The second request differs only in mechanism index -1, so exactly one row must come
			// from the pair.
			feed(record(32770, new IndexedRequest(session, 0, MECH_ID, devices, nodeKey, "127.0.0.1").toKey()));
			feed(record(32770, new IndexedRequest(session, 0, -1, devices, nodeKey, "127.0.0.1").toKey()));

			String where = " FROM STA_AUTHENTICATION a, STA_PS_SESSION s, STA_AUTHENTICATION_METHOD m"
					+ " WHERE a.PS_SESSION_ID=s.PS_SESSION_ID AND a.METHOD_ID=m.METHOD_ID AND s.SESSION_KEY='" + session + "'";
			assertEquals(1, count("SELECT COUNT(*)" + where + " AND a.REASON=0 AND a.SOURCE_IP=2130706433"
					+ " AND a.NODE_ID=" + NodeTable.getInstance().findId(Integer.toString(nodeKey), false)
					+ " AND a.DEVICE_COMB_ID IS NOT NULL AND m.METHOD_KEY='events-password'"));
			// This counts every authentication row for the session, with no join on mechanism, to
			// show the -1 record added none.
			assertEquals(1, count("SELECT COUNT(*) FROM STA_AUTHENTICATION a, STA_PS_SESSION s"
					+ " WHERE a.PS_SESSION_ID=s.PS_SESSION_ID AND s.SESSION_KEY='" + session + "'"));
		} finally {
			if (oldRemoteFile == null)
				System.clearProperty(REMOTE_FILE);
			else
				System.setProperty(REMOTE_FILE, oldRemoteFile);
			SearchRuleStore.refresh();
		}
	}
}
