package com.lanlenix.core.chart.source;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import com.lanlenix.core.controller.response.PsSessionTable;
import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.Series;
import com.lanlenix.core.report.chart.TimelineModel;

/**
 * Builds every ChartType against one seeded data set and needs at least one value above zero in
 * each chart.
 */
class ChartTypesTest {
	private static final long HOUR = 60L * 60 * 1000;
	private static TimelineModel timeline;

	@BeforeAll
	static void seed() throws Exception {
		// Must run before createTables, so the tables are made in the HSQLDB file database.
		TestDatabase.useHsqldbFile();
		Database2 db = Database2.getInstance();
		db.createTables(Arrays.asList(NodeTable.getInstance(), AccountTable.getInstance(), ResourceHostTable.getInstance(),
				ResourceTunnelTable.getInstance(), AssessmentRuleTable.getInstance(), AuthMethodTable.getInstance(),
				DeviceCombinationTable.getInstance(), PsSessionTable.getInstance(), AbolishReport.getInstance(),
				AuthorizationReport.getInstance(), EventRecorder.getInstance(), AssessmentReport.getInstance(),
				AccessHostTable.getInstance(), AccountEventTable.getInstance(), AlertEventTable.getInstance(),
				CommunicationChartSource.getInstance(), NodeStatusChartSource.getInstance(),
				ConnectionEventTable.getInstance(), ResourceEventTable.getInstance()));

		// Rounds down to the whole hour and goes back 24 hours. At 10:37 now, start is 10:00 a day
		// earlier, and the 24 hourly slots end at the current hour.
		long start = (System.currentTimeMillis() / HOUR - 24) * HOUR;
		timeline = new TimelineModel(new Date(start), HOUR, 24);
		// t1 is 30 minutes into the first slot and t2 is 30 minutes into the third slot (start +
		// 2.5 h).
		Timestamp t1 = new Timestamp(start + HOUR / 2);
		Timestamp t2 = new Timestamp(start + 5 * HOUR / 2);

		// The start suffix gives each run its own node, host, tunnel, rule and method names.
		int node = NodeTable.getInstance().getOrCreateId("ps-" + start, 1, "Policy", false);
		int account = AccountTable.getInstance().getOrCreateId("alice", false);
		int host = ResourceHostTable.getInstance().getOrCreateId("host-" + start, "Host", false);
		int tunnel = ResourceTunnelTable.getInstance().getOrCreateId("tun-" + start, "Tunnel", false);
		int rule = AssessmentRuleTable.getInstance().getOrCreateId("rule-" + start, "Rule", false);
		int method = AuthMethodTable.getInstance().getOrInsertId("pwd-" + start, "Password", false);

		PsSessionTable ps = PsSessionTable.getInstance();
		// Two distinct session keys: start and start + 1, written in base 36.
		String ended = Long.toString(start, 36);
		String ongoing = Long.toString(start + 1, 36);
		// Both sessions open at t1 for the same account. Only ended gets the second event below,
		// with 2 hours as its last argument.
		for (String key : new String[] { ended, ongoing }) {
			ps.recordEvent(false, 32775, key, t1, 0);
			ps.updateNamedSession(false, t1, key, account, 3);
		}
		ps.recordEvent(false, 32777, ended, t2, 2 * 60 * 60 * 1000L);
		// The id of the ended session links every report row below to it.
		int session = ps.findSessionId(ended, false);

		long ip = 0x7F000001L;
		// Each report gets one row with reason 0 and one with reason 2, so both values are
		// present.
		for (int reason : new int[] { 0, 2 }) {
			AbolishReport.getInstance().insertRecord(false, t1, reason, account, session, node, ip, -1, -1, "ABOLISH");
			AuthorizationReport.getInstance().insertRecord(false, t1, reason, account, session, node, ip, -1, host, "A");
			AuthorizationReport.getInstance().insertExtendedRecord(false, t2, reason, account, session, node, ip, -1, tunnel,
					"A", 6, ip, 443);
			EventRecorder.getInstance().record(false, t1, account, ip, session, node, reason, -1, method, "AUTHENTICATION");
			AssessmentReport.getInstance().insertRecord(false, t1, reason, account, session, node, ip, -1, rule, "ASSESSMENT");
		}
		AccountEventTable.getInstance().insert(false, t1, 1, account);
		AlertEventTable.getInstance().insert(false, t1, 2);
		CommunicationChartSource.getInstance().saveEvent(false, t1, CommunicationChartSource.SERVICE_EVENT);
		NodeStatusChartSource.getInstance().saveStatus(false, t1, node, 1000, 2000);
		AccessHostTable.getInstance().insertEvent(false, t1, node, host, 60000, 600, 6000, 1024 * 600, 1024 * 600, 2);
		ConnectionEventTable.getInstance().insert(false, t1, node, 5, 2);
		ResourceEventTable.getInstance().insertEvent(false, t1, node, tunnel, 60000, 1024 * 600, 1024 * 600, 1);
	}

	/**
	 * Chooses the table that builds a type from the prefix of its name. A type with no listed
	 * prefix goes to PsSessionTable, so a new table needs its own prefix here.
	 */
	private static ChartTableBase sourceOf(ChartType type) {
		String name = type.name();
		if (name.startsWith("ABOLISH_"))
			return AbolishReport.getInstance();
		if (name.startsWith("HOST_"))
			return AccessHostTable.getInstance();
		if (name.startsWith("TUNNEL_"))
			return ResourceEventTable.getInstance();
		if (name.startsWith("AP_STATUS_"))
			return ConnectionEventTable.getInstance();
		if (name.startsWith("ACCOUNT_"))
			return AccountEventTable.getInstance();
		if (name.startsWith("ALERT_"))
			return AlertEventTable.getInstance();
		if (name.startsWith("ASSESSMENT_"))
			return AssessmentReport.getInstance();
		if (name.startsWith("AUTHENTICATION_"))
			return EventRecorder.getInstance();
		if (name.startsWith("AUTHORIZATION_"))
			return AuthorizationReport.getInstance();
		if (name.startsWith("COMMUNICATION_")) {
			// The flags are set on the shared singleton each time, just before a communication
			// chart is built.
			CommunicationChartSource.getInstance().setFlags(new Vector<Boolean>(Arrays.asList(Boolean.TRUE)));
			return CommunicationChartSource.getInstance();
		}
		if (name.startsWith("SYSTEM_"))
			return NodeStatusChartSource.getInstance();
		return PsSessionTable.getInstance();
	}

	@ParameterizedTest
	@EnumSource(ChartType.class)
	void everyChartTypeBuildsANonEmptyChart(ChartType type) {
		Vector<ChartSeries> selection = new Vector<ChartSeries>();
		// The node charts list the policy services when no node is picked.
		selection.add(new ChartSeries(ChartSeries.POLICY_SERVICE, new Vector()));
		ChartConfig config = sourceOf(type).buildChart(timeline, selection, type);
		assertNotNull(config, type.name());
		boolean value = false;
		// One index above zero in any series is enough to pass.
		for (Series s : config.getSeries()) {
			for (int v : s.getIndexes())
				value |= v > 0;
		}
		assertTrue(value, type.name() + " has no value above zero");
	}
}
