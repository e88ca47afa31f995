package com.lanlenix.core.auth;

import com.lanlenix.core.util.SettingsMap;

/**
 * Interface for requests for authentication.
 *
 */
public interface AuthRequest {
    /**
	 * Get the username associated with this request.
	 */
	public String getName();

    /**
	 * Get the password associated with this request.
	 */
	public String getPassword();

    /**
	 * Get the secret shared with the client.
	 */
	public String getSecret();

    /**
     * Get the packet object being authenticated.
     */
    public Packet getPacket();

    /**
     * Returns the per-session settings that go with this request.
     */
    public SettingsMap getSession();
}
