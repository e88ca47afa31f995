package com.lanlenix.core.chart.source;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A statistics table: its name, its column and constraint entries and the statements that create
 * its indexes. Subclasses fill tableName, columns (or columnDefinitions) and indexStatements (or
 * indexes) in their constructors.
 * <p>
 * The version a table wants (StatTable.getOrder) is asked for under several names by the
 * subclasses; each name defaults to the next one, so a table overrides whichever it likes and
 * getOrder still finds it: getOrder, getSchemaVersion, getVersion, getPriority, getCategory.
 */
public abstract class BaseTable implements StatTable {
	/**
	 * Stays 0; nothing sets it.
	 */
	public static int breakFlag;

	protected String tableName;

	protected Vector<ColumnDefinition> columns;

	protected Vector<String> indexStatements;

	protected Vector<String> indexes;

	/**
	 * The column entries of this table.
	 */
	protected Vector<ColumnDefinition> columnList() {
		// ChartTableBase overrides this to fall back to columnDefinitions.
		return columns;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName(int index) {
		return columnList().get(index).getName();
	}

	public String columnName(int index) {
		return getColumnName(index);
	}

	/**
	 * The id column, the first entry.
	 */
	public String getColumnName() {
		// The id is entry 0, so the id column must be added first.
		return getColumnName(0);
	}

	public String getIdColumn() {
		return getColumnName(0);
	}

	/**
	 * A new vector on every call: indexStatements first, then indexes. Either may be null.
	 */
	public Vector<String> getIndexStatements() {
		Vector<String> all = new Vector<String>();
		if (indexStatements != null)
			all.addAll(indexStatements);
		if (indexes != null)
			all.addAll(indexes);
		return all;
	}

	public String getCreateStatement() {
		// Example: "CREATE TABLE T (A INT NOT NULL, FOREIGN KEY (A) REFERENCES U (A))". Constraint
		// entries appear where they stand in the list.
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
		Vector<ColumnDefinition> defs = columnList();
		for (int i = 0; i < defs.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(defs.get(i).toSql());
		}
		return sb.append(")").toString();
	}

	/**
	 * Walks the alias chain. Without overrides it ends in getCategory and gives 1.
	 */
	public Integer getOrder() {
		return getSchemaVersion();
	}

	public Integer getSchemaVersion() {
		return getVersion();
	}

	public Integer getVersion() {
		return getPriority();
	}

	public Integer getPriority() {
		return getCategory();
	}

	public Integer getCategory() {
		return Integer.valueOf(1);
	}

	/**
	 * Adds the column to a table created before the column existed; nothing happens when it is
	 * there already.
	 */
	protected void ensureColumn(String column, String type) throws SQLException {
		Database2 db = Database2.getInstance();
		// columnExists tries the table and column names as given, in upper case and in lower case.
		if (!db.columnExists(tableName, column)) {
			// false commits the ALTER at once, not with any open transaction.
			db.execute("ALTER TABLE " + tableName + " ADD " + column + " " + type, false);
		}
	}

	/**
	 * Changes the type of an existing column.
	 */
	protected void alterColumn(String column, String type) throws SQLException {
		Database2 db = Database2.getInstance();
		// The statement text depends on the dialect, MODIFY for MySQL and ALTER COLUMN for HSQLDB.
		db.execute(db.getAlterColumnStatement(tableName, column, type), false);
	}

	/**
	 * Adds a foreign key from column to refColumn of refTable.
	 */
	protected void addForeignKey(String column, String refTable, String refColumn) throws SQLException {
		Database2.getInstance().execute(
				"ALTER TABLE " + tableName + " ADD FOREIGN KEY (" + column + ") REFERENCES " + refTable + " (" + refColumn + ")", false);
	}

	/**
	 * Sets the given column values on every row whose columns equal all the conditions, and
	 * commits.
	 */
	protected void updateRows(Hashtable<String, String> attributes, Hashtable<String, String> conditions)
			throws SQLException {
		// Values are collected in the order of the ? marks, SET values first and then WHERE
		// values. Empty conditions leave out WHERE and update every row.
		Vector<String> values = new Vector<String>();
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
		int n = 0;
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			sql.append(n++ > 0 ? ", " : "").append(e.getKey()).append("=?");
			values.add(e.getValue());
		}
		n = 0;
		for (Map.Entry<String, String> e : conditions.entrySet()) {
			sql.append(n++ > 0 ? " AND " : " WHERE ").append(e.getKey()).append("=?");
			values.add(e.getValue());
		}
		// This uses a connection of its own, so the commit and rollback here touch only this
		// update, not the shared connection.
		Connection con = Database2.getInstance().getConnection();
		PreparedStatement st = null;
		try {
			st = con.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) {
				st.setString(i + 1, values.get(i));
			}
			st.executeUpdate();
			con.commit();
		} catch (SQLException e) {
			// The update is rolled back before the exception is passed on. The finally block
			// closes the connection either way.
			con.rollback();
			throw e;
		} finally {
			Database2.getInstance().close(null, st, con);
		}
	}
}
