/*
 * Mutable description of one plugin on an end point: name, path, kind, enabled and verified state,
 * a free-form property map and the PluginConstants context it runs in. Every field is read and
 * written through plain getters and setters with no checks.
 */
package com.lanlenix.xpi.assess.support;

import com.lanlenix.core.plugins.plugin.PluginConstants;

import java.util.HashMap;

public class PluginInfo
{
    /* End point plugin properties */
    private HashMap properties = new HashMap();

    private String name; // plugin name

    private String path; // path of the plugin on the end point

    /**
     * False until setEnabled is called, as Java defaults booleans to false.
     */
    private boolean enabled;
    
    private boolean verified = false;  // true if given plugin is verified
    
    private String kind;

    private PluginConstants context;

    /**
     * Returned and replaced by reference, so changes a caller makes to the map show in this
     * object.
     */
    public HashMap getProperties()
    {
        return properties;
    }

    public void setProperties(HashMap properties)
    {
        this.properties = properties;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
    
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isVerified()
    {
        return verified;
    }

    public void setVerified(boolean verified)
    {
        this.verified = verified;
    }
    
    public String getKind()
    {
        return kind;
    }

    public void setKind(String kind)
    {
        this.kind = kind;
    }
    
    public PluginConstants getContext()
    {
        return this.context;
    }
    
    public void setContext(PluginConstants pc)
    {
        this.context = pc;
    }

}
