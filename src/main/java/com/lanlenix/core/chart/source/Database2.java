package com.lanlenix.core.chart.source;

import com.lanlenix.core.logging.CoreLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

/**
 * The statistics and events database. The JDBC URL comes from the system property
 * com.lanlenix.core.database.url (set by AuthenticationService to an HSQLDB file database); a
 * jdbc:mysql: or jdbc:mariadb: URL selects the MySQL dialect. Statements run on one shared
 * connection with auto-commit off. The boolean each query and execute method takes says whether the
 * statement belongs to a transaction that is already open: when true it is left for commit(),
 * when false it is committed at once.
 */
public class Database2 {
	public static final int TYPE_HSQLDB = 1;
	public static final int TYPE_MYSQL = 2;

	public static final String URL_PROPERTY = "com.lanlenix.core.database.url";
	public static final String USER_PROPERTY = "com.lanlenix.core.database.user";
	public static final String PASSWORD_PROPERTY = "com.lanlenix.core.database.password";

	/**
	 * Used when the URL property is unset: an in-memory HSQLDB database.
	 */
	private static final String DEFAULT_URL = "jdbc:hsqldb:mem:events";

	/**
	 * Rows returned by the per-user, per-host and per-reason queries.
	 */
	private static final int ROW_LIMIT = 20;

	private static final int MAX_DELETE_ROWS = 10000;

	private static final int BATCH_SIZE = 100;

	private static final CoreLogger log = new CoreLogger();

	private static Database2 instance = null;

	private final String url;
	private final String user;
	private final String password;
	private final int type;

	private Connection shared = null;

	private boolean started = false;

	private Database2(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
		// Any URL that is not MySQL or MariaDB is treated as HSQLDB.
		this.type = (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:")) ? TYPE_MYSQL : TYPE_HSQLDB;
	}

	public static synchronized Database2 getInstance() {
		if (instance == null) {
			String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
			// The user defaults to SA only for HSQLDB URLs and is empty otherwise.
			String user = System.getProperty(USER_PROPERTY, url.startsWith("jdbc:hsqldb:") ? "SA" : "");
			String password = System.getProperty(PASSWORD_PROPERTY, "");
			instance = new Database2(url, user, password);
		}
		return instance;
	}

	/**
	 * Closes the shared connection and forgets the instance, so the next getInstance reads the
	 * URL property again.
	 */
	public static synchronized void shutdown() {
		if (instance != null) {
			instance.closeShared();
			instance = null;
		}
	}

	// ---- connections

	/**
	 * A new connection with auto-commit off; the caller closes it.
	 */
	public Connection getConnection() throws SQLException {
		// Every call opens a new connection. Nothing it does is stored until commit.
		Connection con = DriverManager.getConnection(url, user, password);
		con.setAutoCommit(false);
		// This runs only on the first connection of this instance. started is set before the
		// statement, so a failed MVCC statement is not retried.
		if (!started) {
			started = true;
			if (type == TYPE_HSQLDB) {
				// Readers on other connections then see committed rows instead of waiting for
				// the shared connection's locks.
				Statement st = con.createStatement();
				try {
					st.execute("SET DATABASE TRANSACTION CONTROL MVCC");
				} catch (SQLException e) {
					log.messageSink.debug("MVCC not set: {0}", e.getMessage());
				} finally {
					st.close();
				}
				// Commits the setting before the connection is handed out.
				con.commit();
			}
		}
		return con;
	}

	/**
	 * Same as getConnection: a new connection the caller commits and closes.
	 */
	public Connection getBufferConnection() throws SQLException {
		return getConnection();
	}

	private synchronized Connection shared() throws SQLException {
		// A closed or missing shared connection is reopened on next use.
		if (shared == null || shared.isClosed()) {
			shared = getConnection();
		}
		return shared;
	}

	private synchronized void closeShared() {
		if (shared != null) {
			try {
				// Commits before closing so pending statements of an open transaction are kept.
				shared.commit();
				shared.close();
			} catch (SQLException e) {
				log.messageSink.debug("Closing the database failed: {0}", e.getMessage());
			}
			// Cleared even when closing failed, so the next use opens a new connection.
			shared = null;
		}
	}

	public synchronized void commit() throws SQLException {
		// Before the first statement has opened the shared connection there is nothing to commit
		// or roll back.
		if (shared != null) {
			shared.commit();
		}
	}

	public synchronized void rollback() throws SQLException {
		if (shared != null) {
			shared.rollback();
		}
	}

	/**
	 * Closes whichever of the three is not null; all three are tried, then the first failure is
	 * thrown.
	 */
	public void close(ResultSet rs, Statement st, Connection con) throws SQLException {
		// Keeps only the first failure; later ones are dropped.
		SQLException failure = null;
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
			failure = e;
		}
		try {
			if (st != null)
				st.close();
		} catch (SQLException e) {
			if (failure == null)
				failure = e;
		}
		try {
			if (con != null)
				con.close();
		} catch (SQLException e) {
			if (failure == null)
				failure = e;
		}
		if (failure != null)
			throw failure;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Whether a connection can be opened.
	 */
	public boolean isAvailable() {
		try {
			// Opens the shared connection if needed and keeps it for later statements.
			shared();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * True for an embedded HSQLDB file or memory database.
	 */
	public boolean isLocal() {
		return url.startsWith("jdbc:hsqldb:file:") || url.startsWith("jdbc:hsqldb:mem:");
	}

	public boolean isCompressionEnabled() {
		// Only an HSQLDB file database can be compacted.
		return type == TYPE_HSQLDB && url.startsWith("jdbc:hsqldb:file:");
	}

	/**
	 * Rewrites the HSQLDB files in compact form and closes the database.
	 */
	public synchronized void compressAndShutdown() throws SQLException {
		Connection con = shared();
		Statement st = con.createStatement();
		try {
			// Commits first so pending work is written before the database closes.
			con.commit();
			st.execute("SHUTDOWN COMPACT");
		} finally {
			close(null, st, null);
			// The database is closed by SHUTDOWN COMPACT, so the next shared() opens a new
			// connection.
			shared = null;
		}
	}

	public boolean tableExists(Connection con, String table) throws SQLException {
		try {
			DatabaseMetaData md = con.getMetaData();
			// Metadata lookups compare names exactly, so the name is tried as given, in upper case
			// and in lower case.
			for (String name : new String[] { table, table.toUpperCase(), table.toLowerCase() }) {
				ResultSet rs = md.getTables(null, null, name, null);
				try {
					if (rs.next())
						return true;
				} finally {
					rs.close();
				}
			}
			return false;
		} finally {
			// Any connection other than the shared one is closed here, whether or not the table
			// exists.
			if (con != shared)
				con.close();
		}
	}

	public boolean columnExists(String table, String column) throws SQLException {
		Connection con = shared();
		DatabaseMetaData md = con.getMetaData();
		for (String t : new String[] { table, table.toUpperCase(), table.toLowerCase() }) {
			// Tries all nine combinations of table and column case.
			for (String c : new String[] { column, column.toUpperCase(), column.toLowerCase() }) {
				ResultSet rs = md.getColumns(null, null, t, c);
				try {
					if (rs.next())
						return true;
				} finally {
					rs.close();
				}
			}
		}
		return false;
	}

	/**
	 * Creates every table that does not exist yet, with its indexes, and commits.
	 */
	public synchronized void createTables(Collection tables) throws SQLException {
		Connection con = shared();
		for (Object o : tables) {
			StatTable table = (StatTable) o;
			// An existing table is skipped without checking its columns.
			if (tableExists(con, table.getTableName()))
				continue;
			// true holds back the commit so each table and its indexes are committed by the final
			// commit below.
			execute(table.getCreateStatement(), true);
			Vector<String> indexes = table.getIndexStatements();
			if (indexes != null) {
				for (String index : indexes) {
					execute(index, true);
				}
			}
		}
		con.commit();
	}

	/**
	 * Registers the statistics tables, given by name, by creating those that do not exist yet.
	 */
	public void registerHandlers(Map handlers) throws SQLException {
		// Only the values are used. Each value must be a StatTable, or the cast in createTables
		// throws.
		createTables(handlers.values());
	}

	// ---- dialect

	public int getDatabaseType() {
		return type;
	}

	public boolean isMySQL() {
		return type == TYPE_MYSQL;
	}

	public String getIdColumnType() {
		return type == TYPE_MYSQL ? "INT" : "INTEGER";
	}




	/**
	 * The clause that makes the id column generate its values.
	 */
	public String getIdentityClause() {
		return type == TYPE_MYSQL ? "AUTO_INCREMENT" : "GENERATED BY DEFAULT AS IDENTITY (START WITH 1)";
	}




	public String getTimestampColumnType() {
		// DATETIME(3) keeps milliseconds, which MySQL's plain DATETIME drops.
		return type == TYPE_MYSQL ? "DATETIME(3)" : "TIMESTAMP";
	}

	public String getTimestampType() {
		return getTimestampColumnType();
	}


	/**
	 * Statement that changes the type of an existing column.
	 */
	public String getAlterColumnStatement(String table, String column, String columnType) {
		if (type == TYPE_MYSQL)
			return "ALTER TABLE " + table + " MODIFY " + column + " " + columnType;
		return "ALTER TABLE " + table + " ALTER COLUMN " + column + " SET DATA TYPE " + columnType;
	}

	public int getRowLimit() {
		return ROW_LIMIT;
	}

	public int resultLimit() {
		return ROW_LIMIT;
	}

	/**
	 * Text placed right after SELECT to limit the rows: " TOP n " for HSQLDB, a blank for MySQL.
	 */
	public String getLimitPrefix(int rows) {
		// Example for 20 rows: HSQLDB gives " TOP 20 " here, MySQL gives " " here and " LIMIT 20"
		// as the suffix. Callers use both, so exactly one limits the rows.
		return type == TYPE_MYSQL ? " " : " TOP " + rows + " ";
	}

	public String limitPrefix(int rows) {
		return getLimitPrefix(rows);
	}

	public String getTopClause(int rows) {
		return getLimitPrefix(rows);
	}

	/**
	 * Text appended to the statement to limit the rows: " LIMIT n" for MySQL, empty for HSQLDB.
	 */
	public String getLimitSuffix(int rows) {
		return type == TYPE_MYSQL ? " LIMIT " + rows : "";
	}

	public String limitSuffix(int rows) {
		return getLimitSuffix(rows);
	}

	public String getLimitClause(int rows) {
		return getLimitSuffix(rows);
	}

	/**
	 * Both dialects have HOUR(timestamp).
	 */
	public boolean supportsHourFunction() {
		return true;
	}

	public String hourFunctionPrefix() {
		return "HOUR(";
	}

	/**
	 * Charts query the whole timeline at once, grouped by interval, instead of once per interval.
	 */
	public boolean usesIntervalQueries() {
		return false;
	}

	public boolean isPerIntervalMode() {
		return usesIntervalQueries();
	}

	public boolean countsDistinctSessions() {
		return false;
	}

	public int getMaxDeleteRows() {
		return MAX_DELETE_ROWS;
	}

	public int getBatchSize() {
		return BATCH_SIZE;
	}

	public boolean isDebugEnabled() {
		return CoreLogger.verbose;
	}

	public boolean isDebug() {
		return isDebugEnabled();
	}

	public boolean isVerbose() {
		return isDebugEnabled();
	}

	// ---- statements

	private void finish(boolean inTransaction) throws SQLException {
		// Without an open transaction, each statement is committed at once.
		if (!inTransaction)
			shared().commit();
	}

	public synchronized int executeUpdate(String sql, boolean inTransaction) throws SQLException {
		Statement st = shared().createStatement();
		try {
			int n = st.executeUpdate(sql);
			finish(inTransaction);
			return n;
		} catch (SQLException e) {
			// The rollback undoes everything pending on the shared connection, not only this
			// statement. Inside a transaction the caller decides instead.
			if (!inTransaction)
				shared().rollback();
			throw e;
		} finally {
			close(null, st, null);
		}
	}

	public synchronized void execute(String sql, boolean inTransaction) throws SQLException {
		Statement st = shared().createStatement();
		try {
			st.execute(sql);
			finish(inTransaction);
		} catch (SQLException e) {
			if (!inTransaction)
				shared().rollback();
			throw e;
		} finally {
			close(null, st, null);
		}
	}

	public int executeDelete(String sql, boolean inTransaction) throws SQLException {
		return executeUpdate(sql, inTransaction);
	}

	/**
	 * Rows of the result; each row an Object[] (numbers as Integer, others as read) when
	 * objectRows is set, an int[] otherwise.
	 */
	private synchronized Vector<Object> rows(String sql, boolean objectRows, boolean inTransaction, int maxColumns)
			throws SQLException {
		Vector<Object> result = new Vector<Object>();
		Statement st = shared().createStatement();
		ResultSet rs = null;
		try {
			rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			// maxColumns caps how many columns are read; queryInt reads one.
			int columns = Math.min(md.getColumnCount(), maxColumns);
			while (rs.next()) {
				if (objectRows) {
					Object[] row = new Object[columns];
					for (int i = 0; i < columns; i++) {
						Object value = rs.getObject(i + 1);
						// Every number is narrowed to Integer by intValue. Decimals are cut, so
						// 2.7 becomes 2, and longs outside the int range wrap.
						row[i] = (value instanceof Number) ? Integer.valueOf(((Number) value).intValue()) : value;
					}
					result.add(row);
				} else {
					int[] row = new int[columns];
					for (int i = 0; i < columns; i++) {
						// getInt gives 0 for SQL NULL.
						row[i] = rs.getInt(i + 1);
					}
					result.add(row);
				}
			}
			// The commit comes only after all rows are read.
			finish(inTransaction);
		} finally {
			close(rs, st, null);
		}
		return result;
	}

	public Vector<Object> query(String sql, boolean objectRows, boolean inTransaction) throws SQLException {
		return rows(sql, objectRows, inTransaction, Integer.MAX_VALUE);
	}

	public Vector<Object> queryRows(String sql, boolean objectRows, boolean inTransaction) throws SQLException {
		return query(sql, objectRows, inTransaction);
	}

	public Vector<Object> queryForRows(String sql, boolean objectRows, boolean inTransaction) throws SQLException {
		return query(sql, objectRows, inTransaction);
	}

	public Vector<Object> queryIntRows(String sql, boolean objectRows, boolean inTransaction) throws SQLException {
		return query(sql, objectRows, inTransaction);
	}

	/**
	 * Rows as Object[].
	 */
	public Vector queryRows(String sql, boolean inTransaction) throws SQLException {
		return query(sql, true, inTransaction);
	}

	public Vector executeQuery(String sql, boolean inTransaction) throws SQLException {
		return query(sql, true, inTransaction);
	}

	/**
	 * The first column of the first row; -1 when there is no row, 0 for SQL NULL.
	 */
	public synchronized int queryInt(String sql, boolean inTransaction) throws SQLException {
		// Example: SELECT COUNT(*) gives the count, while a query that finds no row gives -1.
		Vector<Object> result = rows(sql, false, inTransaction, 1);
		if (result.isEmpty())
			return -1;
		return ((int[]) result.get(0))[0];
	}

	public int queryForInt(String sql, boolean inTransaction) throws SQLException {
		return queryInt(sql, inTransaction);
	}

	public int queryCount(String sql, boolean inTransaction) throws SQLException {
		return queryInt(sql, inTransaction);
	}

	public int executeCount(String sql, boolean inTransaction) throws SQLException {
		return queryInt(sql, inTransaction);
	}

	/**
	 * The first column of the first row as text, or null.
	 */
	public synchronized String queryString(String sql, boolean inTransaction) throws SQLException {
		Vector<String> result = queryStrings(sql, inTransaction);
		// Reads every row but returns only the first.
		return result.isEmpty() ? null : result.get(0);
	}

	public String queryForString(String sql, boolean inTransaction) throws SQLException {
		return queryString(sql, inTransaction);
	}

	/**
	 * The first column of every row as text.
	 */
	public synchronized Vector<String> queryStrings(String sql, boolean inTransaction) throws SQLException {
		Vector<String> result = new Vector<String>();
		Statement st = shared().createStatement();
		ResultSet rs = null;
		try {
			rs = st.executeQuery(sql);
			while (rs.next()) {
				result.add(rs.getString(1));
			}
			finish(inTransaction);
		} finally {
			close(rs, st, null);
		}
		return result;
	}

	public Vector<String> queryForStringList(String sql, boolean inTransaction) throws SQLException {
		return queryStrings(sql, inTransaction);
	}

	/**
	 * The first column of the first row as a timestamp, or null.
	 */
	public synchronized Timestamp queryTimestamp(String sql, boolean inTransaction) throws SQLException {
		Statement st = shared().createStatement();
		ResultSet rs = null;
		try {
			rs = st.executeQuery(sql);
			// Null when there is no row or the value is SQL NULL.
			Timestamp result = rs.next() ? rs.getTimestamp(1) : null;
			finish(inTransaction);
			return result;
		} finally {
			close(rs, st, null);
		}
	}
}
