package com.lanlenix.mvpnms.controller.d;

import com.lanlenix.core.controller.response.PsSessionTable;
import com.lanlenix.core.chart.source.AccountTable;
import com.lanlenix.core.chart.source.DeviceCombinationTable;
import com.lanlenix.core.chart.source.DeviceTable;
import com.lanlenix.core.event.EventCodeTable;
import com.lanlenix.core.address.IpAddresses;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Identifies resources (nodes and groups of nodes) and filters data according
 * to the ones suitable.
 */
public class ResourceFilter {

	/**
	 * Stays -1 unless at least one group name is given, so -1 means no group filter.
	 */
	private int groupIds = -1;

	/**
	 * Stays -1 when neither a host name nor a host key is given.
	 */
	private int hostId = -1;

	/**
	 * Stays -1 when no site name is given.
	 */
	private int siteId = -1;

	private int eventCode = -1;

	/**
	 * Stays -1 when no valid client address is given.
	 */
	private long clientId = -1;

	public static boolean debugFlag = false;

	/**
	 * Constructor.
	 * 
	 * @param createIfAbsent
	 *            Defines whether the resource will be created if not exists
	 * @param groupNames
	 *            Group names
	 * @param hostName
	 *            Host name
	 * @param siteName
	 *            Site name
	 * @param eventType
	 *            Event type
	 * @throws SQLException
	 *             If database error occurs
	 */
	public ResourceFilter(final boolean createIfAbsent, final Vector groupNames,
			final String hostName, final String siteName, final int eventType)
			throws SQLException {
		this(createIfAbsent, groupNames, hostName, siteName, eventType,
				null);
	}

	/**
	 * Constructor.
	 * 
	 * @param createIfAbsent
	 *            Defines whether the resource will be created if not exists
	 * @param groupNames
	 *            Group names
	 * @param hostName
	 *            Host name
	 * @param siteName
	 *            Site name
	 * @param eventType
	 *            Event type
	 * @param hostKey
	 *            Host key to identify a host.
	 * @throws SQLException
	 *             If database error occurs
	 */
	public ResourceFilter(final boolean createIfAbsent, final Vector groupNames,
			String hostName, final String siteName, final int eventType,
			final String hostKey) throws SQLException {

		// The host key is used only when no host name is given; if both are given, the name wins.
		if (hostName == null && hostKey != null) {
			hostName = hostKey;
		}

		if (groupNames != null && groupNames.size() > 0) {
			final StringBuffer groupFilter = new StringBuffer();

			String grp = null;
			for (Iterator iter = groupNames.iterator(); iter.hasNext();) {
				grp = (String) iter.next();
				final int groupId = DeviceTable.getInstance().getOrCreateId(
						grp, createIfAbsent);
				// Each id is wrapped in commas, so groups with ids 4 and 9 give the key ",4,,9,".
				// The key follows the order of groupNames, so the same groups in another order
				// give a different key.
				groupFilter.append(",").append(groupId).append(",");
				if (debugFlag) {
					break;
				}
			}

			// The comma-joined list of group ids is itself looked up (or created) as one
			// combination id.
			groupIds = DeviceCombinationTable.getInstance().getOrCreateId(
					groupFilter.toString(), createIfAbsent);
		}

		if (hostName != null) {
			hostId = AccountTable.getInstance().getOrCreateId(hostName,
					createIfAbsent);
		}

		if (siteName != null) {
			siteId = PsSessionTable.getInstance().findSessionId(siteName,
					createIfAbsent);
		}

		// The event code is always resolved, even when every other id stays -1.
		eventCode = EventCodeTable.getOrCreateCode(createIfAbsent, eventType);
	}

	/**
	 * Constructor for authentication records.
	 * 
	 * @param createIfAbsent
	 *            Defines whether the resource will be created if not exists
	 * @param sessionKey
	 *            Session key
	 * @param nodeName
	 *            Node key (the node id as text)
	 * @param clientAddress
	 *            Client IP address, may be null
	 * @param methodIndex
	 *            Authentication mechanism, -1 when none; the handler resolves
	 *            the method itself, so the filter does not read it
	 * @param resourceNames
	 *            Device names of the resource
	 * @throws SQLException
	 *             If database error occurs
	 */
	public ResourceFilter(final boolean createIfAbsent, final String sessionKey,
			final String nodeName, final String clientAddress, final int methodIndex,
			final Vector resourceNames) throws SQLException {
		this(createIfAbsent, resourceNames, null, sessionKey,
				Integer.parseInt(nodeName));

		if (clientAddress != null) {
			try {
				clientId = IpAddresses.parseAddress(clientAddress);
			} catch (ParseException e) {
				clientId = -1;
			}
		}
	}

	/**
	 * Gets the host id
	 * 
	 * @return host id
	 */
	public int getHostId() {
		return hostId;
	}

	/**
	 * Gets the group ids
	 * 
	 * @return group ids
	 */
	public int getGroupId() {
		return groupIds;
	}

	/**
	 * Gets the event code
	 * 
	 * @return event code
	 */
	public int getEventCode() {
		return eventCode;
	}

	public int getSiteId() {
		return siteId;
	}

	public int getSessionId() {
		return getSiteId();
	}

	public int getNodeId() {
		return getEventCode();
	}

	public long getClientId() {
		return clientId;
	}

	public int getResourceId() {
		return getGroupId();
	}
}
