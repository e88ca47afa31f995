/*
 * Stores one row per session in the STA_PS_SESSION table and turns those rows into report charts.
 * Session life-cycle calls write the rows: recordEvent inserts a row when a session is created and
 * stamps the end time, end type and lifetime when it ends, and updateNamedSession adds the account
 * and peak. endOngoingSessions closes rows whose session the session manager no longer knows.
 * buildChart sends each chart type to a private query helper that builds SQL over the same
 * columns, and the delete methods prune old rows in one statement or step by step. Loops read the
 * shared ReportState.stop flag once at entry and break after the current pass when it is nonzero.
 */
package com.lanlenix.core.controller.response;

import com.lanlenix.core.license.License;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.DbUtils;
import com.lanlenix.core.report.chart.KeyValue;
import com.lanlenix.core.report.chart.Series;
import com.lanlenix.core.report.chart.TimelineModel;
import com.lanlenix.core.chart.source.ChartTableBase;
import com.lanlenix.core.chart.source.ColumnDefinition;
import com.lanlenix.core.chart.source.Database2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

public class PsSessionTable extends ChartTableBase {
    private static final CoreLogger LOG = new CoreLogger();

    /**
     * Chart identifiers. buildChart selects index 33 for the concurrent chart, which is the same
     * value as CHART_ID_CONCURRENT.
     */
    public static final int CHART_ID_CONCURRENT = 33;
    public static final int CHART_ID_DURATION = 34;
    public static final int CHART_ID_ENDING = 35;
    public static final int CHART_ID_ONGOING = 36;

    /**
     * END_TYPE values are stored in the END_TYPE column and also index END_TYPE_NAMES, so each
     * value must stay between 0 and 3. recordEvent writes the literals 0, 1 and 2 directly, so
     * those literals must keep matching these constants.
     */
    public static final int END_TYPE_TIMED_OUT = 0;
    public static final int END_TYPE_LOGGED_OUT = 1;
    public static final int END_TYPE_DELETED = 2;
    public static final int END_TYPE_ERROR = 3;
    /**
     * buildChart labels the ending-by-type chart by indexing this array with the stored END_TYPE,
     * so the order must match the END_TYPE constants.
     */
    public static final String[] END_TYPE_NAMES = new String[]{"Timed out", "Logged out", "Deleted", "Error"};

    /**
     * The shared instance, created lazily by getInstance.
     */
    private static PsSessionTable instance = null;

    /**
     * The position of each definition matters because other methods address columns by index
     * through columnName. In this order 0 is PS_SESSION_ID, 1 SESSION_KEY, 2 ACCOUNT_ID, 3
     * CREATED, 4 NAMED, 5 ENDED, 6 END_TYPE, 7 PEAK, 8 LIFETIME and 9 CREATED_MS.
     */
    private PsSessionTable() {
        this.tableName = "STA_PS_SESSION";
        this.columns = new Vector();
        // The id column's type and auto-number clause come from Database2, so the DDL follows
        // whichever database dialect it reports.
        this.columns.add(new ColumnDefinition("PS_SESSION_ID", Database2.getInstance().getIdColumnType(), Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
        this.columns.add(new ColumnDefinition("SESSION_KEY", "VARCHAR(12)", "NOT NULL"));
        this.columns.add(new ColumnDefinition("ACCOUNT_ID", "INT", null));
        this.columns.add(new ColumnDefinition("CREATED", Database2.getInstance().getTimestampType(), "NOT NULL"));
        this.columns.add(new ColumnDefinition("NAMED", Database2.getInstance().getTimestampType(), null));
        this.columns.add(new ColumnDefinition("ENDED", Database2.getInstance().getTimestampType(), null));
        this.columns.add(new ColumnDefinition("END_TYPE", "INT", null));
        this.columns.add(new ColumnDefinition("PEAK", "INT", null));
        this.columns.add(new ColumnDefinition("LIFETIME", "BIGINT", null));
        // CREATED_MS keeps the creation time as epoch milliseconds, taken from Timestamp.getTime()
        // in recordEvent, so getOngoingByUser can subtract it from the timeline anchor without any
        // date functions.
        this.columns.add(new ColumnDefinition("CREATED_MS", "BIGINT", "NOT NULL"));
        // Entries with an empty name and type hold table-level constraints rather than columns.
        // The unique key means a second creation insert for the same SESSION_KEY fails with an
        // SQLException.
        this.columns.add(new ColumnDefinition("", "", "FOREIGN KEY (ACCOUNT_ID) REFERENCES STA_ACCOUNT (ACCOUNT_ID)"));
        this.columns.add(new ColumnDefinition("", "", "UNIQUE (SESSION_KEY)"));
        this.indexes = new Vector();
        // These indexes cover the columns used in the chart time-range filters and in the delete
        // conditions.
        this.indexes.add("CREATE INDEX IDX_1_CREATED ON " + this.tableName + "(CREATED)");
        this.indexes.add("CREATE INDEX IDX_1_NAMED ON " + this.tableName + "(NAMED)");
        this.indexes.add("CREATE INDEX IDX_1_ENDED ON " + this.tableName + "(ENDED)");
    }

    /**
     * Synchronized so that concurrent first callers cannot each build a separate instance.
     */
    public static synchronized PsSessionTable getInstance() {
        if (instance == null) {
            instance = new PsSessionTable();
        }
        return instance;
    }

    /**
     * Finds every row that has no end time and checks its key against the live session manager.
     * Rows whose session still exists are left open. The manager is acquired for the whole scan
     * and handed back in finally, even when a query throws.
     */
    public void endOngoingSessions(boolean async, Timestamp time) throws SQLException {
        // This is a snapshot taken at entry. A stop requested later is not seen during this call.
        int stop = ReportState.stop;
        SessionManager2 vSessionDatabase = null;
        try {
            vSessionDatabase = SessionManager.getInstance().acquireManager();
            LOG.messageSink.info("Setting all ongoing sessions as ended in the database.");
            String query = "SELECT session_key FROM sta_ps_session WHERE ended IS NULL";
            // Reads the open keys before any update runs, so the updates below do not change the
            // list being walked.
            Vector<String> result = Database2.getInstance().queryStrings(query, async);
            for (String sessionKey : result) {
                // sessions no longer known to the session manager are closed with the "Error" end type
                if (vSessionDatabase.getSession(sessionKey) == null) {
                    String update = "UPDATE sta_ps_session SET ended='" + time + "', end_type=" + END_TYPE_ERROR + " WHERE ended IS NULL AND session_key='" + sessionKey + "'";
                    // A failed update is ignored so the remaining open rows are still processed.
                    try {
                        Database2.getInstance().executeUpdate(update, async);
                    } catch (SQLException ignored) {}
                }
                // When the stop flag was set at entry, only the first open key is examined.
                if (stop != 0) {
                    break;
                }
            }
            LOG.messageSink.info("Session ended time now updated in the database.");
        } finally {
            // Release is paired with acquireManager above and runs on every exit path.
            SessionManager.getInstance().releaseManager(vSessionDatabase);
        }
    }

    /**
     * Maps a session event code to one SQL statement. The ending codes set ENDED, END_TYPE and
     * LIFETIME on the row with the matching key, and the creation code inserts a new row. Any
     * other code still gets logged, but no SQL is executed. SQL failures propagate to the caller.
     */
    public void recordEvent(boolean async, int eventType, String sessionKey, Timestamp time, long lifetime) throws SQLException {
        this.logSessionEvent(eventType, sessionKey);
        String update = null;
        switch (eventType) {
            // This code is the one logSessionEvent calls Deleted, and it stores END_TYPE 2
            // (END_TYPE_DELETED). 32777 (Logged-out) stores 1 and 32778 (Timed-out) stores 0.
            case 32779: {
                update = "UPDATE " + this.tableName + " SET " + this.columnName(5) + "='" + time + "', " + this.columnName(6) + "=" + 2 + ", " + this.columnName(8) + "=" + lifetime + " WHERE " + this.columnName(1) + "='" + sessionKey + "'";
                break;
            }
            case 32777: {
                update = "UPDATE " + this.tableName + " SET " + this.columnName(5) + "='" + time + "', " + this.columnName(6) + "=" + 1 + ", " + this.columnName(8) + "=" + lifetime + " WHERE " + this.columnName(1) + "='" + sessionKey + "'";
                break;
            }
            case 32778: {
                update = "UPDATE " + this.tableName + " SET " + this.columnName(5) + "='" + time + "', " + this.columnName(6) + "=" + 0 + ", " + this.columnName(8) + "=" + lifetime + " WHERE " + this.columnName(1) + "='" + sessionKey + "'";
                break;
            }
            // The creation insert fills only SESSION_KEY, CREATED and CREATED_MS. ACCOUNT_ID,
            // NAMED and PEAK stay null until updateNamedSession runs, and the end columns stay
            // null until an ending event arrives.
            case 32775: {
                update = "INSERT INTO " + this.tableName + " (" + this.columnName(1) + "," + this.columnName(3) + ", " + this.columnName(9) + ") VALUES ('" + sessionKey + "', '" + time + "', " + time.getTime() + ")";
            }
        }
        try {
            // update is still null for codes that no case handles, so nothing is sent to the
            // database.
            if (update != null) {
                Database2.getInstance().executeUpdate(update, async);
            }
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * For a code that no case handles, event stays null and string concatenation logs it as
     * "Session null event".
     */
    private void logSessionEvent(int eventType, String sessionKey) {
        String event = null;
        switch (eventType) {
            case 32778: {
                event = "Timed-out";
                break;
            }
            case 32777: {
                event = "Logged-out";
                break;
            }
            case 32779: {
                event = "Deleted";
                break;
            }
            case 32775: {
                event = "Created";
            }
        }
        LOG.messageSink.info("Session " + event + " event");
        LOG.messageSink.info("Event Type: " + eventType);
        LOG.messageSink.info("Session key: " + sessionKey);
    }

    /**
     * Attaches the account, the naming time and the concurrency peak to an existing row, matched
     * by session key. If no row has that key, the UPDATE matches nothing.
     */
    public void updateNamedSession(boolean async, Timestamp time, String sessionKey, int accountId, int peak) throws SQLException {
        int stop = ReportState.stop;
        this.logNamedEvent(sessionKey, accountId, peak);
        // Indexes 2, 4 and 7 are ACCOUNT_ID, NAMED and PEAK, and index 1 is SESSION_KEY in the
        // WHERE clause.
        String update = "UPDATE " + this.tableName + " SET " + this.columnName(2) + "=" + accountId + ", " + this.columnName(4) + "='" + time + "', " + this.columnName(7) + "=" + peak + " WHERE " + this.columnName(1) + "='" + sessionKey + "'";
        try {
            Database2.getInstance().executeUpdate(update, async);
            if (SuperStorageEntity.enabled) {
                stop++;
                ReportState.stop = stop;
            }
        } catch (SQLException ex) {
            throw ex;
        }
    }

    private void logNamedEvent(String sessionKey, int accountId, int peak) {
        LOG.messageSink.info("- Session Named event");
        LOG.messageSink.info("\tSession key: \t\t" + sessionKey);
        LOG.messageSink.info("\tAccount ID: \t\t" + accountId);
        LOG.messageSink.info("\tConcurrent Peak: \t" + peak);
    }

    /**
     * Produces one of four chart configurations from this table. Types that no case handles are
     * logged as a warning and give a null result. Every case builds its series from the same
     * timeline starts, ends and scale.
     */
    @Override
    public ChartConfig buildChart(TimelineModel timeline, Vector<ChartSeries> cses, ChartType type) {
        int stop = ReportState.stop;
        this.configureSeries(cses, new int[]{5});
        Vector<Series> series = new Vector<Series>();
        Vector<KeyValue> texts = new Vector<KeyValue>();
        ChartConfig result = null;
        if (Database2.getInstance().isDebug()) {
            System.out.println(type.name());
        }
        switch (type) {
            case PS_SESSION_DURATION_BY_TIME: {
                // One average-duration value per timeline interval. See getDurationData.
                int[] kbs = this.getDurationData(timeline, cses);
                series.add(new Series(type.getTitle(), timeline.getStarts(), timeline.getEnds(), kbs, timeline.getScale()));
                result = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, texts);
                break;
            }
            case PS_SESSION_CONCURRENT_BY_TIME: {
                // One maximum-peak value per interval, compared below against the licensed
                // concurrent user count.
                int[] maxs = this.getPeakData(timeline, cses);
                int con = License.getInstance().getMaxConcurrentUsers();
                // the license limit line is only drawn when the peak comes near it
                if (DbUtils.maxValue(maxs) * 5 >= con) {
                    int[] limits = new int[timeline.getStarts().size()];
                    // The limit series is a flat line at the licence value. If the stop flag was
                    // set at entry, only its first point is filled and the rest stay 0.
                    for (int i = 0; i < limits.length; ++i) {
                        limits[i] = con;
                        if (stop != 0) {
                            break;
                        }
                    }
                    String ltitle = this.messages.getString("report.session.chart.concurrent.serie1.title");
                    series.add(new Series(ltitle, timeline.getStarts(), timeline.getEnds(), limits, timeline.getScale()));
                }
                String ptitle = this.messages.getString("report.session.chart.concurrent.text.peak");
                texts.add(new KeyValue(ptitle, "" + DbUtils.maxValue(maxs)));
                // This condition is exactly the one under which getPeakData uses its grouped query
                // instead of one query per interval, so the note marks peaks computed that way.
                if (!Database2.getInstance().isPerIntervalMode() && timeline.isStepped()) {
                    String ttitle = this.messages.getString("report.session.chart.concurrent.text.peak.limitation");
                    texts.add(new KeyValue(ttitle, ""));
                }
                String stitle = this.messages.getString("report.session.chart.concurrent.serie2.title");
                series.add(new Series(stitle, timeline.getStarts(), timeline.getEnds(), maxs, timeline.getScale()));
                result = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, texts);
                // Preselects index 33, the same value as CHART_ID_CONCURRENT.
                result.setSelectedIndex(33);
                break;
            }
            case PS_SESSION_ENDING_BY_TYPE: {
                Vector<String> names = new Vector<String>();
                // Each row is an int array holding the end type and the count of sessions that
                // ended with it. A failed query gives null and an empty chart.
                Vector<Object> results = this.getEndingByType(timeline, cses);
                if (results != null) {
                    for (int i = 0; i < results.size(); ++i) {
                        int[] row = (int[])results.get(i);
                        int eType = row[0];
                        int count = row[1];
                        // The stored END_TYPE is used directly as an array index, so a value
                        // outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
                        names.add(END_TYPE_NAMES[eType]);
                        series.add(new Series(END_TYPE_NAMES[eType], names, new int[]{count}, timeline.getScale()));
                        if (stop != 0) {
                            break;
                        }
                    }
                }
                // The first series gets the full list of category names, which serves as the
                // chart's labels.
                if (series.size() > 0) {
                    ((Series)series.get(0)).setNames(names);
                }
                result = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, new Vector<KeyValue>());
                break;
            }
            case PS_SESSION_ONGOING_BY_USER: {
                Vector<String> names = new Vector<String>();
                // Each row is an Object array holding a user name and an Integer count of minutes.
                // A failed query gives null and an empty chart.
                Vector<Object> results = this.getOngoingByUser(timeline, cses);
                if (results != null) {
                    for (int i = 0; i < results.size(); ++i) {
                        Object[] row = (Object[])results.get(i);
                        String userName = (String)row[0];
                        int count = ((Integer)row[1]).intValue();
                        names.add(userName);
                        series.add(new Series(userName, names, new int[]{count}, timeline.getScale()));
                        if (stop != 0) {
                            break;
                        }
                    }
                }
                if (series.size() > 0) {
                    ((Series)series.get(0)).setNames(names);
                }
                result = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, new Vector<KeyValue>());
                break;
            }
            default: {
                // result stays null, so the caller receives null for this type.
                LOG.messageSink.warning("Unknown chart: {0}", type);
            }
        }
        return result;
    }

    /**
     * Looks up the generated primary key of the row that holds the given session key. What comes
     * back when no row matches is decided by Database2.queryInt.
     */
    public int findSessionId(String sessionKey, boolean async) throws SQLException {
        String query = "SELECT " + this.columnName(0) + " FROM " + this.tableName + " WHERE " + this.columnName(1) + " = '" + sessionKey + "'";
        return Database2.getInstance().queryInt(query, async);
    }

    /**
     * Reads the column names straight from the definitions (3 is CREATED, 1 is SESSION_KEY)
     * instead of going through columnName.
     */
    public Timestamp getCreatedTime(String sessionKey, boolean async) {
        Timestamp result = null;
        String created = ((ColumnDefinition)this.columns.get(3)).getName();
        String key = ((ColumnDefinition)this.columns.get(1)).getName();
        String query = "SELECT " + created + " FROM " + this.tableName + " WHERE " + key + "='" + sessionKey + "'";
        try {
            result = Database2.getInstance().queryTimestamp(query, async);
        } catch (SQLException ignored) {
            // a failed lookup yields null
        }
        return result;
    }

    /**
     * Average session length in minutes for each interval, counting sessions by their end time.
     * Outside per-interval mode, a single grouped query is mapped onto the timeline by
     * getTimeSortValues. Otherwise one query runs per interval.
     */
    private int[] getDurationData(TimelineModel timeline, Vector<ChartSeries> cses) {
        int stop = ReportState.stop;
        if (!Database2.getInstance().isPerIntervalMode()) {
            Vector<String> cols = new Vector<String>();
            // The expression treats LIFETIME as milliseconds: it divides each value by 60000 to
            // get minutes, then divides the sum by the number of sessions to get the average.
            cols.add("SUM(a.lifetime/60000) / COUNT(a.ps_session_id)");
            return this.getTimeSortValues(this.queryGrouped(timeline, cses, cols, null, null, null, false, true, false), timeline, 1, 1);
        }
        // one query per time interval
        int[] result = new int[timeline.getStarts().size()];
        // Each pass builds its own table list and condition list, because addFilters may add joins
        // and conditions for the selected series.
        for (int i = 0; i < timeline.getStarts().size(); ++i) {
            Vector<String> tables = new Vector<String>();
            Vector<String> conditions = new Vector<String>();
            Date start = (Date)timeline.getStarts().get(i);
            Date end = (Date)timeline.getEnds().get(i);
            tables.add(this.getTableName() + " a");
            StringBuffer query = new StringBuffer();
            query.append("SELECT SUM(a.lifetime/60000) / COUNT(a.ps_session_id) FROM ");
            // Both bounds are inclusive, so a session that ends exactly on a shared boundary is
            // counted in both neighbouring intervals.
            conditions.add("(a.ended>='" + new Timestamp(start.getTime()) + "' AND a.ended<='" + new Timestamp(end.getTime()) + "')");
            this.addFilters(cses, tables, conditions);
            for (int j = 0; j < tables.size(); ++j) {
                query.append(tables.get(j));
                if (j < tables.size() - 1) {
                    query.append(", ");
                }
                if (stop != 0) {
                    break;
                }
            }
            query.append(" WHERE ");
            for (int j = 0; j < conditions.size(); ++j) {
                query.append(conditions.get(j));
                if (j < conditions.size() - 1) {
                    query.append(" AND ");
                }
                if (stop != 0) {
                    break;
                }
            }
            try {
                String sQuery = query.toString();
                // If the query fails, the stack trace is printed and result[i] keeps Java's
                // default of 0.
                result[i] = Database2.getInstance().queryInt(sQuery, true);
                LOG.messageSink.debug("SQL query: {0}", sQuery);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (stop != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Maximum recorded peak per interval, taken over every session whose lifetime overlaps the
     * interval.
     */
    private int[] getPeakData(TimelineModel timeline, Vector<ChartSeries> cses) {
        int stop = ReportState.stop;
        // A separate query for each interval is used in per-interval mode or when the timeline is
        // not stepped. Otherwise one grouped query covers the whole timeline.
        if (Database2.getInstance().isPerIntervalMode() || !timeline.isStepped()) {
            // one query per time interval
            int[] result = new int[timeline.getStarts().size()];
            for (int i = 0; i < timeline.getStarts().size(); ++i) {
                Vector<String> tables = new Vector<String>();
                Vector<String> conditions = new Vector<String>();
                Date start = (Date)timeline.getStarts().get(i);
                Date end = (Date)timeline.getEnds().get(i);
                tables.add(this.getTableName() + " a");
                StringBuffer query = new StringBuffer();
                query.append("SELECT MAX(peak) FROM ");
                // A session overlaps the interval when it ended after the start (or is still open)
                // and was created no later than the end. For example, with an interval from 10:00
                // to 11:00, a session from 09:30 to 10:15 counts, and one that ended at 09:59 does
                // not.
                conditions.add("(a.ended>'" + new Timestamp(start.getTime()) + "' OR a.ended IS NULL)");
                conditions.add("(a.created<='" + new Timestamp(end.getTime()) + "')");
                this.addFilters(cses, tables, conditions);
                for (int j = 0; j < tables.size(); ++j) {
                    query.append(tables.get(j));
                    if (j < tables.size() - 1) {
                        query.append(", ");
                    }
                    if (stop != 0) {
                        break;
                    }
                }
                query.append(" WHERE ");
                for (int j = 0; j < conditions.size(); ++j) {
                    query.append(conditions.get(j));
                    if (j < conditions.size() - 1) {
                        query.append(" AND ");
                    }
                    if (stop != 0) {
                        break;
                    }
                }
                try {
                    String sQuery = query.toString();
                    result[i] = Database2.getInstance().queryInt(sQuery, true);
                    LOG.messageSink.debug("SQL query: {0}", sQuery);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (stop != 0) {
                    break;
                }
            }
            return result;
        }
        // Grouped query over the whole timeline, whose rows getTimeSortValues places into interval
        // slots.
        Vector<String> cols = new Vector<String>();
        cols.add("MAX(peak)");
        return this.getTimeSortValues(this.queryGrouped(timeline, cses, cols, null, null, null, false, false, true), timeline, 1, 2);
    }

    /**
     * Open sessions, ranked by the total minutes each user's open sessions have lasted up to the
     * timeline anchor and capped at the configured row limit.
     */
    private Vector<Object> getOngoingByUser(TimelineModel timeline, Vector<ChartSeries> cses) {
        int stop = ReportState.stop;
        Vector<Object> results = null;
        Vector<String> tables = new Vector<String>();
        Vector<String> conditions = new Vector<String>();
        tables.add(this.getTableName() + " a");
        tables.add("sta_account g");
        StringBuffer query = new StringBuffer();
        query.append("SELECT");
        query.append(Database2.getInstance().limitPrefix(Database2.getInstance().getRowLimit()));
        // The per-row value is (anchor - CREATED_MS) / 60000. For example, an anchor of 1,000,000
        // and a CREATED_MS of 880,000 give 120,000 ms, which is 2 minutes. These values are summed
        // per user.
        query.append("g.user_name, (SUM(");
        query.append(timeline.getAnchor());
        query.append("-created_ms)/60000) AS num FROM ");
        // The inner join on ACCOUNT_ID drops sessions that have never been named, because their
        // ACCOUNT_ID is still null.
        conditions.add("ended IS NULL");
        conditions.add("a.account_id=g.account_id");
        this.addFilters(cses, tables, conditions);
        for (int i = 0; i < tables.size(); ++i) {
            query.append(tables.get(i));
            if (i < tables.size() - 1) {
                query.append(", ");
            }
            if (stop != 0) {
                break;
            }
        }
        query.append(" WHERE ");
        for (int i = 0; i < conditions.size(); ++i) {
            query.append(conditions.get(i));
            if (i < conditions.size() - 1) {
                query.append(" AND ");
            }
            if (stop != 0) {
                break;
            }
        }
        // limitPrefix and limitSuffix let the dialect place the row cap either after SELECT or at
        // the end of the statement. Only one of them is expected to produce text.
        query.append(" GROUP BY g.user_name");
        query.append(" ORDER BY num DESC");
        query.append(Database2.getInstance().limitSuffix(Database2.getInstance().getRowLimit()));
        try {
            String sQuery = query.toString();
            results = Database2.getInstance().queryRows(sQuery, true, true);
            LOG.messageSink.debug("SQL query: {0}", sQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Counts sessions by END_TYPE across the whole timeline span, ordered from the most to the
     * least frequent and capped at the configured row limit.
     */
    private Vector<Object> getEndingByType(TimelineModel timeline, Vector<ChartSeries> cses) {
        int stop = ReportState.stop;
        Vector<Object> results = null;
        Vector<String> tables = new Vector<String>();
        Vector<String> conditions = new Vector<String>();
        tables.add(this.getTableName() + " a");
        StringBuffer query = new StringBuffer();
        query.append("SELECT");
        query.append(Database2.getInstance().limitPrefix(Database2.getInstance().getRowLimit()));
        query.append("a.end_type, COUNT(a.end_type) AS num FROM ");
        // The span runs from the first interval's start to the last interval's end, so an empty
        // timeline throws here.
        Date start = (Date)timeline.getStarts().get(0);
        Date end = (Date)timeline.getEnds().get(timeline.getEnds().size() - 1);
        // Open sessions have a null ENDED and therefore never satisfy this range.
        conditions.add("(a.ended>='" + new Timestamp(start.getTime()) + "' AND a.ended<='" + new Timestamp(end.getTime()) + "')");
        this.addFilters(cses, tables, conditions);
        for (int i = 0; i < tables.size(); ++i) {
            query.append(tables.get(i));
            if (i < tables.size() - 1) {
                query.append(", ");
            }
            if (stop != 0) {
                break;
            }
        }
        query.append(" WHERE ");
        for (int i = 0; i < conditions.size(); ++i) {
            query.append(conditions.get(i));
            if (i < conditions.size() - 1) {
                query.append(" AND ");
            }
            if (stop != 0) {
                break;
            }
        }
        query.append(" GROUP BY a.end_type");
        query.append(" ORDER BY num DESC");
        query.append(Database2.getInstance().limitSuffix(Database2.getInstance().getRowLimit()));
        try {
            String sQuery = query.toString();
            // buildChart expects each row as an int array, unlike getOngoingByUser, which passes
            // true here and gets Object arrays.
            results = Database2.getInstance().queryRows(sQuery, false, true);
            LOG.messageSink.debug("SQL query: {0}", sQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Removes rows that ended at or before the given time. Returns whether any matched the count
     * taken before deleting. Open rows are never removed by this method.
     */
    @Override
    public boolean deleteEndedBefore(Timestamp after) throws SQLException {
        String col = this.getIdColumn();
        String sql = "SELECT COUNT(" + col + ") FROM " + this.tableName + " WHERE ended<='" + after + "'";
        int count = Database2.getInstance().queryInt(sql, true);
        // The result is fixed before any deletion happens, so it does not reflect how many rows
        // were actually removed.
        boolean result = count > 0;
        // small amounts are deleted at once, larger ones step by step
        if (count <= Database2.getInstance().getMaxDeleteRows()) {
            String delete = "DELETE FROM " + this.tableName + " WHERE ended<='" + after + "'";
            try {
                Database2.getInstance().executeDelete(delete, true);
            } catch (SQLException ex) {
                throw ex;
            }
            // When the stop flag is set, the stepwise pass below runs even after the single
            // DELETE.
            if (ReportState.stop == 0) {
                return result;
            }
        }
        try {
            // Steps through the ENDED range starting from the earliest end time still stored, up
            // to the cut-off.
            this.deleteStepwise("ended", this.getEarliestEndedTime(), after, 0);
        } catch (SQLException ex) {
            throw ex;
        }
        return result;
    }

    /**
     * Same count, single-delete and stepwise sequence as deleteEndedBefore, but filtering on
     * CREATED. This also removes rows that are still open.
     */
    public boolean deleteCreatedBefore(Timestamp after) throws SQLException {
        String col = this.getIdColumn();
        String sql = "SELECT COUNT(" + col + ") FROM " + this.tableName + " WHERE created<='" + after + "'";
        int count = Database2.getInstance().queryInt(sql, true);
        boolean result = count > 0;
        // small amounts are deleted at once, larger ones step by step
        if (count <= Database2.getInstance().getMaxDeleteRows()) {
            String delete = "DELETE FROM " + this.tableName + " WHERE created<='" + after + "'";
            try {
                Database2.getInstance().executeDelete(delete, true);
            } catch (SQLException ex) {
                throw ex;
            }
            if (ReportState.stop == 0) {
                return result;
            }
        }
        try {
            // Steps through the CREATED range starting from the earliest creation time still
            // stored.
            this.deleteStepwise("created", this.getEarliestCreatedTime(), after, 0);
        } catch (SQLException ex) {
            throw ex;
        }
        return result;
    }

    /**
     * Skips open rows, so the stepwise ENDED deletion starts at the oldest finished session.
     */
    @Override
    public Timestamp getEarliestEndedTime() throws SQLException {
        return Database2.getInstance().queryTimestamp("SELECT ended FROM STA_PS_SESSION  WHERE ended IS NOT NULL ORDER BY ended LIMIT 1", true);
    }

    /**
     * Starting point for deleteCreatedBefore's stepwise pass. It includes rows that are still
     * open.
     */
    public Timestamp getEarliestCreatedTime() throws SQLException {
        return Database2.getInstance().queryTimestamp("SELECT created FROM STA_PS_SESSION ORDER BY created LIMIT 1", true);
    }

    /**
     * Version number of this table's schema, as reported to the base class.
     */
    @Override
    public Integer getSchemaVersion() {
        return 1;
    }
}
