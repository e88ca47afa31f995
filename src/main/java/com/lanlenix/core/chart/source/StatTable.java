package com.lanlenix.core.chart.source;

import java.util.Vector;

/**
 * Main intrfac for the statistics tables
 */
public interface StatTable {

    /**
     * The name used as TABLE_NAME when version rows are created.
     */
    public String getTableName();

    /**
     * @return all the index creation statements required for this table
     */
    public Vector<String> getIndexStatements();

    public String getCreateStatement();

    /**
     * A numeric rank per table: 1 or 400 in the implementations.
     */
    public Integer getOrder();
}
