/*
 * Maps short numeric string codes to a display name and a resource key for three kinds of endpoint
 * security element: endpoint types, requirement types and matching modes. The three tables are
 * static lists of three-string rows {code, name, resource key}, filled once by the private
 * constructor that getInstance runs on first use. Callers pass one of the CLIENT_DATA_GROUP,
 * CLIENT_DATA or MATCHING_RESTRICTION keys to pick a table, then a code to find a row in it. Both
 * lookup methods make sure the tables are filled before searching, so they can be called without
 * calling getInstance first.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import java.util.ArrayList;

/**
 * <code>EndPointSecurityCatalog</code> provides EndPointSecurity catalog.
 */
public class EndPointSecurityCatalog
{
	/**
	 * Set on the first getInstance call; its only use is as a flag that the static tables below
	 * have been filled.
	 */
	private static EndPointSecurityCatalog instance = null;
	/**
	 * Each table holds String[3] rows: index 0 is the code, index 1 the display name and index 2
	 * the resource key. getEntries hands out these same list objects, not copies.
	 */
	private static ArrayList endPointTypes = new ArrayList();
	private static ArrayList requirementTypes = new ArrayList();
	private static ArrayList matchingModes = new ArrayList();

	/**
	 * Table selectors for getEntries; any other string selects no table.
	 */
	public static final String CLIENT_DATA_GROUP = "clientDataGroup";
	public static final String CLIENT_DATA = "clientData";
	public static final String MATCHING_RESTRICTION = "matchingRestriction";

	/**
	 * Codes for the endPointTypes table; TYPE_3 has no row there, so looking it up returns an
	 * empty string.
	 */
	public static final String TYPE_FILE = "1";
	public static final String TYPE_REGISTRY = "2";
	public static final String TYPE_3 = "3";
	public static final String TYPE_PROCESS = "4";
	public static final String TYPE_WINDOWS_USER = "5";
	public static final String TYPE_WINDOWS_DOMAIN = "6";
	public static final String TYPE_NETWORK_INTERFACE = "7";
	public static final String TYPE_TCP_PORT = "8";
	public static final String TYPE_UDP_PORT = "9";

	/**
	 * Codes for the matchingModes table.
	 */
	public static final String MATCH_EXACT = "1";
	public static final String MATCH_EXACT_WILDCARD = "2";
	public static final String MATCH_CASE_INSENSITIVE = "3";
	public static final String MATCH_CASE_INSENSITIVE_WILDCARD = "4";

	/**
	 * These requirement codes reuse the strings of the type and match codes, for example "1" is
	 * also TYPE_FILE and MATCH_EXACT, so only the element key tells the tables apart.
	 */
	public static final String FILE_ATTRIBUTES = "1";
	public static final String FILE_DIGEST = "2";
	public static final String FILE_FILENAME = "3";
	public static final String FILE_TIME_ACCESS = "4";
	public static final String FILE_TIME_CREATED = "5";
	public static final String FILE_TIME_WRITE = "6";

	public static final String REGISTRY_NAME = "7";
	public static final String REGISTRY_KEY_TYPE = "8";
	public static final String REGISTRY_VALUE = "9";

	public static final String PROCESS_DIGEST = "13";
	public static final String PROCESS_FILENAME = "14";
	public static final String PROCESS_PID = "15";

	public static final String WINDOWS_USER_LOGON_DOMAIN = "16";
	public static final String WINDOWS_USER_LOGON_SERVER = "17";
	public static final String WINDOWS_USER_ALT_DOMAINS = "18";
	public static final String WINDOWS_USER_NAME = "19";

	public static final String WINDOWS_DOMAIN_COMPUTER_NAME = "20";
	public static final String WINDOWS_DOMAIN_LAN_GROUP = "21";
	public static final String WINDOWS_DOMAIN_MAJOR_VERSION = "22";
	public static final String WINDOWS_DOMAIN_MINOR_VERSION = "23";
	public static final String WINDOWS_DOMAIN_PLATFORM_ID = "24";

	public static final String NETWORK_INTERFACE_DESCRIPTION = "25";
	public static final String NETWORK_INTERFACE_NAME = "26";
	public static final String NETWORK_INTERFACE_PHYSICAL_ADDR = "27";

	public static final String TCP_LOCAL_ADDR = "28";
	public static final String TCP_LOCAL_PORT = "29";
	public static final String TCP_REMOTE_ADDR = "30";
	public static final String TCP_REMOTE_PORT = "31";
	public static final String TCP_STATE = "32";

	public static final String UDP_LOCAL_ADDR = "33";
	public static final String UDP_LOCAL_PORT = "34"; 

	/**
	 * Appends to the static lists, so a second construction would add every row again; getInstance
	 * only constructs when instance is null.
	 */
	private EndPointSecurityCatalog()
	{
		endPointTypes.add(new String[] { TYPE_FILE, "File", "AccessRuleEndPointSecurity.select.file-info" });
		endPointTypes.add(new String[] { TYPE_REGISTRY, "Registry", "AccessRuleEndPointSecurity.select.registry-key-info" });
		endPointTypes.add(new String[] { TYPE_PROCESS, "Process", "AccessRuleEndPointSecurity.select.process-info" });
		endPointTypes.add(new String[] { TYPE_WINDOWS_USER, "WindowsUserInfo", "AccessRuleEndPointSecurity.select.windows-user-info" });
		endPointTypes.add(new String[] { TYPE_WINDOWS_DOMAIN, "WindowsDomain", "AccessRuleEndPointSecurity.select.windows-domain-info" });
		endPointTypes.add(new String[] { TYPE_NETWORK_INTERFACE, "NetworkInterface", "AccessRuleEndPointSecurity.select.network-interface-info" });
		endPointTypes.add(new String[] { TYPE_TCP_PORT, "TcpNetworkPort", "AccessRuleEndPointSecurity.select.tcp-port-info" });
		endPointTypes.add(new String[] { TYPE_UDP_PORT, "UdpNetworkPort", "AccessRuleEndPointSecurity.select.udp-port-info" });

		requirementTypes.add(new String[] { FILE_ATTRIBUTES, "File.Attributes", "AccessRuleEndPointSecurityRequirementsAdd.text.file.attributes" });
		requirementTypes.add(new String[] { FILE_DIGEST, "File.Digest", "AccessRuleEndPointSecurityRequirementsAdd.text.file.digest" });
		requirementTypes.add(new String[] { FILE_FILENAME, "File.Filename", "AccessRuleEndPointSecurityRequirementsAdd.text.file.filename" });
		requirementTypes.add(new String[] { FILE_TIME_ACCESS, "File.TimeAccess", "AccessRuleEndPointSecurityRequirementsAdd.text.file.time-last-accessed" });
		requirementTypes.add(new String[] { FILE_TIME_CREATED, "File.TimeCreated", "AccessRuleEndPointSecurityRequirementsAdd.text.file.time-created" });
		requirementTypes.add(new String[] { FILE_TIME_WRITE, "File.TimeWrite", "AccessRuleEndPointSecurityRequirementsAdd.text.file.time-last-written" });

		requirementTypes.add(new String[] { REGISTRY_NAME, "Registry.name", "AccessRuleEndPointSecurityRequirementsAdd.text.registry.key-name" });
		requirementTypes.add(new String[] { REGISTRY_KEY_TYPE, "Registry.type", "AccessRuleEndPointSecurityRequirementsAdd.text.registry.key-type" });
		requirementTypes.add(new String[] { REGISTRY_VALUE, "Registry.value", "AccessRuleEndPointSecurityRequirementsAdd.text.registry.key-value" });

		requirementTypes.add(new String[] { PROCESS_DIGEST, "Process.Digest", "AccessRuleEndPointSecurityRequirementsAdd.text.process.digest" });
		requirementTypes.add(new String[] { PROCESS_FILENAME, "Process.Filename", "AccessRuleEndPointSecurityRequirementsAdd.text.process.filename" });
		requirementTypes.add(new String[] { PROCESS_PID, "Process.Pid", "AccessRuleEndPointSecurityRequirementsAdd.text.process.pid" });

		requirementTypes.add(new String[] { WINDOWS_USER_LOGON_DOMAIN, "WindowsUserInfo.logonDomain", "AccessRuleEndPointSecurityRequirementsAdd.text.windowsuserinfo.logon-domain" });
		requirementTypes.add(new String[] { WINDOWS_USER_LOGON_SERVER, "WindowsUserInfo.logonServer", "AccessRuleEndPointSecurityRequirementsAdd.text.windowsuserinfo.logon-server" });
		requirementTypes.add(new String[] { WINDOWS_USER_ALT_DOMAINS, "WindowsUserInfo.othDomains", "AccessRuleEndPointSecurityRequirementsAdd.text.windowsuserinfo.alt-domains" });
		requirementTypes.add(new String[] { WINDOWS_USER_NAME, "WindowsUserInfo.username", "AccessRuleEndPointSecurityRequirementsAdd.text.windowsuserinfo.user-name" });

		requirementTypes.add(new String[] { WINDOWS_DOMAIN_COMPUTER_NAME, "WindowsDomain.computername", "AccessRuleEndPointSecurityRequirementsAdd.text.windowsdomain.computer-name" });
		requirementTypes.add(new String[] { WINDOWS_DOMAIN_LAN_GROUP, "WindowsDomain.langroup", "AccessRuleEndPointSecurityRequirementsAdd.text.windowsdomain.lan-group" });
		requirementTypes.add(new String[] { WINDOWS_DOMAIN_MAJOR_VERSION, "WindowsDomain.majorVersion", "AccessRuleEndPointSecurityRequirementsAdd.text.windowsdomain.major-version" });
		requirementTypes.add(new String[] { WINDOWS_DOMAIN_MINOR_VERSION, "WindowsDomain.minorVersion", "AccessRuleEndPointSecurityRequirementsAdd.text.windowsdomain.minor-version" });
		requirementTypes.add(new String[] { WINDOWS_DOMAIN_PLATFORM_ID, "WindowsDomain.platformId", "AccessRuleEndPointSecurityRequirementsAdd.text.windowsdomain.platform-id" });

		requirementTypes.add(new String[] { NETWORK_INTERFACE_DESCRIPTION, "NetworkInterface.description", "AccessRuleEndPointSecurityRequirementsAdd.text.network-interface.description" });
		requirementTypes.add(new String[] { NETWORK_INTERFACE_NAME, "NetworkInterface.name", "AccessRuleEndPointSecurityRequirementsAdd.text.network-interface.name" });
		requirementTypes.add(new String[] { NETWORK_INTERFACE_PHYSICAL_ADDR, "NetworkInterface.physicalAddr", "AccessRuleEndPointSecurityRequirementsAdd.text.network-interface.physicalAddr" });

		requirementTypes.add(new String[] { TCP_LOCAL_ADDR, "TcpNetworkPort.localAddr", "AccessRuleEndPointSecurityRequirementsAdd.text.tcp.local-address" });
		requirementTypes.add(new String[] { TCP_LOCAL_PORT, "TcpNetworkPort.localPort", "AccessRuleEndPointSecurityRequirementsAdd.text.tcp.local-port" });
		requirementTypes.add(new String[] { TCP_REMOTE_ADDR, "TcpNetworkPort.remoteAddr", "AccessRuleEndPointSecurityRequirementsAdd.text.tcp.remote-address" });
		requirementTypes.add(new String[] { TCP_REMOTE_PORT, "TcpNetworkPort.remotePort", "AccessRuleEndPointSecurityRequirementsAdd.text.tcp.remote-port" });
		requirementTypes.add(new String[] { TCP_STATE, "TcpNetworkPort.state", "AccessRuleEndPointSecurityRequirementsAdd.text.tcp.state" });

		requirementTypes.add(new String[] { UDP_LOCAL_ADDR, "UdpNetworkPort.localAddr", "AccessRuleEndPointSecurityRequirementsAdd.text.udp.local-addr" });
		requirementTypes.add(new String[] { UDP_LOCAL_PORT, "UdpNetworkPort.localPort", "AccessRuleEndPointSecurityRequirementsAdd.text.udp.local-port" });

		// Matching modes have empty display names, so getDisplayName returns "" for them even when
		// the code matches.
		matchingModes.add(new String[] { MATCH_EXACT, "", "AccessRuleEndPointSecurity.select.matches-exactly" });
		matchingModes.add(new String[] { MATCH_EXACT_WILDCARD, "", "AccessRuleEndPointSecurity.select.matches-exactly-with-wildcard" });
		matchingModes.add(new String[] { MATCH_CASE_INSENSITIVE, "", "AccessRuleEndPointSecurity.select.case-insensitive-matches" });
		matchingModes.add(new String[] { MATCH_CASE_INSENSITIVE_WILDCARD, "", "AccessRuleEndPointSecurity.select.case-insensitive-matches-with-wilcard" });
	}

	/**
	 * Creates the single instance lazily on the first call and returns the same one afterwards.
	 */
	public static EndPointSecurityCatalog getInstance()
	{
		if (instance == null)
		{
			instance = new EndPointSecurityCatalog();
		}
		return instance;
	}

	/**
	 * Returns the shared static table for a known key; for an unknown key it returns a new empty
	 * list, so the lookups then find nothing and return "".
	 */
	private static ArrayList getEntries(String key)
	{
		ArrayList list = new ArrayList();

		// The checks are separate rather than chained; since the three key strings differ, at most
		// one of them can match.
		if (CLIENT_DATA_GROUP.equals(key))
		{
			list = endPointTypes;
		}
		if (CLIENT_DATA.equals(key))
		{
			list = requirementTypes;
		}
		if (MATCHING_RESTRICTION.equals(key))
		{
			list = matchingModes;
		}
		return list;
	}

	/**
	 * Returns the name (index 1) of the first row whose code equals targetKey, or "" if none does.
	 * For example, getDisplayName(CLIENT_DATA, "14") selects requirementTypes and finds the row
	 * {"14", "Process.Filename", …}, giving "Process.Filename".
	 */
	public static String getDisplayName(String elementKey, String targetKey)
	{
		String result = "";

		// Null or blank keys return "" straight away. The trim is only used for this check: " 14"
		// is not blank but still fails the exact equals below.
		if (targetKey == null || "".equals(targetKey.trim()) || elementKey == null || "".equals(elementKey.trim())) { return result; }

		// Fills the static tables on first use; without it, getEntries would return empty lists
		// and every lookup would give "".
		if (instance == null) { getInstance(); }

		ArrayList list = getEntries(elementKey);

		// Linear scan that stops at the first match.
		for (int i = 0; i < list.size(); i++)
		{
			String[] map = (String[]) list.get(i);
			if (targetKey.equals(map[0]))
			{
				result = map[1];
				break;
			}
		}
		return result;
	}

	/**
	 * Same lookup as getDisplayName but returns the resource key (index 2). For example,
	 * getResourceKey(CLIENT_DATA_GROUP, "4") matches the TYPE_PROCESS row and returns
	 * "AccessRuleEndPointSecurity.select.process-info".
	 */
	public static String getResourceKey(String elementKey, String targetKey)
	{
		String result = "";

		// Null or blank keys give "" before any table is touched.
		if (targetKey == null || "".equals(targetKey.trim()) || elementKey == null || "".equals(elementKey.trim())) { return result; }

		// Fills the tables if no lookup or getInstance call has done so yet.
		if (instance == null) { getInstance(); }

		ArrayList list = getEntries(elementKey);

		for (int i = 0; i < list.size(); i++)
		{
			String[] map = (String[]) list.get(i);
			if (targetKey.equals(map[0]))
			{
				result = map[2];
				break;
			}
		}
		return result;
	}
}
