package com.lanlenix.core.chart.source;

import com.lanlenix.core.report.chart.DbUtils;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages the STA_RESOURCE_HOST table, mapping host keys to generated IDs with an in-memory cache
 * of IDs created in this run.
 */
public class ResourceHostTable extends BaseTable {

    private static ResourceHostTable instance = null;

    /**
     * Maps host key to RESOURCE_HOST_ID. Only getOrCreateId fills it, so hosts that already
     * existed are still read from the database.
     */
    private Hashtable<String, Integer> idCache = new Hashtable<String, Integer>();

    /**
     * Positions in the columns vector built by the constructor; the unique constraint entry comes
     * after these.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_KEY = 1;
    private static final int INDEX_NAME = 2;

    private ResourceHostTable() {
        tableName = "STA_RESOURCE_HOST";
        columns = new Vector<ColumnDefinition>();
        columns.add(new ColumnDefinition("RESOURCE_HOST_ID", Database2.getInstance().getIdColumnType(),
                Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
        columns.add(new ColumnDefinition("HOST_KEY", "VARCHAR(26)", "NOT NULL"));
        columns.add(new ColumnDefinition("HOST_NAME", "VARCHAR(255)", null));
        // A constraint-only entry that makes a second insert of the same host key fail in the
        // database.
        columns.add(new ColumnDefinition("", "", "UNIQUE (HOST_KEY)"));
    }

    public synchronized static ResourceHostTable getInstance() {
        if (instance == null) {
            instance = new ResourceHostTable();
        }
        return instance;
    }

    /**
     * Find the ID for the host with key hostKey.
     *
     * @param hostKey
     *                   the unique key of the host
     * @param commit
     *                   whether to commit the transaction
     * @return its ID or a negative value if not found
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public int findId(String hostKey, boolean commit) throws SQLException {
        // The lock covers only the map lookup; the SQL query below runs without holding it.
        synchronized (idCache) {
            Integer ret = idCache.get(hostKey);
            if (ret != null) {
                return ret.intValue();
            }
        }
        String sql = "SELECT " + getColumnName(INDEX_ID) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_KEY) + " = '" + DbUtils.escapeQuotes(hostKey) + "'";
        // A negative result means not found, and it is not cached.
        return Database2.getInstance().queryInt(sql, commit);
    }

    /**
     * Insert the host with key hostKey in the STA_RESOURCE_HOST table.
     *
     * @param hostKey
     *                    the unique key of the host
     * @param commit
     *                    whether to commit the transaction
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    private void insertHost(String hostKey, String hostName, boolean commit)
            throws SQLException {
        String sql = "INSERT INTO " + tableName + " (" + getColumnName(INDEX_KEY) + ","
                + getColumnName(INDEX_NAME) + ")" + " VALUES ('" + DbUtils.escapeQuotes(hostKey) + "'," + (hostName == null ? "NULL" : "'" + DbUtils.escapeQuotes(hostName) + "'") + ")";
        Database2.getInstance().executeUpdate(sql, commit);
    }

    public void updateName(final String hostKey, final String hostName,
                           final boolean commit) throws SQLException {
        // A null hostName is stored as SQL NULL.
        String sql = "UPDATE " + tableName + " SET " + getColumnName(INDEX_NAME) + "="
                + (hostName == null ? "NULL" : "'" + DbUtils.escapeQuotes(hostName) + "'")
                + " WHERE " + getColumnName(INDEX_KEY) + " = '" + DbUtils.escapeQuotes(hostKey) + "'";
        Database2.getInstance().executeUpdate(sql, commit);
    }

    public Vector<String> findKeysWithoutName(final boolean commit)
            throws SQLException {
        // Returns keys whose name is SQL NULL, meaning hosts stored without a name.
        String sql = "SELECT " + getColumnName(INDEX_KEY) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_NAME) + " IS NULL";
        return Database2.getInstance().queryStrings(sql, commit);
    }

    public String getName(final String hostKey, boolean commit)
            throws SQLException {
        String sql = "SELECT " + getColumnName(INDEX_NAME) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_KEY) + "='" + DbUtils.escapeQuotes(hostKey) + "'";
        return Database2.getInstance().queryString(sql, commit);
    }

    /**
     * @return the ID of the host with key hostKey. If the host could not be found
     *         a new entry is created in STA_RESOURCE_HOST.
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public synchronized int getOrCreateId(String hostKey, String hostName,
                                          boolean commit) throws SQLException {
        // Synchronized so the check-then-insert sequence cannot run twice at once for the same key
        // on this instance.
        int id = findId(hostKey, commit);
        if (id < 0) {
            insertHost(hostKey, hostName, commit);
            // Re-read because the database generates the ID through the identity clause.
            id = findId(hostKey, commit);
            synchronized (idCache) {
                // Reached only when the insert and re-read did not throw.
                idCache.put(hostKey, new Integer(id));
            }
        }
        return id;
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
