package com.lanlenix.core.chart.source;

import java.util.Vector;

/**
 * STA_SESSION: the keys of the sessions the events refer to, one row per key.
 */
public class SessionTable extends BaseTable {
	private static SessionTable instance = null;

	/**
	 * SESSION_KEY holds at most 12 characters and is unique, so each key has one SESSION_ID row;
	 * inserting the same key twice fails.
	 */
	private SessionTable() {
		tableName = "STA_SESSION";
		columns = new Vector<ColumnDefinition>();
		columns.add(new ColumnDefinition("SESSION_ID", Database2.getInstance().getIdColumnType(),
				Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
		columns.add(new ColumnDefinition("SESSION_KEY", "VARCHAR(12)", "NOT NULL"));
		columns.add(new ColumnDefinition("", "", "UNIQUE (SESSION_KEY)"));
	}

	public static synchronized SessionTable getInstance() {
		if (instance == null)
			instance = new SessionTable();
		return instance;
	}
}
