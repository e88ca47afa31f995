package com.lanlenix.core.chart.source;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.MessageBundle;
import com.lanlenix.core.report.chart.TimelineModel;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * A statistics table that also builds charts over a timeline.
 * <p>
 * Charts are filtered by the chart series the caller selected: a table first names the series
 * types it can filter on (applyEventTypes and its other names), then the query builders add one
 * condition per selected series of such a type (addFilters and its other names).
 * <p>
 * Time series are read with one grouped query (queryGrouped and its other names). Its rows hold
 * the interval index first and the requested fields after it; getTimeSortValues turns them into
 * one value per interval.
 */
public abstract class ChartTableBase extends BaseTable {
	private static final CoreLogger log = new CoreLogger();

	protected Vector<ColumnDefinition> columnDefinitions;

	protected static com.lanlenix.core.util.MessageBundle messages = MessageBundle.messages;

	/**
	 * Series types this table filters on; null or empty filters on none.
	 */
	private int[] seriesTypes;

	@Override
	protected Vector<ColumnDefinition> columnList() {
		// columns wins; columnDefinitions is used only while columns is null.
		return columns != null ? columns : columnDefinitions;
	}

	public String getQualifiedTableName() {
		return tableName;
	}

	// ---- version aliases continue the chain of BaseTable

	@Override
	public Integer getCategory() {
		// Continues BaseTable's version chain through getType and getChartTypeId, which ends in 1.
		return getType();
	}

	public Integer getType() {
		return getChartTypeId();
	}

	public Integer getChartTypeId() {
		return Integer.valueOf(1);
	}

	/**
	 * The kind of events the table holds; 0 unless a report names one.
	 */
	public Integer getReportType() {
		return Integer.valueOf(0);
	}

	// ---- chart building: a table overrides buildChart or buildChartData

	public ChartConfig buildChart(TimelineModel timeline, Vector<ChartSeries> series, ChartType type) {
		// A table overrides this or buildChartData. If it overrides neither, the chart is logged
		// and null is returned.
		return buildChartData(timeline, series, type);
	}

	public ChartConfig buildChartData(TimelineModel timeline, Vector<ChartSeries> series, ChartType type) {
		log.messageSink.warn("No chart data in {0} for {1}", new Object[] { tableName, type });
		return null;
	}

	/**
	 * The earliest time a row of this table ended, or null when nothing ended.
	 */
	public Timestamp getEarliestEndedTime() throws SQLException {
		return null;
	}

	/**
	 * Deletes the rows that ended before the time; true when there were any.
	 */
	public boolean deleteEndedBefore(Timestamp time) throws SQLException {
		return false;
	}

	/**
	 * Deletes the rows with column before to, a day at a time from from on, so no single delete
	 * grows too large. step is the length of one delete in ms, 0 meaning a day.
	 */
	protected void deleteStepwise(String column, Timestamp from, Timestamp to, long step) throws SQLException {
		// With either bound null nothing is deleted.
		if (from == null || to == null)
			return;
		// step 0 or below means one day.
		long length = step > 0 ? step : TimelineModel.MILLIS_PER_DAY;
		// Each delete reaches length further, and the last is clamped to to. Example: from at
		// 0:00, to 60 h later, step 0: deletes up to 24 h, then 48 h, then 60 h. If to is at or
		// before from + length, one delete up to to.
		for (long t = from.getTime() + length; ; t += length) {
			Timestamp until = new Timestamp(Math.min(t, to.getTime()));
			// Rows at exactly until are deleted too. Each delete commits on its own, so an
			// interrupted run keeps the earlier steps.
			Database2.getInstance().executeDelete("DELETE FROM " + tableName + " WHERE " + column + "<='" + until + "'", false);
			if (until.getTime() >= to.getTime())
				break;
		}
	}

	// ---- series filter

	public void applyEventTypes(Vector<ChartSeries> series, int[] types) {
		// The selection stays on this object until the next call, so every chart sets it before
		// querying.
		seriesTypes = types;
	}

	public void setReportIndexes(Vector<ChartSeries> series, int[] types) {
		// These alias methods all set the same selection.
		applyEventTypes(series, types);
	}

	public void filterSeries(Vector<ChartSeries> series, int[] types) {
		applyEventTypes(series, types);
	}

	public void setMeasurmentToTailorByIndex(Vector<ChartSeries> series, int[] types) {
		applyEventTypes(series, types);
	}

	public void selectColumns(Vector<ChartSeries> series, int[] types) {
		applyEventTypes(series, types);
	}

	public void configureSeries(Vector<ChartSeries> series, int[] types) {
		applyEventTypes(series, types);
	}

	private boolean filters(int type) {
		// With no selection nothing is filtered.
		if (seriesTypes == null)
			return false;
		for (int t : seriesTypes) {
			if (t == type)
				return true;
		}
		return false;
	}

	/**
	 * Adds a condition on the table aliased a for each selected series whose type this table
	 * filters on and that lists values. Node series match a.node_id, user series a.account_id,
	 * host, tunnel, rule and method series their id columns, device series a.device_comb_id and
	 * client address series a.source_ip.
	 */
	public void addFilters(Vector<ChartSeries> series, Vector<String> tables, Vector<String> conditions) {
		// A null series vector adds no conditions.
		if (series == null)
			return;
		for (ChartSeries s : series) {
			// A series with no values adds no condition; it does not match nothing.
			if (!filters(s.getType()) || s.getValues() == null || s.getValues().isEmpty())
				continue;
			String keys = keyList(s.getValues());
			switch (s.getType()) {
			case ChartSeries.ACCESS_POINT:
			case ChartSeries.ADMINISTRATION_SERVICE:
			case ChartSeries.POLICY_SERVICE:
			case ChartSeries.AUTHENTICATION_SERVICE:
				conditions.add("a.node_id IN (SELECT node_id FROM sta_node WHERE node_key IN (" + keys + "))");
				break;
			case ChartSeries.USER_ID:
				conditions.add("a.account_id IN (SELECT account_id FROM sta_account WHERE user_name IN (" + keys + "))");
				break;
			case ChartSeries.RESOURCE_HOST:
				conditions.add("a.resource_host_id IN (SELECT resource_host_id FROM sta_resource_host WHERE host_key IN ("
						+ keys + "))");
				break;
			case ChartSeries.TUNNEL_RESOURCE:
				conditions.add("a.resource_tunnel_id IN (SELECT resource_tunnel_id FROM sta_resource_tunnel WHERE tunnel_key IN ("
						+ keys + "))");
				break;
			case ChartSeries.ASSESSMENT_RULE:
				conditions.add("a.assessment_rule_id IN (SELECT assessment_rule_id FROM sta_assessment_rule WHERE rule_key IN ("
						+ keys + "))");
				break;
			case ChartSeries.AUTHENTICATION_METHOD:
				conditions.add("a.method_id IN (SELECT method_id FROM sta_authentication_method WHERE method_key IN (" + keys
						+ "))");
				break;
			case ChartSeries.DEVICE:
				conditions.add("a.device_comb_id IN (SELECT device_comb_id FROM sta_device_comb WHERE device_comb IN (" + keys
						+ "))");
				break;
			case ChartSeries.CLIENT_IP:
				// Values are parsed as long and written unquoted. A value that isn't a whole
				// number throws NumberFormatException out of this method.
				conditions.add("a.source_ip IN (" + numberList(s.getValues()) + ")");
				break;
			// Types that are selected but not handled here add nothing.
			default:
				break;
			}
		}
	}

	public void addDeviceFilter(Vector<ChartSeries> series, Vector<String> tables, Vector<String> conditions) {
		addFilters(series, tables, conditions);
	}

	public void addNodeConditions(Vector<ChartSeries> series, Vector<String> tables, Vector<String> conditions) {
		addFilters(series, tables, conditions);
	}

	public void addSeriesConditions(Vector<ChartSeries> series, Vector<String> tables, Vector<String> conditions) {
		addFilters(series, tables, conditions);
	}

	public void addSourceConstraints(Vector<ChartSeries> series, Vector<String> tables, Vector<String> conditions) {
		addFilters(series, tables, conditions);
	}

	private static String keyOf(Object value) {
		// Strings are used as they are. Other objects are turned into text by a public getKey()
		// when they have one, and by toString otherwise. A null value becomes the text null.
		if (value instanceof String)
			return (String) value;
		try {
			Method m = value.getClass().getMethod("getKey");
			return String.valueOf(m.invoke(value));
		} catch (Exception e) {
			return String.valueOf(value);
		}
	}

	private static String keyList(Vector values) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			if (sb.length() > 0)
				sb.append(", ");
			// Quotes are doubled so a key stays one literal. Example: a'b becomes 'a''b'.
			sb.append('\'').append(keyOf(v).replace("'", "''")).append('\'');
		}
		return sb.toString();
	}

	private static String numberList(Vector values) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			if (sb.length() > 0)
				sb.append(", ");
			// Parsing and writing the number back lets only a plain integer into the SQL.
			sb.append(Long.parseLong(keyOf(v).trim()));
		}
		return sb.toString();
	}

	// ---- grouped time queries

	/**
	 * CASE expression giving the index of the timeline interval that column falls in.
	 */
	private static String intervalIndex(TimelineModel timeline, String column) {
		// Example for two intervals: CASE WHEN c>='t0' AND c<'t1' THEN 0 WHEN c>='t1' AND c<'t2'
		// THEN 1 END. Starts are inclusive and ends exclusive. A time in no interval gives NULL.
		StringBuilder sb = new StringBuilder("CASE");
		for (int i = 0; i < timeline.getStarts().size(); i++) {
			sb.append(" WHEN ").append(column).append(">='").append(new Timestamp(((Date) timeline.getStarts().get(i)).getTime()))
					.append("' AND ").append(column).append("<'")
					.append(new Timestamp(((Date) timeline.getEnds().get(i)).getTime())).append("' THEN ").append(i);
		}
		return sb.append(" END").toString();
	}

	/**
	 * One query over the whole timeline, grouped by interval. Rows are Object[]: the interval
	 * index as Long, then the fields (joined as given, numbers as Integer). conditions may be
	 * null; groupBy and orderBy add to the grouping and order. byNode joins sta_node as f.
	 */
	public Vector<Object[]> queryGrouped(TimelineModel timeline, Vector<ChartSeries> series, Vector<String> fields,
			Vector<String> conditions, String groupBy, String orderBy, boolean byNode) {
		// Groups on a.event_time, one interval per row time.
		return queryGrouped(timeline, series, fields, conditions, groupBy, orderBy, byNode, false, false);
	}

	/**
	 * As above; byEnded groups on a.ended instead of a.event_time, and spanning counts a row in
	 * every interval between a.created and a.ended (an open row up to the end of the timeline).
	 */
	public Vector<Object[]> queryGrouped(TimelineModel timeline, Vector<ChartSeries> series, Vector<String> fields,
			Vector<String> conditions, String groupBy, String orderBy, boolean byNode, boolean byEnded, boolean spanning) {
		Vector<Object[]> result = new Vector<Object[]>();
		// A row can lie in several intervals, so each interval gets its own query. The CASE always
		// gives i there, because the conditions already require a.created before the interval's
		// end.
		if (spanning) {
			for (int i = 0; i < timeline.getStarts().size(); i++) {
				Vector<String> cond = new Vector<String>();
				if (conditions != null)
					cond.addAll(conditions);
				// The row overlaps interval i: it ended after the start, or has not ended, and it
				// was created before the end.
				cond.add("(a.ended>'" + new Timestamp(((Date) timeline.getStarts().get(i)).getTime()) + "' OR a.ended IS NULL)");
				cond.add("a.created<'" + new Timestamp(((Date) timeline.getEnds().get(i)).getTime()) + "'");
				Vector<Object[]> rows = runGrouped("CASE WHEN a.created<'" + new Timestamp(((Date) timeline.getEnds().get(i)).getTime())
						+ "' THEN " + i + " END", series, fields, cond, groupBy, orderBy, byNode);
				// One failed interval query makes the whole result null, not a partial one.
				if (rows == null)
					return null;
				result.addAll(rows);
			}
			return result;
		}
		String column = byEnded ? "a.ended" : "a.event_time";
		Vector<String> cond = new Vector<String>();
		if (conditions != null)
			cond.addAll(conditions);
		// Keeps only rows from the first start up to the timeline's end time, exclusive.
		cond.add("(" + column + ">='" + new Timestamp(((Date) timeline.getStarts().get(0)).getTime()) + "' AND " + column
				+ "<'" + new Timestamp(timeline.getEndTime()) + "')");
		return runGrouped(intervalIndex(timeline, column), series, fields, cond, groupBy, orderBy, byNode);
	}

	private Vector<Object[]> runGrouped(String interval, Vector<ChartSeries> series, Vector<String> fields,
			Vector<String> conditions, String groupBy, String orderBy, boolean byNode) {
		Vector<String> tables = new Vector<String>();
		// All fields and conditions refer to the table as a. byNode adds f without a join
		// condition; none is added here.
		tables.add(getQualifiedTableName() + " a");
		if (byNode)
			tables.add("sta_node f");
		// This appends to conditions. queryGrouped always passes its own copy, so the caller's
		// list is left unchanged.
		addFilters(series, tables, conditions);

		StringBuilder sql = new StringBuilder("SELECT ").append(interval).append(" AS slot, ");
		// Fields are joined with no separator, so a caller asking for several fields supplies its
		// own commas.
		for (String f : fields)
			sql.append(f);
		sql.append(" FROM ");
		for (int i = 0; i < tables.size(); i++)
			sql.append(i > 0 ? ", " : "").append(tables.get(i));
		for (int i = 0; i < conditions.size(); i++)
			sql.append(i > 0 ? " AND " : " WHERE ").append(conditions.get(i));
		// Groups and orders by the whole CASE expression, not by the alias slot.
		sql.append(" GROUP BY ").append(interval);
		if (groupBy != null)
			sql.append(", ").append(groupBy);
		sql.append(" ORDER BY ").append(interval);
		if (orderBy != null)
			sql.append(", ").append(orderBy);
		try {
			String query = sql.toString();
			log.messageSink.debug("SQL query: {0}", query);
			Vector rows = Database2.getInstance().query(query, true, true);
			Vector<Object[]> result = new Vector<Object[]>();
			for (Object o : rows) {
				Object[] row = (Object[]) o;
				// A NULL slot means a time outside every interval, and the row is dropped.
				if (row[0] == null)
					continue;
				// rows() returns numbers as Integer; the index is changed to Long here.
				row[0] = Long.valueOf(((Number) row[0]).longValue());
				result.add(row);
			}
			return result;
		} catch (SQLException e) {
			log.messageSink.error("Chart query failed: {0}", e.getMessage());
			// Failure gives null, which getTimeSortValues treats as no rows.
			return null;
		}
	}

	public Vector<Object[]> queryAggregated(TimelineModel timeline, Vector<ChartSeries> series, Vector<String> fields,
			Vector<String> conditions, String groupBy, String orderBy, boolean byNode) {
		return queryGrouped(timeline, series, fields, conditions, groupBy, orderBy, byNode);
	}

	public Vector<Object[]> queryGroupedByTime(TimelineModel timeline, Vector<ChartSeries> series, Vector<String> fields,
			Vector<String> conditions, String groupBy, String orderBy, boolean byNode) {
		return queryGrouped(timeline, series, fields, conditions, groupBy, orderBy, byNode);
	}

	public Vector<Object[]> queryRows(TimelineModel timeline, Vector<ChartSeries> series, Vector<String> fields,
			Vector<String> conditions, String groupBy, String orderBy, boolean byNode) {
		return queryGrouped(timeline, series, fields, conditions, groupBy, orderBy, byNode);
	}

	/**
	 * One value per timeline interval from rows whose element 0 is the interval index and element
	 * valueIndex the value. Intervals without a row get 0 (empty 0), -1 (empty 1) or the value of
	 * the interval before (empty 2). A null rows vector gives all intervals the empty value.
	 */
	public int[] getTimeSortValues(Vector rows, TimelineModel timeline, int valueIndex, int empty) {
		int n = timeline.getStarts().size();
		int[] values = new int[n];
		boolean[] set = new boolean[n];
		if (rows != null) {
			for (Object o : rows) {
				Object[] row = (Object[]) o;
				// Indexes outside the timeline are ignored.
				int slot = ((Number) row[0]).intValue();
				if (slot < 0 || slot >= n)
					continue;
				Object v = row[valueIndex];
				// A later row for the same interval overwrites an earlier one; with groupBy the
				// last group in orderBy order wins. A NULL value counts as 0 but still marks the
				// interval as set.
				values[slot] = v == null ? 0 : ((Number) v).intValue();
				set[slot] = true;
			}
		}
		for (int i = 0; i < n; i++) {
			if (set[i])
				continue;
			if (empty == 1)
				values[i] = -1;
			else if (empty == 2)
				values[i] = i > 0 ? values[i - 1] : 0;
			else
				values[i] = 0;
		}
		return values;
	}

	/**
	 * Events per timeline interval, the successful ones (reason 0) or the failed ones (reason
	 * above 0).
	 */
	protected int[] countEvents(TimelineModel timeline, boolean successful, Vector<ChartSeries> series) {
		Vector<String> fields = new Vector<String>();
		// Counts non-null ids of the table aliased a.
		fields.add("COUNT(a." + getIdColumn() + ")");
		Vector<String> cond = new Vector<String>();
		// Negative reasons are counted as neither success nor failure.
		cond.add(successful ? "a.reason=0" : "a.reason>0");
		// Intervals without events get 0. Index 1 is the count, right after the interval index.
		return getTimeSortValues(queryGrouped(timeline, series, fields, cond, null, null, false), timeline, 1, 0);
	}
}
