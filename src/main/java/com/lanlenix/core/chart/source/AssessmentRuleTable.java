package com.lanlenix.core.chart.source;

import com.lanlenix.core.report.chart.DbUtils;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages the STA_ASSESSMENT_RULE table, mapping rule keys to generated IDs with an in-memory
 * cache of IDs created in this run.
 */
public class AssessmentRuleTable extends BaseTable {

    private static AssessmentRuleTable instance = null;

    /**
     * Maps rule key to ASSESSMENT_RULE_ID. Only getOrCreateId fills it, so existing rows are still
     * looked up in the database.
     */
    private Hashtable<String, Integer> idCache = new Hashtable<String, Integer>();

    /**
     * Indexes into the columns vector; the constructor must keep ID, key and name in this order.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_KEY = 1;
    private static final int INDEX_NAME = 2;

    private AssessmentRuleTable() {
        tableName = "STA_ASSESSMENT_RULE";
        columns = new Vector<ColumnDefinition>();
        columns.add(new ColumnDefinition("ASSESSMENT_RULE_ID",
                Database2.getInstance().getIdColumnType(), Database2.getInstance().getIdentityClause()
                + " NOT NULL PRIMARY KEY"));
        columns.add(new ColumnDefinition("RULE_KEY", "VARCHAR(26)", "NOT NULL"));
        columns.add(new ColumnDefinition("RULE_NAME", "VARCHAR(255)", null));
        // A constraint-only entry that makes the database reject a duplicate RULE_KEY.
        columns.add(new ColumnDefinition("", "", "UNIQUE (RULE_KEY)"));
    }

    public synchronized static AssessmentRuleTable getInstance() {
        if (instance == null) {
            instance = new AssessmentRuleTable();
        }
        return instance;
    }

    /**
     * Find the ID for the rule with key ruleKey.
     *
     * @param ruleKey
     *                   the unique key of the rule
     * @param commit
     *                   whether to commit the transaction
     * @return its ID or a negative value if not found
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public int findId(String ruleKey, boolean commit) throws SQLException {
        // The lock guards the map only; the query below runs without it.
        synchronized (idCache) {
            Integer ret = idCache.get(ruleKey);
            if (ret != null) {
                return ret.intValue();
            }
        }

        String sql = "SELECT " + getColumnName(INDEX_ID) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_KEY) + " = '" + DbUtils.escapeQuotes(ruleKey) + "'";
        // A negative result means not found and is not cached.
        return Database2.getInstance().queryInt(sql, commit);
    }

    /**
     * Insert the rule with key ruleKey in the STA_ASSESSMENT_RULE table.
     *
     * @param ruleKey
     *                    the unique key of the rule
     * @param ruleName
     *                    the name of the rule
     * @param commit
     *                    whether to commit the transaction
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    private void insertRule(String ruleKey, String ruleName, boolean commit)
            throws SQLException {
        String sql = "INSERT INTO " + tableName + " (" + getColumnName(INDEX_KEY) + ","
                + getColumnName(INDEX_NAME) + ")" + " VALUES ('" + DbUtils.escapeQuotes(ruleKey) + "'," + (ruleName == null ? "NULL" : "'" + DbUtils.escapeQuotes(ruleName) + "'") + ")";
        Database2.getInstance().executeUpdate(sql, commit);
    }

    /**
     * @return the ID of the rule with key ruleKey. If the rule
     *         could not be found a new entry is created in STA_ASSESSMENT_RULE.
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public synchronized int getOrCreateId(String ruleKey, String ruleName,
            boolean commit) throws SQLException {
        // Synchronized so a concurrent miss on the same key cannot lead to a second insert from
        // this instance.
        int id = findId(ruleKey, commit);
        if (id < 0) {
            insertRule(ruleKey, ruleName, commit);
            // Reads back the ID that the database assigned.
            id = findId(ruleKey, commit);
            synchronized (idCache) {
                // Cached only after the insert succeeded.
                idCache.put(ruleKey, new Integer(id));
            }
        }
        return id;
    }

    public void updateName(String ruleKey, String ruleName, final boolean commit)
            throws SQLException {
        // A null ruleName is stored as SQL NULL.
        String sql = "UPDATE " + tableName + " SET " + getColumnName(INDEX_NAME) + "="
                + (ruleName == null ? "NULL" : "'" + DbUtils.escapeQuotes(ruleName) + "'")
                + " WHERE " + getColumnName(INDEX_KEY) + " = '" + DbUtils.escapeQuotes(ruleKey) + "'";
        Database2.getInstance().executeUpdate(sql, commit);
    }

    public String getName(String ruleKey, boolean commit) throws SQLException {
        String sql = "SELECT " + getColumnName(INDEX_NAME) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_KEY) + "='" + DbUtils.escapeQuotes(ruleKey) + "'";
        return Database2.getInstance().queryString(sql, commit);
    }

    public Vector<String> findKeysWithoutName(boolean commit) throws SQLException {
        // Finds rules whose name column is SQL NULL.
        String sql = "SELECT " + getColumnName(INDEX_KEY) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_NAME) + " IS NULL";
        return Database2.getInstance().queryStrings(sql, commit);
    }

    public void ensureNameColumn() throws Throwable {
        // Alters the name column to VARCHAR(255), matching the constructor.
        super.alterColumn(getColumnName(INDEX_NAME), "VARCHAR(255)");
    }

    @Override
    public Integer getOrder() {
        return Integer.valueOf(400);
    }
}
