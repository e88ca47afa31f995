/*
 * Decides access from the per-session EPS client scan data held in SessionDataStore under the keys
 * ClientRegistry, ScanFailureReason and ServerPolicy. getValue decodes the session's
 * ClientRegistry bytes and passes them to verifyAccess. verifyAccess either delegates to
 * checkPlugins or tests each ClientRegistry node with matchRequirements, then flips the outcome by
 * mMatchResult and records a ScanFailureReason when it denies. evaluate takes a separate path:
 * unless scan data exists without a failure reason, it stores a session server policy through
 * applyServerPolicy and returns the EPS authentication mechanism id. setAccessRule must be called
 * before evaluate or getValue can do useful work.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.xpi.assess.ConfigLoader;
import com.lanlenix.xpi.assess.ServerSettings;
import com.lanlenix.xpi.assess.SessionDataStore;
import com.lanlenix.xpi.plugin.Plugin;
import com.lanlenix.xpi.plugin.PluginManager;
import com.lanlenix.xpi.plugin.PluginResult;
import com.lanlenix.xpi.plugin.PolicyUpdater;
import com.lanlenix.xpi.assess.support.ByteBuffer2;
import com.lanlenix.xpi.assess.support.FileXmlConfig;
import com.lanlenix.xpi.assess.support.XmlConfig;
import com.lanlenix.core.xml.XmlDocument;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

public class EpsLookupHolder 
	extends BaseTermHolder
	implements TermEvaluator, StorageMarker
{
	public static final int[] defaultVersions = new int[]{1};
	public static final int[] noIntValues = new int[0];
	
	private static final CoreLogger logger = new CoreLogger();

	@Override
	public String getDescription()
	{
		// Until an access rule is set, the description falls back to EPS.Unknown.
		if (this.mAccessRule != null)
		{
			return "EPS." + this.mAccessRule.mDisplayName;
		}
		else
		{
			return "EPS.Unknown";
		}
	}

	/**
	 * Only the presence of the entry is tested, so an empty byte array still counts as a failure
	 * reason.
	 */
	public boolean hasScanFailureReason(AuthorizationRequest inRequest)
	{
		String sessionId = inRequest.getSessionId();
		
		byte[] reason =
			SessionDataStore.getInstance().getSessionData(
				sessionId, 
				"ScanFailureReason");
		
		if (reason == null)
			return false;
		else
			return true;
	}
	
	public boolean hasClientRegistry(AuthorizationRequest inRequest)
	{
		String sessionId = inRequest.getSessionId();
		
		byte[] registry = 
			SessionDataStore.getInstance().getSessionData(
				sessionId,
				"ClientRegistry");
		
		if (registry == null)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns null when the entry is absent, and otherwise decodes the bytes with the platform
	 * default charset.
	 */
	public String getCompletedPreScanWith(AuthorizationRequest inRequest)
	{
		String sessionId = inRequest.getSessionId();
		
		byte[] completedPreScanWith = 
			SessionDataStore.getInstance().getSessionData(
				sessionId,
				"CompletedPreScanWith");
		
		if (completedPreScanWith == null)
			return null;
		else
			return (new String(completedPreScanWith));
	}
	
	/**
	 * Returns true or false, depending if it could successfully update the server 
	 * policy with any custom requirements received from a plugin.
	 * 
	 * @return true if success, false if failure.
	 */
	public boolean applyServerPolicy(AuthorizationRequest inRequest)
	{
		String sessionId = inRequest.getSessionId();
		XmlConfig serverPolicy = null;
		ServerSettings config = new ServerSettings();
		
		try
		{
			PolicyUpdater updater = PolicyUpdater.getInstance(config);
			
			// When mAccessRule is null, this throws inside the try and the method returns false.
			Vector plugins = PluginManager.getInstance(config).findPlugins(
					this.mAccessRule.mPluginName);

			// A plugin of this access rule may provide its own server policy
			if (plugins.size() > 0)
			{
				// Only the first plugin that reports a non-null policy is used; later plugins are
				// not asked.
				for (int i = 0; i < plugins.size(); i++)
				{
					Plugin plugin = (Plugin)plugins.elementAt(i);
				
					serverPolicy = plugin.getPolicy();
					
					if (null != serverPolicy)
					{
						logger.messageSink.debug("Access rule {0} will use " + "server policy from plugin {1}", 
								new String[]{this.mAccessRule.mDisplayName, plugin.getId()});
						// let's use just the first serverPolicy found
						break;
					}
				}
			}

			// The plugin did not override the server policy, use the global one
			if (null == serverPolicy)
			{
				serverPolicy = ConfigLoader.loadServerPolicy();
				
				logger.messageSink.debug( "Access rule {0} default to global"
					+ " eps server policy since no custom reported by plugin",
					this.mAccessRule.mDisplayName);
			}
			
			// The usage hint defaults to true when the key is absent, so the policy is tailored
			// unless it explicitly forbids modification; when forbidden, the chosen policy is
			// stored unchanged.
			boolean allowModification = serverPolicy.getBooleanValue(
					"ServerPolicy.Policy.General.UsageHint.AllowRequirementModification",
					true);
			
			if (allowModification)
			{
				// Replace it with the one tailored for this particular session 
				serverPolicy = updater.updatePolicy(serverPolicy);
			}
			else
			{
				// Server policy has not changed
				logger.messageSink.warn("One plugin requested fixed requirements, will not add other plugin requirements");
			}
			
			// updatePolicy can yield null, and in that case nothing is stored for the session.
			if (null == serverPolicy)
			{
				logger.messageSink
					.info("Failed to create updated policy with plugin requirements");

				return false;
			}
			
			// The full policy document is written to the console sink for this session.
			logger.consoleSink.logWarning(sessionId, serverPolicy.getDocument().toString());
			
			// Save new version on the session
			ByteBuffer2 legacyPolicy = serverPolicy.
				getEncodedContent(2);
			
			// The encoded and converted bytes are what goes into the session's ServerPolicy entry.
			legacyPolicy.convert(0, 4);
			
			// Save it on the session store (backend for authorizations/lookups)
			SessionDataStore.getInstance().setSessionData(
					sessionId, 
					"ServerPolicy",
					legacyPolicy.getData());
			
			// Any exception on the way, including a null policy from loadServerPolicy, returns
			// false without logging.
			return true;
		}
		catch (Exception ex)
		{
			// Pick up any error
			return false;
		}
	}
	
	/**
	 * Returns -1 when scan data exists without a failure reason. It returns -2 when the policy
	 * cannot be stored or no EPS mechanism is found, and the mechanism id otherwise; with both a
	 * registry and a ScanFailureReason present, evaluation proceeds to the policy step.
	 */
	@Override
	public int evaluate(AuthorizationRequest authRequest)
	{
		// Client data already present without a scan failure: no mechanism to contribute
		if (hasClientRegistry(authRequest) && !hasScanFailureReason(authRequest))
		{
			return -1;
		}
		
		int authMechId = -2;
		
		// Store the server policy for this session
		if (! applyServerPolicy(authRequest))
		{
			logger.messageSink.info("Could not set server policy for this session.");
			return authMechId;
		}
		
		try
		{
			Vector authMechs = SearchRuleStore.getInstance().
				getObjects(AuthenticationMechanism.class);
			
			// The loop does not stop at a match, so if several mechanisms carry the EPS class
			// name, the last one's id is returned.
			for (int i = 0; i < authMechs.size(); i++)
			{
				AuthenticationMechanism authMech = 
					(AuthenticationMechanism)authMechs.get(i);
				
				if ("com.lanlenix.mvpnms.authentication.csagent.EpsAuthenticationMechanism".equals(
						authMech.getClassName()))
				{
					
					authMechId = authMech.getId();
					
					logger.messageSink.debug("OK, the EPS mech id is {0}",
							Integer.valueOf(authMechId).toString());
				}
			}
		}
		catch (StorageException ex)
		{
			logger.
				messageSink.
				info("Storage exception when trying to enumerate authenticatin mechs.");
			
		}
		
		// -2 at this point covers both no matching mechanism and a storage failure that occurred
		// before any match.
		if (authMechId == -2)
		{
			logger.messageSink.error(
					"Could not aquire {0}", 
					"EpsAuthenticationMechanism");
		}
		
		return authMechId;
	}
	
	public boolean verifyAccess(
			String sessionId,
			FileXmlConfig clientRegistry,
			ServerSettings settings, 
			EpsLookupAccessRule accessRule, 
			String uri)
	{
		// For example, an mClientData of X gives the registry path ClientRegistry.X.
		String fieldName = "ClientRegistry.";
		
		fieldName += accessRule.mClientData;
		
		boolean foundMatching = false;
	
		StringBuffer failureReason = new StringBuffer();
		
		// Passing the responsibility to a plugin?
		if (accessRule.mPassToPlugin)
		{
			// On the plugin path the requirement map is ignored, and no node is passed to the
			// plugins.
			if (! this.checkPlugins(clientRegistry, settings, null, accessRule, uri, failureReason))
			{
				logger.messageSink.debug("Access rule {0} denied access to {1}, plugin returned access denied",
								new String[]{accessRule.mDisplayName,
								uri});
				
				// store the fact we denied the login
				String reason = failureReason.toString();
				
				SessionDataStore.getInstance().setSessionData(
						sessionId,
						"ScanFailureReason",
						reason.getBytes());
				
				// A plugin denial returns the inverse of mMatchResult, so a rule with mMatchResult
				// false grants access here, yet ScanFailureReason is still written.
				return (accessRule.mMatchResult ? false : true);
			}
			else
			{
				logger.messageSink.debug("Access rule {0} granted access to {1} using an installed plugin",
							new String[]{accessRule.mDisplayName,
							uri});
				
				return accessRule.mMatchResult;
			}
		}
		
		// An empty result leaves foundMatching false, which leads to the no-match branch.
		Vector filterDatas = clientRegistry.getValues(fieldName);
		
		// Every node is checked, so partial matches of all nodes are reported
		for (int i = 0; i < filterDatas.size(); i++)
		{
			Node filterData = (Node)filterDatas.elementAt(i);
			
			if (matchRequirements(clientRegistry, settings, filterData, accessRule, failureReason))
			{
				foundMatching = true;
			}
		}
		
		// One fully matching node is enough to count the rule as matched.
		if (foundMatching)
		{
			if (accessRule.mMatchResult)
			{
				logger.messageSink.debug("Access rule {0} granted access to {1}",
									new String[]{accessRule.mDisplayName,
									uri});
				
				return true;
			}
			else
			{
				logger.messageSink.debug("Access rule {0} denied access to {1}",
									new String[]{accessRule.mDisplayName,
									uri});
				
				// This fixed message is what the session stores; any partial-match text gathered
				// in failureReason by matchRequirements is not saved.
				String reason = "Access rule " + accessRule.mDisplayName + " failed, could not meet client data requirements";
				
				SessionDataStore.getInstance().setSessionData(
						sessionId,
						"ScanFailureReason",
						reason.getBytes());
				
				return false;
			}

		}
		else 
		{
			String reason = "Access rule " + accessRule.mDisplayName + " failed, could not meet client data requirements";
			
			SessionDataStore.getInstance().setSessionData(
					sessionId,
					"ScanFailureReason",
					reason.getBytes());
			
			logger.messageSink.debug("Access rule {0} denied access to {1}, no matching requirements",
					new String[]{accessRule.mDisplayName,
					uri});
			
			// With mMatchResult false, finding no matching node grants access, although the
			// failure reason has already been stored.
			return (accessRule.mMatchResult ? false : true);
		}

	}
	
	/**
	 * A node passes only when every requirement matches it. For example, with 3 requirements of
	 * which 2 match, the result is false and partial-match text is appended. With an empty
	 * requirement map, 0 equals 0 and every node passes.
	 */
	public boolean matchRequirements(FileXmlConfig clientRegistry, ServerSettings settings, Node  filterData, EpsLookupAccessRule accessRule, StringBuffer failureReason)
	{
		int matchedAmount = 0;
		
		Object[] requirementIdsArray = accessRule.getAccessRuleRequirements().keySet().toArray();
		for (int i = 0; i < requirementIdsArray.length; i++)
		{
			String requirementId = (String)requirementIdsArray[i];
			EpsLookupAccessRuleRequirement clientRegistryRequirement = 
				(EpsLookupAccessRuleRequirement)accessRule.getAccessRuleRequirements().get(requirementId);

			boolean matched = false;
			// Get the value from the dom and check if it matches
			// need only save the match name which is the last token	
			StringTokenizer tokenizer = new StringTokenizer(clientRegistryRequirement.mMatchKey, ".");
			
			// With assertions disabled, a key without a dot makes the second nextToken throw
			// NoSuchElementException, which no caller here catches; a key with three or more
			// tokens still uses only the second.
			assert tokenizer.countTokens() == 2;
			
			// Skip the prefix
			tokenizer.nextToken();
			String matchName = tokenizer.nextToken();
				
			// The requirement's value is compared against the named entry of this node, applying
			// the requirement's case-insensitive and wildcard flags.
			matched = XmlDocument.matchValue(
					filterData, 
					matchName,
					clientRegistryRequirement.mMatchValue,
					clientRegistryRequirement.mMatchIgnoreCase,
					clientRegistryRequirement.mMatchWildcard);
			
			if (matched)
			{
				matchedAmount++;
			}
		}
		
		if (matchedAmount == requirementIdsArray.length)
		{
			return true;
		}
		
		// Text is appended only for a partial match; a node that matches none of the requirements
		// adds nothing.
		if (matchedAmount > 0)
		{
			failureReason.append("The access rule ");
			failureReason.append(accessRule.mDisplayName);
			failureReason.append(" is is partially matching client computer requirements, client data ");

			String filterDataString = XmlDocument.nodeToString(filterData);
			 
			failureReason.append(filterDataString);
			
			logger.messageSink.debug("The access rule {0} is partially matching requirements on node {1}", 
					new String[]{accessRule.mDisplayName,
					filterDataString});
		}
		
		return false;
	}
	
	/**
	 * Every plugin found under the rule's plugin name must succeed for access to be granted.
	 * Finding no plugins, any denial, or any exception returns false, and each case appends its
	 * reason to failureReason.
	 */
	public boolean checkPlugins(FileXmlConfig clientRegistry, ServerSettings settings, Node  filterData, EpsLookupAccessRule accessRule, String resourceUri, StringBuffer failureReason)
	{
		// for XPI checks, we validate via the plugins
		try 
		{
			Vector plugins = PluginManager.getInstance(settings).findPlugins(accessRule.mPluginName);

			if (plugins.size() == 0)
			{
				failureReason.append("The access rule ");
				
				failureReason.append(accessRule.mDisplayName);
				failureReason.append(" did not found a requested plugin for this rule ");
				logger.messageSink.fatal("No plugins found matching {0}", accessRule.mPluginName);
				return false;
			}
			else
			{
				for (int i = 0; i < plugins.size(); i++)
				{
					
					Plugin plugin = (Plugin)plugins.elementAt(i);
					
					PluginResult pluginResult = 
						plugin.onAccessResource(
							clientRegistry, 
							accessRule, 
							resourceUri);
			
					// The first denial stops the loop, so the plugins after it are never
					// consulted.
					if (! pluginResult.isSuccess())
					{
						failureReason.append(pluginResult.getDetail());
						
						logger.messageSink.
							debug("The plugin {0} did not grant access to the uri {1} {2}",
									new String[]{plugin.getId(), 
									resourceUri, 
									pluginResult.getName()});
						
						// One plugins denial is the end
						return false;
					}
					
					logger.messageSink.debug("Plugin {0} granted access to uri {1}",
							new String[]{plugin.getId(), resourceUri});
				}	
				
				// All plugins granted access to this resource
				return true;
			}
		}
		catch (Exception err)
		{
			// Couldn't accept anything
			failureReason.append("The access rule ");
			failureReason.append(accessRule.mDisplayName);
			failureReason.append(" could not complete the plugin check");
			logger.messageSink.error("Plugin check for access rule {0} failed: {1}",
					new String[]{accessRule.mDisplayName, err.toString()});
			return false;
		}
	}
	
	public EpsLookupHolder()
	{
	}
	
	/**
	 * getValue2 returns this URI, and it serves as the lookup name in this class's log messages.
	 */
	public EpsLookupHolder(String inResourceURI)
	{
		setValue2(inResourceURI);
	}
	
	/**
	 * This holder keeps no loaded configuration; its state comes entirely from setAccessRule.
	 */
	@Override
	public void load(Hashtable inConfig) throws Exception
	{
		// No
	}
	
	/**
	 * The fixed mTimeout of 60 is returned regardless of inData.
	 */
	@Override
	public long computeTimeout(Object inData)
	{
		return this.mTimeout;
	}

	private String mSystemPath;
	
	@Override
	public String getLookupName()
	{
		return this.mSystemPath;
	}
	
	@Override
	public void setLookupName(String inName)
	{
		this.mSystemPath = inName;
	}
	
	@Override
	public Object getValue(AuthorizationRequest authRequest)
	{
		// Without session scan data the lookup yields false, before the access rule is even
		// checked.
		if (false == hasClientRegistry(authRequest))
		{
			logger.messageSink.debug("Lookup with name {0} does not have session client scan data, forcing client scan", new String[]{getValue2()});
			
			return new Boolean(false);
		}
		
		logger.messageSink.error("getValue called on EpsLookupHolder {0} " + getValue2());
		
		if (null == this.mAccessRule)
		{
			return new Boolean(false);
		}
			
		String userName = null;
		
		Resource resource = null;
		
		// The manager is released on every path once the session lookup is done, so it is not held
		// while the registry is decoded or verified.
		SessionManager2 mgr = SessionManager.getInstance().acquireManager();
		
		if (null == authRequest.getSessionId())
		{
			logger.messageSink.error("Lookup with name {0} {1} {2}", new String[]{getValue2(), "failed:", "The request had no SID"});
			
			SessionManager.getInstance().releaseManager(mgr);
			
			return new Boolean(false);
		}
		
		String sessionId = authRequest.getSessionId();
		// A live session is required; the request is rejected when the session id resolves to
		// nothing.
		Session2 session = mgr.getSession(sessionId);
		
		SessionManager.getInstance().releaseManager(mgr);
		
		if (null == session)
		{
			logger.messageSink.error("Lookup with name {0} {1} {2} {3}", new String[]{getValue2(), "failed:", "Got no session for SID", sessionId});
			return new Boolean(false);
		}
		
		// Get the resource associated with this request
		resource = (Resource)authRequest.getExpression();
		// This value is what verifyAccess receives as its uri argument.
		userName = authRequest.getUserName();
		
		final ServerSettings config = new ServerSettings();
		
		final byte [] clientData = SessionDataStore.getInstance().
			getSessionData(sessionId, "ClientRegistry");
		
		FileXmlConfig clientRegistry = null;
		
		try
		{
			clientRegistry = new FileXmlConfig();
			// Bytes that fail to decode make the lookup return false.
			clientRegistry.setContent(new ByteBuffer2(clientData), 1);
		}
		catch (Exception ex)
		{
			// Can't use it
			logger.messageSink.error("Error, lookup with name {0} could not decode client registry data", getValue2());
			return new Boolean(false);
		}
		
		if (null != clientRegistry)
		{
			logger.messageSink.debug("OK, lookup with name {0} retrieved session client data, trying to verify access on resource", new String[]{getValue2()});
			
			// The Boolean wraps verifyAccess, which may also have written ScanFailureReason to the
			// session.
			return new Boolean(
				verifyAccess(sessionId, clientRegistry, config, this.mAccessRule, userName));
		}
		else
		{
			// This can never happen!
			return new Boolean(false);
		}
	}
	
	/**
	 * evaluate, applyServerPolicy and getValue all read this rule, and getValue returns false
	 * while it is null.
	 */
	public void setAccessRule(EpsLookupAccessRule accessRule)
	{
		this.mAccessRule = accessRule;
	}
	
	public EpsLookupAccessRule getAccessRule()
	{
		return this.mAccessRule;
	}
	
	private EpsLookupAccessRule mAccessRule;
	
	/**
	 * The value is returned unchanged by computeTimeout.
	 */
	private int mTimeout = 60;
	
}
