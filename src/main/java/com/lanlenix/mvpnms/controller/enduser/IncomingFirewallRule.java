/*
 * Describes one incoming firewall rule: an address range and a port set as free text, a protocol,
 * an accept-or-deny action, the device it applies to and a comment. A new rule defaults to TCP,
 * Deny and any device. The setters store values as given, without checking them against the
 * constants.
 */
package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.controller.device.Device;
import com.lanlenix.core.storage.StorageResettable;

public class IncomingFirewallRule implements StorageResettable
{
	public static final String PROTOCOL_TCP = "TCP";
	public static final String PROTOCOL_UDP = "UDP";

	public static final String RULE_ACCEPT = "Accept";
	public static final String RULE_DENY = "Deny";
		
	public static final boolean DEFAULT_FLAG_ON = true;
	public static final boolean DEFAULT_FLAG_OFF = false;

    private String mIpRange = null;
    private String mPortSet = null;
    private String mProtocol = PROTOCOL_TCP;
    private String mRule = RULE_DENY;

	/**
	 * mAnyDevice and mDevice are set separately, and setDevice does not clear the flag, so callers
	 * must keep the two consistent.
	 */
	private boolean mAnyDevice = true;
	private Device mDevice = null;

    private String mComment = null;

    /**
     * The body is empty: resetting a rule changes none of its fields.
     */
    public void clear()
	{
		
	}
    
	public String getIpRange()
    {
        return mIpRange;
    }

    public String getPortSet()
    {
        return mPortSet;
    }

    public void setIpRange(String aIpRange)
    {
        mIpRange = aIpRange;
    }

    public void setPortSet(String aPortSet)
    {
        mPortSet = aPortSet;
    }

    public String getProtocol()
    {
        return mProtocol;
    }

    public void setProtocol(String aProtocol)
    {
        mProtocol = aProtocol;
    }

    public void setRule(String aRule)
    {
        mRule = aRule;
    }

    public String getRule()
    {
        return mRule;
    }

    /**
     * Remote device on which the firewall rule takes effect (null - all devices).
     */
	public boolean isAnyDevice()
	{
		return mAnyDevice;
	}

	public void setAnyDevice(boolean aAnyDevice)
	{
		mAnyDevice = aAnyDevice;
	}

	public Device getDevice()
	{
		return mDevice;
	}

	public void setDevice(Device aDevice)
	{
		mDevice = aDevice;
	}


	public String getComment()
	{
		return mComment;
	}

	public void setComment(String aComment)
	{
		mComment = aComment;
	}
}
