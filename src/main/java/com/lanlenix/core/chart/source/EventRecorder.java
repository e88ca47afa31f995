package com.lanlenix.core.chart.source;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.KeyValue;
import com.lanlenix.core.report.chart.Series;
import com.lanlenix.core.report.chart.TimelineModel;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * Singleton report over STA_AUTHENTICATION: one row per authentication, with the method used in
 * the extension column METHOD_ID and the hour of day in EVENT_HOUR.
 */
public class EventRecorder extends EventReport {
	private static final CoreLogger log = new CoreLogger();

	private static EventRecorder instance = null;

	public static final int authenticationType = 2;

	/**
	 * The foreign key is added after buildColumns so it follows the columns it names; an entry
	 * with empty name and type carries only its clause.
	 */
	private EventRecorder() {
		tableName = "STA_AUTHENTICATION";
		Vector<ColumnDefinition> ext = new Vector<ColumnDefinition>();
		ext.add(new ColumnDefinition("METHOD_ID", "INT", null));
		columns = buildColumns("AUTHENTICATION", ext, EventReport.hourlyType);
		columns.add(new ColumnDefinition("", "", "FOREIGN KEY (METHOD_ID) REFERENCES STA_AUTHENTICATION_METHOD (METHOD_ID)"));
	}

	/**
	 * Created on first call; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized EventRecorder getInstance() {
		if (instance == null)
			instance = new EventRecorder();
		return instance;
	}

	/**
	 * Stores one authentication; status is the result code (0 for success), methodId the row of
	 * STA_AUTHENTICATION_METHOD.
	 */
	public void record(boolean inTransaction, Timestamp time, int accountId, long clientIp, int sessionId, int nodeId,
			int status, int deviceCombinationId, int methodId, String eventName) throws SQLException {
		// The event is logged before the insert, so an insert that throws SQLException still
		// leaves the log entry.
		logEvent(eventName, null, status, accountId, sessionId, nodeId, clientIp, null);
		insertRecord(inTransaction, time, status, accountId, sessionId, nodeId, clientIp, deviceCombinationId, methodId,
				eventName);
	}

	@Override
	public ChartConfig buildChart(TimelineModel timeline, Vector<ChartSeries> devices, ChartType chart) {
		log.messageSink.info("Fetching data for chart: {0}", chart.getTitle());
		setReportIndexes(devices, new int[] { 0, 5, 3, 7, 9 });

		// The period runs from the first interval's start to the last interval's end; a timeline
		// without intervals throws here.
		Date start = (Date) timeline.getStarts().get(0);
		Date end = (Date) timeline.getEnds().get(timeline.getEnds().size() - 1);
		Vector<Series> series = new Vector<Series>();
		Vector<KeyValue> keyValues = new Vector<KeyValue>();
		Vector<String> names = new Vector<String>();

		switch (chart) {
		case AUTHENTICATION_FAILURES_BY_REASON: {
			Vector rows = queryReasonCounts(devices, "authentication", start, end);
			if (rows != null) {
				for (Object o : rows) {
					int[] row = (int[]) o;
					String label = reasonLabel(row[0]);
					names.add(label);
					// Every series gets the same names vector, which keeps growing while rows are
					// read.
					series.add(new Series(label, names, new int[] { row[1] }, timeline.getScale()));
				}
			}
			break;
		}
		case AUTHENTICATION_FAILURES_BY_USER:
			addUserSeries(queryUserCounts(devices, "authentication", start, end, false), names, series, timeline);
			break;
		case AUTHENTICATION_FAILURES_BY_TIME:
		case AUTHENTICATION_SUCCESSES_BY_TIME:
			// Both time charts come from outcomeChart; the flag is true only for successes.
			return outcomeChart(timeline, devices, chart, chart == ChartType.AUTHENTICATION_SUCCESSES_BY_TIME);
		case AUTHENTICATION_HOURLY: {
			// Whole days in the period, at least 1, so counts become a daily average: 72 hours
			// gives 3 days and 90 authentications in hour 8 show as 30; 36 hours gives 1.
			int days = Math.max(1, (int) ((end.getTime() - start.getTime()) / TimelineModel.MILLIS_PER_DAY));
			for (int i = 0; i < 24; i++) {
				names.add("" + i + "-" + (i + 1));
				// One series per hour 0 to 23, named by the hour, so hours without rows still
				// appear, with no value.
				series.add(new Series("" + i, new Vector<String>(), new int[0], timeline.getScale()));
			}
			Vector rows = queryCountsByHour(devices, "authentication", start, end);
			if (rows != null) {
				for (Object o : rows) {
					int[] row = (int[]) o;
					findSeries(row[0], series).setValues(new int[] { row[1] / days });
				}
			}
			break;
		}
		case AUTHENTICATION_METHOD_USAGE: {
			Vector rows = queryMethodCounts(devices, start, end);
			if (rows != null) {
				for (Object o : rows) {
					Object[] row = (Object[]) o;
					// A null method name becomes an empty label.
					String name = row[0] == null ? "" : row[0].toString();
					names.add(name);
					series.add(new Series(name, names, new int[] { ((Integer) row[1]).intValue() }, timeline.getScale()));
				}
			}
			break;
		}
		// Chart types not listed give null, and the caller gets no chart.
		default:
			log.messageSink.error("Unknown chart: {0}", chart);
			return null;
		}
		if (series.size() > 0)
			series.get(0).setNames(names);
		return new ChartConfig(timeline.getEndTime(), "", series, timeline, keyValues, chart.getFirstColorIndex());
	}

	private static String reasonLabel(int reason) {
		return "" + reason;
	}

	/**
	 * Authentications per method name in the period, most used first.
	 */
	private Vector queryMethodCounts(Vector<ChartSeries> devices, Date start, Date end) {
		Vector<String> from = new Vector<String>();
		Vector<String> where = new Vector<String>();
		// The period is half-open: start included, end excluded. Counts are grouped by method
		// name, so methods sharing a name are counted together.
		from.add(getTableName() + " a");
		from.add("sta_authentication_method m");
		where.add("(a.event_time>='" + new Timestamp(start.getTime()) + "' AND a.event_time<'" + new Timestamp(end.getTime())
				+ "')");
		where.add("a.method_id=m.method_id");
		addDeviceFilter(devices, from, where);
		Database2 db = Database2.getInstance();
		// The result limit goes to both prefix and suffix, so it lands where the database's syntax
		// puts it.
		StringBuilder sql = new StringBuilder("SELECT").append(db.limitPrefix(db.resultLimit()))
				.append("m.method_name, COUNT(a.authentication_id) AS num FROM ");
		for (int i = 0; i < from.size(); i++)
			sql.append(i > 0 ? ", " : "").append(from.get(i));
		for (int i = 0; i < where.size(); i++)
			sql.append(i > 0 ? " AND " : " WHERE ").append(where.get(i));
		sql.append(" GROUP BY m.method_name ORDER BY num DESC").append(db.limitSuffix(db.resultLimit()));
		// A failed query gives null, which buildChart treats as no rows.
		try {
			return db.query(sql.toString(), true, true);
		} catch (SQLException e) {
			log.messageSink.error("Chart query failed: {0}", e.getMessage());
			return null;
		}
	}

	@Override
	public Integer getReportType() {
		return authenticationType;
	}
}
