package com.lanlenix.core.chart.source;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.DbUtils;
import com.lanlenix.core.report.chart.KeyValue;
import com.lanlenix.core.report.chart.Series;
import com.lanlenix.core.report.chart.TimelineModel;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * Chart source over the STA_AUTHORIZATION event table. A single shared instance is reached through
 * getInstance(), and each chart type is built in buildChart().
 */
public class AuthorizationReport extends EventReport {
	private static final CoreLogger LOGGER = new CoreLogger();

    /**
     * Created lazily by the synchronized getInstance(), so concurrent first callers still share
     * one object.
     */
    private static AuthorizationReport instance = null;

	// chart enumerations
	public static final int CHART_TYPE_1		= 1;
	public static final int CHART_TYPE_2		= 2;
	public static final int CHART_TYPE_3		= 3;
	public static final int CHART_TYPE_4		= 4;
	public static final int CHART_TYPE_5		= 5;
	public static final int CHART_TYPE_6		= 6;
	public static final int CHART_TYPE_7		= 7;
	public static final int CHART_TYPE_8		= 8;
	public static final int CHART_TYPE_9		= 9;
	public static final int CHART_TYPE_10		= 10;
	public static final int CHART_TYPE_11 		= 11;
	public static final int CHART_TYPE_12 		= 12;
	public static final int CHART_TYPE_13 		= 13;
	public static final int CHART_TYPE_14 		= 14;


	// failure reason labels
	public static final String FAILURE_REASON_LABELS[] = {
		"<unused>",
		Messages.getString("report.authorization.failed_reason.date"),
		Messages.getString("report.authorization.failed_reason.time"),
		Messages.getString("report.authorization.failed_reason.day"),
		Messages.getString("report.authorization.failed_reason.access_point"),
		Messages.getString("report.authorization.failed_reason.user_storage"),
		Messages.getString("report.authorization.failed_reason.assessment"),
		Messages.getString("report.authorization.failed_reason.membership"),
		Messages.getString("report.authorization.failed_reason.device"),
		Messages.getString("report.authorization.failed_reason.client_ip"),
		Messages.getString("report.authorization.failed_reason.constant"),
		Messages.getString("report.authorization.failed_reason.custom"),
		Messages.getString("report.authorization.failed_reason.error"),
		Messages.getString("report.authorization.failed_reason.user_data"),
		Messages.getString("report.authorization.failed_reason.saml_service_provider")
	};

	public static int counter = 0;
	public static int defaultIndex = 1;

	private AuthorizationReport() {
		tableName = "STA_AUTHORIZATION";
		Vector cols = new Vector();
		cols.add(new ColumnDefinition("RESOURCE_HOST_ID", "INT", null));
        cols.add(new ColumnDefinition("RESOURCE_TUNNEL_ID", "INT", null));
        cols.add(new ColumnDefinition("TUNNEL_PROTOCOL", "SMALLINT", null));
        cols.add(new ColumnDefinition("TUNNEL_IP", "BIGINT", null));
        cols.add(new ColumnDefinition("TUNNEL_PORT", "INT", null));

		// The foreign keys are appended after createTable returns its column definitions. Both
		// referenced tables must exist before this table is created.
		columns = buildColumns("AUTHORIZATION", cols, EventReport.hourlyDetailType);
		columns.add(new ColumnDefinition("", "", "FOREIGN KEY (RESOURCE_HOST_ID) REFERENCES STA_RESOURCE_HOST (RESOURCE_HOST_ID)"));
        columns.add(new ColumnDefinition("", "", "FOREIGN KEY (RESOURCE_TUNNEL_ID) REFERENCES STA_RESOURCE_TUNNEL (RESOURCE_TUNNEL_ID)"));

	}

	/**
	 * Synchronized so that two threads calling this for the first time cannot build two instances.
	 */
	public static synchronized AuthorizationReport getInstance() {
		if (instance == null) {
			instance = new AuthorizationReport();
		}

		return instance;
	}

	@Override
	public ChartConfig buildChart(TimelineModel timeline, Vector<ChartSeries> selection, ChartType type) {
		// read database for data
        LOGGER.messageSink.info("Fetching data for chart: {0}", type.getTitle());

        // Column indices passed to selectColumns for the whole report. The host and tunnel charts
        // replace this selection with their own index lists before they query.
        int masks[] = new int[9];
// selected column indices
		masks[0] = 0;
		masks[1] = 4;
		masks[2] = 5;
		masks[3] = 3;
		masks[4] = 9;
		masks[5] = 10;
		masks[6] = 11;
		masks[7] = 12;
		masks[8] = 13;

        selectColumns(selection, masks);

		// set up the series and key-value pairs vectors
		// for easy packaging
		Vector<Series> series = new Vector<Series>();
		Vector<KeyValue> kvs = new Vector<KeyValue>();

		ChartConfig result = null;

		if (Database2.getInstance().isDebugEnabled()) System.out.println(type.name());

		// determine the chart type that
		// we are adding
		switch(type) {
			case AUTHORIZATION_FAILURES_BY_REASON: {
				// count the authorizations for each failure reason
				// collect a vector of failure reason labels to display in
				// each series
				Vector<String> names = new Vector<String>();
				// get the list of integers [reason number, event count]
				Vector<int[]> samples = queryReasonCounts(selection, "authorization", (Date) timeline.getStarts().get(0), (Date) timeline.getEnds().get(timeline.getEnds().size() - 1));
				// for each of the failure reasons that occurred
				if (samples != null) {
					for (int i = 0; i < samples.size(); i++) {
						// get the failure reason that we found at the start of the array
						// get the count of failure reasons at the end of the array
						int sample[] = (int[]) samples.get(i);
						int reason = sample[0];
						int count = sample[1];
						// Every label is added to one shared list, so after the loop the list
						// holds one label per sample, in sample order.
						names.add(FAILURE_REASON_LABELS[reason]);
						// append the failure reason count as a series
						int s[] = {count};
						Series results = new Series(FAILURE_REASON_LABELS[reason], names, s, timeline.getScale());
						series.add(results);
					}
				}

				// Only the first series carries the full label list. With no samples the series
				// vector stays empty and this step is skipped.
				if (series.size() > 0) {
					Series firstSeries = (Series) series.get(0);
					firstSeries.setNames(names);
				}

				result = new ChartConfig(timeline.getEndTime(), "", series, timeline, new Vector<KeyValue>(), type.getFirstColorIndex());
				break;
			}
			case AUTHORIZATION_FAILURES_BY_USER: {
				// count the authorizations for each user name
				// collect a vector of user names to display in
				// each series
				Vector<String> names = new Vector<String>();
				// Each sample is [user name, Integer count]. The final false argument is passed
				// through to queryUserCounts unchanged.
				Vector<Object[]> samples = queryUserCounts(selection, "authorization", (Date) timeline.getStarts().get(0), (Date) timeline.getEnds().get(timeline.getEnds().size() - 1), false);
				if (samples != null) {
					for (int i = 0; i < samples.size(); i++) {
						// get the user name at the start of the array
						// get the count at the end of the array
						Object[] sample = (Object[]) samples.get(i);
						String name = (String) sample[0];
						int count = ((Integer)sample[1]).intValue();
						names.add(name);
						// append the count as a series
						int s[] = {count};
						Series results = new Series(name, names, s, timeline.getScale());
						series.add(results);
					}
				}

				if (series.size() > 0) {
					Series firstSeries = (Series) series.get(0);
					firstSeries.setNames(names);
				}

				result = new ChartConfig(timeline.getEndTime(), "", series, timeline, new Vector<KeyValue>(), type.getFirstColorIndex());
				break;
			}
			case AUTHORIZATION_FAILURES_BY_TIME: {
				// determine the number of authorization failures over the timeline
				int[] counts = super.countEvents(timeline, false, selection);
				// allocate a new key value object for displaying the
				// total authorization failures
				String failures = Messages.getString("report.authorization.chart.text.failures");
				KeyValue kv = new KeyValue(failures, null);
				// sum the contents of the array for consecutive time periods
				kv.setValue("" + DbUtils.sumPositive(counts));
				kvs.add(kv);
				// One point per timeline period, so counts must have the same length as the
				// timeline's start and end lists.
				Series s = new Series(type.getTitle(), timeline.getStarts(), timeline.getEnds(), counts, timeline.getScale());
				series.add(s);
				result = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, kvs, type.getFirstColorIndex());
				break;
			}
			case AUTHORIZATION_SUCCESSES_BY_TIME: {
				// determine the number of successful authorizations over the timeline
				int[] counts = super.countEvents(timeline, true, selection);

				// allocate a new key value object for displaying the
				// total successful authorizations
				String successes = Messages.getString("report.authorization.chart.text.successes");
				KeyValue kv = new KeyValue(successes, null);
				// sum the contents of the array for consecutive time periods
				kv.setValue("" + DbUtils.sumPositive(counts));
				kvs.add(kv);
				Series s = new Series(type.getTitle(), timeline.getStarts(), timeline.getEnds(), counts, timeline.getScale());
				series.add(s);
				result = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, kvs, type.getFirstColorIndex());
				break;
			}
            case AUTHORIZATION_HOST_ACCESS: {
                // query for the list of hosts
                int columnIndexes[] = new int[5];
// selected column indices
        		columnIndexes[0] = 0;
        		columnIndexes[1] = 4;
        		columnIndexes[2] = 5;
        		columnIndexes[3] = 3;
        		columnIndexes[4] = 9;
                selectColumns(selection, columnIndexes);

                // collect a vector of host keys to display in
				// each series
				Vector<String> names = new Vector<String>();
                // Each row is a distinct (host key, session id) pair. The same host appears once
                // per session, and sample[1] is read as an Integer.
                Vector<Object[]> samples = queryHostKeys(timeline, selection);
				// for each of the host keys that occurred
				if (samples != null) {
					for (int i = 0; i < samples.size(); i++) {
						// get the host key at the start of the array
						// get the second value at the end of the array
						Object[] sample = (Object[]) samples.get(i);
						String name = (String) sample[0];
						int count = ((Integer) sample[1]).intValue();
                        names.add(name);
                        // append the value as a series
                        int []k=new int[1];
                        k[0]=count;
                        Series results = new Series(name, new Vector<String>(), k, timeline.getScale());
                        series.add(results);
					}
				}

				if (series.size() > 0) {
					Series firstSeries = (Series) series.get(0);
					firstSeries.setNames(names);
				}

				result = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, new Vector<KeyValue>());
				break;
            }
			case AUTHORIZATION_TUNNEL_ACCESS: {
				// query for the list of tunnels
                int columnIndexes[] = new int[8];						
// selected column indices
        		columnIndexes[0] = 0;
        		columnIndexes[1] = 5;
        		columnIndexes[2] = 3;
        		columnIndexes[3] = 9;
				columnIndexes[4] = 10;
				columnIndexes[5] = 11;
				columnIndexes[6] = 12;
				columnIndexes[7] = 13;
                selectColumns(selection, columnIndexes);

                // collect a vector of tunnel keys to display in
				// each series
				Vector<String> names = new Vector<String>();

                // Rows are distinct (tunnel key, session id) pairs from the joined resource tunnel
                // table.
                Vector<Object[]> samples = queryTunnelKeys(timeline, selection);
				
				// for each of the tunnel keys that occurred
				if (samples != null) {
					for (int i = 0; i < samples.size(); i++) {
						// get the tunnel key at the start of the array
						// get the second value at the end of the array
						Object[] sample = (Object[]) samples.get(i);
						String name = (String) sample[0];
						int count = ((Integer) sample[1]).intValue();
						names.add(name);
						// append the value as a series
                        int []k=new int[1];
                        k[0]=count;
                        Series results = new Series(name, new Vector<String>(), k, timeline.getScale());
                        series.add(results);
					}
				}

				if (series.size() > 0) {
					Series firstSeries = (Series) series.get(0);
					firstSeries.setNames(names);
				}

				result = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, new Vector<KeyValue>());
				break;
			}
            case AUTHORIZATION_USER_ACCESS: {
                // create the vector of user names
                Vector<String> names = new Vector<String>();
                // retrieve the user name and session ID pairs
                Vector<Object[]> samples = queryUserNames(timeline, selection);

				// for each of the user names that occurred
				if (samples != null) {
					for (int i = 0; i < samples.size(); i++) {
						// get the user name at the start of the array
						// get the second value at the end of the array
						Object[] sample = (Object[]) samples.get(i);
						String name = (String) sample[0];
						int count = ((Integer) sample[1]).intValue();
						names.add(name);
                        int []k=new int[1];
                        k[0]=count;
                        Series results = new Series(name, new Vector<String>(), k, timeline.getScale());
                        series.add(results);
					}
				}

				if (series.size() > 0) {
					Series firstSeries = (Series) series.get(0);
					firstSeries.setNames(names);
				}

				result = new ChartConfig(timeline.getEndTime(), "", series, timeline, new Vector<KeyValue>());
				break;
            }
            case AUTHORIZATION_OVERALL_ACCESS: {
                // retrieve the count of authorization
                // session ID attempts per period
                int []counts =  countAttempts(timeline, selection);
                // allocate a new key value object for displaying the
                // total attempts
				String attempts = Messages.getString("report.access.chart.text.attempts.text.overall");
				KeyValue kv = new KeyValue(attempts, null);
                // sum the contents of the array for consecutive time periods
				kv.setValue("" + DbUtils.sumPositive(counts));
				kvs.add(kv);
				Series s = new Series(type.getTitle(), timeline.getStarts(), timeline.getEnds(), counts, timeline.getScale());
				series.add(s);
                result = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, kvs);
                break;
            }
			case AUTHORIZATION_HOURLY_ACCESS: {
				// distribute the events according to hour of day

				// write series 0 .. 23
				Vector<String> names = new Vector<String>();
				// Fixed at 24 slots. Each hour value returned by queryCountsByHour must lie in
				// 0..23 to index counts and findSeries.
				int counts[] = new int[24];
				for (int i = 0; i < counts.length; i++) {
					names.add("" + i + "-" + (i+1));
					counts[i] = 0;
					// A placeholder series is created for every hour, so hours without events
					// still show, with no values.
					Series s = new Series("" + i, new Vector<String>(), new int[0], timeline.getScale());
					series.add(s);
				}

				Date timelineStart = (Date) timeline.getStarts().get(0);
				Date timelineEnd = (Date) timeline.getEnds().get(timeline.getEnds().size() - 1);
				// Span of the whole timeline in milliseconds, from the first start to the last
				// end.
				long splitSpan = timelineEnd.getTime() - timelineStart.getTime();

				// calculate the average count per day for each hour
				// within the selected timeline
				if (splitSpan >= TimelineModel.MILLIS_PER_DAY) {
					// Whole days only. For example, a span of 3.5 days gives 3, and 10 events in
					// one hour then average 10 / 3 = 3, with integer division dropping the
					// remainder.
					int dayQuantity = (int) (splitSpan / TimelineModel.MILLIS_PER_DAY);
					// determine the sum of occurrences for each hour
					Vector<int[]> samples = queryCountsByHour(selection, "authorization", timelineStart, timelineEnd);
					if (samples != null) {
						for (int i = 0; i < samples.size(); i++) {
							// get the hour and its count of occurrences
							int[] sample = (int[]) samples.get(i);
							int hour = sample[0];
							int count = sample[1];
							counts[hour] = count / dayQuantity;
							// set the average as the value of the series for the given hour
							int s[] = {count / dayQuantity};
							findSeries(hour, series).setValues(s);
						}
					}
				}

				if (series.size() > 0) {
					Series firstSeries = (Series) series.get(0);
					firstSeries.setNames(names);
				}

				result = new ChartConfig(timeline.getEndTime(), "", series, timeline, new Vector<KeyValue>());
				break;
			}
			default: {
                // An unknown type leaves result null, and callers receive null.
                LOGGER.messageSink.error("Unknown chart: {0}", type);
				break;
			}
		}

		return result;
	}

	/**
	 * retrieve the count of authorization session ID
	 * attempts for each of the given timelines
	 * @param timeline timeline object
	 * @param queryOptions query options array
	 * @return array containing the samples of data by time period
	 */
	private int[] countAttempts(TimelineModel timeline, Vector<ChartSeries> queryOptions) {
		// Without distinct-session counting, attempts are counted per row through queryRows, and
		// each time slot's value is taken from column 1 of the rows.
		if (!Database2.getInstance().countsDistinctSessions()) {
			// count the attempts column for every
			// chart timeline table query
			Vector cols = new Vector();
			cols.add("COUNT(a.");
			cols.add(getColumnName());
			cols.add(") AS attempts");
			// query the rows matching the query target and column options
			Vector rows = queryRows(timeline, queryOptions, cols, null, null, null, false);
			// count the attempts in each time slot
			return getTimeSortValues(rows, timeline, 1, 0);
		} else {
			// count the distinct sessions in each time slot
			// by joining the session table
			int[] countArray = new int[timeline.getStarts().size()];
			for (int i=0; i<timeline.getStarts().size(); i++) {
				// query only within each time box
				Vector tablesVec = new Vector();
				Vector sqlVec = new Vector();
				Date t1 = (Date) timeline.getStarts().get(i);
				Date t2 = (Date) timeline.getEnds().get(i);
				Timestamp ts1 = new Timestamp(t1.getTime());
				Timestamp ts2 = new Timestamp(t2.getTime());
				tablesVec.add(getTableName()+" a");
				tablesVec.add("sta_ps_session g");
				StringBuffer query = new StringBuffer();
				query.append("SELECT COUNT(DISTINCT a.ps_session_id) FROM ");
				// search within the time delta specified by the user
				sqlVec.add("(a.event_time>='"+ts1+"' AND a.event_time<'"+ts2+"')");
				// join on the ps session id
				sqlVec.add("a.ps_session_id=g.ps_session_id");
				// add the selection filters
				addFilters(queryOptions, tablesVec, sqlVec);
				// scan across each of the table names for our target query
				for (int j = 0; j < tablesVec.size(); j++) {
					// Tables are joined with commas. Every join condition therefore has to be in
					// the WHERE list, or the result becomes a cross product.
					query.append((String) tablesVec.get(j));
					if (j < tablesVec.size()-1)
						query.append(", ");
				}
				query.append(" WHERE ");
				// scan across each of the sql values
				for (int j=0; j<sqlVec.size(); j++) {
					query.append((String) sqlVec.get(j));
					if (j<sqlVec.size()-1)
						query.append(" AND ");
				}
				// execute the query and store the value into the countArray
				try {
					String queryStr = query.toString();
                    LOGGER.messageSink.debug("SQL query: {0}", queryStr);
					int numRows = Database2.getInstance().executeCount(queryStr, true);
					// A slot whose count is zero is stored as -1 rather than 0.
					if (numRows == 0) {
						countArray[i] = -1;
					} else {
						countArray[i] = Database2.getInstance().executeCount(queryStr, true);
					}

				} catch (SQLException sqlex) {
					// After a failed query, the slot keeps its default value of 0 and the
					// remaining periods are still queried.
					sqlex.printStackTrace();
				}
			}
			return countArray;
		}
	}

	/**
	 * query the distinct host keys and session ids
	 * within the timeline
	 * @param timeline timeline object
	 * @param queryOptions query options array
	 * @return vector containing the host key and session id pairs
	 */
	@SuppressWarnings("unchecked")
	private Vector<Object[]> queryHostKeys(TimelineModel timeline, Vector<ChartSeries> queryOptions) {
		Vector tableAlias = new Vector();
		Vector queryList = new Vector();
		// inner join the resource host table
		tableAlias.add("sta_authorization a");
		tableAlias.add("sta_resource_host g");
		StringBuffer query = new StringBuffer();
		// DISTINCT together with GROUP BY on the same two columns yields one row per host key and
		// session pair.
		query.append("SELECT DISTINCT g.host_key, a.ps_session_id FROM ");
		// search within the time delta specified by the user
		Date t1 = (Date) timeline.getStarts().get(0);
		Date t2 = (Date) timeline.getEnds().get(timeline.getEnds().size() - 1);
		// Unlike countAttempts, this covers the whole timeline at once, from the first start
		// (inclusive) to the last end (exclusive).
		queryList.add("(a.event_time>='"+new Timestamp(t1.getTime())+"' AND a.event_time<'"+new Timestamp(t2.getTime())+"')");
		// Inner join condition. Authorization rows without a matching resource host are dropped.
		queryList.add("a.resource_host_id=g.resource_host_id");
		// add the selection filters
		addFilters(queryOptions, tableAlias, queryList);
		// scan across each of the table names for our target query
		for (int j = 0; j < tableAlias.size(); j++) {
			query.append((String) tableAlias.get(j));
			if (j < tableAlias.size()-1) query.append(", ");
		}
		query.append(" WHERE ");
		// scan across each of the sql values
		for (int j=0; j<queryList.size(); j++) {
			query.append((String) queryList.get(j));
			if (j<queryList.size()-1) query.append(" AND ");
		}
        query.append(" GROUP BY g.host_key, a.ps_session_id");
        Vector result = null;
		try {
			String queryStr = query.toString();
            LOGGER.messageSink.debug("SQL query: {0}", queryStr);
			// If the query throws, result stays null. The host chart checks for null and then
			// draws no series.
			result = Database2.getInstance().executeQuery(queryStr, true);
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private Vector<Object[]> queryTunnelKeys(TimelineModel timeline, Vector<ChartSeries> queryOptions) {
		Vector tableAlias = new Vector();
		Vector queryList = new Vector();
		// inner join the resource tunnel table
		tableAlias.add("sta_authorization a");
		tableAlias.add("sta_resource_tunnel g");
		StringBuffer query = new StringBuffer();
		query.append("SELECT DISTINCT g.tunnel_key, a.ps_session_id FROM ");
		// search within the time delta specified by the user
		Date t1 = (Date) timeline.getStarts().get(0);
		Date t2 = (Date) timeline.getEnds().get(timeline.getEnds().size() - 1);
		queryList.add("(a.event_time>='"+new Timestamp(t1.getTime())+"' AND a.event_time<'"+new Timestamp(t2.getTime())+"')");
		// Inner join condition. Rows whose tunnel id has no match in sta_resource_tunnel are
		// dropped.
		queryList.add("a.resource_tunnel_id=g.resource_tunnel_id");
		// add the selection filters
		addFilters(queryOptions, tableAlias, queryList);
		// scan across each of the table names for our target query
		for (int j = 0; j < tableAlias.size(); j++) {
			query.append((String) tableAlias.get(j));
			if (j < tableAlias.size()-1) query.append(", ");
		}
		query.append(" WHERE ");
		// scan across each of the sql values
		for (int j=0; j<queryList.size(); j++) {
			query.append((String) queryList.get(j));
			if (j<queryList.size()-1) query.append(" AND ");
		}
        query.append(" GROUP BY g.tunnel_key, a.ps_session_id");
        Vector result = null;
		try {
			String queryStr = query.toString();
            LOGGER.messageSink.debug("SQL query: {0}", queryStr);
			result = Database2.getInstance().executeQuery(queryStr, true);
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	/**
	 * find all of the user names and session ids
	 * within the timeline
	 * @param timeline timeline object
	 * @param queryOptions query options array
	 * @return vector containing the user name and session id pairs
	 */
	private Vector<Object[]> queryUserNames(TimelineModel timeline, Vector<ChartSeries> queryOptions) {
		// the inner join will associate the account id column
		// with the user name
		Vector tableAlias = new Vector();
		Vector whereClause = new Vector();
		tableAlias.add("sta_authorization a");
        tableAlias.add("sta_account g");
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT g.user_name, a.ps_session_id FROM ");
		// search within the time delta specified by the user
		Date t1 = (Date) timeline.getStarts().get(0);
		Date t2 = (Date) timeline.getEnds().get(timeline.getEnds().size() - 1);
		whereClause.add("(a.event_time>='"+new Timestamp(t1.getTime())+"' AND a.event_time<'"+new Timestamp(t2.getTime())+"')");
        // Inner join on account id. Authorization rows without a matching account never appear as
        // user names.
        whereClause.add("a.account_id=g.account_id");
        // add the selection filters
		addFilters(queryOptions, tableAlias, whereClause);
		// scan across each of the table names for our target query
		for (int j = 0; j < tableAlias.size(); j++) {
			query.append((String) tableAlias.get(j));
			if (j < tableAlias.size()-1) query.append(", ");
		}
		query.append(" WHERE ");
		// scan across each of the sql values
		for (int j=0; j<whereClause.size(); j++) {
			query.append((String) whereClause.get(j));
			if (j<whereClause.size()-1) query.append(" AND ");
		}
        query.append(" GROUP BY g.user_name, a.ps_session_id");
        Vector result = null;
		try {
            String sql = query.toString();
            LOGGER.messageSink.debug("SQL query: {0}", sql);
			result = Database2.getInstance().executeQuery(sql, true);
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
		}
		return result;
	}

	/**
	 * Adds the tunnel columns and the tunnel foreign key through the base class. The foreign key
	 * is added last because it needs RESOURCE_TUNNEL_ID to exist first.
	 */
	public void defineSchema() throws Throwable {

		// add the tunnel columns and the foreign key into the resource tunnel table
		super.ensureColumn("RESOURCE_TUNNEL_ID", "INT");
		super.ensureColumn("TUNNEL_PROTOCOL", "INT");
        super.ensureColumn("TUNNEL_IP", "BIGINT");
        super.ensureColumn("TUNNEL_PORT", "INT");

		super.addForeignKey("RESOURCE_TUNNEL_ID", "STA_RESOURCE_TUNNEL", "RESOURCE_TUNNEL_ID");
    }

	@Override
	public Integer getPriority() {
		// Fixed priority value reported to the base EventReport handling.
		return 400;
	}

}
