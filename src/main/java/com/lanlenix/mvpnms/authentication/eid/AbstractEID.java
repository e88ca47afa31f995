package com.lanlenix.mvpnms.authentication.eid;

import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.license.License;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.authentication.MechanismHandler;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the e-ID mechanisms share: the Osif web service (its URL is the host of the mechanism's
 * first server), the enabled clients (Nexus Personal, Secmaker NetID), the service policy and the
 * per-session storage of values between the rounds of a login or signing.
 */
public abstract class AbstractEID implements MechanismHandler, EIDOwner
{
	static final CoreLogger logger = new CoreLogger();

	/** Template on which the user picks a client when both are enabled. */
	static final String SELECT_CLIENT_TEMPLATE = "SelectPkiClientAuth";

	/**
	 * One shared generator serves the transaction ids of all sessions.
	 */
	private static final SecureRandom random = new SecureRandom();

	protected EidClient client;
	protected UsernameLockingService handler;
	protected String name;
	protected String policy;
	protected boolean nexusPersonal;
	protected boolean netmakerNetid;
	protected boolean allowUnknownUser;
	/** Settings by lower-case key. */
	protected final Map<String, String> settings = new TreeMap<String, String>();

	/** The licence section the mechanism needs. */
	protected abstract String getLicenseSection();

	@Override
	public boolean initialize(MechanismInfo mechanismInfo, UsernameLockingService handler)
	{
		logger.messageSink.info("Initializing {0} mechanism", getName());
		if (!License.checkSection(getLicenseSection(), true))
			return false;
		return configure(mechanismInfo, handler);
	}

	/** Reads the settings; false when no Osif URL or no client is configured. */
	boolean configure(MechanismInfo mechanismInfo, UsernameLockingService handler)
	{
		this.handler = handler;
		this.name = mechanismInfo.getName();
		// Cleared so that keys removed from the configuration do not linger after a reconfigure.
		settings.clear();
		if (mechanismInfo.getConfigurations() != null)
		{
			for (Iterator i = mechanismInfo.getConfigurations().iterator(); i.hasNext();)
			{
				MechanismConfiguration configuration = (MechanismConfiguration) i.next();
				// Entries with a null key or value are skipped. Keys are lower-cased, so a later
				// duplicate replaces an earlier one whatever its case.
				if (configuration.getKey() != null && configuration.getValue() != null)
					settings.put(configuration.getKey().toLowerCase(), configuration.getValue());
			}
		}
		// Each flag is set only by "true", in any case. A missing or other value leaves it off.
		nexusPersonal = "true".equalsIgnoreCase(settings.get("nexus personal enabled"));
		netmakerNetid = "true".equalsIgnoreCase(settings.get("netmaker netid enabled"));
		allowUnknownUser = "true".equalsIgnoreCase(settings.get("allow unknown user"));
		// The constant is lower-cased because the keys were stored that way.
		policy = settings.get(EIDConstants.SERVICE_IDENTIFIER.toLowerCase());
		String url = null;
		if (mechanismInfo.getServers() != null && !mechanismInfo.getServers().isEmpty())
			url = ((MechanismServer) mechanismInfo.getServers().get(0)).getHost();
		// The client is made before the URL checks, so even a failed configure replaces it.
		client = new EidClient(url);
		if (url == null || url.length() == 0)
		{
			logger.messageSink.error("No Osif service URL (server host) configured for {0}", name);
			return false;
		}
		// At least one client must be enabled.
		if (!nexusPersonal && !netmakerNetid)
		{
			logger.messageSink.error("One of Nexus Personal and Secmaker NetID must be set for {0}", name);
			return false;
		}
		return true;
	}

	@Override
	public boolean stop()
	{
		// Both are cleared; configure sets them again.
		handler = null;
		client = null;
		return true;
	}

	/**
	 * The client of this request: the one named by its "client" parameter when enabled, else the
	 * only enabled one; null when the user has to choose (or chose a client that is not enabled).
	 */
	Client chooseClient(AuthenticationParameters params)
	{
		byte[] chosen = params == null ? null : params.get("client");
		// A named client is used only when it is enabled. An unknown or disabled one gives null
		// rather than a fallback.
		if (chosen != null)
		{
			Client c = Client.fromIdUsedInClientCommunication(new String(chosen));
			return isEnabled(c) ? c : null;
		}
		if (nexusPersonal && netmakerNetid)
			return null;
		// After a successful configure, at least one client is enabled.
		return nexusPersonal ? Client.NEXUS_PERSONAL : Client.NETMAKER_NETID;
	}

	private boolean isEnabled(Client c)
	{
		return (c == Client.NEXUS_PERSONAL && nexusPersonal) || (c == Client.NETMAKER_NETID && netmakerNetid);
	}

	/** Asks the user to choose between the enabled clients. */
	AuthenticationReply selectClientReply(String sessionId)
	{
		AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_CHALLENGE);
		AuthenticationParameters params = new AuthenticationParameters();
		// Both ids are sent so the template can offer the choice.
		params.put("nexusPersonal", Client.NEXUS_PERSONAL.getIdUsedInClientCommunication());
		params.put("netmakerNetid", Client.NETMAKER_NETID.getIdUsedInClientCommunication());
		reply.setParameters(params);
		reply.setSessionId(sessionId);
		reply.setTemplateName(SELECT_CLIENT_TEMPLATE);
		reply.setMechanismMessage("Select e-ID client");
		return reply;
	}

	/** A certificate info addressed to the Osif provider of the client, in a transaction. */
	EIDCertificateInfo request(int provider, String transactionId)
	{
		EIDCertificateInfo info = new EIDCertificateInfo();
		info.setType(provider);
		info.setSerialNumber(transactionId);
		// The service policy travels in the common name field.
		info.setCommonName(policy);
		return info;
	}

	static String newTransactionId()
	{
		// 12 random bytes give a 24-character hex id.
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuilder id = new StringBuilder();
		for (byte b : bytes)
			id.append(String.format("%02x", b & 0xff));
		return id.toString();
	}

	static boolean isOk(EIDResponse response)
	{
		// A missing status counts as failure; only error code 0 is ok.
		return response.getStatus() != null && response.getStatus().getErrorCode() == 0;
	}

	static String describe(EIDResponse response)
	{
		return response.getStatus() == null ? "no status" : response.getStatus().getErrorCodeDescription();
	}

	/** Stores the values (section.name to value) in the session, replacing what was stored. */
	void storeSessionValues(String sessionId, String section, Map<String, byte[]> values)
	{
		KeyValueList list = new KeyValueList();
		for (Map.Entry<String, byte[]> entry : values.entrySet())
		{
			// Null values are skipped and not stored.
			if (entry.getValue() != null)
				list.addEntry(new KeyValuePair(new ByteValue(section + "." + entry.getKey()), new ByteValue(entry.getValue())));
		}
		// The session id stands in as the username under which the locking service keeps the list.
		handler.setUsername(sessionId);
		handler.lockAccount(list, sessionId);
	}

	/** The value stored in the session under section.name, as bytes; null when absent. */
	public byte[] getSessionValue(String sessionId, String section, String valueName)
	{
		KeyValueList list = handler.findAccount(sessionId);
		if (list == null)
			return null;
		for (Iterator i = list.iterator(); i.hasNext();)
		{
			KeyValuePair pair = (KeyValuePair) i.next();
			// Keys match in any case, and the first match wins.
			if (pair.getKey().toString().equalsIgnoreCase(section + "." + valueName))
				return pair.getValue().getBytes();
		}
		return null;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
