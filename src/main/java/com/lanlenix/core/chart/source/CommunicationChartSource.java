/*
 * Records communication events as time and type rows in STA_COMMUNICATION_EVENT and turns them
 * into a connections-lost chart. saveEvent writes one row. buildChartWithFlags reads the first
 * flag, then asks countEvents for per-interval counts of each event type. It packs those counts
 * into Series objects and their totals into KeyValue entries inside a ChartConfig. countEvents
 * either hands fields and conditions to queryAggregated or, when the database uses interval
 * queries, builds and runs one COUNT query per timeline interval. Callers share one lazily created
 * instance obtained through getInstance.
 */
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

public class CommunicationChartSource extends ConfigurableChartSource
{
	private static final CoreLogger log = new CoreLogger();

	/**
	 * Created on the first getInstance call; the constructor is private, so getInstance is the
	 * only way to obtain it.
	 */
	private static CommunicationChartSource instance = null;

	private CommunicationChartSource()
	{
		// Column order matters: saveEvent and the queries refer to columns by index, with 0 for
		// the time and 1 for the type.
		tableName = "STA_COMMUNICATION_EVENT";
		columns = new Vector<ColumnDefinition>();
		columns.add(new ColumnDefinition("EVENT_TIME", Database2.getInstance().getTimestampColumnType(), "NOT NULL"));
		columns.add(new ColumnDefinition("EVENT_TYPE", "INT", "NOT NULL"));
	}

	/**
	 * Synchronized so that two threads calling at the same moment cannot each create their own
	 * instance.
	 */
	public synchronized static CommunicationChartSource getInstance()
	{
		if (instance == null)
			instance = new CommunicationChartSource();
		return instance;
	}

	/**
	 * Codes stored in EVENT_TYPE; countEvents counts each code separately by matching a.event_type
	 * against it.
	 */
	public static final int SERVICE_EVENT = 1;
	public static final int USER_STORAGE_EVENT = 2;
	public static final int DIRECTORY_EVENT = 3;

	/**
	 * Logs first, then inserts one row with the timestamp quoted as text and the type as a bare
	 * number; delayed is passed unchanged to executeUpdate, and any SQLException reaches the
	 * caller.
	 */
	public void saveEvent(boolean delayed, Timestamp startTime, int eventType) throws SQLException
	{
		logEvent(eventType);
		String sql = "INSERT INTO " + tableName + " (" + getColumnName(0) + "," + getColumnName(1) + ") VALUES " + "('" +
			startTime + "', " + eventType + ")";
		Database2.getInstance().executeUpdate(sql, delayed);
	}

	private void logEvent(int eventType)
	{
		log.messageSink.info("Communication event");
		log.messageSink.debug("Event type: ", new Integer(eventType));
	}

	/**
	 * Only COMMUNICATION_CONNECTIONS_LOST builds a chart; any other type logs a warning and
	 * returns null. flags must hold at least one element, because a null or empty vector makes the
	 * flags.get call below throw.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ChartConfig buildChartWithFlags(TimelineModel model, Vector<ChartSeries> series,
		ChartType chartType, Vector<Boolean> flags)
	{
		log.messageSink.info("Fetching data for chart: {0}", chartType.getTitle());

		// Cells
		filterSeries(series, new int[] {});

		// read flags
		int flag = 1;
		boolean showUserDir = flags.get(flag - 1).booleanValue();

		Vector<Series> chartSeries = new Vector<Series>();
		Vector<KeyValue> keyValues = new Vector<KeyValue>();
		String label;
		int[] data;
		ChartConfig chartConfig = null;

		{
			if (Database2.getInstance().isDebugEnabled())
			{
				System.out.println(chartType.name());
			}
		}

		switch (chartType)
		{
			case COMMUNICATION_CONNECTIONS_LOST:

				// Service events always become the first series and the first key value.
				// User-storage and directory counts are queried even when showUserDir is false and
				// then left unused.
				data = countEvents(model, series, SERVICE_EVENT);
				int serviceEvents[] = data;
				String serviceSerieLabel = messages.getString("report.communication.chart.service.serie");
				String serviceEventsLabel = messages.getString("report.communication.chart.service.text");
				chartSeries.add(new Series(serviceSerieLabel, model.getStarts(), model.getEnds(),
					data, model.getScale()));
				// The total is DbUtils.sumPositive of the per-interval counts, which in the
				// interval-query path hold -1 for empty intervals.
				keyValues.add(new KeyValue(serviceEventsLabel, "" +
					DbUtils.sumPositive(serviceEvents)));

				data = countEvents(model, series, USER_STORAGE_EVENT);
				int usEvents[] = data;

				data = countEvents(model, series, DIRECTORY_EVENT);
				int dirEvents[] = data;
				String dirEventsLabel;

				// When the flag is set, the user-storage series is added before the directory
				// series, and both totals are appended after the service total.
				if (showUserDir)
				{
					label = messages.getString("report.communication.chart.user_storage.text");
					String userDirSerieLabel = messages
						.getString("report.communication.chart.user_storage.serie");
					dirEventsLabel = messages.getString("report.communication.chart.directory.text");
					String dirEventsSerieLabel = messages
						.getString("report.communication.chart.directory.serie");
					chartSeries.add(new Series(userDirSerieLabel, model.getStarts(), model.getEnds(),
						usEvents, model.getScale()));
					keyValues.add(new KeyValue(label, "" + DbUtils.sumPositive(usEvents)));
					keyValues.add(new KeyValue(dirEventsLabel, "" + DbUtils.sumPositive(dirEvents)));
					chartSeries.add(new Series(dirEventsSerieLabel, model.getStarts(), model
						.getEnds(), dirEvents, model.getScale()));
				}

				chartConfig = new ChartConfig(model.getEndTime(), "", chartSeries, model, keyValues,
					chartType.getFirstColorIndex());
				chartConfig.setEnabled(true);
				break;

			default:
				log.messageSink.warn("Unknown chart: ", chartType);
				break;
		}
		// Stays null for unknown chart types, so callers must handle a null config.
		return chartConfig;
	}

	/**
	 * Returns one count per model interval for the given event type. The interval path builds
	 * SELECT COUNT(event_type) FROM tables WHERE conditions separately for each interval.
	 */
	@SuppressWarnings("unchecked")
	private int[] countEvents(TimelineModel model, Vector<ChartSeries> series, int eventType)
	{

		int idx, i;
		int operation_filter_bit = BaseTable.breakFlag;
		if (!Database2.getInstance().usesIntervalQueries())
		{
			Vector<String> fields = new Vector<String>();
			fields.add("COUNT(event_type)");	
			Vector<String> cond = new Vector<String>();
			cond.add("a.event_type=" + eventType);
			Vector<Object[]> queryResult = queryAggregated(model, series, fields, cond, null, null, false);
			return getTimeSortValues(queryResult, model, 1, 0);
		} else
		{
			// Sized by getStarts(); getEnds() must have at least as many entries, or get(i) fails.
			int[] values = new int[model.getStarts().size()];

			for (i = 0; i < model.getStarts().size(); i++)
			{

				int userCount = 0;

				// Query fields & conditions
				Vector<String> tables = new Vector<String>();
				Vector<String> cond = new Vector<String>();

				tables.add(getQualifiedTableName() + " a");

				StringBuffer sql = new StringBuffer();
				sql.append("SELECT COUNT(event_type)");
				sql.append(" FROM ");

				// Query start & end time
				Date startTime = (Date) model.getStarts().get(i);
				Date endTime = (Date) model.getEnds().get(i);

				// The range is half-open, so an event exactly at an interval boundary is counted
				// once. For intervals [t0,t1) and [t1,t2), an event at t1 falls only in the
				// second.
				cond.add("(a.event_time>='" + new Timestamp(startTime.getTime()) +
					"' AND a.event_time<'" + new Timestamp(endTime.getTime()) + "')");
				cond.add("a.event_type=" + eventType);

				// Add the series tables and conditions
				addSeriesConditions(series, tables, cond);

				// === FROM part
				for (idx = 0; idx < tables.size(); idx++)
				{
					sql.append((String) tables.get(idx));
					if (idx < tables.size() - 1)
					{
						sql.append(", ");
					}
					if (operation_filter_bit != 0)
						break;
				}
				// === WHERE part
				sql.append(" WHERE ");
				for (idx = 0; idx < cond.size(); idx++)
				{
					sql.append((String) cond.get(idx));
					if (idx < cond.size() - 1)
					{
						sql.append(" AND ");
					}
					if (operation_filter_bit != 0)
						break;
				}

				try
				{
					String query = sql.toString();
					log.messageSink.debug("SQL query: {0}", query);
					userCount = Database2.getInstance().queryInt(query, true);
					values[i] = userCount;
					// Zero counts are stored as -1
					if (values[i] == 0)
						values[i] = -1;
				} catch (SQLException sqle)
				{
					sqle.printStackTrace();
				}
				if (operation_filter_bit != 0)
					break;
			}
			return values;
		}
	}

	/**
	 * Returns 1, the same id that NodeStatusChartSource returns.
	 */
	@Override
	public Integer getChartTypeId()
	{
		return 1;
	}
}
