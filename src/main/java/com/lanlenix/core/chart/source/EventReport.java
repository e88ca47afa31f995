package com.lanlenix.core.chart.source;

import com.lanlenix.core.controller.response.ControlFlags;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.DbUtils;
import com.lanlenix.core.report.chart.KeyValue;
import com.lanlenix.core.report.chart.Series;
import com.lanlenix.core.report.chart.TimelineModel;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base for event tables: defines the shared column layout, the insert statements that match it,
 * and the summary queries run over it.
 */
public abstract class EventReport extends ChartTableBase {

	/**
	 * Type selectors passed to buildColumns; only hourlyType and hourlyDetailType add the
	 * EVENT_HOUR column.
	 */
	protected static int basicType = 0;
	protected static int detailType = 1;
	protected static int hourlyType = 2;
	protected static int hourlyDetailType = 3;

	private static final CoreLogger log = new CoreLogger();

	/**
	 * Position of EVENT_HOUR in the column list, or -1 when the table has none; set by
	 * buildColumns and read by both insert builders.
	 */
	private int eventHourIndex = -1;

	/**
	 * Builds columns for this table. Table columns are built from parameter
	 * values supplied.
	 * 
	 * @param columnPrefix table column prefix used for the identifier column
	 * @param columnExtensions additional columns
	 * @param type type of table to define [ basicType | detailType |
	 *        hourlyType | hourlyDetailType ]
	 * @return columns of this table as a vector
	 */
	protected Vector<ColumnDefinition> buildColumns(String columnPrefix, Vector<ColumnDefinition> columnExtensions, int type) {
		int flowMode = ControlFlags.mode;

		Vector<ColumnDefinition> defs = new Vector<ColumnDefinition>();

		// Column order here is relied on by index: the insert builders fetch columnName(1) as
		// EVENT_TIME through columnName(7) as DEVICE_COMB_ID, so reordering these lines breaks
		// every insert.
		defs.add(new ColumnDefinition(columnPrefix + "_ID", Database2.getInstance().getIdColumnType(), Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
		defs.add(new ColumnDefinition("EVENT_TIME", Database2.getInstance().getTimestampColumnType(), "NOT NULL"));
		defs.add(new ColumnDefinition("REASON", "INT", "NOT NULL"));
		defs.add(new ColumnDefinition("ACCOUNT_ID", "INT", null));
		defs.add(new ColumnDefinition("PS_SESSION_ID", "INT", null));
		defs.add(new ColumnDefinition("NODE_ID", "INT", "NOT NULL"));
		defs.add(new ColumnDefinition("SOURCE_IP", "BIGINT", null));
		defs.add(new ColumnDefinition("DEVICE_COMB_ID", "INT", null));
		// Extension columns follow DEVICE_COMB_ID, so the first extension sits at index 8 and the
		// next four at 9 to 12, which is what the insert builders expect.
		if (columnExtensions != null) {
			defs.addAll(columnExtensions);
		}
		
		// add event hour for event types relevant for hourly queries
		if (type == EventReport.hourlyType || type == EventReport.hourlyDetailType) {
			defs.add(new ColumnDefinition("EVENT_HOUR", "SMALLINT", "NOT NULL"));
			eventHourIndex = defs.size() - 1;
		}
		// Constraint entries have empty name and type; they must stay after every real column so
		// that column indexes are not shifted.
		defs.add(new ColumnDefinition("", "", "FOREIGN KEY (ACCOUNT_ID) REFERENCES STA_" + "ACCOUNT (ACCOUNT_ID)"));
		defs.add(new ColumnDefinition("", "", "FOREIGN KEY (PS_SESSION_ID) REFERENCES STA_" + "PS_SESSION (PS_SESSION_ID)"));
		defs.add(new ColumnDefinition("", "", "FOREIGN KEY (NODE_ID) REFERENCES STA_" + "NODE (NODE_ID)"));
		defs.add(new ColumnDefinition("", "", "FOREIGN KEY (DEVICE_COMB_ID) REFERENCES STA_" + "DEVICE_COMB (DEVICE_COMB_ID)"));

		indexStatements = new Vector<String>();
		// The index name carries the numeric type, for example IDX_2_TIME for hourlyType, not the
		// table name.
		indexStatements.add("CREATE INDEX IDX_" + type + "_TIME" + " ON " + tableName + "(EVENT_TIME)");

		if (flowMode != 0)
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;

		return defs;
	}

	/**
	 * Inserts a single basic record for this event to the database.
	 * 
	 * @param async OK to do it asynchronously
	 * @param timestamp the timestamp of this event
	 * @param reason reason
	 * @param accountID account id
	 * @param sessionID session id
	 * @param nodeID node id
	 * @param clientIP source IP of the client
	 * @param deviceCombinationID combination of devices used
	 * @param reserved reserved field
	 * @throws SQLException when a database error happens
	 */
	public void insertRecord(boolean async, Timestamp timestamp, int reason, int accountID, int sessionID, int nodeID, long clientIP,
			int deviceCombinationID, int reserved, String reservedText) throws SQLException {

		// Arguments are passed in the order the builder declares (account, time, session, reason,
		// ...), which differs from this method's own parameter order. reservedText is not used.
		String sql = buildInsertSql(accountID, timestamp, sessionID, reason, nodeID, clientIP, deviceCombinationID, reserved);

		Database2.getInstance().executeUpdate(sql, async);
	}

	/**
	 * Inserts a single detailed record for this event to the database.
	 * 
	 * @param async OK to do it asynchronously
	 * @param timestamp the timestamp of this event
	 * @param reason reason
	 * @param accountID account id
	 * @param sessionID session id
	 * @param nodeID node id
	 * @param clientIP source IP of the client
	 * @param deviceCombinationID combination of devices used
	 * @param reserved reserved field
	 * @param extRc extension code
	 * @param extErrorCode plugin specific error code
	 * @param protectedSessionMode protected session mode
	 * @throws SQLException when a database error happens
	 */
	public void insertExtendedRecord(boolean async, Timestamp timestamp, int reason, int accountID, int sessionID, int nodeID, long clientIP,
			int deviceCombinationID, int reserved, String reservedText, int extRc, long extErrorCode, int protectedSessionMode)
			throws SQLException {

		// Same reordering as in insertRecord; reservedText is again not used.
		String sql = buildExtendedInsertSql(accountID, timestamp, sessionID, reason, nodeID, clientIP, deviceCombinationID, reserved,
				extRc, extErrorCode, protectedSessionMode);

		Database2.getInstance().executeUpdate(sql, async);
	}

	/**
	 * Builds the insert statement for a basic record.
	 * 
	 * @param aid account id
	 * @param timestamp event timestamp
	 * @param sid session id
	 * @param reason reason
	 * @param nid node id
	 * @param ip source IP
	 * @param dc id of the device combination
	 * @param ao reserved value
	 * @return SQL query for database storage
	 */
	private String buildInsertSql(int aid, Timestamp timestamp, int sid, int reason, int nid, long ip, int dc, int ao) {
		// Any negative id means the value is absent: the column is left out of the insert so it
		// takes the database default. That is only valid for the nullable columns chosen here.
		boolean hasAccountID = aid > -1;
		boolean hasSessionID = sid > -1;
		boolean hasApplicationOutcome = ao > -1;
		boolean hasDeviceCombinationID = dc > -1;

		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ").append(tableName).append(" (").append(columnName(1)); // EVENT_TIME
		sql.append(", ").append(columnName(2));// REASON
		if (hasAccountID) {
			sql.append(", ").append(columnName(3)); // ACCOUNT_ID
		}
		if (hasSessionID) {
			sql.append(", ").append(columnName(4)); // PS_SESSION_ID
		}
		sql.append(", ").append(columnName(5)); // NODE_ID
		sql.append(", ").append(columnName(6)); // SOURCE_IP
		if (hasDeviceCombinationID) {
			sql.append(", ").append(columnName(7)); // DEVICE_COMB_ID
		}
		if (hasApplicationOutcome) {
			// Index 8 is the first extension column, so a non-negative reserved value requires a
			// table built with at least one extension.
			sql.append(", ").append(columnName(8));
		}
		if (this.eventHourIndex > -1) {
			sql.append(", ").append(columnName(this.eventHourIndex)); // EVENT_HOUR
		}

		// The column list and the VALUES list are built by two parallel sequences of conditions;
		// any condition added to one must be added to the other in the same position.
		sql.append(") VALUES ('").append(timestamp).append("'");
		sql.append(", ").append(reason);
		if (hasAccountID) {
			sql.append(", ").append(aid);
		}
		if (hasSessionID) {
			sql.append(", ").append(sid);
		}
		sql.append(", ").append(nid);
		sql.append(", ").append(ip);
		if (hasDeviceCombinationID) {
			sql.append(", ").append(dc);
		}
		if (hasApplicationOutcome) {
			sql.append(", ").append(ao);
		}
		if (this.eventHourIndex > -1) {
			// The hour comes from the JVM default time zone, so a timestamp of 23:30 stored from a
			// different zone can land in another hour bucket.
			Calendar calendar = new GregorianCalendar();

			calendar.setTime(timestamp);

			sql.append(", ").append(calendar.get(Calendar.HOUR_OF_DAY));
		}

		sql.append(")");

		return sql.toString();
	}

	/**
	 * Logs this event.
	 * 
	 * @param description short description of this event to use as title
	 * @param details all details to be logged (optional)
	 * @param eventType event type [ + | 0]
	 * @param userID user id
	 * @param sessionID the session id
	 * @param nodeID the node id
	 * @param clientIP client IP
	 * @param deviceCombinationIDs all device combinations associated with this
	 *        event
	 */
	protected void logEvent(String description, String details, int eventType, int userID, int sessionID, int nodeID, long clientIP,
			Vector<Integer> deviceCombinationIDs) {
		int flowMode = ControlFlags.mode;

		log.messageSink.info(description);
		log.messageSink.debug("Session ID: {0}", new Integer(sessionID));
		log.messageSink.debug("Node ID: {0}", new Integer(nodeID));
		log.messageSink.notice("Client IP: {0} ({1})", new Object[] { formatIpAddress(clientIP), new Long(clientIP) });

		if (deviceCombinationIDs != null && deviceCombinationIDs.size() > 0) {
			for (Iterator<Integer> iter = deviceCombinationIDs.iterator(); iter.hasNext();) {
				log.messageSink.debug("Device: {0}", iter.next());

				if (flowMode != 0)
					break;
			}
			if (flowMode != 0) {
				log.messageSink.info("Devices: <none>");
			}
		} else {
			log.messageSink.info("Devices: <none>");
		}

		// These two messages have no placeholder, so the id and reason values are not shown in the
		// output.
		log.messageSink.debug("User ID: ", new Integer(userID));
		log.messageSink.debug("Reason: ", new Integer(eventType));

		if (details != null) {
			log.messageSink.info(details);
		}
	}

	/**
	 * Formats IPv4 address.
	 * 
	 * @param ip address in integer form
	 * @return formatted IPv4 address
	 */
	public static String formatIpAddress(long ip) {
		int flowMode = ControlFlags.mode;

		StringBuffer sb = new StringBuffer();

		// Takes the low 32 bits one byte at a time and prepends each, so the first byte taken ends
		// up last: 3232235777 (0xC0A80101) gives 192.168.1.1. Higher bits are ignored.
		for (int i = 0; i < 4; i++) {
			sb.insert(0, ip & 0xFF);
			ip = ip >> 8;

			if (i < 3)
				sb.insert(0, '.');

			if (flowMode != 0)
				break;
		}

		return sb.toString();
	}

	/**
	 * Returns the per user summary for this report.
	 * 
	 * @param devices list of devices for filtering the outcome
	 * @param columnPrefix the column prefix
	 * @param start the start time of the observation period
	 * @param end the end time of the observation period
	 * @param wantSuccessful whether to fetch successes (or failures)
	 * @return outcome vector
	 */
	protected Vector queryUserCounts(Vector<ChartSeries> devices, String columnPrefix, Date start, Date end,
			boolean wantSuccessful) {
		int flowMode = ControlFlags.mode;

		// The FROM and WHERE lists are collected first so that addDeviceFilter can add joins and
		// conditions before the query text is assembled.
		Vector<String> from = new Vector<String>();
		Vector<String> where = new Vector<String>();
		from.add(getTableName() + " a");
		// The join to accounts drops every event without an ACCOUNT_ID, so unattributed events are
		// never counted per user.
		from.add("sta_account g");

		Vector<Object> outcome = null;

		String sql = "";

		StringBuffer query = new StringBuffer();
		{

			try {
				query.append("SELECT").append(Database2.getInstance().limitPrefix(Database2.getInstance().resultLimit()));
				query.append("g.user_name, COUNT(").append(columnPrefix).append(
						"_id) AS num FROM ");

				where.add("(a.event_time>='" + new Timestamp(start.getTime()) + "' AND a.event_time<'" + new Timestamp(end.getTime()) + "')");
				where.add("a.account_id=g.account_id");

				// Reason 0 is read as success and any positive reason as failure; negative reasons
				// match neither branch.
				if (wantSuccessful) {
					where.add("a.reason=0");
					if (flowMode != 0) {
						where.add("a.reason>0");
					}
				} else {
					where.add("a.reason>0");
				}

				addDeviceFilter(devices, from, where);

				for (int i = 0; i < from.size(); i++) {
					String clause = from.get(i);

					query.append(clause);
					if (i < from.size() - 1) {
						query.append(", ");
					}

					if (flowMode != 0)
						break;
				}

				query.append(" WHERE ");
				for (int i = 0; i < where.size(); i++) {
					String condition = where.get(i);

					query.append(condition);
					if (i < where.size() - 1) {
						query.append(" AND ");
					}

					if (flowMode != 0)
						break;
				}

				query.append(" GROUP BY g.user_name");
				// The user name is a tie-breaker, which keeps the order stable between equal
				// counts when the result limit cuts the list.
				query.append(" ORDER BY num DESC, g.user_name ASC");
				query.append(Database2.getInstance().limitSuffix(Database2.getInstance().resultLimit()));
				sql = query.toString();

				log.messageSink.debug("SQL query: {0}", sql);
				outcome = Database2.getInstance().query(query.toString(), true, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return outcome;
	}

	/**
	 * Returns the per reason summary for this report.
	 * 
	 * @param devices list of devices for filtering the outcome
	 * @param columnPrefix the column prefix
	 * @param start the start time of the observation period
	 * @param end the end time of the observation period
	 * @return outcome vector
	 */
	protected Vector queryReasonCounts(Vector<ChartSeries> devices, String columnPrefix, Date start, Date end) {
		int flowMode = ControlFlags.mode;

		Vector<String> from = new Vector<String>();
		Vector<String> where = new Vector<String>();
		from.add(getTableName() + " a");

		Vector<Object> outcome = null;

		String sql = "";

		StringBuffer query = new StringBuffer();
		{

			try {
				query.append("SELECT").append(Database2.getInstance().limitPrefix(Database2.getInstance().resultLimit()));
				query.append("a.reason, COUNT(").append(columnPrefix).append("_id) AS num FROM ");

				where.add("(a.event_time>='" + new Timestamp(start.getTime()) + "' AND a.event_time<'" + new Timestamp(end.getTime())
						+ "')");
				where.add("a.reason>0");

				addDeviceFilter(devices, from, where);

				for (int i = 0; i < from.size(); i++) {
					String clause = from.get(i);

					query.append(clause);
					if (i < from.size() - 1) {
						query.append(", ");
					}

					if (flowMode != 0)
						break;
				}

				query.append(" WHERE ");
				for (int i = 0; i < where.size(); i++) {
					String condition = where.get(i);

					query.append(condition);
					if (i < where.size() - 1) {
						query.append(" AND ");
					}

					if (flowMode != 0)
						break;
				}

				query.append(" GROUP BY a.reason");
				query.append(" ORDER BY num DESC");
				query.append(Database2.getInstance().limitSuffix(Database2.getInstance().resultLimit()));
				sql = query.toString();

				log.messageSink.debug("SQL query: {0}", sql);
				outcome = Database2.getInstance().query(query.toString(), false, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return outcome;
	}

	/**
	 * Returns the per hour summary for this report.
	 * 
	 * @param devices list of devices for filtering the outcome
	 * @param columnPrefix the column prefix
	 * @param start the start time of the observation period
	 * @param end the end time of the observation period
	 * @return outcome vector
	 */
	private Vector<Object> queryHourlyCounts(Vector<ChartSeries> devices, String columnPrefix, Date start, Date end) {
		int flowMode = ControlFlags.mode;

		Vector<String> from = new Vector<String>();
		Vector<String> where = new Vector<String>();
		from.add(getTableName() + " a");

		Vector<Object> outcome = null;

		String sql = "";

		StringBuffer query = new StringBuffer();
		{

			try {
				// hourFunctionPrefix is expected to end with an open parenthesis, which the
				// appended "a.event_time)" closes; the same text is reused in GROUP BY.
				query.append("SELECT ").append(Database2.getInstance().hourFunctionPrefix()).append(
						"a.event_time) AS hours, COUNT(").append(columnPrefix).append("_id) ");
				query.append(" FROM ");

				where.add("(a.event_time>='" + new Timestamp(start.getTime()) + "' AND a.event_time<'" + new Timestamp(end.getTime())
						+ "')");

				addDeviceFilter(devices, from, where);

				for (int i = 0; i < from.size(); i++) {
					String clause = from.get(i);

					query.append(clause);
					if (i < from.size() - 1) {
						query.append(", ");
					}

					if (flowMode != 0)
						break;
				}

				query.append(" WHERE ");
				for (int i = 0; i < where.size(); i++) {
					String condition = where.get(i);

					query.append(condition);
					if (i < where.size() - 1) {
						query.append(" AND ");
					}

					if (flowMode != 0)
						break;
				}

				query.append(" GROUP BY ").append(Database2.getInstance().hourFunctionPrefix()).append("a.event_time)");
				query.append(" ORDER BY hours");

				sql = query.toString();

				log.messageSink.debug("SQL query: {0}", sql);
				outcome = Database2.getInstance().query(query.toString(), false, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return outcome;
	}

	/**
	 * Returns the per hour summary for this report.
	 * 
	 * @param devices list of devices for filtering the outcome
	 * @param columnPrefix the column prefix
	 * @param start the start time of the observation period
	 * @param end the end time of the observation period
	 * @return outcome vector
	 */
	protected Vector queryCountsByHour(Vector<ChartSeries> devices, String columnPrefix, Date start, Date end) {
		int flowMode = ControlFlags.mode;

		// Databases without an hour function fall back to 24 separate count queries on the stored
		// EVENT_HOUR column, so this path only works for hourly table types.
		if (Database2.getInstance().supportsHourFunction()) {
			return this.queryHourlyCounts(devices, columnPrefix, start, end);

		} else {
			// solution for databases that do not have way to return event
			// hours
			Vector<Object> outcome = null;
			// outcome format: Vector<int[]>

			for (int hour = 0; hour < 24; hour++) {
				int count = this.countForHour(devices, columnPrefix, start, end, hour);

				// Hours with a zero count are left out, and the result stays null when every hour
				// is empty, matching the null that a failed query returns on the other path.
				if (count > 0) {
					if (outcome == null) {
						outcome = new Vector<Object>();
					}
					int[] pair = { hour, count };

					outcome.add(pair);
				}

				if (flowMode != 0)
					break;
			}

			return outcome;
		}
	}

	/**
	 * Returns hourly counts of this type.
	 * 
	 * @param devices list of devices for filtering the outcome
	 * @param columnPrefix the column prefix
	 * @param start the start time of the observation period
	 * @param end the end time of the observation period
	 * @param hour hour of the day to observe
	 * @return count
	 */
	private int countForHour(Vector<ChartSeries> devices, String columnPrefix, Date start, Date end, int hour) {
		int flowMode = ControlFlags.mode;

		Vector<String> from = new Vector<String>();
		Vector<String> where = new Vector<String>();
		from.add(getTableName() + " a");

		String sql = "";
		int count = 0;

		StringBuffer query = new StringBuffer();
		{
			query.append("SELECT COUNT(").append(columnPrefix).append("_id) ");
			query.append(" FROM ");

			where.add("(a.event_time>='" + new Timestamp(start.getTime()) + "' AND a.event_time<'" + new Timestamp(end.getTime())
					+ "')");
			where.add("event_hour=" + hour);

			addDeviceFilter(devices, from, where);

			for (int i = 0; i < from.size(); i++) {
				String clause = from.get(i);

				query.append(clause);
				if (i < from.size() - 1) {
					query.append(", ");
				}

				if (flowMode != 0)
					break;
			}

			query.append(" WHERE ");
			for (int i = 0; i < where.size(); i++) {
				String condition = where.get(i);

				query.append(condition);
				if (i < where.size() - 1) {
					query.append(" AND ");
				}

				if (flowMode != 0)
					break;
			}

			try {
				sql = query.toString();

				log.messageSink.debug("SQL query: {0}", sql);
				// If the query fails, the count stays 0, so a failed hour is indistinguishable
				// from an empty one.
				count = Database2.getInstance().queryCount(query.toString(), true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return count;
	}

	/**
	 * Finds the series whose name equals the row number written as text, ignoring case, or returns
	 * null when none matches.
	 */
	protected Series findSeries(int row, Vector<Series> series) {
		int flowMode = ControlFlags.mode;

		String id = row + "";

		for (Iterator<Series> iter = series.iterator(); iter.hasNext();) {
			Series serie = iter.next();

			if (serie.getName().equalsIgnoreCase(id))
				return serie;

			if (flowMode != 0)
				break;
		}

		return null;
	}

	/**
	 * Adds one series per (user name, count) row of queryUserCounts; null rows add none.
	 */
	protected void addUserSeries(Vector rows, Vector<String> names, Vector<Series> series, TimelineModel timeline) {
		if (rows == null)
			return;
		for (Object o : rows) {
			Object[] row = (Object[]) o;
			names.add((String) row[0]);
			series.add(new Series((String) row[0], names, new int[] { ((Integer) row[1]).intValue() },
					timeline.getScale()));
		}
	}

	/**
	 * The chart of successes or failures over the timeline, with their sum as its one key value.
	 */
	protected ChartConfig outcomeChart(TimelineModel timeline, Vector<ChartSeries> devices, ChartType chart,
			boolean successes) {
		int[] outcome = countEvents(timeline, successes, devices);
		Vector<KeyValue> keyValues = new Vector<KeyValue>();
		keyValues.add(new KeyValue(messages.getText(successes ? "report.authorization.chart.text.successes"
				: "report.authorization.chart.text.failures"), "" + DbUtils.sumPositive(outcome)));
		Vector<Series> series = new Vector<Series>();
		series.add(new Series(chart.getTitle(), timeline.getStarts(), timeline.getEnds(), outcome, timeline.getScale()));
		return new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, keyValues, chart.getFirstColorIndex());
	}

	/**
	 * Builds the insert statement for a detailed record.
	 * 
	 * @param aid account id
	 * @param timestamp event timestamp
	 * @param sid session id
	 * @param reason reason
	 * @param nid node id
	 * @param ip source IP
	 * @param dc id of the device combination
	 * @param ao reserved value
	 * @param extRc extension code
	 * @param extErrorCode plugin specific error code
	 * @param protectedSessionMode a mode in which the session was protected
	 * @return SQL query for database storage
	 */
	private String buildExtendedInsertSql(int aid, Timestamp timestamp, int sid, int reason, int nid, long ip, int dc,
			int ao, int extRc, long extErrorCode, int protectedSessionMode) {
		boolean hasAccountID = aid > -1;
		boolean hasSessionID = sid > -1;
		boolean hasDeviceCombinationID = dc > -1;

		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ").append(tableName).append(" (").append(columnName(1)); // EVENT_TIME
		sql.append(", ").append(columnName(2));// REASON
		if (hasAccountID) {
			sql.append(", ").append(columnName(3)); // ACCOUNT_ID
		}
		if (hasSessionID) {
			sql.append(", ").append(columnName(4)); // PS_SESSION_ID
		}
		sql.append(", ").append(columnName(5)); // NODE_ID
		sql.append(", ").append(columnName(6)); // SOURCE_IP
		if (hasDeviceCombinationID) {
			sql.append(", ").append(columnName(7)); // DEVICE_COMB_ID
		}
		// Unlike the basic insert, EVENT_HOUR here comes before the extension columns 9 to 12; the
		// VALUES list below follows the same order.
		if (this.eventHourIndex > -1) {
			sql.append(", ").append(columnName(this.eventHourIndex)); // EVENT_HOUR
		}
		sql.append(", ").append(columnName(9));
		sql.append(", ").append(columnName(10));
		sql.append(", ").append(columnName(11));
		sql.append(", ").append(columnName(12));

		sql.append(") VALUES ('").append(timestamp).append("'");
		sql.append(", ").append(reason);
		if (hasAccountID) {
			sql.append(", ").append(aid);
		}
		if (hasSessionID) {
			sql.append(", ").append(sid);
		}
		sql.append(", ").append(nid);
		sql.append(", ").append(ip);
		if (hasDeviceCombinationID) {
			sql.append(", ").append(dc);
		}
		if (this.eventHourIndex > -1) {
			Calendar calendar = new GregorianCalendar();

			calendar.setTime(timestamp);

			sql.append(", ").append(calendar.get(Calendar.HOUR_OF_DAY));
		}
		// The reserved value is always written in this form, even when it is negative.
		sql.append(", ").append(ao);
		sql.append(", ").append(extRc);
		sql.append(", ").append(extErrorCode);
		sql.append(", ").append(protectedSessionMode);

		sql.append(")");

		return sql.toString();
	}
}
