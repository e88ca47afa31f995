package com.lanlenix.xpi.plugin;

import com.lanlenix.mvpnms.controller.termholder.EpsLookupAccessRule;
import com.lanlenix.xpi.assess.support.FileXmlConfig;
import com.lanlenix.xpi.assess.support.XmlConfig;

/**
 * An end-point security plugin: it checks the client registry a scan reports, may bring its own
 * server policy (requirements the client scan has to cover), and can decide access to a resource.
 * Plugins are found by {@link PluginManager#findPlugins(String)}, under their id or name.
 */
public interface Plugin
{
    /**
     * Matched, ignoring case, against the name given to findPlugins.
     */
    public String getId();

    /**
     * Also matched, ignoring case; a plugin is found when either its id or its name equals the
     * name. A null id or name never matches.
     */
    public String getName();

    /**
     * The server policy this plugin wants the client scanned with, or null to keep the global one.
     */
    public XmlConfig getPolicy();

    /**
     * Called when the reference client sends a new client registry with a policy update.
     */
    public PluginResult onUpdate(FileXmlConfig clientRegistry);

    /**
     * Called with the client registry of a scan whose integrity has been checked.
     */
    public PluginResult onVerify(FileXmlConfig clientRegistry, String sessionId, String username);

    /**
     * Called when an access rule passes the decision on a resource to the plugin.
     */
    public PluginResult onAccessResource(FileXmlConfig clientRegistry, EpsLookupAccessRule accessRule, String resourceUri);
}
