/*
 * Records alert events in STA_ALERT_EVENT and builds the alert chart from per-type counts.
 * buildChart counts alerts by type over the whole timeline and makes one single-value series per
 * alert type found. It then relabels those series with consecutive letters in ascending type order
 * and adds a key line mapping each letter to its localized type name, plus the total count. Access
 * goes through a lazily created, synchronized singleton.
 */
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
import java.util.Iterator;
import java.util.Vector;

/**
 * A table used to fetch data out of the database. The actual data fetching is done in the {@link #buildChart(TimelineModel, Vector, ChartType)} method.
 *
 * Insertion of data is done by the {@link #insert(boolean, Timestamp, int)} method.
 *
 */
public class AlertEventTable extends ChartTableBase {
	private static final CoreLogger log = new CoreLogger();

    /**
     * The array is indexed by the stored ALERT_TYPE value, so type 0 maps to the first entry and
     * type 15 to the last. The relabeling in buildChart depends on this order.
     */
    public final static String []alertTypeNames = { 
        Messages.getString("report.alert.chart.alerts.type.locked_access"),
        Messages.getString("report.alert.chart.alerts.type.unlocked_access"),
        Messages.getString("report.alert.chart.alerts.type.locked_authentication"),
        Messages.getString("report.alert.chart.alerts.type.unlocked_authentication"),
        Messages.getString("report.alert.chart.alerts.type.time_locked"),
        Messages.getString("report.alert.chart.alerts.type.time_unlocked"),
        Messages.getString("report.alert.chart.alerts.type.lost_connection_to_host"),
        Messages.getString("report.alert.chart.alerts.type.restored_connection_to_host"),
        Messages.getString("report.alert.chart.alerts.type.lost_connection_network"),
        Messages.getString("report.alert.chart.alerts.type.restored_connection_network"),
		Messages.getString("report.alert.chart.alerts.type.lost_connection_dir_server"),
		Messages.getString("report.alert.chart.alerts.type.restored_connection_dir_server"),
        Messages.getString("report.alert.chart.alerts.type.lost_connection_auth_method"),
        Messages.getString("report.alert.chart.alerts.type.restored_connection_auth_method"),
        Messages.getString("report.alert.chart.alerts.type.oath_scheduled_backup_success"),
        Messages.getString("report.alert.chart.alerts.type.oath_scheduled_backup_fail")
    };

	private static AlertEventTable instance = null;
	
	/**
	 * Returns a singleton object of this class
	 */
	public static synchronized AlertEventTable getInstance()
	{
		if (instance == null)
		{
			instance = new AlertEventTable();
		}
		
		return instance;
	}
	
	/**
	 * The definitions are in index order: 0 is EVENT_TIME and 1 is ALERT_TYPE, as insert expects.
	 */
	private AlertEventTable()
	{
		tableName = "STA_ALERT_EVENT";
		
		columnDefinitions = new Vector<ColumnDefinition>();
		columnDefinitions.add(new ColumnDefinition("EVENT_TIME", Database2.getInstance().getTimestampColumnType(), "NOT NULL"));
		columnDefinitions.add(new ColumnDefinition("ALERT_TYPE", "INT", "NOT NULL"));
	}
	
	/**
	 * Inserts new record in alert event table
	 * 
	 * @param eventTime time stamp of event 
	 * @param alertType type of event
	 * @throws SQLException
	 */
	public void insert(boolean committed, Timestamp eventTime, int alertType) throws SQLException
	{
		logAlertEvent(alertType);
		// The Timestamp goes in through its quoted toString form, and the values follow column
		// indices 0 and 1.
		String sql = "INSERT INTO " + tableName + " (" + getColumnName(0) + ", " + getColumnName(1) + ") VALUES ('" + eventTime + "', " + alertType + ")"; 
		Database2.getInstance().executeUpdate(sql, committed );
	}
	
	private void logAlertEvent(int alertType)
	{
		log.messageSink.info("Alert event");
		log.messageSink.debug("Alert Type: {0}", new Integer(alertType));
	}
	
	@Override
	public ChartConfig buildChart(TimelineModel timelineModel, Vector<ChartSeries> sourcesvec, ChartType chartType) {
		log.messageSink.info("Fetching data for chart: {0}", chartType.getTitle());
		
		// An empty code set is applied. The alert count query takes only the time range and never
		// reads sourcesvec.
		applyEventTypes(sourcesvec, new int[0]);
		
		ChartConfig config = null;		
		
		if(Database2.getInstance().isDebugEnabled() == true)
		{
			System.out.println(chartType.name());
		}

		switch (chartType) {
			case ALERT_ALERTS:
			{
				int total = 0;
				
				// The window runs from the first timeline start to the last timeline end.
				Vector<Object> queryData = queryAlertCountsByType(
					(Date)timelineModel.getStarts().get(0),
					(Date)timelineModel.getEnds().get(timelineModel.getEnds().size() - 1)
				);
				
				Vector<Series> chartSeriesVector = new Vector<Series>();
				Vector<String> alphabetNames = new Vector<String>();
				
				if (queryData != null) {
					for (Iterator<Object> it = queryData.iterator(); it.hasNext();) {
						// Each row is read as int[] {alertType, count}. Its first letter is 'A'
						// plus the type, so type 6 becomes "G".
						int[] counts = (int[])it.next();
						
						chartSeriesVector.add(new Series(
							"" + (char)(0x41 + counts[0]),
							new Vector<String>(),
							new int[] {counts[1]},
							timelineModel.getScale()
						));
						
						// total sums the counts of every row, whether or not that type later gets
						// a key line.
						total += counts[1];
						alphabetNames.add("" + (char)(0x41 + counts[0]));
					}
				}

				// Relabel the found alert types with consecutive letters and map each letter to its alert type name
				Vector<String> alphabetKeys = new Vector<String>();	
				Vector<KeyValue> keyVector = new Vector<KeyValue>();
				int alertTypeCounter = 0;
				// Types are scanned in ascending order and new letters are handed out in that
				// order. For example, rows of type 6 (count 5) and type 2 (count 3) first give
				// series G and C. Type 2 then becomes A and type 6 becomes B, with keys {A, B} and
				// a total of 8. Only types 0 to 15 are scanned, so a series for any other type
				// keeps its first letter and gets no key line.
				for (int i = 0; i < alertTypeNames.length; i++) {
					final String realname = "" + (char)('A' + i);
					for (int j = 0; j < alphabetNames.size(); ++j) {
						if (realname.equalsIgnoreCase((String)alphabetNames.get(j))) {
							
							// alertTypeCounter counts the matches so far, which keeps the new
							// letters gapless.
							final String xName = "" +  (char)('A' + alertTypeCounter);
							alphabetKeys.add(xName);
							
							// The matched series at position j, and its original letter,
							// give the name shown for the new letter.
							keyVector.add(new KeyValue(xName, alertTypeNames[((String)alphabetNames.get(j)).charAt(0)-0x41]));
							
							((Series)chartSeriesVector.get(j)).setName(xName);
							
							++alertTypeCounter;
							// The break stops at the first series with this letter. The query
							// groups by type, so each letter appears once.
							break;
						}
					}
				}
				
				// The ordered letter list goes on the first series only, and the check skips it
				// when no rows were found.
				if (chartSeriesVector.size() > 0) {
					((Series)chartSeriesVector.get(0)).setNames(alphabetKeys);
				}
				
				final String messageATS = Messages.getString("report.alert.chart.alerts.text");
				// The total line is added after all letter lines, so it always comes last in the
				// key list.
				final KeyValue kvATS = new KeyValue(messageATS, "" + total);
				keyVector.add(kvATS);
			
				config = new ChartConfig(timelineModel.getEndTime(), "n/a", chartSeriesVector, timelineModel, keyVector);
				break;
			}
			
			default:
				log.messageSink.error("Unknown chart type: " + chartType);	
		}
		
		return config;
	}

	/**
	 * Fetches number of alerts by type in the given time slice
	 * @param startTime start time of time slice
	 * @param endTime end time of time slice
	 */
	private Vector<Object> queryAlertCountsByType(Date startTime, Date endTime)
	{
		Vector<String> allColumns = new Vector<String>();
		Vector<String> allContraints = new Vector<String>();
		
		allColumns.add(getTableName());
		
		StringBuffer builder = new StringBuffer();
		builder.append("SELECT ALERT_TYPE, COUNT(ALERT_TYPE) as c");
		builder.append(" FROM ");
		// Unlike the account queries, this window includes endTime itself (<=).
		allContraints.add("(" + "event_time>='" + new Timestamp(startTime.getTime())
																 + "' AND " + "event_time<='" + new Timestamp(endTime.getTime()) + "'" + ")");
		
		for (int i = 0; i < allColumns.size(); ++i) {
			builder.append(allColumns.get(i));
			if (i < allColumns.size() - 1) {
				builder.append(", ");
			}
		}
		
		builder.append(" WHERE ");
		
		for (int i = 0; i < allContraints.size(); ++i) {
			builder.append(allContraints.get(i));
			if (i < allContraints.size() - 1) {
				builder.append(" AND ");
			}
		}
		
		// Grouping gives one count per alert type, and ORDER BY c DESC lists the most frequent
		// type first.
		builder.append(" GROUP BY ALERT_TYPE ");
		builder.append(" ORDER BY c DESC");

		Vector<Object> query = null;
		try {
			final String sql = builder.toString();
			log.messageSink.debug("SQL query: {0}", sql);
			// Rows come back as int[] values, which buildChart casts. query stays null if the call
			// throws.
			query = Database2.getInstance().queryIntRows(sql, false, true);
		} catch (SQLException e){
			e.printStackTrace();
		}
		return query; 
	}
	
	@Override
	public Integer getType()
	{
		// This table reports type 1, the same value AccountEventTable returns.
		return 1;
	}
}
