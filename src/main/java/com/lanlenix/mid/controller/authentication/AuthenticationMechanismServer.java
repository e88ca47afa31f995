package com.lanlenix.mid.controller.authentication;

import com.lanlenix.core.controller.authentication.MechanismServer;

/**
 * One RADIUS service of an authentication service node: the address and UDP port it listens on
 * (getHost/getPort) and whether it runs at all. Stored inside an
 * {@link com.lanlenix.mid.controller.node.AuthenticationServiceNode}; its class is also the key
 * configuration listeners of the RADIUS services register under.
 */
public class AuthenticationMechanismServer extends MechanismServer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts false, so a server built with the no-argument constructor is disabled until
	 * setEnabled(true).
	 */
	private boolean enabled = false;

	public AuthenticationMechanismServer()
	{
	}

	public AuthenticationMechanismServer(String host, int port, boolean enabled)
	{
		super(host, port, 0);
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
