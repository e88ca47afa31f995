/*
 * Stores account events in STA_ACCOUNT_EVENT and builds the account statistic charts from
 * authorization, authentication and account event rows. insert writes one event row, and
 * buildChart picks a branch by chart type. Each branch applies a set of event type codes to the
 * shared sourcesvec, runs grouped count queries to build one series per host or tunnel, and for
 * hosts also adds key/value lines holding the user names of the latest matching events. Every
 * query reads the window from the first timeline start to the last timeline end and joins in
 * whatever addSourceConstraints adds.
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
import java.util.Vector;

public class AccountEventTable extends ChartTableBase {
	private static final CoreLogger log = new CoreLogger();

	/**
	 * Lazily created on the first getInstance call and shared by every later caller.
	 */
	private static AccountEventTable instance = null;

	/**
	 * Synchronized so that two threads calling at once cannot each construct an instance.
	 */
	public static synchronized AccountEventTable getInstance()
	{
		if (instance == null)
			instance = new AccountEventTable();
		return instance;
	}

	private AccountEventTable()
	{
		tableName = "STA_ACCOUNT_EVENT";

		// Definitions are added in column index order, and insert relies on it: index 0 is
		// ACCOUNT_ID, 1 is EVENT_TIME and 2 is EVENT_TYPE.
		columnDefinitions = new Vector<ColumnDefinition>();
		columnDefinitions.add(new ColumnDefinition("ACCOUNT_ID", "INT", "NOT NULL"));
		columnDefinitions.add(new ColumnDefinition("EVENT_TIME", Database2.getInstance().getTimestampColumnType(), "NOT NULL"));
		columnDefinitions.add(new ColumnDefinition("EVENT_TYPE", "INT", "NOT NULL"));
		// An entry with an empty name and type carries a table-level foreign key, so every
		// inserted ACCOUNT_ID must already exist in STA_ACCOUNT.
		columnDefinitions.add(new ColumnDefinition("", "", "FOREIGN KEY (ACCOUNT_ID) REFERENCES STA_ACCOUNT (ACCOUNT_ID)"));
	}

	/**
	 * Inserts new record in account event table
	 *
	 * @param eventTime time stamp of event
	 * @param eventType type of event
	 * @param accountId ID of account
	 * @throws SQLException
	 */
	public void insert(boolean committed, Timestamp eventTime, int eventType, int accountId)
		throws SQLException {
		// Logging runs before the insert, so an event is logged even when executeUpdate then
		// throws.
		logEvent(eventType, accountId);

		// The Timestamp is written through its toString form, yyyy-mm-dd hh:mm:ss.fffffffff,
		// inside quotes as a SQL literal. The values follow column indices 0, 1 and 2.
		String sql = "INSERT INTO " + tableName + " (" + getColumnName(0) + ", " + getColumnName(1) + ", " + getColumnName(2) + ") VALUES (" + accountId + ", " + "'" + eventTime + "', " + eventType + ")";
		// committed is passed straight to executeUpdate together with the statement.
		Database2.getInstance().executeUpdate(sql, committed);
	}

	private void logEvent(int eventType, int accountId)
	{
		log.messageSink.info("Account event");
		log.messageSink.debug("Event Type: ", new Integer(eventType));
		log.messageSink.debug("Account ID: ", new Integer(accountId));
	}

	/**
	 * Returns null for any chart type other than the two handled here, after logging an error.
	 */
	@Override
	public ChartConfig buildChart(TimelineModel timelineModel, Vector<ChartSeries> sourcesvec, ChartType chartType)
	{
		log.messageSink.info("Fetching data for chart: {0}", chartType.getTitle());

		Vector<Series> chartSeriesVector = new Vector<Series>();
		Vector<KeyValue> keyVector = new Vector<KeyValue>();
		ChartConfig config = null;

		if(Database2.getInstance().isDebugEnabled() == true)
		{
			System.out.println(chartType.name());
		
		}
		switch (chartType)
		{
			case ACCOUNT_USED_HOSTS:
			{
				// Applied before the host query and both authentication lookups, so those three
				// queries run with this set of codes on sourcesvec.
				int eventTypes[] = { 4, 0, 5, 3, 9 };
				applyEventTypes(sourcesvec, eventTypes);

				Vector<Object[]> chartData = queryHostsByAccount(timelineModel, sourcesvec);

				Vector<String> hostKeys = null;
				// chartData is null when the query threw. In that case no series are built and
				// hostKeys stays null.
				if (chartData != null)
				{
					hostKeys = new Vector<String>();
					for (int i = 0; i < chartData.size(); ++i)
					{
						Object[] result = chartData.get(i);

						String host = (String)result[0];
						// The second selected column must come back as a Number. Any other type
						// throws ClassCastException here.
						int count = ((Number)result[1]).intValue();

						hostKeys.add(host);
						// Each host row becomes its own series holding a single count, for example
						// ("hostA", 7) gives a series named hostA with values {7}.
						chartSeriesVector.add(new Series(host, new Vector<String>(), new int[] {count}, timelineModel.getScale()));
					}
				}

				final String messageLAF = Messages.getString("report.account_statistic.chart.text.last_failed_authentication");
				final KeyValue kvLAF = new KeyValue(messageLAF, lastFailedAuthentication(timelineModel, sourcesvec));
				keyVector.add(kvLAF);

				final String messageLASA = Messages.getString("report.account_statistic.chart.text.last_successful_authentication");
				final KeyValue kvLASA = new KeyValue(messageLASA, lastSuccessfulAuthentication(timelineModel, sourcesvec));
				keyVector.add(kvLASA);

				final String messagePAC = Messages.getString("report.account_statistic.chart.text.last_password_change");
				// lastEventOfType applies its own code set {4, 5, 3, 9} to sourcesvec on each
				// call, replacing the set applied above for the rest of this branch. Each call
				// pairs a message key with a different event type code.
				final KeyValue kvPAC = new KeyValue(messagePAC, lastEventOfType(timelineModel, sourcesvec, 32774));
				keyVector.add(kvPAC);

				final String messageLLFA = Messages.getString("report.account_statistic.chart.text.last_locked_for_access");
				final KeyValue kvLLFA = new KeyValue(messageLLFA, lastEventOfType(timelineModel, sourcesvec, 32772));
				keyVector.add(kvLLFA);

				final String messageLLFAaE = Messages.getString("report.account_statistic.chart.text.last_locked_for_authentication");
				final KeyValue kvLLFAaE = new KeyValue(messageLLFAaE, lastEventOfType(timelineModel, sourcesvec, 32773));
				keyVector.add(kvLLFAaE);

				// The full key list is set on the first series only. The size check also keeps a
				// null hostKeys from reaching setNames.
				if (chartSeriesVector.size() > 0)
				{
					((Series)chartSeriesVector.get(0)).setNames(hostKeys);
				}

				// The chart is stamped with the timeline end time and "n/a" for the second
				// argument.
				config = new ChartConfig(timelineModel.getEndTime(), "n/a", chartSeriesVector, timelineModel, keyVector);
				break;
			}

			case ACCOUNT_USED_TUNNELS:
			{
				int eventTypes[] = { 0, 5, 3, 9, 10 };

				applyEventTypes(sourcesvec, eventTypes);

				// Unlike the host branch, this branch adds no key/value lines, so keyVector stays
				// empty.
				Vector<Object[]> chartData = queryTunnelsByAccount(timelineModel, sourcesvec);

				Vector<String> tunnelKeys = null;
				if (chartData != null)
				{
					tunnelKeys = new Vector<String>();
					for (int i = 0; i < chartData.size(); ++i)
					{
						Object[] result = chartData.get(i);

						String tunnel = (String)result[0];
						int count = ((Number)result[1]).intValue();

						tunnelKeys.add(tunnel);
						chartSeriesVector.add(new Series(tunnel, new Vector<String>(), new int[] {count}, timelineModel.getScale()));
					}
				}

				// The same first-series naming as in the host branch, guarded against a null
				// tunnelKeys.
				if (chartSeriesVector.size() > 0)
				{
					((Series)chartSeriesVector.get(0)).setNames(tunnelKeys);
				}

				config = new ChartConfig(timelineModel.getEndTime(), "n/a", chartSeriesVector, timelineModel, keyVector);
				break;
			}

			// config stays null here, and that null is what the caller receives.
			default:
				log.messageSink.error("Unknown chart: {0}", chartType);
		}
		return config;
	}

	/**
	 * Returns the user name of the latest failed authentication in the timeline, or "-" if there is none.
	 */
	private String lastFailedAuthentication(TimelineModel timelineModel, Vector<ChartSeries> sourcesvec)
	{
		String lastFailed = null;

		Vector<String> allColumns = new Vector<String>();
		Vector<String> allConstraints = new Vector<String>();

		// The window spans the whole timeline. For example, starts [s1, s2] and ends [e1, e2] give
		// the window s1 to e2.
		Date startTime = (Date)timelineModel.getStarts().get(0);
		Date endTime = (Date)timelineModel.getEnds().get(timelineModel.getEnds().size() - 1);

		allColumns.add("sta_authentication a");
		allColumns.add("sta_account g");

		StringBuffer builder = new StringBuffer();
		builder.append("SELECT g.user_name FROM ");
		// The window is half-open: events at exactly endTime are excluded.
		allConstraints.add("(a.event_time>='" + new Timestamp(startTime.getTime()) + "' AND a.event_time<'" + new Timestamp(endTime.getTime()) + "')");
		// Failed authentications are the rows with reason greater than zero.
		// lastSuccessfulAuthentication uses reason=0 instead.
		allConstraints.add("a.account_id=g.account_id AND reason>0");

		// Both lists are handed over before they are joined into SQL, so any tables or conditions
		// added for the sources land in the FROM and WHERE parts.
		addSourceConstraints(sourcesvec, allColumns, allConstraints);

		// The tables are joined with commas, and the WHERE conditions below are joined with AND,
		// which gives an implicit inner join.
		for (int i = 0; i < allColumns.size(); ++i)
		{
			builder.append(allColumns.get(i));
			if (i < allColumns.size() - 1)
				builder.append(", ");
		}

		builder.append(" WHERE ");

		for (int i = 0; i < allConstraints.size(); ++i)
		{
			builder.append(allConstraints.get(i));
			if (i < allConstraints.size() - 1)
				builder.append(" AND ");
		}

		// Sorting by descending time puts the newest matching row first.
		builder.append(" ORDER BY event_time DESC");

		try
		{
			final String sql = builder.toString();
			log.messageSink.debug("SQL query: {0}", sql);
			lastFailed = Database2.getInstance().queryString(sql, true);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		// null covers both cases, no matching row and a query that threw, and either one yields
		// "-".
		if (lastFailed == null)
			return "-";
		else
			return lastFailed;
	}

	/**
	 * Returns the user name of the latest successful authentication in the timeline, or "-" if there is none.
	 */
	private String lastSuccessfulAuthentication(TimelineModel timelineModel, Vector<ChartSeries> sourcesvec)
	{
		String lastAuth = null;

		Vector<String> allColumns = new Vector<String>();
		Vector<String> allConstraints = new Vector<String>();

		Date startTime = (Date)timelineModel.getStarts().get(0);
		Date endTime = (Date)timelineModel.getEnds().get(timelineModel.getEnds().size() - 1);

		allColumns.add("sta_authentication a");
		allColumns.add("sta_account g");

		StringBuffer builder = new StringBuffer();
		builder.append("SELECT g.user_name FROM ");
		allConstraints.add("(a.event_time>='" + new Timestamp(startTime.getTime()) + "' AND a.event_time<'" + new Timestamp(endTime.getTime()) + "')");
		// reason=0 selects successful authentications, the counterpart of reason>0 in
		// lastFailedAuthentication.
		allConstraints.add("a.account_id=g.account_id" + " AND reason=0");

		addSourceConstraints(sourcesvec, allColumns, allConstraints);

		for (int i = 0; i < allColumns.size(); ++i)
		{
			builder.append(allColumns.get(i));
			if (i < allColumns.size() - 1)
				builder.append(", ");
		}

		builder.append(" WHERE ");

		for (int i = 0; i < allConstraints.size(); ++i)
		{
			builder.append(allConstraints.get(i));
			if (i < allConstraints.size() - 1)
				builder.append(" AND ");
		}

		builder.append(" ORDER BY event_time DESC");

		try
		{
			final String sql = builder.toString();
			log.messageSink.debug("SQL query: {0}", sql);
			lastAuth = Database2.getInstance().queryString(sql, true);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		if (lastAuth == null)
			return "-";
		else
			return lastAuth;
	}

	/**
	 * Returns the user name of the latest account event of the given type in the timeline, or "-" if there is none.
	 */
	private String lastEventOfType(TimelineModel timelineModel, Vector<ChartSeries> sourcesvec, int eventType)
	{
		// This set is applied on every call, before the query is built, and it changes the shared
		// sourcesvec for later callers as well.
		int eventTypes[] = { 4, 5, 3, 9 };

		applyEventTypes(sourcesvec, eventTypes);

		String lastEventOfType = null;

		Vector<String> allColumns = new Vector<String>();
		Vector<String> allConstraints = new Vector<String>();

		Date startTime = (Date)timelineModel.getStarts().get(0);
		Date endTime = (Date)timelineModel.getEnds().get(timelineModel.getEnds().size() - 1);

		allColumns.add("sta_account_event a");
		allColumns.add("sta_account g");

		StringBuffer builder = new StringBuffer();
		builder.append("SELECT g.user_name FROM ");
		allConstraints.add("(a.event_time>='" + new Timestamp(startTime.getTime()) + "' AND a.event_time<'" + new Timestamp(endTime.getTime()) + "')");
		// The eventType argument is concatenated into the query as a number, so only rows of that
		// one type are matched.
		allConstraints.add("a.account_id=g.account_id" + " AND a.event_type=" + eventType);

		addSourceConstraints(sourcesvec, allColumns, allConstraints);

		for (int i = 0; i < allColumns.size(); ++i)
		{
			builder.append(allColumns.get(i));
			if (i < allColumns.size() - 1)
				builder.append(", ");
		}

		builder.append(" WHERE ");

		for (int i = 0; i < allConstraints.size(); ++i)
		{
			builder.append(allConstraints.get(i));
			if (i < allConstraints.size() - 1)
				builder.append(" AND ");
		}

		builder.append(" ORDER BY event_time DESC");

		try
		{
			final String sql = builder.toString();
			log.messageSink.debug("SQL query: {0}", sql);
			lastEventOfType = Database2.getInstance().queryString(sql, true);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		if (lastEventOfType == null)
			return "-";
		else
			return lastEventOfType;
	}

	/**
	 * Returns each host key with its number of authorizations in the timeline.
	 */
	private Vector<Object[]> queryHostsByAccount(TimelineModel timelineModel, Vector<ChartSeries> sourcesvec)
	{
		Vector<String> allColumns = new Vector<String>();
		Vector<String> allConstraints = new Vector<String>();

		allColumns.add("sta_authorization a");
		allColumns.add("sta_resource_host g");

		StringBuffer builder = new StringBuffer();
		// GROUP BY yields one row per host with its authorization count.
		builder.append("SELECT g.host_key, COUNT(*) FROM ");

		Date startTime = (Date)timelineModel.getStarts().get(0);
		Date endTime = (Date)timelineModel.getEnds().get(timelineModel.getEnds().size() - 1);
		// The same half-open window over the whole timeline as in the lookup methods.
		allConstraints.add("(a.event_time>='" + new Timestamp(startTime.getTime()) + "' AND a.event_time<'" + new Timestamp(endTime.getTime()) + "')");
		allConstraints.add("a.resource_host_id=g.resource_host_id");

		addSourceConstraints(sourcesvec, allColumns, allConstraints);

		for (int i = 0; i < allColumns.size(); ++i)
		{
			builder.append(allColumns.get(i));
			if (i < allColumns.size() - 1)
				builder.append(", ");
		}

		builder.append(" WHERE ");

		for (int i = 0; i < allConstraints.size(); ++i)
		{
			builder.append(allConstraints.get(i));
			if (i < allConstraints.size() - 1)
				builder.append(" AND ");
		}

		// The result has one row per host key, shaped [host_key, count] as buildChart reads it.
		builder.append(" GROUP BY g.host_key");

		// Stays null if queryRows throws, and buildChart checks for that null.
		Vector<Object[]> query = null;
		try
		{
			final String sql = builder.toString();
			log.messageSink.debug("SQL query: {0}", sql);
			query = Database2.getInstance().queryRows(sql, true);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return query;
	}

	/**
	 * Returns each tunnel key with its number of authorizations in the timeline.
	 */
	private Vector<Object[]> queryTunnelsByAccount(TimelineModel timelineModel, Vector<ChartSeries> sourcesvec)
	{
		Vector<String> allColumns = new Vector<String>();
		Vector<String> allConstraints = new Vector<String>();

		allColumns.add("sta_authorization a");
		allColumns.add("sta_resource_tunnel g");

		StringBuffer builder = new StringBuffer();
		// GROUP BY yields one row per tunnel with its authorization count.
		builder.append("SELECT g.tunnel_key, COUNT(*) FROM ");

		Date startTime = (Date)timelineModel.getStarts().get(0);
		Date endTime = (Date)timelineModel.getEnds().get(timelineModel.getEnds().size() - 1);
		allConstraints.add("(a.event_time>='" + new Timestamp(startTime.getTime()) + "' AND a.event_time<'" + new Timestamp(endTime.getTime()) + "')");
		allConstraints.add("a.resource_tunnel_id=g.resource_tunnel_id");

		addSourceConstraints(sourcesvec, allColumns, allConstraints);

		for (int i = 0; i < allColumns.size(); ++i)
		{
			builder.append(allColumns.get(i));
			if (i < allColumns.size() - 1)
				builder.append(", ");
		}

		builder.append(" WHERE ");

		for (int i = 0; i < allConstraints.size(); ++i)
		{
			builder.append(allConstraints.get(i));
			if (i < allConstraints.size() - 1)
				builder.append(" AND ");
		}

		// One row per tunnel key, shaped [tunnel_key, count].
		builder.append(" GROUP BY g.tunnel_key");

		Vector<Object[]> query = null;
		try
		{
			final String sql = builder.toString();
			log.messageSink.debug("SQL query: {0}", sql);
			query = Database2.getInstance().queryRows(sql, true);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return query;
	}

	@Override
	public Integer getType()
	{
		// This table reports type 1, the same value AlertEventTable returns.
		return 1;
	}
}
