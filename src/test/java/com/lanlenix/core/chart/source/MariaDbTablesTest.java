package com.lanlenix.core.chart.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.TimelineModel;

import org.junit.jupiter.api.Test;

/**
 * The MySQL dialect against MariaDB on 127.0.0.1:3306 (database statistics, user security, password
 * security); skipped when no server listens there.
 */
class MariaDbTablesTest {

	/**
	 * Any failure to connect within 500 ms counts as no server, and the test is skipped.
	 */
	private static boolean serverUp() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 3306), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean driverPresent() {
		try {
			Class.forName("org.mariadb.jdbc.Driver");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Makes a new instance through the declared no-argument constructor instead of the shared
	 * singleton. setAccessible is needed when that constructor is not public.
	 */
	private static <T> T fresh(Class<T> table) throws Exception {
		Constructor<T> c = table.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	@Test
	void tablesAreCreatedUpgradedAndChartedInMariaDb() throws Throwable {
		assumeTrue(serverUp(), "no MariaDB on 127.0.0.1:3306");
		assumeTrue(driverPresent(), "no MariaDB JDBC driver on the test classpath");
		// Kept so the finally block can put back the URL that the other tests use.
		String before = System.getProperty(Database2.URL_PROPERTY);
		System.setProperty(Database2.URL_PROPERTY, "jdbc:mariadb://127.0.0.1:3306/statistics");
		System.setProperty(Database2.USER_PROPERTY, "security");
		System.setProperty(Database2.PASSWORD_PROPERTY, "security");
		// Shut down before getInstance, so the instance used below is created after these
		// properties are set.
		Database2.shutdown();
		try {
			Database2 db = Database2.getInstance();
			assertEquals(Database2.TYPE_MYSQL, db.getDatabaseType());
			// A service run leaves more tables there, with foreign keys to these: start from an empty database.
			db.execute("DROP DATABASE statistics", false);
			db.execute("CREATE DATABASE statistics", false);
			db.execute("USE statistics", false);
			// The singletons of other tests hold HSQLDB column types, so fresh tables are built here.
			AccountTable accounts = fresh(AccountTable.class);
			NodeTable nodes = fresh(NodeTable.class);
			AbolishReport abolish = fresh(AbolishReport.class);
			CommunicationChartSource communication = fresh(CommunicationChartSource.class);
			List<StatTable> tables = Arrays.asList(fresh(VersionTable.class), nodes, accounts,
					fresh(DeviceCombinationTable.class), fresh(com.lanlenix.core.controller.response.PsSessionTable.class),
					abolish, communication);
			db.createTables(tables);
			VersionTable.getInstance().createVersionRows(tables);
			// Forcing the node table back to version 400 makes ensureNameColumn run as an upgrade
			// step.
			VersionTable.getInstance().resetVersion(nodes, 400);
			assertEquals(400, VersionTable.getInstance().getVersion(nodes).intValue());
			nodes.ensureNameColumn();

			// Same hourly grid as ChartTypesTest. t falls 30 minutes into slot 0.
			long start = (System.currentTimeMillis() / 3600000L - 24) * 3600000L;
			TimelineModel timeline = new TimelineModel(new Date(start), 3600000L, 24);
			Timestamp t = new Timestamp(start + 1800000L);
			int account = accounts.getOrCreateId("bob", false);
			// A second call for the same name must return the existing id and add no new row.
			assertEquals(account, accounts.getOrCreateId("bob", false));
			int node = nodes.getOrCreateId("ap-1", 3, "AP", false);
			abolish.insertRecord(false, t, 2, account, -1, node, 1L, -1, -1, "ABOLISH");
			communication.saveEvent(false, t, CommunicationChartSource.SERVICE_EVENT);
			communication.setFlags(new Vector<Boolean>(Arrays.asList(Boolean.FALSE)));

			ChartConfig byUser = abolish.buildChart(timeline, new Vector<ChartSeries>(), ChartType.ABOLISH_FAILURES_BY_USER);
			assertEquals("bob", byUser.getSeries().get(0).getName());
			ChartConfig load = communication.buildChart(timeline, new Vector<ChartSeries>(),
					ChartType.COMMUNICATION_CONNECTIONS_LOST);
			// The single event saved at t is counted in the first hourly slot.
			assertEquals(1, load.getSeries().get(0).getIndexes()[0]);
		} finally {
			// Clears the credentials, restores the earlier URL and shuts down, so later tests
			// connect with their own settings again.
			System.clearProperty(Database2.USER_PROPERTY);
			System.clearProperty(Database2.PASSWORD_PROPERTY);
			if (before == null)
				System.clearProperty(Database2.URL_PROPERTY);
			else
				System.setProperty(Database2.URL_PROPERTY, before);
			Database2.shutdown();
		}
	}
}
