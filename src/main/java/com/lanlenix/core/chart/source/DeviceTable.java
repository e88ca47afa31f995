package com.lanlenix.core.chart.source;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton mapping device keys to numeric ids in STA_DEVICE; it works the same way as
 * DeviceCombinationTable but has no extra index.
 */
public class DeviceTable extends BaseTable {

	private static DeviceTable instance = null;

	// devices cache to improve speed
	private Hashtable<String, Integer> cache = new Hashtable<String, Integer>(); // device key -> id

	/** returns the instance of this class */
	public synchronized static DeviceTable getInstance() {
		if (instance == null) {
			instance = new DeviceTable();
		}
		return instance;
	}

	private DeviceTable() {
		tableName = "STA_DEVICE";

		columns = new Vector<ColumnDefinition>();
		columns.addElement(new ColumnDefinition("DEVICE_ID", Database2.getInstance().getIdColumnType(), Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
		// Keys longer than 26 characters do not fit this column, so inserting one will fail.
		columns.addElement(new ColumnDefinition("DEVICE_KEY", "VARCHAR(26)", "NOT NULL"));
		columns.addElement(new ColumnDefinition("", "", "UNIQUE (DEVICE_KEY)"));
	}

	/**
	 * Returns devices id
	 *
	 * @throws SQLException
	 */
	public int lookupId(String devices, boolean assumeDatabaseOpened) throws SQLException {
		// get id from cache if possible
		synchronized (cache) {
			Integer id = (Integer) cache.get(devices);
			if (id != null) {
				return id.intValue();
			}
		}
		// quotes are doubled so the value stays a single SQL literal
		String query = "SELECT " + columnName(0) + " FROM " + tableName + " WHERE " + columnName(1) + "='" + devices.replace("'", "''") + "'";
		// A negative value means the key has no row yet.
		return Database2.getInstance().queryInt(query, assumeDatabaseOpened);
	}

	/**
	 * Inserts devices into table
	 *
	 * @throws SQLException
	 */
	private void insertValue(String devices, boolean assumeDatabaseOpened) throws SQLException {
		String query = "INSERT INTO " + tableName + " (" + columnName(1) + ") VALUES ('" + devices.replace("'", "''") + "')";
		Database2.getInstance().execute(query, assumeDatabaseOpened);
	}

	/**
	 * Returns the devices id
	 *
	 * @throws SQLException
	 */
	public synchronized int getOrCreateId(String devices, boolean assumeDatabaseOpened) throws SQLException {
		// Synchronized so that the check, the insert and the re-read run as one step for each key;
		// without it, concurrent callers could both try to insert.
		int id = lookupId(devices, assumeDatabaseOpened);
		if (id < 0) {
			// does not exist yet => insert and lookup
			insertValue(devices, assumeDatabaseOpened);
			id = lookupId(devices, assumeDatabaseOpened);
			synchronized (cache) {
				// The cache is filled only here, so keys that already existed keep being looked up
				// in the database.
				cache.put(devices, new Integer(id));
			}
		}
		return id;
	}

	@Override
	public Integer getVersion() {
		return Integer.valueOf(1);
	}
}
