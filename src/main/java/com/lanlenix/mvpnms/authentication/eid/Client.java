package com.lanlenix.mvpnms.authentication.eid;

/**
 * The e-ID signing clients a user can choose between. Each is announced to the user's client under
 * its provider type number (see EIDConstants), sent as text bytes.
 */
public enum Client
{
	/**
	 * Reordering these constants changes their ordinal() values and the order values() returns
	 * them in.
	 */
	NEXUS_PERSONAL(EIDConstants.NEXUS_PERSONAL_TYPE),
	NETMAKER_NETID(EIDConstants.NETMAKER_NETID_TYPE);

	private final int type;

	private Client(int type)
	{
		this.type = type;
	}

	/** The provider type number of this client, as the Osif service knows it. */
	public int getType()
	{
		return type;
	}

	/** The id sent to and received from the user's client, e.g. "4" for Nexus Personal. */
	public byte[] getIdUsedInClientCommunication()
	{
		return String.valueOf(type).getBytes();
	}

	/** The client announced under the given id, or null when no client has it. */
	public static Client fromIdUsedInClientCommunication(String id)
	{
		if (id == null)
			return null;
		for (Client client : values())
		{
			// The id is trimmed before comparing, so one with surrounding whitespace or a line end
			// still matches. An id that is no client's type number gives null.
			if (String.valueOf(client.type).equals(id.trim()))
				return client;
		}
		return null;
	}
}
