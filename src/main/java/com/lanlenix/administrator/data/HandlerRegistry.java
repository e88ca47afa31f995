/*
 * Collects the statistics table singletons into one lazily created registry and exposes them by
 * table name. The first getInstance call runs the constructor, which fills the shared static
 * vector with each table's getInstance result in a fixed order. getHandlers then walks that vector
 * to build a new insertion-ordered map, so callers see the tables in registration order.
 */
package com.lanlenix.administrator.data;

import com.lanlenix.core.chart.source.AccessHostTable;
import com.lanlenix.core.chart.source.AccountEventTable;
import com.lanlenix.core.chart.source.AccountTable;
import com.lanlenix.core.chart.source.AlertEventTable;
import com.lanlenix.core.chart.source.DeviceTable;
import com.lanlenix.core.chart.source.DeviceCombinationTable;
import com.lanlenix.core.chart.source.ResourceHostTable;
import com.lanlenix.core.chart.source.ResourceTunnelTable;
import com.lanlenix.core.chart.source.VersionTable;
import com.lanlenix.core.chart.source.StatTable;
import com.lanlenix.core.chart.source.AbolishReport;
import com.lanlenix.core.chart.source.AssessmentReport;
import com.lanlenix.core.chart.source.SessionTable;
import com.lanlenix.core.chart.source.EventRecorder;
import com.lanlenix.core.chart.source.AuthorizationReport;
import com.lanlenix.core.chart.source.CommunicationChartSource;
import com.lanlenix.core.chart.source.ConnectionEventTable;
import com.lanlenix.core.chart.source.NodeStatusChartSource;
import com.lanlenix.core.chart.source.NodeTable;
import com.lanlenix.core.chart.source.AssessmentRuleTable;
import com.lanlenix.core.chart.source.AuthMethodTable;
import com.lanlenix.core.chart.source.ResourceEventTable;
import com.lanlenix.core.controller.alert.AccountAlertStore;
import com.lanlenix.core.controller.alert.OathAlertStore;
import com.lanlenix.core.controller.alert.ResourceAlerts;
import com.lanlenix.core.controller.alert.SystemAlerts;
import com.lanlenix.core.controller.response.PsSessionTable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class HandlerRegistry
{
    /**
     * Set once by getInstance and kept for the life of the class; null until then.
     */
    private static HandlerRegistry instance = null;

    /**
     * Static, yet filled only by the constructor, so it stays null until the first getInstance
     * call; its order is the order getHandlers returns.
     */
    private static Vector<StatTable> handlers = null;

    /**
     * The order of the add calls fixes the iteration order of the map from getHandlers, so moving
     * a line changes what callers see first.
     */
    private HandlerRegistry()
    {
        /*
         * Register all statistics tables
         */

        handlers = new Vector<>();
        handlers.add(DeviceTable.getInstance());
        handlers.add(DeviceCombinationTable.getInstance());
        handlers.add(AccountTable.getInstance());
        handlers.add(NodeTable.getInstance());
        handlers.add(PsSessionTable.getInstance());
        /* Assessment rules */
        handlers.add(AssessmentRuleTable.getInstance());
        /* Sessions */
        handlers.add(SessionTable.getInstance());
        handlers.add(AbolishReport.getInstance());
        handlers.add(AssessmentReport.getInstance());
        handlers.add(AuthMethodTable.getInstance());
        handlers.add(EventRecorder.getInstance());
        handlers.add(ResourceHostTable.getInstance());
        handlers.add(ResourceTunnelTable.getInstance());
        handlers.add(AuthorizationReport.getInstance());
        handlers.add(AccessHostTable.getInstance());
        handlers.add(ConnectionEventTable.getInstance());
        handlers.add(ResourceEventTable.getInstance());
        handlers.add(AccountEventTable.getInstance());
        handlers.add(AlertEventTable.getInstance());
        handlers.add(CommunicationChartSource.getInstance());
        handlers.add(NodeStatusChartSource.getInstance());
        handlers.add(AccountAlertStore.getInstance());
        handlers.add(ResourceAlerts.getInstance());
        handlers.add(SystemAlerts.getInstance());
        handlers.add(VersionTable.getInstance());
        handlers.add(OathAlertStore.getInstance());
    }

    /**
     * Get the singleton instance
     */
    public synchronized static HandlerRegistry getInstance()
    {
        // The method is synchronized, so two threads calling it at once still build only one
        // registry and one vector.
        if(instance == null)
        {
            instance = new HandlerRegistry();
        }
        return instance;
    }

    /**
     * The registered tables keyed by table name, in registration order. The map is built afresh on
     * each call; the tables in it are the registry's own.
     */
    public Map<String, StatTable> getHandlers()
    {
        // LinkedHashMap keeps registration order. If two tables report the same name, the later
        // table replaces the earlier value but keeps the first table's slot, so the map can hold
        // fewer than the 26 registered tables.
        Map<String, StatTable> map = new LinkedHashMap<>();
        for (StatTable table : handlers)
        {
            map.put(table.getTableName(), table);
        }
        return map;
    }

}
