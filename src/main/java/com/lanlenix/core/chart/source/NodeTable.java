package com.lanlenix.core.chart.source;

import com.lanlenix.core.report.chart.DbUtils;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages the STA_NODE table
 */
public class NodeTable extends BaseTable {

    /**
     * Created lazily by getInstance, which is synchronized so only one instance is ever built.
     */
    private static NodeTable instance = null;

    /**
     * Maps node key to NODE_ID. Only getOrCreateId fills it, so keys that were already in the
     * table before this run still go to the database until they are looked up through an insert
     * path.
     */
    private Hashtable<String, Integer> idCache = new Hashtable<String, Integer>();

    /**
     * Positions in the columns vector built by the constructor; reordering the columns there
     * changes which column getColumnName returns for each index.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_KEY = 1;
    private static final int INDEX_TYPE = 2;
    private static final int INDEX_NAME = 3;

    private NodeTable() {
        tableName = "STA_NODE";
        columns = new Vector<ColumnDefinition>();
        columns.add(new ColumnDefinition("NODE_ID", Database2.getInstance().getIdColumnType(),
                Database2.getInstance().getIdentityClause() + " NOT NULL PRIMARY KEY"));
        // Keys longer than 26 characters do not fit this column.
        columns.add(new ColumnDefinition("NODE_KEY", "VARCHAR(26)", "NOT NULL"));
        columns.add(new ColumnDefinition("NODE_TYPE", "INT", "NOT NULL"));
        columns.add(new ColumnDefinition("NODE_NAME", "VARCHAR(255)", null));
        // A table-level constraint entry with an empty name and type, so a second insert of the
        // same key fails in the database rather than creating a duplicate row.
        columns.add(new ColumnDefinition("", "", "UNIQUE (NODE_KEY)"));
    }

    public synchronized static NodeTable getInstance() {
        if (instance == null) {
            instance = new NodeTable();
        }
        return instance;
    }

    /**
     * Find the ID for the node with key nodeKey.
     *
     * @param nodeKey
     *                   the unique key of the node
     * @param commit
     *                   whether to commit the transaction
     * @return its ID or a negative value if not found
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public int findId(String nodeKey, boolean commit) throws SQLException {
        // The cache lock is held only for the lookup, not during the database query, so other
        // threads are not blocked by SQL.
        synchronized (idCache) {
            Integer ret = idCache.get(nodeKey);
            if (ret != null) {
                return ret.intValue();
            }
        }
        // The key is quote-escaped and embedded directly in the statement text.
        String sql = "SELECT " + getColumnName(INDEX_ID) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_KEY) + " = '" + DbUtils.escapeQuotes(nodeKey) + "'";
        // A miss is not cached here; callers rely on the negative result to decide whether to
        // insert.
        return Database2.getInstance().queryInt(sql, commit);
    }

    /**
     * Insert the node with key nodeKey and type nodeType in the STA_NODE table.
     *
     * @param nodeKey
     *                    the unique key of the node
     * @param nodeType
     *                    the type of the node
     * @param commit
     *                    whether to commit the transaction
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    private void insertNode(String nodeKey, int nodeType, String name, boolean commit)
            throws SQLException {
        String sql = "INSERT INTO " + tableName + " (" + getColumnName(INDEX_KEY) + ","
                + getColumnName(INDEX_TYPE) + "," + getColumnName(INDEX_NAME)
                + ") VALUES ('" + DbUtils.escapeQuotes(nodeKey) + "'," + nodeType + ","
                + (name == null ? "NULL" : "'" + DbUtils.escapeQuotes(name) + "'") + ")";
        Database2.getInstance().executeUpdate(sql, commit);
    }

    public void updateName(final String nodeKey, final String name, final boolean commit)
            throws SQLException {
        // When name is null the column is set to SQL NULL.
        String sql = "UPDATE " + tableName + " SET " + getColumnName(INDEX_NAME) + "="
                + (name == null ? "NULL" : "'" + DbUtils.escapeQuotes(name) + "'")
                + " WHERE " + getColumnName(INDEX_KEY) + " = '" + DbUtils.escapeQuotes(nodeKey) + "'";
        Database2.getInstance().executeUpdate(sql, commit);
    }

    public String getName(final String nodeKey, final boolean commit) throws SQLException {
        String sql = "SELECT " + getColumnName(INDEX_NAME) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_KEY) + "='" + DbUtils.escapeQuotes(nodeKey) + "'";
        return Database2.getInstance().queryString(sql, commit);
    }

    public Vector<String> findKeysWithoutName(final boolean commit)
            throws SQLException {
        // Lists nodes created with no name or whose name was cleared to NULL, so their names can
        // be filled in later.
        String sql = "SELECT " + getColumnName(INDEX_KEY) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_NAME) + " IS NULL";
        return Database2.getInstance().queryStrings(sql, commit);
    }

    /**
     * Return the keys of all the nodes of specified type
     *
     * @param nodeType
     *                    the type looked for
     * @param commit
     *                    whether to commit the transaction
     * @return the possibly empty Vector of node keys
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public Vector<String> findKeysByType(int nodeType, boolean commit)
            throws SQLException {
        String sql = "SELECT " + getColumnName(INDEX_KEY) + " FROM " + tableName + " WHERE "
                + getColumnName(INDEX_TYPE) + "=" + nodeType;
        return Database2.getInstance().queryStrings(sql, commit);
    }

    /**
     * @return the ID of the node with key nodeKey. If the node could not be
     *         found a new entry is created in STA_NODE.
     * @throws SQLException
     *                          when the underlying SQL operation fails
     */
    public synchronized int getOrCreateId(String nodeKey, int nodeType, String name,
                                          boolean commit) throws SQLException {
        // Synchronized on the table instance so two threads cannot both miss and both insert the
        // same key; the UNIQUE constraint would reject the second insert.
        int id = findId(nodeKey, commit);
        if (id < 0) {
            insertNode(nodeKey, nodeType, name, commit);
            // The ID is read back after the insert because the identity column assigns it in the
            // database.
            id = findId(nodeKey, commit);
            synchronized (idCache) {
                // Cached only after a successful insert and re-read; if the insert throws, nothing
                // is cached.
                idCache.put(nodeKey, new Integer(id));
            }
        }
        return id;
    }

    public void ensureNameColumn() throws Throwable {
        // Changes the type of the name column to VARCHAR(255), the same type the constructor
        // declares.
        super.alterColumn(getColumnName(INDEX_NAME), "VARCHAR(255)");
    }

    @Override
    public Integer getOrder() {
        // Same order value as the host and rule tables; the tunnel, version and account tables
        // return 1.
        return Integer.valueOf(400);
    }
}
