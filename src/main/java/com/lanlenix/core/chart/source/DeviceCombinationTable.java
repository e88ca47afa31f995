package com.lanlenix.core.chart.source;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton mapping each device combination string to a numeric id in STA_DEVICE_COMB, creating
 * rows on first use and caching ids so repeated lookups skip the database.
 */
public class DeviceCombinationTable extends BaseTable {

	private static DeviceCombinationTable instance = null;

	// device combination cache to improve speed
	private Hashtable<String, Integer> cache = new Hashtable<String, Integer>(); // combination -> id

	/** returns the instance of this class */
	public synchronized static DeviceCombinationTable getInstance() {
		if (instance == null) {
			instance = new DeviceCombinationTable();
		}
		return instance;
	}

	private DeviceCombinationTable() {
		tableName = "STA_DEVICE_COMB";

		columns = new Vector<ColumnDefinition>();
		columns.addElement(new ColumnDefinition("DEVICE_COMB_ID", Database2.getInstance().getIdColumnType(), Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
		columns.addElement(new ColumnDefinition("DEVICE_COMB", "VARCHAR(128)", "NOT NULL"));
		// Column entry with an empty name that carries only a table constraint, so the same
		// combination can never get two ids.
		columns.addElement(new ColumnDefinition("", "", "UNIQUE (DEVICE_COMB)"));

		indexes = new Vector<String>();
		indexes.addElement("CREATE INDEX IDX_DEVICE_COMB ON " + tableName + "(DEVICE_COMB)");
	}

	/**
	 * Returns device combination id
	 *
	 * @throws SQLException
	 */
	public int lookupId(String comb, boolean assumeDatabaseOpened) throws SQLException {
		// get id from cache if possible
		synchronized (cache) {
			// Only ids written by getOrCreateId are cached; a miss always goes to the database,
			// even when the row already exists.
			Integer id = (Integer) cache.get(comb);
			if (id != null) {
				return id.intValue();
			}
		}
		// quotes are doubled so the value stays a single SQL literal
		String query = "SELECT " + columnName(0) + " FROM " + tableName + " WHERE " + columnName(1) + "='" + comb.replace("'", "''") + "'";
		// A negative result is how getOrCreateId tells that no row exists yet.
		return Database2.getInstance().queryInt(query, assumeDatabaseOpened);
	}

	/**
	 * Inserts device combination into table
	 *
	 * @throws SQLException
	 */
	private void insertValue(String comb, boolean assumeDatabaseOpened) throws SQLException {
		String query = "INSERT INTO " + tableName + " (" + columnName(1) + ") VALUES ('" + comb.replace("'", "''") + "')";
		Database2.getInstance().execute(query, assumeDatabaseOpened);
	}

	/**
	 * Returns the device combination id
	 *
	 * @throws SQLException
	 */
	public synchronized int getOrCreateId(String combination, boolean assumeDatabaseOpened) throws SQLException {
		// The method lock keeps two callers from inserting the same combination at once; the
		// UNIQUE constraint would reject the second insert with an SQLException.
		int id = lookupId(combination, assumeDatabaseOpened);
		if (id < 0) {
			// combination does not exist yet => insert and lookup
			insertValue(combination, assumeDatabaseOpened);
			// The id is read back after the insert, so the column type must assign it when the row
			// is written.
			id = lookupId(combination, assumeDatabaseOpened);
			synchronized (cache) {
				cache.put(combination, new Integer(id));
			}
		}
		return id;
	}

	@Override
	public Integer getVersion() {
		return Integer.valueOf(1);
	}

}
