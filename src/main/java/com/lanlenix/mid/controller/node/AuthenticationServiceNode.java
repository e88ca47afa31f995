package com.lanlenix.mid.controller.node;

import com.lanlenix.core.certificate.ServerCertificate;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mid.controller.authentication.AuthenticationMechanismServer;

import java.util.Hashtable;

/**
 * The authentication service settings of one node: a RADIUS service per mechanism, stored under
 * the names "challenge", "mobileText", "password", "synchronized", "oath", "web" and
 * "radiusAccounting", and the server certificate used for EAP-TLS. Stored under the name
 * "AuthenticationServiceNode-" followed by the node id.
 */
public class AuthenticationServiceNode extends SuperStorageEntity
{
	private static final long serialVersionUID = 1L;

	/** The prefix of the stored name; the node id follows it. */
	public static final String NAME_PREFIX = "AuthenticationServiceNode-";

	private int nodeId;
	/**
	 * Hashtable takes no null keys or values, so a null name throws NullPointerException in
	 * getService and setService.
	 */
	private Hashtable<String, AuthenticationMechanismServer> services = new Hashtable<String, AuthenticationMechanismServer>();
	private ServerCertificate serverCertificate;

	public AuthenticationServiceNode()
	{
	}

	/**
	 * Takes the node id of the node these settings belong to.
	 */
	public void setParent(Node node)
	{
		// node must not be null; only its id is kept.
		setNodeId(node.getNodeId());
	}

	public void setNodeId(int nodeId)
	{
		this.nodeId = nodeId;
		// The stored name is derived here so it always matches the id, e.g. node 5 is stored as
		// "AuthenticationServiceNode-5".
		setName(NAME_PREFIX + nodeId);
	}

	public int getNodeId()
	{
		return nodeId;
	}

	/**
	 * The service stored under the name, or null when there is none.
	 */
	public AuthenticationMechanismServer getService(String name)
	{
		return services.get(name);
	}

	/**
	 * Callers' name for getService().
	 */
	public AuthenticationMechanismServer getMechanismServer(String name)
	{
		return getService(name);
	}

	public void setService(String name, AuthenticationMechanismServer server)
	{
		// A null server removes the entry, because Hashtable cannot hold a null value.
		if (server == null)
			services.remove(name);
		else
			services.put(name, server);
	}

	public ServerCertificate getServerCertificate()
	{
		return serverCertificate;
	}

	public void setServerCertificate(ServerCertificate serverCertificate)
	{
		this.serverCertificate = serverCertificate;
	}
}
