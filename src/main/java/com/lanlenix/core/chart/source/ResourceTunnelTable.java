package com.lanlenix.core.chart.source;

import com.lanlenix.core.report.chart.DbUtils;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages the STA_RESOURCE_TUNNEL table, mapping tunnel keys to generated IDs with an in-memory
 * cache of IDs created in this run.
 */
public class ResourceTunnelTable extends BaseTable {

    private static ResourceTunnelTable instance = null;

    /**
     * Maps tunnel key to RESOURCE_TUNNEL_ID. Only getOrCreateId fills it, so existing rows still
     * cost a query per lookup.
     */
    private Hashtable<String, Integer> idCache = new Hashtable<String, Integer>();

    /**
     * Indexes into the columns vector; they must match the order in which the constructor adds the
     * columns.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_KEY = 1;
    private static final int INDEX_NAME = 2;

    private ResourceTunnelTable() {
        tableName = "STA_RESOURCE_TUNNEL";
        columns = new Vector<ColumnDefinition>();
        columns.add(new ColumnDefinition("RESOURCE_TUNNEL_ID", Database2.getInstance().getIdColumnType(),
                Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
        columns.add(new ColumnDefinition("TUNNEL_KEY", "VARCHAR(26)", "NOT NULL"));
        columns.add(new ColumnDefinition("TUNNEL_NAME", "VARCHAR(255)", null));
        // A constraint-only column entry; a duplicate TUNNEL_KEY is rejected by the database.
        columns.add(new ColumnDefinition("", "", "UNIQUE (TUNNEL_KEY)"));
    }

    public synchronized static ResourceTunnelTable getInstance() {
        if (instance == null) {
            instance = new ResourceTunnelTable();
        }
        return instance;
    }

    /**
     * Find the ID for the tunnel with key tunnelKey.
     *
     * @param tunnelKey
     *                    the unique key of the tunnel
     * @param commit
     *                    whether to commit the transaction
     * @return its ID or a negative value if not found
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public int findId(String tunnelKey, boolean commit) throws SQLException {
        // Only the map read is under the lock, so the database call below is not serialized.
        synchronized (idCache) {
            Integer ret = idCache.get(tunnelKey);
            if (ret != null) {
                return ret.intValue();
            }
        }
        String sql = "SELECT " + getColumnName(INDEX_ID) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_KEY) + " = '" + DbUtils.escapeQuotes(tunnelKey) + "'";
        // A negative value signals not found and is not stored in the cache.
        return Database2.getInstance().queryInt(sql, commit);
    }

    /**
     * Insert the tunnel with key tunnelKey in the STA_RESOURCE_TUNNEL table.
     *
     * @param tunnelKey
     *                    the unique key of the tunnel
     * @param commit
     *                    whether to commit the transaction
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    private void insertTunnel(String tunnelKey, String tunnelName, boolean commit)
            throws SQLException {
        String sql = "INSERT INTO " + tableName + " (" + getColumnName(INDEX_KEY) + ","
                + getColumnName(INDEX_NAME) + ")" + " VALUES ('" + DbUtils.escapeQuotes(tunnelKey) + "'," + (tunnelName == null ? "NULL" : "'" + DbUtils.escapeQuotes(tunnelName) + "'") + ")";
        Database2.getInstance().executeUpdate(sql, commit);
    }

    public void updateName(final String tunnelKey, final String tunnelName,
                           final boolean commit) throws SQLException {
        // With a null tunnelName the stored value is SQL NULL.
        String sql = "UPDATE " + tableName + " SET " + getColumnName(INDEX_NAME) + "="
                + (tunnelName == null ? "NULL" : "'" + DbUtils.escapeQuotes(tunnelName) + "'")
                + " WHERE " + getColumnName(INDEX_KEY) + " = '" + DbUtils.escapeQuotes(tunnelKey) + "'";
        Database2.getInstance().executeUpdate(sql, commit);
    }

    public Vector<String> findKeysWithoutName(final boolean commit)
            throws SQLException {
        // Finds tunnels that have no name stored yet.
        String sql = "SELECT " + getColumnName(INDEX_KEY) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_NAME) + " IS NULL";
        return Database2.getInstance().queryStrings(sql, commit);
    }

    public String getName(final String tunnelKey, boolean commit)
            throws SQLException {
        String sql = "SELECT " + getColumnName(INDEX_NAME) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_KEY) + "='" + DbUtils.escapeQuotes(tunnelKey) + "'";
        return Database2.getInstance().queryString(sql, commit);
    }

    /**
     * @return the ID of the tunnel with key tunnelKey. If the tunnel could not be found
     *         a new entry is created in STA_RESOURCE_TUNNEL.
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public synchronized int getOrCreateId(String tunnelKey, String tunnelName,
                                          boolean commit) throws SQLException {
        // The whole lookup-insert-lookup sequence holds the instance lock, which prevents a
        // duplicate insert from this process.
        int id = findId(tunnelKey, commit);
        if (id < 0) {
            insertTunnel(tunnelKey, tunnelName, commit);
            // Reads back the identity value that the database generated.
            id = findId(tunnelKey, commit);
            synchronized (idCache) {
                // Added to the cache only after the row is known to exist.
                idCache.put(tunnelKey, new Integer(id));
            }
        }
        return id;
    }

    @Override
    public Integer getOrder() {
        // Returns 1, while the node, host and rule tables return 400.
        return Integer.valueOf(1);
    }
}
