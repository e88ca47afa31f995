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
import java.util.Vector;

/**
 * Tunnel measurements per node, in STA_RESOURCE_EVENT: the tunnel counterpart of
 * AccessHostTable, with bytes moved each way and failed responses over a sampling period of
 * FROM_TIME ms.
 */
public class ResourceEventTable extends ChartTableBase {
	private static final CoreLogger log = new CoreLogger();

	private static ResourceEventTable instance = null;

	/**
	 * Column order matters: insertEvent names columns 1 to 7 by position, from EVENT_TIME to
	 * FROM_TIME, after the id at 0.
	 */
	private ResourceEventTable() {
		tableName = "STA_RESOURCE_EVENT";
		columns = new Vector<ColumnDefinition>();
		columns.add(new ColumnDefinition("RESOURCE_EVENT_ID", Database2.getInstance().getIdColumnType(),
				Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
		columns.add(new ColumnDefinition("EVENT_TIME", Database2.getInstance().getTimestampColumnType(), "NOT NULL"));
		columns.add(new ColumnDefinition("NODE_ID", "INT", "NOT NULL"));
		columns.add(new ColumnDefinition("RESOURCE_TUNNEL_ID", "INT", null));
		columns.add(new ColumnDefinition("TRANSFERRED_SRV", "BIGINT", "NOT NULL"));
		columns.add(new ColumnDefinition("TRANSFERRED_CLI", "BIGINT", "NOT NULL"));
		columns.add(new ColumnDefinition("FAILED_RESPONSE", "INT", "NOT NULL"));
		columns.add(new ColumnDefinition("FROM_TIME", "BIGINT", "NOT NULL"));
		columns.add(new ColumnDefinition("", "", "FOREIGN KEY (NODE_ID) REFERENCES STA_NODE (NODE_ID)"));
		columns.add(new ColumnDefinition("", "",
				"FOREIGN KEY (RESOURCE_TUNNEL_ID) REFERENCES STA_RESOURCE_TUNNEL (RESOURCE_TUNNEL_ID)"));
	}

	public static synchronized ResourceEventTable getInstance() {
		if (instance == null)
			instance = new ResourceEventTable();
		return instance;
	}

	public void insertEvent(boolean inTransaction, Timestamp eventTime, int nodeId, int tunnelId, long fromTime,
			long transferredServer, long transferredClient, int failedResponse) throws SQLException {
		log.messageSink.debug("Resource event, node {0}", new Integer(nodeId));
		// The id column is left out so the database fills it. Values follow the constructor's
		// column order, so fromTime goes last although it is passed second.
		String sql = "INSERT INTO " + tableName + " (" + getColumnName(1) + ", " + getColumnName(2) + ", " + getColumnName(3)
				+ ", " + getColumnName(4) + ", " + getColumnName(5) + ", " + getColumnName(6) + ", " + getColumnName(7)
				+ ") VALUES ('" + eventTime + "', " + nodeId + ", " + tunnelId + ", " + transferredServer + ", "
				+ transferredClient + ", " + failedResponse + ", " + fromTime + ")";
		Database2.getInstance().executeUpdate(sql, inTransaction);
	}

	@Override
	public ChartConfig buildChart(TimelineModel timeline, Vector<ChartSeries> series, ChartType type) {
		log.messageSink.info("Fetching data for chart: {0}", type.getTitle());
		setMeasurmentToTailorByIndex(series, new int[] { 0, 10 });
		Vector<String> fields = new Vector<String>();
		Vector<KeyValue> texts = new Vector<KeyValue>();
		int empty;
		switch (type) {
		case TUNNEL_FAILED_RESPONSES_OVER_TIME:
			fields.add("SUM(a.failed_response)");
			empty = 0;
			break;
		case TUNNEL_TRANSFERRED_CLIENT_TO_SERVER:
			// KB per second from bytes and milliseconds: 2,048,000 bytes over 10,000 ms gives 2000
			// / 10 = 200.
			fields.add("(SUM(a.transferred_srv)/1024) / (SUM(a.from_time)/1000)");
			empty = 1;
			break;
		case TUNNEL_TRANSFERRED_SERVER_TO_CLIENT:
			fields.add("(SUM(a.transferred_cli)/1024) / (SUM(a.from_time)/1000)");
			empty = 1;
			break;
		default:
			log.messageSink.error("Unknown chart: {0}", type);
			return null;
		}
		// The query result is laid onto the timeline's intervals, one value per interval.
		int[] values = getTimeSortValues(queryGrouped(timeline, series, fields, null, null, null, false), timeline, 1, empty);
		// Only the failed-responses chart gets a total, summing only the positive values.
		if (type == ChartType.TUNNEL_FAILED_RESPONSES_OVER_TIME) {
			texts.add(new KeyValue(messages.getText("report.performance.chart.failed_responses.text.total"),
					"" + DbUtils.sumPositive(values)));
		}
		Vector<Series> chartSeries = new Vector<Series>();
		// A single series spanning the timeline's intervals, titled by the chart type.
		chartSeries.add(new Series(type.getTitle(), timeline.getStarts(), timeline.getEnds(), values, timeline.getScale()));
		return new ChartConfig(timeline.getEndTime(), "n/a", chartSeries, timeline, texts, type.getFirstColorIndex());
	}
}
