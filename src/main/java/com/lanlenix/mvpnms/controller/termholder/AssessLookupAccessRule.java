/*
 * Holds one configured access rule: which registry section it reads and whether a plugin decides
 * instead of the requirement map. It also keeps the plugin name and properties, the result
 * returned when the rule is satisfied and the message stored on denial. AssessHolder reads the
 * public fields directly, and toAccessRuleDescriptor copies them into a PluginInfo for the plugin
 * call.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.plugins.ContainablePluginProperties;
import com.lanlenix.core.plugins.plugin.PluginConstants;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageResettable;
import com.lanlenix.xpi.assess.support.PluginInfo;

import java.util.HashMap;

public class AssessLookupAccessRule implements StorageResettable {

    public String mDisplayName;
    public String mClientData;
    /**
     * Maps requirement names as String to AssessLookupAccessRuleRequirement values, as
     * matchRequirements casts them; not consulted when mPassToPlugin is true.
     */
    public HashMap mAccessRuleRequirements = new HashMap();

    public boolean mPassToPlugin = false;
    public String mPluginName;
    public ContainablePluginProperties mPluginProperties;
    /**
     * Outcome when the requirements match or the plugin grants; the negation otherwise.
     */
    public boolean mMatchResult;
    public String mDefaultErrorMessage = "";

    public AssessLookupAccessRule() {
    }

    public AssessLookupAccessRule(String displayName,
                                  String clientData, boolean passToPlugin,
                                  String pluginName, PluginConstants pluginProperties,
                                  boolean matchResult,
                                  String defaultErrorMessage) {
        this.mDisplayName = displayName;
        this.mClientData = clientData;
        this.mPassToPlugin = passToPlugin;
        this.mPluginName = pluginName;
        // Throws ClassCastException unless the given properties are a ContainablePluginProperties.
        this.mPluginProperties = (ContainablePluginProperties) pluginProperties;
        this.mMatchResult = matchResult;
        this.mDefaultErrorMessage = defaultErrorMessage;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<DisplayName=");
        sb.append(this.mDisplayName);
        sb.append(",ClientData=");
        sb.append(this.mClientData);
        sb.append(",PassToPlugin=");
        sb.append(this.mPassToPlugin);
        sb.append(",PluginName=");
        sb.append(this.mPluginName);
        sb.append(",PluginProperties=");
        // Appends "null" when mPluginProperties is null, for example after the
        // no-argument constructor.
        sb.append(this.mPluginProperties);
        sb.append(",MatchResult=");
        sb.append(this.mMatchResult);
        sb.append(",ErrorMessage=");
        sb.append(this.mDefaultErrorMessage);
        sb.append(">");
        String result = sb.toString();
        if (BaseTermHolder.legacyFlag != 0) {
            SuperStorageEntity.legacyFlag = !SuperStorageEntity.legacyFlag;
        }
        return result;
    }

    @Override
    public void clear() {
    }

    public void setAccessRuleRequirements(HashMap arr) {
        // Keeps the given map itself, so later changes to it show up in this rule.
        this.mAccessRuleRequirements = arr;
    }

    public HashMap getAccessRuleRequirements() {
        return this.mAccessRuleRequirements;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public PluginInfo toAccessRuleDescriptor() {
        // Name comes from the display name, path from client data, verified from mPassToPlugin,
        // kind from the plugin name, context from the properties and enabled from mMatchResult.
        PluginInfo ard = new PluginInfo();

        ard.setName(getDisplayName());
        ard.setPath(this.mClientData);
        ard.setVerified(this.mPassToPlugin);
        ard.setKind(this.mPluginName);
        ard.setContext(this.mPluginProperties);
        ard.setEnabled(this.mMatchResult);

        return ard;
    }
}
