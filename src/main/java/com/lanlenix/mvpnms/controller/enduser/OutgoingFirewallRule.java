package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.controller.device.Device;
import com.lanlenix.core.storage.StorageResettable;

/**
 * Contains information on outgoing firewall rule.
 */
public class OutgoingFirewallRule implements StorageResettable
{
  /**
   * Expected values for the protocol and rule strings; the setters store any string without
   * checking it against these.
   */
  public static final String PROTOCOL_UDP= "UDP";
  public static final String PROTOCOL_TCP= "TCP";
  public static final String RULE_ACCEPT= "Accept";
  public static final String RULE_DENY= "Deny";
  public static final boolean FLAG_TRUE= true;
  public static final boolean FLAG_FALSE= false;

  private String mIpRange= null;
  private String mPortSet= null;
  /**
   * A new rule denies TCP, applies to any device, and has no IP range, port set, device or
   * comment.
   */
  private String mProtocol= PROTOCOL_TCP;
  private String mRule= RULE_DENY;
  private boolean mAnyDevice= true;
  private Device mDevice= null;
  private String mComment= null;

  /**
   * @return Returns the ipRange.
   */
  public String getIpRange()
  {
    return mIpRange;
  }

  /**
   * @param ipRange The ipRange to set.
   */
  public void setIpRange(String ipRange)
  {
    mIpRange= ipRange;
  }

  /**
   * @return Returns the portSet.
   */
  public String getPortSet()
  {
    return mPortSet;
  }

  /**
   * @param portSet The portSet to set.
   */
  public void setPortSet(String portSet)
  {
    mPortSet= portSet;
  }

  /**
   * @return Returns the protocol.
   */
  public String getProtocol()
  {
    return mProtocol;
  }

  /**
   * @param protocol The protocol to set.
   */
  public void setProtocol(String protocol)
  {
    mProtocol= protocol;
  }

  /**
   * @return Returns the rule.
   */
  public String getRule()
  {
    return mRule;
  }

  /**
   * @param rule The rule to set.
   */
  public void setRule(String rule)
  {
    mRule= rule;
  }

  /**
   * @return Returns the anyDevice.
   */
  public boolean isAnyDevice()
  {
    return mAnyDevice;
  }

  /**
   * @param anyDevice The anyDevice to set.
   */
  public void setAnyDevice(boolean anyDevice)
  {
    mAnyDevice= anyDevice;
  }

  /**
   * @return Returns the device.
   */
  public Device getDevice()
  {
    return mDevice;
  }

  /**
   * @param device The device to set.
   */
  public void setDevice(Device device)
  {
    mDevice= device;
  }

  /**
   * @return Returns the comment.
   */
  public String getComment()
  {
    return mComment;
  }

  /**
   * @param comment The comment to set.
   */
  public void setComment(String comment)
  {
    mComment= comment;
  }

  
  /**
   * Clearing does nothing, so a reset through StorageResettable leaves every field as it was.
   */
  @Override
  public void clear()
  {
  }
}
