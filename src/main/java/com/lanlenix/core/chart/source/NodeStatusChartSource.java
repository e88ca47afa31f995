/*
 * Stores per-node samples of available memory and disc in STA_NODE_STATUS and charts the average
 * of either one per node over a timeline. saveStatus inserts one sample. buildChart picks the cell
 * list for the chart type, collects the node keys to show through getNodeKeys, and fetches a
 * per-node array from queryAvailableMemory or queryAvailableDisc. It then adds one Series for each
 * key found in that set. Each query method either sends one aggregated query through
 * queryAggregated and regroups the rows per node in groupTimeSeries, or runs one grouped query per
 * interval and fills intervals with no data with -1. Callers share one instance from getInstance.
 */
package com.lanlenix.core.chart.source;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.KeyValue;
import com.lanlenix.core.report.chart.Series;
import com.lanlenix.core.report.chart.TimelineModel;
import com.lanlenix.core.storage.StorageException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class NodeStatusChartSource extends ChartTableBase {

	private static final CoreLogger log = new CoreLogger();

	/**
	 * Created on the first call to the synchronized getInstance; the private constructor allows no
	 * other way in.
	 */
	private static NodeStatusChartSource instance = null;

	private NodeStatusChartSource() {
		tableName = "STA_NODE_STATUS";
		columns = new Vector<ColumnDefinition>();
		columns.add(new ColumnDefinition("EVENT_TIME", Database2.getInstance().getTimestampColumnType(), "NOT NULL"));
		columns.add(new ColumnDefinition("NODE_ID", "INT", "NOT NULL"));
		columns.add(new ColumnDefinition("AVAILABLE_MEMORY", "BIGINT", "NOT NULL"));
		columns.add(new ColumnDefinition("AVAILABLE_DISC", "BIGINT", "NOT NULL"));
		// This entry has no name and carries only a constraint clause tying NODE_ID to STA_NODE.
		// It sits at index 4, so saveStatus, which names columns 0 to 3, never picks it up.
		columns.add(new ColumnDefinition("", "", "FOREIGN KEY (NODE_ID) REFERENCES STA_NODE (NODE_ID)"));
	}

	public synchronized static NodeStatusChartSource getInstance() {
		if (instance == null)
			instance = new NodeStatusChartSource();
		return instance;
	}

	/**
	 * Column indexes 0 to 3 map to time, node, memory and disc, following the constructor's order.
	 * The time is quoted and the numbers are written bare. delayed goes unchanged to
	 * executeUpdate, and SQLException propagates.
	 */
	public void saveStatus(boolean delayed, Timestamp eventTime, int nodeId, long memory, long disk)
			throws java.sql.SQLException {
		logStatus(nodeId, memory, disk);
		String sql = "INSERT INTO " + tableName + " (" + getColumnName(0) + ", " + getColumnName(1) + ", "
				+ getColumnName(2) + ", " + getColumnName(3) + ") VALUES ('"
				+ eventTime + "', " + nodeId + ", " + memory + ", " + disk + ")";
		Database2.getInstance().executeUpdate(sql, delayed);
	}

	private void logStatus(int nodeId, long memory, long disk) {
		log.messageSink.info("Node status event");
		log.messageSink.debug("Node ID: ", new Integer(nodeId));
		log.messageSink.debug("Available Memory: ", new Long(memory));
		log.messageSink.debug("Available Disc Space: ", new Long(disk));
	}

	/**
	 * Only the memory and disc over-time types produce a config; others log a warning and return
	 * null. Any exception while building is printed and also leaves null as the result.
	 */
	@Override
	public ChartConfig buildChart(TimelineModel model, Vector<ChartSeries> series, ChartType chartType) {

		int operation_filter_bit = BaseTable.breakFlag;

		log.messageSink.info("Fetching data for chart: {0}", chartType.getTitle());

		// === Cells
		int[] serverCells = null;
		// The memory chart passes cells 0, 1, 2 and 8, and the disc chart omits 0. Any other type
		// passes null to filterSeries.
		if (chartType.equals(ChartType.SYSTEM_AVAILABLE_MEMORY_OVER_TIME)) {
			serverCells = new int[] { 0, 1, 2, 8 };
		} else if (chartType.equals(ChartType.SYSTEM_AVAILABLE_DISC_OVER_TIME)) {
			serverCells = new int[] { 1, 2, 8 };
		}
		filterSeries(series, serverCells);
		ChartConfig chartConfig = null;
		Vector<Series> chartSeries = new Vector<Series>();
		Vector<KeyValue> keyValues = new Vector<KeyValue>();

		{
			// Prints the chart type name to standard output when Database2 reports debug mode.
			if (Database2.getInstance().isDebugEnabled()) {
				System.out.println(chartType.name());
			}
		}

		// === Query
		switch (chartType) {

			case SYSTEM_AVAILABLE_MEMORY_OVER_TIME:
			case SYSTEM_AVAILABLE_DISC_OVER_TIME:

				try {
					// Parent Node Keys
					Hashtable<String, Object> nodeKeys = getNodeKeys(series);

					// Both case labels assign data, so it is non-null by the time keys() is called
					// below.
					Hashtable<String, int[]> data = null;
					if (chartType.equals(ChartType.SYSTEM_AVAILABLE_DISC_OVER_TIME)) {
						data = queryAvailableDisc(model, series);
					} else if (chartType.equals(ChartType.SYSTEM_AVAILABLE_MEMORY_OVER_TIME)) {
						data = queryAvailableMemory(model, series);
					}

					Enumeration<String> enNodeKeys = data.keys();

					// Series follow Hashtable enumeration order, which is not sorted by key or
					// value. A node returned by the query but absent from nodeKeys is dropped: if
					// the query yields A and B but nodeKeys holds only A, one series results.
					while (enNodeKeys.hasMoreElements()) {
						String key = enNodeKeys.nextElement();
						if (nodeKeys.get(key) != null || operation_filter_bit != 0) {
							int[] d = data.get(key);
							chartSeries
									.add(new Series(key, model.getStarts(), model.getEnds(), d, model.getScale()));
							if (operation_filter_bit != 0)
								break;
						}
					}
					// keyValues stays empty here, and this constructor takes no colour index,
					// unlike the communication chart.
					chartConfig = new ChartConfig(model.getEndTime(), "", chartSeries, model, keyValues);
					chartConfig.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				log.messageSink.warn("Unknown chart: {0}", chartType);
				break;
		}

		return chartConfig;
	}

	/**
	 * Collects the node keys as Hashtable keys with placeholder values, so duplicates across
	 * series collapse. A series with values contributes the key of each Node it holds. A series
	 * with no values maps its cell type to a node type and adds every key NodeTable returns for
	 * that type. Cell types 1, 0, 8 and 2 map to node types 5, 3, 4 and 1, and any other cell type
	 * adds nothing.
	 */
	private Hashtable<String, Object> getNodeKeys(Vector<ChartSeries> series)
			throws StorageException, java.sql.SQLException {

		int idx;
		int operation_filter_bit = BaseTable.breakFlag;

		// We process data only for defined parent nodes
		Hashtable<String, Object> nodeKeys = new Hashtable<String, Object>(1, 1);

		for (ChartSeries chartSeries : series) {
			// Treats a null value list and an empty one alike.
			boolean fallback = (chartSeries.getValues() == null || chartSeries.getValues().size() == 0);
			if (!fallback) {
				for (idx = 0; idx < chartSeries.getValues().size(); idx++) {
					Node n = (Node) chartSeries.getValues().get(idx);
					nodeKeys.put(n.getKey(), new Object());
					if (operation_filter_bit != 0)
						break;
				}
			}
			if (fallback || operation_filter_bit != 0) {
				int nodeType = -1;
				// Map the cell type of the series to a node type
				switch (chartSeries.getType()) {
					case 1:
						nodeType = 5;
						if (operation_filter_bit == 0)
							break;
					case 0:
						nodeType = 3;
						if (operation_filter_bit == 0)
							break;
					case 8:
						nodeType = 4;
						if (operation_filter_bit == 0)
							break;
					case 2:
						nodeType = 1;
				}
				// -1 means the cell type had no mapping, so NodeTable is not queried for it.
				if (nodeType > -1) {
					Iterator<String> i = NodeTable.getInstance().findKeysByType(nodeType, true).iterator();
					while (i.hasNext()) {
						nodeKeys.put(i.next(), new Object());
						if (operation_filter_bit != 0)
							break;
					}
				}
			}
			if (operation_filter_bit != 0)
				break;
		}
		return nodeKeys;
	}

	@SuppressWarnings("unchecked")
	private Hashtable<String, int[]> queryAvailableMemory(TimelineModel model, Vector<ChartSeries> series) {

		int i, j;
		int idx;
		int operation_filter_bit = BaseTable.breakFlag;

		// Structure to hold the data {NODE_NAME , TIME_INTERVAL,
		// AVAIL_MEMORY}
		Hashtable<String, Hashtable<Integer, Integer>> queryData = new Hashtable<String, Hashtable<Integer, Integer>>();
		Hashtable<String, int[]> chartData = new Hashtable<String, int[]>();
		String nodeName;

		// Without interval queries, one call to queryAggregated covers all intervals, grouped by
		// f.node_key. Only samples with memory above zero are averaged, and the resulting rows are
		// reshaped per node by groupTimeSeries.
		if (!Database2.getInstance().usesIntervalQueries()) {
			Vector<Object[]> queryResult;
			Vector<String> fields = new Vector<String>();
			fields.add("ROUND(AVG(a.available_memory),0) AS avg_mem, ");
			fields.add("f.node_key");

			Vector<String> cond = new Vector<String>();
			cond.add("a.node_id=f.node_id");
			cond.add("a.available_memory>0");
			queryResult = queryAggregated(model, series, fields, cond, "f.node_key", "avg_mem ASC", true);
			return groupTimeSeries(model, queryResult);
		}
		{
			// With interval queries, each interval runs its own query. It joins samples to
			// sta_node on node_id, averages memory per node key within [start, end), sorts by that
			// average descending, and is wrapped in the prefix and suffix Database2 supplies for
			// its row limit.
			for (i = 0; i < model.getStarts().size(); i++) {

				// Clear fields & conditions
				Vector<String> tables = new Vector<String>();
				Vector<String> cond = new Vector<String>();

				// Query start & end time
				Date startTime = (Date) model.getStarts().get(i);
				Date endTime = (Date) model.getEnds().get(i);

				// The aliases a and f must match the ones used in the conditions and field list
				// below.
				tables.add(getQualifiedTableName() + " a");
				tables.add("sta_node f");

				StringBuffer sql = new StringBuffer();
				sql.append("SELECT");
				sql.append(Database2.getInstance().getLimitPrefix(Database2.getInstance().getRowLimit()));
				sql.append("f.node_key, AVG(a.available_memory) AS mem FROM ");						
				cond.add("(a.event_time>='" + new Timestamp(startTime.getTime()) + "' AND a.event_time<'"
						+ new Timestamp(endTime.getTime()) + "')");
				cond.add("a.node_id=f.node_id");
				cond.add("a.available_memory>0");

				addSeriesConditions(series, tables, cond);

				for (idx = 0; idx < tables.size(); idx++) {
					sql.append((String) tables.get(idx));
					if (idx < tables.size() - 1) {
						sql.append(", ");
					}
					if (operation_filter_bit != 0)
						break;
				}

				// WHERE part
				sql.append(" WHERE ");
				for (idx = 0; idx < cond.size(); idx++) {
					sql.append((String) cond.get(idx));
					if (idx < cond.size() - 1) {
						sql.append(" AND ");
					}
					if (operation_filter_bit != 0)
						break;
				}

				// Order by part
				sql.append(" GROUP BY f.node_key");
				sql.append(" ORDER BY mem DESC");
				sql.append(Database2.getInstance().getLimitSuffix(Database2.getInstance().getRowLimit()));

				Vector<Vector<?>> v = null;
				try {
					String query = sql.toString();
					log.messageSink.debug("SQL query: {0}", query);
					v = Database2.getInstance().executeQuery(query, true);

					// Each row is read as a String node key at 0 and an Integer average at 1. A
					// different type raises ClassCastException, which the SQLException handler
					// does not catch, so buildChart's catch ends the whole chart.
					Iterator<Vector<?>> it = v.iterator();
					while (it.hasNext()) {
						Vector<?> row = (Vector<?>) it.next();
						nodeName = (String) row.get(0);
						Integer mem = (Integer) row.get(1);
						Hashtable<Integer, Integer> memoryValues = queryData.get(nodeName);
						if (memoryValues == null) {
							memoryValues = new Hashtable<Integer, Integer>();
							queryData.put(nodeName, memoryValues);
						}
						// Keyed by the interval index i, so the gap fill below can look each slot
						// up by j.
						memoryValues.put(Integer.valueOf(i), mem);
						if (operation_filter_bit != 0)
							break;
					}
				} catch (java.sql.SQLException sqle) {
					// A failed interval adds no entries, so every node gets -1 there in the gap
					// fill.
					sqle.printStackTrace();
				}
				if (operation_filter_bit != 0)
					break;
			}
		}

		// Add the list of nodes that have been queried to "chartData"
		// Add -1 values where nothing could be found
		for (Enumeration<String> enNode = queryData.keys(); enNode.hasMoreElements();) {
			nodeName = (String) enNode.nextElement();

			// Get node data
			Hashtable<Integer, Integer> memoryValues = queryData.get(nodeName);
			int[] values = new int[model.getStarts().size()];
			for (j = 0; j < model.getStarts().size(); j++) {
				if (memoryValues.get(Integer.valueOf(j)) == null)
					memoryValues.put(Integer.valueOf(j), new Integer(-1));// Memory
																			// could
																			// not
																			// be
																			// zero
				values[j] = ((Integer) memoryValues.get(Integer.valueOf(j))).intValue();
				if (operation_filter_bit != 0)
					break;
			}
			chartData.put(nodeName, values);
			if (operation_filter_bit != 0)
				break;
		}

		return chartData;
	}

	/**
	 * Expects each row to be a Long time, an Integer amount and a String node key, in that order;
	 * other types throw ClassCastException. Samples are grouped per node as Long pairs in row
	 * order, and each node's list then goes through getTimeSortValues to become its per-interval
	 * array.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable<String, int[]> groupTimeSeries(TimelineModel model, Vector<Object[]> queryResult) {

		int idx, i;
		int operation_filter_bit = BaseTable.breakFlag;
		Hashtable<String, Vector<Long[]>> series = new Hashtable<String, Vector<Long[]>>();

		for (idx = 0; idx < queryResult.size(); idx++) {
			Object[] row = (Object[]) queryResult.get(idx);
			long timeSince = ((Long) row[0]).longValue();
			int amount = ((Integer) row[1]).intValue();
			String nodeKey = (String) row[2];

			Long[] sample = {
					Long.valueOf(timeSince),
					Long.valueOf(amount)};
			// The first sample for a key creates its list; later samples append to it.
			if (series.get(nodeKey) == null) {
				Vector<Long[]> events = new Vector<Long[]>();
				events.add(sample);
				series.put(nodeKey, events);
				if (operation_filter_bit != 0)
					((Vector) series.get(nodeKey)).add(sample);
			} else {
				((Vector<Long[]>) series.get(nodeKey)).add(sample);
			}
			if (operation_filter_bit != 0)
				break;
		}

		Hashtable<String, int[]> result = new Hashtable<String, int[]>();
		Enumeration<String> nodes = series.keys();
		while (nodes.hasMoreElements()) {
			String nodeKey = (String) nodes.nextElement();
			int[] timeSort = getTimeSortValues((Vector) series.get(nodeKey), model, 1, 1);
			result.put(nodeKey, timeSort);
			if (operation_filter_bit != 0)
				break;
		}

		return result;
	}

	/**
	 * Mirrors queryAvailableMemory using available_disc and returns arrays of the same shape with
	 * the same -1 filling. A change to one method usually needs the same change in the other.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable<String, int[]> queryAvailableDisc(TimelineModel model, Vector<ChartSeries> series) {

		int i, j;
		int idx;
		int operation_filter_bit = BaseTable.breakFlag;

		// Structure to hold the data {NODE_NAME , TIME_INTERWAL,
		// AVAIL_DISC}
		Hashtable<String, Hashtable<Integer, Integer>> queryData = new Hashtable<String, Hashtable<Integer, Integer>>();
		Hashtable<String, int[]> chartData = new Hashtable<String, int[]>();

		String nodeName;
		if (!Database2.getInstance().usesIntervalQueries()) {
			Vector<Object[]> queryResult;
			Vector<String> fields = new Vector<String>();
			fields.add("ROUND(AVG(a.available_disc),0) AS avg_disc, ");
			fields.add("f.node_key");

			Vector<String> cond = new Vector<String>();
			cond.add("a.node_id=f.node_id");
			// Disc samples of zero or less are left out of the average.
			cond.add("a.available_disc>0");
			queryResult = queryAggregated(model, series, fields, cond, "f.node_key", "avg_disc ASC", true);
			return groupTimeSeries(model, queryResult);
		} else {

			for (i = 0; i < model.getStarts().size(); i++) {

				// Clear fields & conditions
				Vector<String> tables = new Vector<String>();
				Vector<String> cond = new Vector<String>();

				// Query start & end time
				Date startTime = (Date) model.getStarts().get(i);
				Date endTime = (Date) model.getEnds().get(i);

				tables.add(getQualifiedTableName() + " a");
				// The join table uses alias f, which the node_id condition and the f.node_key
				// output column rely on.
				tables.add("sta_node f");

				StringBuffer sql = new StringBuffer();
				sql.append("SELECT");
				sql.append(Database2.getInstance().getLimitPrefix(Database2.getInstance().getRowLimit()));
				sql.append("f.node_key, AVG(a.available_disc) AS disc FROM ");
				cond.add("(a.event_time>='" + new Timestamp(startTime.getTime()) + "' AND a.event_time<'"
						+ new Timestamp(endTime.getTime()) + "')");
				cond.add("a.node_id=f.node_id");
				cond.add("a.available_disc>0");

				addSeriesConditions(series, tables, cond);

				for (idx = 0; idx < tables.size(); idx++) {
					sql.append((String) tables.get(idx));
					if (idx < tables.size() - 1) {
						sql.append(", ");
					}
					if (operation_filter_bit != 0)
						break;
				}

				// WHERE part
				sql.append(" WHERE ");
				for (idx = 0; idx < cond.size(); idx++) {
					sql.append((String) cond.get(idx));
					if (idx < cond.size() - 1) {
						sql.append(" AND ");
					}
					if (operation_filter_bit != 0)
						break;
				}

				// Order by part
				sql.append(" GROUP BY f.node_key");
				// Highest average disc first; within one interval this order decides which nodes a
				// row limit keeps.
				sql.append(" ORDER BY disc DESC");
				sql.append(Database2.getInstance().getLimitSuffix(Database2.getInstance().getRowLimit()));

				Vector<Vector<?>> v = null;
				try {
					String query = sql.toString();
					log.messageSink.debug("SQL query: {0}", query);
					v = Database2.getInstance().executeQuery(query, true);

					Iterator<Vector<?>> it = v.iterator();
					while (it.hasNext()) {
						Vector<?> row = (Vector<?>) it.next();
						nodeName = (String) row.get(0);
						// Same casts as the memory path: the node key is a String and the average
						// an Integer, and any other type escapes to buildChart's catch.
						Integer disc = (Integer) row.get(1);
						Hashtable<Integer, Integer> discValues = queryData.get(nodeName);
						if (discValues == null) {
							discValues = new Hashtable<Integer, Integer>();
							queryData.put(nodeName, discValues);
						}
						discValues.put(Integer.valueOf(i), disc);
						if (operation_filter_bit != 0)
							break;
					}
				} catch (java.sql.SQLException sqle) {
					sqle.printStackTrace();
				}
				if (operation_filter_bit != 0)
					break;
			}
		}

		// Add the list of nodes that have been queried to "chartData"
		// Add -1 values where nothing could be found
		for (Enumeration<String> enNode = queryData.keys(); enNode.hasMoreElements();) {
			nodeName = (String) enNode.nextElement();

			// Get node data
			Hashtable<Integer, Integer> discValues = queryData.get(nodeName);
			int[] values = new int[model.getStarts().size()];
			for (j = 0; j < model.getStarts().size(); j++) {
				if (discValues.get(Integer.valueOf(j)) == null)
					discValues.put(Integer.valueOf(j), new Integer(-1));// Disc
																		// value
																		// could
																		// not
																		// be
																		// zero
				values[j] = ((Integer) discValues.get(Integer.valueOf(j))).intValue();
				if (operation_filter_bit != 0)
					break;
			}
			chartData.put(nodeName, values);
			if (operation_filter_bit != 0)
				break;
		}

		return chartData;
	}

	/**
	 * Returns 1, the same id that CommunicationChartSource returns.
	 */
	@Override
	public Integer getChartTypeId() {
		return 1;
	}
}
