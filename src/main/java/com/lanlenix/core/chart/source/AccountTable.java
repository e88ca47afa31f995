package com.lanlenix.core.chart.source;

import com.lanlenix.core.report.chart.DbUtils;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Manages the STA_ACCOUNT table
 */
public class AccountTable extends BaseTable {

    /**
     * Created lazily by getInstance, which is synchronized.
     */
    private static AccountTable instance = null;

    private AccountTable() {
        tableName = "STA_ACCOUNT";
        columns = new Vector<ColumnDefinition>();
        columns.add(new ColumnDefinition("ACCOUNT_ID", Database2.getInstance().getIdColumnType(),
                Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
        columns.add(new ColumnDefinition("USER_NAME", "VARCHAR(255)", "NOT NULL"));
        // The UNIQUE constraint keeps one row per user name.
        columns.add(new ColumnDefinition("", "", "UNIQUE (USER_NAME)"));
        indexStatements = new Vector<String>();
        // A separate index on USER_NAME, created through indexStatements in addition to the unique
        // constraint.
        indexStatements.add("CREATE INDEX IDX_USER_NAME ON " + tableName + "(USER_NAME)");
    }

    public synchronized static AccountTable getInstance() {
        if (instance == null) {
            instance = new AccountTable();
        }
        return instance;
    }

    /**
     * Find the ID for the account with name userName.
     *
     * @param userName
     *                    the unique name of the account
     * @param commit
     *                    whether to commit the transaction
     * @return its ID or a negative value if not found
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public int findId(String userName, boolean commit) throws SQLException {
        // Column indexes 0 and 1 are ACCOUNT_ID and USER_NAME, in the order the constructor adds
        // them.
        String sql = "SELECT " + getColumnName(0) + " FROM " + tableName + " WHERE "
                + getColumnName(1) + " = '" + DbUtils.escapeQuotes(userName) + "'";
        // Not cached: every call queries the database.
        int id = Database2.getInstance().queryInt(sql, commit);

        return id;
    }

    /**
     * Insert the account with name userName in the STA_ACCOUNT table.
     *
     * @param userName
     *                    the unique name of the account
     * @param commit
     *                    whether to commit the transaction
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    private void insertAccount(String userName, boolean commit)
            throws SQLException {
        String sql = "INSERT INTO " + tableName + " (" + getColumnName(1)
                + ") VALUES ('" + DbUtils.escapeQuotes(userName) + "')";
        Database2.getInstance().executeUpdate(sql, commit);
    }

    /**
     * @return the ID of the user with name userName. If the user could not be found
     *         a new entry is created in STA_ACCOUNT.
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public int getOrCreateId(String userName, boolean commit)
            throws SQLException {
        int id = findId(userName, commit);
        if (id < 0) {
            insertAccount(userName, commit);
            // Re-read to get the identity value that the database generated.
            id = findId(userName, commit);
        }
        return id;
    }

    @Override
    public Integer getOrder() {
        return Integer.valueOf(1);
    }
}
