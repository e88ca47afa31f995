/*
 * Decides whether a session may reach a resource by checking client scan data kept per session in
 * SessionDataStore under the ClientRegistry key. getValue is the entry point. It requires a fresh
 * registry, a session for the request's SID and an access rule, decodes the registry into a
 * FileXmlConfig and passes it to evaluateAccessRule. That method either asks the plugin that load
 * registered under this holder's key or matches the rule's requirements against registry nodes
 * itself. Denials write a ScanFailureReason entry into the same store, which evaluate reads later.
 * load must run after setKey and setAccessRule so the plugin is registered under the key that
 * checkPluginAccess looks up.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.event.EventDispatcher;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.util.MessageBundle;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.d.NamedRequest;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.xpi.assess.ServerSettings;
import com.lanlenix.xpi.assess.AssessPluginManager;
import com.lanlenix.xpi.assess.SessionDataStore;
import com.lanlenix.xpi.assess.support.AssessPlugin;
import com.lanlenix.xpi.assess.support.ByteBuffer2;
import com.lanlenix.xpi.assess.support.FileXmlConfig;
import com.lanlenix.xpi.assess.support.PluginDescriptor;
import com.lanlenix.core.xml.XmlDocument;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

public class AssessHolder extends BaseTermHolder implements TermEvaluator, StorageMarker {

    private static final String messagesBundleName = "com.lanlenix.mvpnms.messages";

    /**
     * Session data names used with SessionDataStore: ClientRegistry holds the encoded scan
     * registry and ScanFailureReason the message of the last denial.
     */
    public static String scanFailureReasonKey = "ScanFailureReason";
    public static String clientRegistryKey = "ClientRegistry";
    public static String showScanFailureReasonKey = "ShowScanFailureReason";
    public static String serverPolicyKey = "ServerPolicy";
    public static String clientRegistryTimeStampKey = "ClientRegistryTimeStamp";

    private CoreLogger mLogger = new CoreLogger();
    private ServerSettings serverSettings;

    public static final int[] singleIntArray = {1};
    public static final int[] emptyIntArray = {};

    private static final CoreLogger staticLogger = new CoreLogger();

    private String mSystemPath;

    private AssessLookupAccessRule mAccessRule;

    /**
     * When true, getValue denies every request before looking at any session data.
     */
    private boolean mUpgraded = false;

    public void setUpgraded(boolean aUpgraded) {
        mUpgraded = aUpgraded;
    }

    public boolean isUpgraded() {
        return mUpgraded;
    }


    /**
     * Returned unchanged by computeTimeout for any argument.
     */
    private int mTimeout = 60;

    @Override
    public String getDescription() {
        if (mAccessRule != null) {
            return "Assess." + mAccessRule.getDisplayName();
        } else {
            return "Assess.Unknown";
        }
    }

    /**
     * True when any failure reason is stored for the request's session, whatever its contents; an
     * empty array still counts.
     */
    public boolean hasScanFailureReason(AuthorizationRequest aAuthorizationRequest) {
        String sid = aAuthorizationRequest.getSessionId();
        byte[] result = SessionDataStore.getInstance().getSessionData(sid, AssessHolder.scanFailureReasonKey);

        if (result == null) {
            return false;
        }
        return true;
    }


    /**
     * Drops the stored registry once it is older than its scan period, then reports whether one
     * remains. Timestamp and period are decimal millisecond strings; text that is not a number
     * throws NumberFormatException out of this method.
     */
    public boolean hasValidClientRegistry(AuthorizationRequest aAuthorizationRequest) {
        String sid = aAuthorizationRequest.getSessionId();
        byte[] timestampBuffer = SessionDataStore.getInstance().getSessionData(sid, "ClientRegistryTimeStamp");
        byte[] scanTimeBuffer = SessionDataStore.getInstance().getSessionData(sid, "ClientRegistryScanTime");

        if (timestampBuffer != null && timestampBuffer.length > 0) {
            // Default period of 10000 ms when no ClientRegistryScanTime entry exists. Example:
            // timestamp 1000000 gives expiry 1010000; a check at 1010001 removes the registry, one
            // at exactly 1010000 keeps it because compareTo must be above zero.
            long scanPeriod = 10 * 1000;

            if (scanTimeBuffer != null) {
                scanPeriod = Long.valueOf(new String(scanTimeBuffer)).longValue();
            }

            long timestamp = Long.valueOf(new String(timestampBuffer)).longValue();
            timestamp += scanPeriod;
            Date expiryDate = new Date(timestamp);
            Date now = new Date(System.currentTimeMillis());

            if (now.compareTo(expiryDate) > 0) {
                // Only the registry is removed; the timestamp entry stays.
                SessionDataStore.getInstance().removeSessionData(sid, clientRegistryKey);
            }
        }

        byte[] result = SessionDataStore.getInstance().getSessionData(sid, AssessHolder.clientRegistryKey);
        if (result == null) {
            return false;
        }
        return true;
    }

    @Override
    public int evaluate(AuthorizationRequest aAuthorizationRequest) {
        if (hasValidClientRegistry(aAuthorizationRequest) && !hasScanFailureReason(aAuthorizationRequest)) {
            return -1;
        }

        int authMechId = -2;

        try {
            Vector authMethods = SearchRuleStore.getInstance().getEntities(AuthenticationMechanism.class);
            // The loop does not stop at a match, so with several matching mechanisms the last
            // one's id wins; a nonzero legacyFlag limits the scan to the first entry.
            for (int i = 0; i < authMethods.size(); i++) {
                AuthenticationMechanism authMethod = (AuthenticationMechanism) authMethods.get(i);
                if (mAuthenticationMethodName.equals(authMethod.getClassName())) {
                    authMechId = authMethod.getId();
                    staticLogger.messageSink.debug("OK, the AssessMethod id is {0}", new Integer(authMechId).toString());
                }

                if (BaseTermHolder.legacyFlag != 0) {
                    break;
                }
            }
        } catch (StorageException e) {
            staticLogger.messageSink.warn("Storage exception when trying to enumerate authenticatin methods.");
        }

        if (authMechId == -2) {
            staticLogger.messageSink.info("Could not aquire {0}", "AssessMethod");
        }

        return authMechId;
    }

    /**
     * Class name compared with each mechanism's getClassName in evaluate.
     */
    private String mAuthenticationMethodName = "com.lanlenix.mvpnms.authentication.ep.AssessMethod";


    /**
     * Validate client registry data against an access rule.
     */
    public boolean evaluateAccessRule(String sid, FileXmlConfig fileXmlConfig, ServerSettings serverSettings,
                                      AssessLookupAccessRule assessLookupAccessRule, String resource) {
        // For a client data name X the registry values are read under ClientRegistry.X.
        String clientRegistryReferenceKey = "ClientRegistry." + assessLookupAccessRule.mClientData;

        StringBuffer reason;
        StringBuffer descriptorValue;

        // mMatchResult is the outcome for a satisfied rule and its negation the outcome otherwise,
        // so a rule with mMatchResult false denies on a match and grants when nothing matches.
        if (assessLookupAccessRule.mPassToPlugin) {
            // Pass all client registry data to the plugin.
            reason = new StringBuffer();
            descriptorValue = new StringBuffer();

            if (checkPluginAccess(fileXmlConfig, serverSettings, null, assessLookupAccessRule, resource, reason, descriptorValue)) {
                staticLogger.messageSink.debug("Access rule {0} granted access to {1} using an installed plugin", new String[]
                        {assessLookupAccessRule.getDisplayName(), resource});
                return assessLookupAccessRule.mMatchResult;
            } else {
                staticLogger.messageSink.debug("Access rule {0} denied access to {1}, plugin returned access denied", new String[]
                        {assessLookupAccessRule.getDisplayName(), resource});

                staticLogger.messageSink.info(reason.toString());
                // The plugin's descriptor value, gathered in descriptorValue, becomes the stored failure
                // reason. The descriptor name is only logged.
                SessionDataStore.getInstance().setSessionData(sid, AssessHolder.scanFailureReasonKey, descriptorValue.toString().getBytes());

                return !assessLookupAccessRule.mMatchResult;
            }
        } else {
            // Set when at least one registry node meets every requirement; a single such node is
            // enough.
            boolean result = false;

            // We need to find all patching attr nodes ...
            Vector attrObjects = fileXmlConfig.getValues(clientRegistryReferenceKey);
            int n = attrObjects.size();

            reason = new StringBuffer();

            for (int i = 0; i < n; i++) {
                if (matchRequirements(fileXmlConfig, serverSettings, (Node) attrObjects.elementAt(i), assessLookupAccessRule, reason)) {
                    result = true;
                }

                // With legacyFlag nonzero only the first registry node is tested.
                if (BaseTermHolder.legacyFlag != 0) {
                    break;
                }
            }

            if (result) {
                if (assessLookupAccessRule.mMatchResult) {
                    staticLogger.messageSink.debug("Access rule {0} granted access to {1}", new String[]
                            {assessLookupAccessRule.getDisplayName(), resource});
                    return true;
                } else {
                    staticLogger.messageSink.debug("Access rule {0} denied access to {1}", new String[]
                            {assessLookupAccessRule.getDisplayName(), resource});
                    SessionDataStore.getInstance().setSessionData(sid, AssessHolder.scanFailureReasonKey,
                                                             assessLookupAccessRule.mDefaultErrorMessage.getBytes());
                    return false;
                }
            } else {
                // The default error message is stored here even when the negated result grants
                // access, so a later evaluate sees a failure reason either way.
                SessionDataStore.getInstance().setSessionData(sid, AssessHolder.scanFailureReasonKey,
                                                         assessLookupAccessRule.mDefaultErrorMessage.getBytes());
                String[] args = new String[]{assessLookupAccessRule.getDisplayName(), resource};
                staticLogger.messageSink.debug("Access rule {0} denied access to {1}, no matching requirements", args);
                return !assessLookupAccessRule.mMatchResult;
            }
        }
    }

    /**
     * True only when the node satisfies every requirement of the rule; an empty requirement map
     * makes no zero and so matches any node. A partial match appends the localized conflict
     * message to reason, while no match at all appends nothing.
     */
    public boolean matchRequirements(FileXmlConfig fileXmlConfig,
                                     ServerSettings serverSettings, Node node, AssessLookupAccessRule assessLookupAccessRule,
                                     StringBuffer reason) {
        // Requirements come from a HashMap, so their order is unspecified; the match count does
        // not depend on it unless legacyFlag cuts the loop short.
        Object[] requirements = assessLookupAccessRule.getAccessRuleRequirements().keySet().toArray();
        int i, no = requirements.length, result = 0;
        for (i = 0; i < no; i++) {
            String requirementKey = (String) requirements[i];

            AssessLookupAccessRuleRequirement assessLookupAccessRuleRequirement = (AssessLookupAccessRuleRequirement)
                    assessLookupAccessRule.getAccessRuleRequirements().get(requirementKey);

            // Only the third dot-separated part names the node value, e.g. a.b.Version compares
            // Version. The assert runs only with assertions enabled; with fewer than three parts
            // the third nextToken throws NoSuchElementException, and parts after the third are
            // ignored.
            StringTokenizer st = new StringTokenizer(assessLookupAccessRuleRequirement.getMatchKey(), ".");
            assert (st.countTokens() == 3);
            // skip the first two parts, only the key name is matched
            st.nextToken();
            st.nextToken();
            String key = st.nextToken();

            boolean b;

            b = XmlDocument.matchValue(node, key, assessLookupAccessRuleRequirement.getMatchValue(), assessLookupAccessRuleRequirement.isMatchIgnoreCase(), assessLookupAccessRuleRequirement.isMatchWildcard());

            if (b) {
                result += 1;
            }

            // With legacyFlag nonzero result reaches at most 1, so a rule with two or more
            // requirements never fully matches.
            if (BaseTermHolder.legacyFlag != 0) {
                break;
            }
        }

        if (result == no) {
            // all requirements met
            return true;
        } else if (result > 0) {
            String conflict = MessageBundle.getBundle("com.lanlenix.mvpnms.messages", Locale.getDefault()).getString("epi.upgrade.access-rule-conflict");
            Object[] args = new Object[]{assessLookupAccessRule.getDisplayName(), XmlDocument.nodeToString(node)};

            // The pattern is filled with the rule's display name and the node rendered as text.
            reason.append(MessageBundle.getBundle("com.lanlenix.mvpnms.messages", Locale.getDefault()).format(conflict, args));

            staticLogger.messageSink.debug("The access rule {0} is partially matching requirements on node {1}", new String[]
                    {assessLookupAccessRule.getDisplayName(), XmlDocument.nodeToString(node)});
        }
        return false;
    }

    /**
     * Only the plugin registered under this holder's key is consulted. A missing plugin, or any
     * Throwable, counts as a denial with reason and descriptorValue left empty.
     */
    public boolean checkPluginAccess(FileXmlConfig fileXmlConfig,
                                     ServerSettings serverSettings, Node node, AssessLookupAccessRule assessLookupAccessRule,
                                     String resource, StringBuffer reason, StringBuffer descriptorValue) {
        boolean result = false;

        try {
            // getKey is the same key under which load registered the plugin.
            String pluginRegistryKey = getKey();
            AssessPlugin assessPlugin = AssessPluginManager.getInstance().getPlugin(pluginRegistryKey);
            if (assessPlugin != null) {
                PluginDescriptor resultDescriptor = assessPlugin.onAccessResource(fileXmlConfig, assessLookupAccessRule.toAccessRuleDescriptor(), resource);

                // A non-default descriptor is a denial: its name goes to reason for logging and
                // its value to descriptorValue for the stored failure reason.
                if (resultDescriptor.isDefault() == false) {
                    reason.append(resultDescriptor.getName());
                    descriptorValue.append(resultDescriptor.getValue());
                    staticLogger.messageSink.debug("The plugin {0} did not grant access to the uri {1} {2}", new String[]
                            {assessPlugin.getIdentifier(), resource, resultDescriptor.getName()});
                } else {
                    result = true;

                    staticLogger.messageSink.debug("Plugin {0} granted access to uri {1}", new String[]
                            {assessPlugin.getIdentifier(), resource});
                }
            } else {
                staticLogger.messageSink.warn("Cant't read plugin using key {0} for uri {1}", new String[]
                        {getKey(), resource});
            }
        } catch (Throwable t) {
            staticLogger.messageSink.error("An exception has occurred while trying to validate client request against uri " + resource, t);
        }

        return result;
    }

    public AssessHolder() {
    }

    /**
     * The key also names the plugin registration used by load and checkPluginAccess.
     */
    public AssessHolder(String key) {
        setKey(key);
    }

    /** Sets the key of the stored holder to read; callers then load it. */
    public void setNodeKey(String key) {
        setKey(key);
    }

    @Override
    public Object getValue(AuthorizationRequest aAuthorizationRequest) {
        if (isUpgraded()) {
            String assessLookupAccessRuleConflict = MessageBundle.getBundle("com.lanlenix.mvpnms.messages", Locale.getDefault()).getString("epi.upgrade.access-rule-conflict");
            staticLogger.messageSink.error(assessLookupAccessRuleConflict);

            return new Boolean(false);
        }

        // Check if we have a client registry at all
        if (!hasValidClientRegistry(aAuthorizationRequest)) {
            staticLogger.messageSink.debug("Lookup with name {0} does not have session client scan data, forcing client scan", new String[]
                    {getName()});
            return new Boolean(false);
        }

        staticLogger.messageSink.info("getValue called on AssessHolder {0} " + getName());

        if (mAccessRule == null) {
            return new Boolean(false);
        }

        // The manager is released on the missing-SID path and right after the session lookup,
        // before any further work.
        SessionManager2 sessionManager2 = SessionManager.getInstance().acquireManager();
        if (aAuthorizationRequest.getSessionId() == null) {
            staticLogger.messageSink.info("Lookup with name {0} {1} {2}", new String[]
                    {getName(), "failed:", "The request had no SID"});
            SessionManager.getInstance().releaseManager(sessionManager2);
            return new Boolean(false); // no sess
        }

        String sid = aAuthorizationRequest.getSessionId();
        Session2 sess = sessionManager2.getSession(sid);
        SessionManager.getInstance().releaseManager(sessionManager2);

        if (sess == null) {
            staticLogger.messageSink.info("Lookup with name {0} {1} {2} {3}", new String[]
                    {getName(), "failed:", "Got no session for SID", sid});
            return new Boolean(false); // no sess
        }

        Resource resource = (Resource) aAuthorizationRequest.getExpression();

        // The request's user name is what is passed on as the resource URI to the rule and plugin.
        String uri = aAuthorizationRequest.getUserName();

        // Created on first use and kept in the field shared with load; whichever method runs first
        // creates it.
        if (serverSettings == null) {
            serverSettings = new ServerSettings();
            serverSettings.setMethodName("com.lanlenix.mvpnms.authentication.ep.AssessMethod");
        }

        byte[] buffer = SessionDataStore.getInstance().getSessionData(sid, AssessHolder.clientRegistryKey);

        FileXmlConfig fileXmlConfig;
        try {
            fileXmlConfig = new FileXmlConfig();

            // Any exception while wrapping or parsing the buffer ends in a denial without a
            // published event.
            fileXmlConfig.setContent(new ByteBuffer2(buffer), 1);
        } catch (Exception e) {
            staticLogger.messageSink.info("Error, lookup with name {0} could not decode client registry data", getName());
            return new Boolean(false);
        }

        if (fileXmlConfig != null) {
            staticLogger.messageSink.debug("OK, lookup with name {0} retrieved session client data, trying to verify access on resource", new String[]
                    {getName()});

            if (evaluateAccessRule(sid, fileXmlConfig, serverSettings, mAccessRule, uri)) {
                publishAccessGranted(aAuthorizationRequest, sid);
                return new Boolean(true);
            }
        }

        publishAccessDenied(aAuthorizationRequest, sid);

        return new Boolean(false);

    }

    private void publishAccessDenied(AuthorizationRequest aAuthorizationRequest, String sid) {
        // Status 1 marks a denial and 0 a grant in the event sent to EventDispatcher, along with
        // the holder key, devices and node id.
        NamedRequest authEvent = new NamedRequest(sid, 1, getKey(), getDeviceList(aAuthorizationRequest), getNodeId(aAuthorizationRequest));

        EventDispatcher.getInstance().submit(authEvent);
    }

    private void publishAccessGranted(AuthorizationRequest aAuthorizationRequest, String sid) {
        NamedRequest authEvent = new NamedRequest(sid, 0, getKey(), getDeviceList(aAuthorizationRequest), getNodeId(aAuthorizationRequest));

        EventDispatcher.getInstance().submit(authEvent);

    }

    /**
     * Parses the first nodeid attribute as decimal text; returns -1 when the attribute is absent
     * or its first value is null or not a number.
     */
    private int getNodeId(AuthorizationRequest aAuthorizationRequest) {
        List attrs = aAuthorizationRequest.getAttributes().getAttribute("nodeid");

        if (attrs == null || attrs.get(0) == null) {
            return -1;
        }

        byte[] value = (byte[]) attrs.get(0);

        try {
            return Integer.parseInt(new String(value));
        } catch (NumberFormatException ne) {
            return -1;
        }
    }


    /**
     * Decodes each device attribute value with the platform default charset. Returns an empty
     * Vector when there are none, and only the first value when legacyFlag is nonzero.
     */
    private Vector getDeviceList(AuthorizationRequest aAuthorizationRequest) {
        List attrs = aAuthorizationRequest.getAttributes().getAttribute("device");
        Vector deviceList = new Vector();

        if (attrs != null) {
            for (int i = 0; i < attrs.size(); i++) {
                byte[] value = (byte[]) attrs.get(i);

                deviceList.add(new String(value));

                if (BaseTermHolder.legacyFlag != 0) {
                    break;
                }

            }
        }

        return deviceList;
    }


    @Override
    public long computeTimeout(Object o) {
        return mTimeout;
    }

    @Override
    public void load(Hashtable map) throws Exception {
        if (NodeManager.getInstance().getCurrentNode().getRole() != 1) {
            return;
        }

        if (mAccessRule == null || mAccessRule.mPluginName == null) {
            return;
        }

        try {
            AssessPlugin plugin = (AssessPlugin) AssessPluginManager.getInstance().loadPlugin(mAccessRule.mPluginName);
            if (serverSettings == null) {
                serverSettings = new ServerSettings();
                serverSettings.setMethodName("com.lanlenix.mvpnms.authentication.ep.AssessMethod");
            }

            AssessPluginManager.getInstance().registerPlugin(plugin, getKey());
            plugin.onLoad(serverSettings, mAccessRule.mPluginProperties);
        } catch (Throwable t) {
            mLogger.messageSink.error("An exception occurred while trying to initiate AssessTerm with plugin " + mAccessRule.mPluginName, t);
        }
    }

    @Override
    public String getLookupName() {
        return mSystemPath;
    }

    @Override
    public void setLookupName(String aSystemPath) {
        mSystemPath = aSystemPath;
    }

    public void setAccessRule(AssessLookupAccessRule aAccessRule) {
        this.mAccessRule = aAccessRule;
    }

    public AssessLookupAccessRule getAccessRule() {
        return mAccessRule;
    }

    @Override
    public String toString() {
        return getAccessRule().getDisplayName();
    }

}
