/*
 * Keeps the STA_ACCESS_HOST table of per-node access host measurements, writes one row per event,
 * and turns the stored rows into chart data for a timeline. insertEvent logs the values and then
 * issues an INSERT whose column list is taken by index from the column definitions built in the
 * constructor. buildChartData picks a query method by ChartType and wraps the returned numbers in
 * Series and ChartConfig objects. Each query method either runs one query grouped by time, through
 * queryGroupedByTime and getTimeSortValues, or runs one query per timeline interval, depending on
 * Database2.usesIntervalQueries(). All database access goes through the shared Database2
 * singleton.
 */
package com.lanlenix.core.chart.source;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.DbUtils;
import com.lanlenix.core.report.chart.KeyValue;
import com.lanlenix.core.report.chart.Series;
import com.lanlenix.core.report.chart.TimelineModel;
import com.lanlenix.core.logging.CoreLogger;

/**
 * This class is responsible for creating Access Host table and insertion of
 * measurements for individual nodes. It can also buildchart for the access host
 * measurements for a specific timeline.
 */
public class AccessHostTable extends ChartTableBase {

	private static final CoreLogger logger = new CoreLogger();

	/**
	 * Lazily created single instance, handed out only through the synchronized getInstance.
	 */
	private static AccessHostTable instance = null;

	/**
	 * Column order matters: insertEvent reads names by index 1 to 9, so inserting or moving a
	 * column here shifts which value lands in which column.
	 */
	private AccessHostTable() {

		tableName = ("STA_ACCESS_HOST");

		columns = new Vector<ColumnDefinition>();

		// Index 0, the generated identity key, which insertEvent leaves out so the database
		// assigns it.
		columns.add(new ColumnDefinition("ACCESS_HOST_ID", Database2.getInstance().getIdColumnType(),
				Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));

		columns.add(new ColumnDefinition("EVENT_TIME", Database2.getInstance().getTimestampColumnType(),
				"NOT NULL"));

		columns.add(new ColumnDefinition("NODE_ID", "INT", "NOT NULL"));
		// RESOURCE_HOST_ID is the only value column allowed to be NULL, but insertEvent always
		// writes a number from its int parameter.
		columns.add(new ColumnDefinition("RESOURCE_HOST_ID", "INT", null));
		columns.add(new ColumnDefinition("REQUESTS", "INT", "NOT NULL"));
		columns.add(new ColumnDefinition("RESPONSE_TIME", "INT", "NOT NULL"));
		columns.add(new ColumnDefinition("TRANSFERRED_SRV", "BIGINT",
				"NOT NULL"));
		columns.add(new ColumnDefinition("TRANSFERRED_CLI", "BIGINT",
				"NOT NULL"));
		columns.add(new ColumnDefinition("FAILED_RESPONSE", "INT", "NOT NULL"));
		columns.add(new ColumnDefinition("FROM_TIME", "BIGINT", "NOT NULL"));

		// Entries with empty name and type carry table-level constraints; they come after all real
		// columns, so the indices 1 to 9 used by insertEvent are unaffected.
		columns.add(new ColumnDefinition("", "",
				"FOREIGN KEY (NODE_ID) REFERENCES STA_NODE (NODE_ID)"));

		columns.add(new ColumnDefinition(
				"",
				"",
				"FOREIGN KEY (RESOURCE_HOST_ID) REFERENCES STA_RESOURCE_HOST (RESOURCE_HOST_ID)"));

	}

	/**
	 * Synchronized so that concurrent first callers cannot build two instances.
	 */
	public static synchronized AccessHostTable getInstance() {
		if (instance == null) {
			instance = new AccessHostTable();
		}
		return instance;
	}

	/**
	 * Inserts the access host measurements for individual nodes
	 * */
	public void insertEvent(boolean commit, Timestamp eventTime, int nodeId,
			int resourceHostId, long fromTime, int requests, int responseTime, 
			long transferredServer, long transferredClient, int failedResponse)
			throws SQLException {

		logEvent(nodeId, resourceHostId, requests, responseTime,
				transferredServer, transferredClient, failedResponse);

		// The VALUES order (event time, node, resource host, requests, response time, server
		// bytes, client bytes, failures, fromTime) must match columns 1 to 9. Note that fromTime
		// is the last parameter written, not the one in its parameter position.
		String datalog = "INSERT INTO "
				+ tableName
				+ " ("
				+ getColumnName(1)
				+ ", "
				+ getColumnName(2)
				+ ", "
				+ getColumnName(3)
				+ ", "
				+ getColumnName(4)
				+ ", "
				+ getColumnName(5)
				+ ", "
				+ getColumnName(6)
				+ ", "
				+ getColumnName(7)
				+ ", "
				+ getColumnName(8)
				+ ", "
				+ getColumnName(9)
				+ ")" + " VALUES ('" + eventTime + "', " + nodeId + ", "
				+ resourceHostId + ", " + requests + ", " + responseTime + ","
				+ " " + transferredServer + ", " + transferredClient + ", " 
				+ failedResponse + ", " + fromTime + ")";

		// The commit flag is passed straight through, so a caller batching several inserts can
		// pass false and commit later.
		Database2.getInstance().executeUpdate(datalog, commit);
	}

	private void logEvent(int node, int resourceHostID, int requests,
			int responseTime, long transferredServer,
			long transferredClient, int failedResponse) {
		logger.messageSink.info("Access Host event");
		logger.messageSink.debug("Node ID: {0}", new Integer(node));
		logger.messageSink.debug("Resource Host ID: {0}", new Integer(
				resourceHostID));
		logger.messageSink.debug("Number of Requests: {0}", new Integer(
				requests));
		logger.messageSink.debug("Respons Time: {0}", new Integer(
				responseTime));
		logger.messageSink.debug("Data Transferred to Server: {0}",
				new Long(transferredServer));
		logger.messageSink.debug("Data Transferred to Client: {0}",
				new Long(transferredClient));
		logger.messageSink.debug("Failed Responses: {0}", new Integer(
				failedResponse));
	}

	/**
	 * Get the request rates, failed responses, host wise reponse times and data
	 * transfer rates. Build a chart configuration all together according to the
	 * timeline
	 */
	@Override
	public ChartConfig buildChartData(TimelineModel timeline,
			Vector<ChartSeries> selectedNodes, ChartType type) {
		logger.messageSink.info("Fetching data for chart: {0}", type
				.getTitle());
		// The index pair {0, 4} is handed to the base class unchanged; its use is not visible
		// here.
		setMeasurmentToTailorByIndex(selectedNodes,
				new int[] { 0, 4 });

		Vector<Series> seriesList = new Vector<Series>();
		Vector<KeyValue> additionalValues = new Vector<KeyValue>();
		ChartConfig chartJson = null;

		int[] rates;

		if (Database2.getInstance().isDebugEnabled()) {
			System.out.println(type.name());
		}
		// Each case fills seriesList and builds chartJson. An unmatched type only logs a warning,
		// so the method then returns null.
		switch (type) {

		// One series over all timeline intervals, with one rate per interval, taken from
		// getRequestRates.
		case HOST_REQUEST_RATE_OVER_TIME: {

			rates = getRequestRates(timeline, selectedNodes);

			seriesList.add(new Series(type.getTitle(), timeline.getStarts(),
					timeline.getEnds(), rates, timeline.getScale()));

			chartJson = new ChartConfig(timeline.getEndTime(), "n/a",
					seriesList, timeline, additionalValues);

			break;
		}
		// One series per resource host, each holding a single average value, in the ascending
		// order returned by getResourceHostResponseTimes.
		case HOST_RESPONSE_TIME_BY_HOST:

			Vector<String> namesSorted = new Vector<String>();

			// Name of the host / hostkey and corresponding average response
			// times
			Vector<Object> response = getResourceHostResponseTimes(timeline,
					selectedNodes);

			// response is null when the query threw, and the chart is then built with no series.
			if (response != null) {

				int averages[] = new int[response.size()];

				for (int i = 0; i < response.size(); i++) {

					// Each row is an Object[] with the host key at [0] and the average response
					// time at [1], matching the two selected columns.
					Object[] record = (Object[]) response.get(i);

					String hostKey = (String) record[0];
					int averageResponseTime = (Integer) record[1];

					namesSorted.add(hostKey);
					averages[i] = averageResponseTime;

					int[] oneValue = new int[1];
					oneValue[0] = averageResponseTime;

					seriesList.add(new Series(hostKey, new Vector<String>(),
							oneValue, timeline.getScale()));
				}
			}

			chartJson = new ChartConfig(timeline.getEndTime(), "", seriesList,
					timeline, additionalValues);

			// Host names are attached only to the first series. For example, rows (hostA, 12) and
			// (hostB, 40) give two one-value series, and the first one carries the names [hostA,
			// hostB].
			if (seriesList.size() > 0) {
				((Series) seriesList.get(0)).setNames(namesSorted);
			}

			chartJson = new ChartConfig(timeline.getEndTime(), "n/a",
					seriesList, timeline, additionalValues);

			break;
		// Besides the per-interval counts, this chart carries a "total" key/value computed with
		// DbUtils.sumPositive over the same counts.
		case HOST_FAILED_RESPONSES_OVER_TIME:

			String kvTitle;
			KeyValue additionalValue;
			rates = getFailedResponseCounts(timeline, selectedNodes);

			kvTitle = messages
					.getString("report.performance.chart.failed_responses.text.total");
			additionalValue = new KeyValue(kvTitle, null);

			additionalValue.setValue(DbUtils.sumPositive(rates) + "");
			additionalValues.add(additionalValue);
			seriesList.add(new Series(type.getTitle(), timeline.getStarts(),
					timeline.getEnds(), rates, timeline.getScale()));

			// This is the only case that also passes the chart type's first colour index to
			// ChartConfig.
			chartJson = new ChartConfig(timeline.getEndTime(), "n/a",
					seriesList, timeline, additionalValues, type
							.getFirstColorIndex());

			break;

		case HOST_TRANSFERRED_CLIENT_TO_SERVER:

			// true selects TRANSFERRED_SRV in getTransferRates, so the client-to-server chart is
			// fed from the server column.
			rates = getTransferRates(timeline, selectedNodes, true);

			seriesList.add(new Series(type.getTitle(), timeline.getStarts(),
					timeline.getEnds(), rates, timeline.getScale()));

			chartJson = new ChartConfig(timeline.getEndTime(), "n/a",
					seriesList, timeline, additionalValues);

			break;

		case HOST_TRANSFERRED_SERVER_TO_CLIENT:

			// false selects TRANSFERRED_CLI.
			rates = getTransferRates(timeline, selectedNodes, false);

			seriesList.add(new Series(type.getTitle(), timeline.getStarts(),
					timeline.getEnds(), rates, timeline.getScale()));

			chartJson = new ChartConfig(timeline.getEndTime(), "n/a",
					seriesList, timeline, additionalValues);

			break;

		default:
			logger.messageSink.warning("Unknown chart: {0}", type);
		}

		return chartJson;

	}

	/**
	 * Calculate the count of the failed responses according to the timeline
	 * and the selected nodes
	 * */
	protected int[] getFailedResponseCounts(TimelineModel timeline,
			Vector<ChartSeries> selectedNodes) {

		int[] ret;

		// Without interval queries, one grouped query returns all buckets, and getTimeSortValues
		// maps them onto the timeline slots.
		if (!Database2.getInstance().usesIntervalQueries()) {
			Vector<String> fields = new Vector<String>();
			fields.add(" SUM(a.failed_response)");

			return getTimeSortValues(
					queryGroupedByTime(timeline, selectedNodes, fields,
							null, null, null, false), timeline, 1, 0);
		}

		// one query per timeline interval
		ret = new int[timeline.getStarts().size()];
		// Builds and runs one query per timeline slot k, so the result array lines up index for
		// index with timeline.getStarts().
		for (int k = 0; k < timeline.getStarts().size(); k++) {

			Vector<String> fields = new Vector<String>();
			Vector<String> conditions = new Vector<String>();

			Date start_date = (Date) timeline.getStarts().get(k);
			Date stop_date = (Date) timeline.getEnds().get(k);

			// The FROM list starts with this table aliased as "a"; addNodeConditions may append
			// more tables and WHERE conditions for the selected nodes.
			String tmp = getTableName()
					+ " a";
			fields.add(tmp);

			StringBuffer query = new StringBuffer();

			query.append("SELECT SUM(a.failed_response) FROM ");

			// Half-open range [start, end), so an event exactly on a boundary is counted in the
			// later slot only.
			String cond = "(a.event_time>='"
					+ new Timestamp(start_date.getTime()) + "'" + " AND a.event_time<'"
					+ new Timestamp(stop_date.getTime()) + "')";

			conditions.add(cond);

			addNodeConditions(selectedNodes, fields, conditions);
			// The FROM entries are joined with commas, an implicit join whose links come from the
			// conditions list.
			for (int i = 0; i < fields.size(); i++) {
				query.append((String) fields.get(i));
				if (i < fields.size() - 1) {
					query.append(", ");
				}
			}

			query.append(" WHERE ");
			// All conditions are ANDed together.
			for (int i = 0; i < conditions.size(); i++) {
				query.append((String) conditions.get(i));
				if (i < conditions.size() - 1) {
					query.append(" AND ");
				}
			}

			try {
				String queryString = query.toString();
				logger.messageSink.debug("SQL query: {0}", queryString);

				ret[k] = Database2.getInstance().queryForInt(queryString, true);

			} catch (SQLException e) {
				// On a failed query the exception is only printed, and ret[k] keeps Java's default
				// of 0 for that slot.
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Calculate the request rates according to the timeline and the selected
	 * nodes
	 * */
	protected int[] getRequestRates(TimelineModel timeline,
			Vector<ChartSeries> selectedNodes) {

		int ret[];

		if (!Database2.getInstance().usesIntervalQueries()) {

			Vector<String> fields = new Vector<String>();
			// The rate is total requests divided by the total FROM_TIME divided by 1000. For
			// example, 600 requests with FROM_TIME summing to 60000 gives 60000/1000 = 60, and
			// 600/60 = 10.
			fields.add("SUM(requests)/(SUM(from_time)/1000)");

			return getTimeSortValues(
					queryGroupedByTime(timeline, selectedNodes, fields,
							null, null, null, false), timeline, 1, 1);
		}

		// one query per timeline interval
		ret = new int[timeline.getStarts().size()];
		for (int k = 0; k < timeline.getStarts().size(); k++) {

			Vector<String> fields = new Vector<String>();
			Vector<String> conditions = new Vector<String>();

			Date start_date = (Date) timeline.getStarts().get(k);
			Date stop_date = (Date) timeline.getEnds().get(k);

			String tmp = getTableName()
					+ " a";
			fields.add(tmp);

			StringBuffer query = new StringBuffer();

			// Same arithmetic as the grouped form, restricted to one slot.
			query.append("SELECT SUM(requests)/(SUM(from_time)/1000) FROM ");

			String cond = "(a.event_time>='"
					+ new Timestamp(start_date.getTime()) + "'" + " AND a.event_time<'"
					+ new Timestamp(stop_date.getTime()) + "')";

			conditions.add(cond);

			addNodeConditions(selectedNodes, fields, conditions);
			for (int i = 0; i < fields.size(); i++) {
				query.append((String) fields.get(i));
				if (i < fields.size() - 1) {
					query.append(", ");
				}
			}

			query.append(" WHERE ");
			for (int i = 0; i < conditions.size(); i++) {
				query.append((String) conditions.get(i));
				if (i < conditions.size() - 1) {
					query.append(" AND ");
				}
			}
			try {
				String queryString = query.toString();
				logger.messageSink.debug("SQL query: {0}", queryString);

				ret[k] = Database2.getInstance().queryForInt(queryString, true);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Calculate the transfer rate from the server or to the client nodes
	 * according to the timeline
	 * */
	protected int[] getTransferRates(TimelineModel timeline,
			Vector<ChartSeries> selectedNodes, boolean ofServer) {

		int ret[];

		if (!Database2.getInstance().usesIntervalQueries()) {

			Vector<String> fields = new Vector<String>();
			// Kilobytes per FROM_TIME/1000 unit. For example, 2048000 bytes over FROM_TIME 100000
			// gives 2000 / 100 = 20.
			if (ofServer) {
				fields.add("(SUM(TRANSFERRED_SRV)/1024) / (SUM(from_time)/1000)");
			} else {
				fields.add("(SUM(TRANSFERRED_CLI)/1024) / (SUM(from_time)/1000)");
			}

			return getTimeSortValues(
					queryGroupedByTime(timeline, selectedNodes, fields,
							null, null, null, false), timeline, 1, 1);
		}

		// one query per timeline interval
		ret = new int[timeline.getStarts().size()];
		for (int k = 0; k < timeline.getStarts().size(); k++) {

			Vector<String> fields = new Vector<String>();
			Vector<String> conditions = new Vector<String>();

			Date start_date = (Date) timeline.getStarts().get(k);
			Date stop_date = (Date) timeline.getEnds().get(k);

			String tmp = getTableName()
					+ " a";
			fields.add(tmp);

			StringBuffer query = new StringBuffer();

			// The SELECT must match the grouped expressions above so that both query modes give
			// the same numbers.
			if (ofServer) {
				query.append("SELECT (SUM(TRANSFERRED_SRV)/1024) / (SUM(from_time)/1000) FROM ");
			} else {
				query.append("SELECT (SUM(TRANSFERRED_CLI)/1024) / (SUM(from_time)/1000) FROM ");
			}

			String cond = "(a.event_time>='"
					+ new Timestamp(start_date.getTime()) + "'" + " AND a.event_time<'"
					+ new Timestamp(stop_date.getTime()) + "')";

			conditions.add(cond);

			addNodeConditions(selectedNodes, fields, conditions);
			for (int i = 0; i < fields.size(); i++) {
				query.append((String) fields.get(i));
				if (i < fields.size() - 1) {
					query.append(", ");
				}
			}

			query.append(" WHERE ");
			for (int i = 0; i < conditions.size(); i++) {
				query.append((String) conditions.get(i));
				if (i < conditions.size() - 1) {
					query.append(" AND ");
				}
			}
			try {
				String queryString = query.toString();
				logger.messageSink.debug("SQL query: {0}", queryString);

				ret[k] = Database2.getInstance().queryForInt(queryString, true);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Return the average response times according to the timeline and the
	 * selected nodes
	 * */
	private Vector<Object> getResourceHostResponseTimes(TimelineModel timeline,
			Vector<ChartSeries> selectedNodes) {

		// Covers the whole timeline, from the first start to the last end, in one query. It
		// expects at least one interval, because get(0) on an empty Vector throws.
		Date start_date = (Date) timeline.getStarts().get(0);
		Date stop_date = (Date) timeline.getEnds()
				.get(timeline.getEnds().size() - 1);

		Vector<String> fields = new Vector<String>();

		Vector<String> conditions = new Vector<String>();

		String tmp = getTableName()
				+ " a";
		fields.add(tmp);
		// Joined with the measurements through the resource_host_id condition added below, which
		// gives the host key for each row.
		fields.add("sta_resource_host d");

		StringBuffer query = new StringBuffer();

		query.append("SELECT");

		// The top clause and the limit clause below both come from Database2 with the same row
		// limit, so the row cap is applied in whatever form the database dialect needs.
		query.append(Database2.getInstance().getTopClause(Database2.getInstance().getRowLimit()));
		// The average is total response time divided by total requests. For example, 5000 ms over
		// 250 requests gives 20.
		query.append("d.host_key, (sum(response_time)/sum(requests)) AS milli FROM ");

		String cond = "(a.event_time>='"
				+ new Timestamp(start_date.getTime()) + "'" + " AND a.event_time<'"
				+ new Timestamp(stop_date.getTime()) + "')";

		conditions.add(cond);

		String cond_res = "a.resource_host_id=d.resource_host_id";
		conditions.add(cond_res);

		addNodeConditions(selectedNodes, fields, conditions);

		for (int i = 0; i < fields.size(); i++) {
			query.append((String) fields.get(i));
			if (i < fields.size() - 1) {
				query.append(", ");
			}
		}

		query.append(" WHERE ");
		for (int i = 0; i < conditions.size(); i++) {
			query.append((String) conditions.get(i));
			if (i < conditions.size() - 1) {
				query.append(" AND ");
			}
		}

		// One row per host key, in ascending order of average response time.
		query.append(" GROUP BY d.host_key");

		query.append(" ORDER BY milli");

		query.append(Database2.getInstance().getLimitClause(Database2.getInstance().getRowLimit()));

		Vector<Object> result = null;
		try {
			String queryString = query.toString();
			logger.messageSink.debug("SQL query: {0}", queryString);

			result = Database2.getInstance().queryForRows(queryString, true, true);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// null if the query threw; buildChartData checks for this.
		return result;
	}

	@Override
	public Integer getPriority() {
		return 1;
	}

}
