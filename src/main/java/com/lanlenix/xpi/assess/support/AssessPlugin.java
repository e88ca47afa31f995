/*
 * Callback contract for assessment plugins, the one type the plugin manager lists as its plugin
 * class. Each hook covers one step (loading, unloading, verifying, updating, accessing a resource
 * or starting) and reports back through a PluginDescriptor or fails with PluginException.
 */
package com.lanlenix.xpi.assess.support;

import com.lanlenix.core.plugins.plugin.Plugin;
import com.lanlenix.core.plugins.plugin.PluginConstants;
import com.lanlenix.core.xml.XmlDocument;

public interface AssessPlugin extends Plugin
{
    public PluginDescriptor onLoad( PropertyConfig configuration, PluginConstants pc ) throws PluginException;

    public PluginDescriptor onUnload() throws PluginException;

    public PluginDescriptor onVerify ( FileXmlConfig configuration, String operation, String resourceId ) throws PluginException;
    
    public PluginDescriptor onUpdate ( FileXmlConfig configuration ) throws PluginException;
    
    public PluginDescriptor onAccessResource ( FileXmlConfig configuration, PluginInfo pi, String resourceId ) throws PluginException;
    
    public PluginDescriptor onStart ( XmlDocument originalAuthenticationDocument ) throws PluginException;
}
