/*
 * Describes one SMS sending channel by a type string, a display name and a set of plugin
 * properties. The properties are always kept as a ContainablePluginProperties, whichever
 * PluginProperties type the caller passes in.
 */
package com.lanlenix.core.controller.sms;

import com.lanlenix.core.plugins.ContainablePluginProperties;
import com.lanlenix.core.plugins.plugin.PluginProperties;
import com.lanlenix.core.storage.StorageResettable;

public class SmsChannel implements StorageResettable{

    private ContainablePluginProperties mChannelConfiguration;
    private String mChannelType;
    private String mDisplayName;

    public PluginProperties getChannelConfiguration() {
        return mChannelConfiguration;
    }

    /**
     * Wraps the argument in a new ContainablePluginProperties rather than keeping the caller's
     * object; the getter returns that wrapper.
     */
    public void setChannelConfiguration(PluginProperties channelConfiguration) {
        mChannelConfiguration = new ContainablePluginProperties(channelConfiguration);
    }

    public String getChannelType() {
        return mChannelType;
    }

    public void setChannelType(String channelType) {
        mChannelType = channelType;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    @Override
    public void clear() {

    }

}
