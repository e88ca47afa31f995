/*
 * Result returned by a plugin hook. The no-argument form is the default result with empty name and
 * value, while the name/value form clears the default flag. The entries map is handed out and
 * replaced by reference, so callers share it.
 */
package com.lanlenix.xpi.assess.support;

import java.util.HashMap;

public class PluginDescriptor
{

    private boolean defaultFlag;

    private String name = new String();

    private String value = new String();

    private HashMap entries = new HashMap();

    public PluginDescriptor()
    {
        this.defaultFlag = true;
    }

    public PluginDescriptor(String name, String value)
    {
        this.defaultFlag = false;
        this.name = name;
        this.value = value;
    }

    public boolean isDefault()
    {
        return this.defaultFlag;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }

    public HashMap getEntries()
    {
        return entries;
    }

    public void setEntries(HashMap entries)
    {
        this.entries = entries;
    }
}
