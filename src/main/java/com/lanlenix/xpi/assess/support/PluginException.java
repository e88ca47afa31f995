/*
 * Failure thrown by plugin hooks, a PluginLoadException subtype that passes its message and cause
 * straight to the parent.
 */
package com.lanlenix.xpi.assess.support;

import com.lanlenix.core.plugins.plugin.PluginLoadException;

public class PluginException extends PluginLoadException
{

    public PluginException()
    {
        super();
    }

    public PluginException(String message)
    {
        super(message);
    }

    public PluginException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
