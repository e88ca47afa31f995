/*
 * Keeps the STA_AUTHENTICATION_METHOD table, which maps a unique method key to a generated id and
 * an optional display name. getOrInsertId is the main entry point: it looks the key up through
 * findMethodId (the in-memory idCache first, then the database), inserts a row if the key is
 * absent, and caches the new id. Other methods read or fill in names for existing keys. All SQL is
 * built as strings, with single quotes doubled in the literals.
 */
package com.lanlenix.core.chart.source;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import com.lanlenix.core.report.chart.DbUtils;
import com.lanlenix.core.logging.CoreLogger;

/**
 * This class contains methods for inserting authentication methods in the Auth
 * Method table
 */
public class AuthMethodTable extends BaseTable {

	private static AuthMethodTable instance = null;
	/**
	 * Maps method key to id. It is filled only by getOrInsertId after an insert, and every access
	 * is synchronized on the map itself.
	 */
	private Hashtable<String, Integer> idCache = new Hashtable<String, Integer>();

	/**
	 * Indices into columns: 0 is METHOD_ID, 1 is METHOD_KEY and 2 is METHOD_NAME.
	 */
	private static final int FIRST_COLUMN = 0, SECOND_COLUMN = 1,
			THIRD_COLUMN = 2;

	private static CoreLogger logger = new CoreLogger();

	/**
	 * Constructor for the Auth Method table
	 * 
	 */
	private AuthMethodTable() {

		tableName = "STA_AUTHENTICATION_METHOD";

		columns = new Vector<ColumnDefinition>();

		columns.add(new ColumnDefinition("METHOD_ID", Database2.getInstance().getIdColumnType(),
				Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
		columns.add(new ColumnDefinition("METHOD_KEY", "VARCHAR(26)",
				"NOT NULL"));
		columns.add(new ColumnDefinition("METHOD_NAME", "VARCHAR(255)", null));
		// The UNIQUE constraint on METHOD_KEY means each key can map to only one id.
		columns.add(new ColumnDefinition("", "", "UNIQUE (METHOD_KEY)"));
	}

	/**
	 * Find the ID of an authentication method by its key
	 * */
	public int findMethodId(String methodKey, boolean shouldCommitToDb)
			throws SQLException {
		int id;

		// The lock is held only for the cache read, not for the database query that follows.
		synchronized (idCache) {
			Integer cacheHit = (Integer) idCache.get(methodKey);
			if (cacheHit != null) {
				return cacheHit.intValue();
			}
		}

		String query_string = "SELECT " + getColumnName(FIRST_COLUMN) + " FROM "
				+ tableName + " WHERE " + getColumnName(SECOND_COLUMN) + " = '"
				+ escapeLiteral(methodKey) + "'";

		// A database hit is returned without being put in idCache, so later lookups of the same
		// key query again until getOrInsertId caches it.
		id = Database2.getInstance().queryForInt(query_string, shouldCommitToDb);

		return id;
	}

	public static synchronized AuthMethodTable getInstance() {
		if (instance == null) {
			instance = new AuthMethodTable();
		}

		return instance;
	}

	private void insertMethod(String methodKey, String methodName,
			boolean shouldCommitToDb) throws SQLException {
		// The key goes through escapeLiteral and the name through DbUtils.escapeQuotes. The id
		// column is left out so the database generates it.
		String query = "INSERT INTO " + tableName
				+ " (" + getColumnName(SECOND_COLUMN) + ","
				+ getColumnName(THIRD_COLUMN) + ") VALUES ('" + escapeLiteral(methodKey)
				+ "','" + DbUtils.escapeQuotes(methodName) + "')";
		Database2.getInstance().executeUpdate(query, shouldCommitToDb);
	}

	public void updateMethodName(String methodKey, String methodName,
			boolean shouldCommitToDb) throws SQLException {

		Database2 database = Database2.getInstance();

		// If the table has not been created yet, the update is skipped and only logged, without
		// throwing.
		if (database.tableExists(database.getConnection(), tableName)) {
			String query = "UPDATE " + tableName + " SET "
					+ getColumnName(THIRD_COLUMN) + "='" + escapeLiteral(methodName)
					+ "' WHERE " + getColumnName(SECOND_COLUMN) + " = '"
					+ escapeLiteral(methodKey) + "'";
			database.executeUpdate(query, shouldCommitToDb);
		} else {
			logger.messageSink.info("Table " + tableName
					+ " doesn't exist.");
		}
	}

	/**
	 * Returns keys whose METHOD_NAME is still NULL, for example rows inserted before a name was
	 * known, so a caller can fill them in with updateMethodName.
	 */
	public Vector<String> findKeysWithoutName(boolean shouldCommitToDb)
			throws SQLException {
		String query = "SELECT " + getColumnName(SECOND_COLUMN)

		+ " FROM " + tableName
				+ " WHERE " + getColumnName(THIRD_COLUMN) + " IS NULL";

		return Database2.getInstance().queryForStringList(query, shouldCommitToDb);
	}

	public String getMethodName(String methodKey, boolean shouldCommitToDb)
			throws SQLException {
		String query = "SELECT " + getColumnName(THIRD_COLUMN) + " FROM "
				+ tableName + " WHERE " + getColumnName(SECOND_COLUMN) + "='"
				+ escapeLiteral(methodKey) + "'";

		return Database2.getInstance().queryForString(query, shouldCommitToDb);
	}

	/**
	 * Synchronized on the instance so that two threads cannot both miss the lookup and insert the
	 * same key. A negative id from findMethodId is treated as "not found".
	 */
	public synchronized int getOrInsertId(String methodKey,
			String methodName, boolean shouldCommitToDb) throws SQLException {

		int methodId = findMethodId(methodKey, shouldCommitToDb);

		if (methodId < 0) {
			insertMethod(methodKey, methodName, shouldCommitToDb);
			// Re-reads the key to get the id the database generated for the new row.
			methodId = findMethodId(methodKey, shouldCommitToDb);
			synchronized (idCache) {
				idCache.put(methodKey, new Integer(methodId));
			}
		}

		return methodId;
	}

	public void ensureNameColumn() throws Throwable {
		// Passes the name column and the same VARCHAR(255) type as the constructor to
		// ensureColumn.
		super.ensureColumn(getColumnName(THIRD_COLUMN), "VARCHAR(255)");
	}

	@Override
	public Integer getPriority() {
		return 400;
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL
	 * literal; null is passed through unchanged
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
