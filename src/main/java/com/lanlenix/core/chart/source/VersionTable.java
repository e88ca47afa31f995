/*
 * Keeps one STA_VERSION row per statistics table, holding its name, a version number and a state.
 * createVersionRows seeds each table with version 1 and state 0, getVersion reads the stored
 * version back, and updateVersion and resetVersion overwrite it through the base class's
 * updateRows. insertVersion and getVersion each open their own connection from Database2, commit
 * on success, roll back and rethrow on SQLException, and close the connection in a finally block.
 */
package com.lanlenix.core.chart.source;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public class VersionTable extends BaseTable {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static VersionTable instance = new VersionTable();

    private VersionTable() {
        tableName = "STA_VERSION";
        columns = new Vector<ColumnDefinition>();
        columns.add(new ColumnDefinition("TABLE_NAME", "VARCHAR(255)", "NOT NULL"));
        columns.add(new ColumnDefinition("VERSION", "INT", "NOT NULL"));
        columns.add(new ColumnDefinition("STATE", "INT", "NOT NULL"));
    }

    public static VersionTable getInstance() {
        return instance;
    }

    public void createVersionRows(Collection<StatTable> statTables)
            throws SQLException {
        // The flag is read once, before the loop; if it is nonzero, only the first table gets a
        // row.
        int breakFlag = BaseTable.breakFlag;
        for (StatTable t : statTables) {
            // A table that already has a row is skipped by insertVersion, so calling this again
            // keeps any stored versions.
            insertVersion(t.getTableName(), 1, 0);
            if (breakFlag != 0) {
                break;
            }
        }
    }

    private void insertVersion(String table, int version, int state)
            throws SQLException {
        StringBuilder query = new StringBuilder("");
        query.append("INSERT INTO STA_VERSION ");
        query.append("(TABLE_NAME, VERSION, STATE) ");
        query.append("VALUES ('");
        query.append(table);
        query.append("' ,");
        query.append(version);
        query.append(" ,");
        query.append(state);
        query.append(");");

        Connection conn = Database2.getInstance().getConnection();

        // A null connection fails here, before the try block, so no rollback or close is
        // attempted.
        if (conn == null) {
            throw new SQLException("No database connection");
        }
        try {
            Statement stmt = conn.createStatement();
            // check that the row is not allready in the table
            ResultSet res = stmt
                    .executeQuery("SELECT TABLE_NAME FROM STA_VERSION WHERE TABLE_NAME = '"
                            + table + "'");
            try {
                if (!res.next()) {
                    stmt.execute(query.toString());
                }
            } catch (SQLException t) {
                throw t;
            }
            // The commit runs even when no insert happened, which ends the transaction that the
            // check query started.
            conn.commit();
        } catch (SQLException t) {
            conn.rollback();
            throw t;
        } finally {
            conn.close();
        }
    }

    public Integer getVersion(StatTable table) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("SELECT VERSION, TABLE_NAME FROM STA_VERSION WHERE TABLE_NAME = '");
        query.append(table.getTableName());
        query.append("';");

        Connection conn = Database2.getInstance().getConnection();

        try {
            Statement stmt = conn.createStatement();
            ResultSet res = stmt.executeQuery(query.toString());
            // Only the first matching row is read. A table that was never seeded has no row, so
            // the SQLException below is rolled back and rethrown.
            if (res.next()) {
                Integer version = res.getInt(1);
                conn.commit();
                return version;
            } else {
                throw new SQLException(
                        "No data recived when fetching version number");
            }
        } catch (SQLException t) {
            conn.rollback();
            throw t;
        } finally {
            conn.close();
        }
    }

    public void updateVersion(StatTable table, Integer newVersion)
            throws SQLException {
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        // The version is passed as a string. For example, newVersion 3 becomes "3" for the row
        // whose TABLE_NAME equals the table's name. STATE is left unchanged.
        attributes.put("VERSION", newVersion.toString());

        Hashtable<String, String> conditions = new Hashtable<String, String>();
        conditions.put("TABLE_NAME", table.getTableName());
        super.updateRows(attributes, conditions);
    }

    public void resetVersion(StatTable table, Integer newVersion)
            throws SQLException {
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        // Builds the same maps as updateVersion, so the stored VERSION is set to newVersion in the
        // same way.
        attributes.put("VERSION", newVersion.toString());

        Hashtable<String, String> conditions = new Hashtable<String, String>();
        conditions.put("TABLE_NAME", table.getTableName());
        super.updateRows(attributes, conditions);
    }

    @Override
    public Integer getOrder() {
        return Integer.valueOf(1);
    }
}
