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
import java.util.Vector;

/**
 * Connection counts sampled on the access points, in STA_CONNECTION_EVENT: open connections and
 * open SSL sessions per node and time.
 */
public class ConnectionEventTable extends ChartTableBase {
	private static final CoreLogger log = new CoreLogger();

	private static ConnectionEventTable instance = null;

	private ConnectionEventTable() {
		tableName = "STA_CONNECTION_EVENT";
		columns = new Vector<ColumnDefinition>();
		// The timestamp type depends on the dialect, so Database2 must be reachable when the table
		// is constructed.
		columns.add(new ColumnDefinition("EVENT_TIME", Database2.getInstance().getTimestampColumnType(), "NOT NULL"));
		columns.add(new ColumnDefinition("NODE_ID", "INT", "NOT NULL"));
		columns.add(new ColumnDefinition("CONNECTIONS", "INT", "NOT NULL"));
		columns.add(new ColumnDefinition("SSL_CONNECTIONS", "INT", "NOT NULL"));
		// The constraint entry comes after the four columns that insert refers to by position.
		columns.add(new ColumnDefinition("", "", "FOREIGN KEY (NODE_ID) REFERENCES STA_NODE (NODE_ID)"));
		indexStatements = new Vector<String>();
		indexStatements.add("CREATE INDEX IDX_CONNECTION_TIME ON " + tableName + "(EVENT_TIME)");
	}

	public static synchronized ConnectionEventTable getInstance() {
		if (instance == null)
			instance = new ConnectionEventTable();
		return instance;
	}

	public void insert(boolean inTransaction, Timestamp eventTime, int nodeId, int connections, int sslConnections)
			throws SQLException {
		log.messageSink.debug("Connection event, node {0}", new Integer(nodeId));
		// Columns 0 to 3 are taken by position, so reordering the list above changes what goes
		// where. eventTime is written quoted, as Timestamp.toString gives it.
		String sql = "INSERT INTO " + tableName + " (" + getColumnName(0) + ", " + getColumnName(1) + ", " + getColumnName(2)
				+ ", " + getColumnName(3) + ") VALUES ('" + eventTime + "', " + nodeId + ", " + connections + ", "
				+ sslConnections + ")";
		// With inTransaction true the insert waits for Database2.commit.
		Database2.getInstance().executeUpdate(sql, inTransaction);
	}

	/**
	 * The highest count per interval; intervals without samples are -1.
	 */
	@Override
	public ChartConfig buildChart(TimelineModel timeline, Vector<ChartSeries> series, ChartType type) {
		log.messageSink.info("Fetching data for chart: {0}", type.getTitle());
		// Only series of type 0 filter this chart.
		filterSeries(series, new int[] { 0 });
		String column;
		switch (type) {
		case AP_STATUS_CONNECTIONS:
			column = "a.connections";
			break;
		case AP_STATUS_SSL_CONNECTIONS:
			column = "a.ssl_connections";
			break;
		default:
			log.messageSink.error("Unknown chart: {0}", type);
			return null;
		}
		Vector<String> fields = new Vector<String>();
		// Several samples in one interval give the highest one.
		fields.add("MAX(" + column + ")");
		// Empty mode 1 gives -1 to intervals with no samples, so they differ from a real count of
		// 0.
		int[] values = getTimeSortValues(queryGrouped(timeline, series, fields, null, null, null, false), timeline, 1, 1);
		Vector<Series> chartSeries = new Vector<Series>();
		chartSeries.add(new Series(type.getTitle(), timeline.getStarts(), timeline.getEnds(), values, timeline.getScale()));
		return new ChartConfig(timeline.getEndTime(), "n/a", chartSeries, timeline, new Vector<KeyValue>(),
				type.getFirstColorIndex());
	}
}
