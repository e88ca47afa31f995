package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.address.AddressException;
import com.lanlenix.core.address.PortRanges;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.resource.TunnelResourceRoot;

import java.io.Serializable;

/**
 * A storable dynamic tunnel definition, with type code 10. The port sets are stored in the
 * normalized form produced by PortRanges.
 */
public class DynamicTunnel extends SuperStorageEntity implements Serializable,StorageMarker
{
   /**
    * mName is written by the constructor and setValue2 but is not read by the name accessors.
    */
   private String mName = null;
   private TunnelResourceRoot mTunnelResourceRoot;
   private String mVirtualIpAddress;
   private boolean mConfirmConnections = false;

   private boolean mTcpNoDelay = true;
   /**
    * By default the listener binds to the loopback address on port 11138.
    */
   private String mIpAddressDynamicListener = "127.0.0.1";
   private Integer mPortDynamicListener = new Integer(11138);
   /**
    * mResourcePorts holds a combined port specification that upgradeResourcePorts splits into the
    * TCP and UDP sets.
    */
   private String mResourcePorts = null;

   private String mIpAddressSet = null;
   private String mTcpPortSet = null;
   private String mUdpPortSet = null;

   private static String typeCode = "10";

   public DynamicTunnel()
   {
   }

   public DynamicTunnel(String aName)
   {
      mName = aName;
   }

   /**
    * This returns getValue1(), not mName.
    */
   public String getValue2()
   {
      return getValue1();
   }

   public void setValue2(String aName)
   {
      mName = aName;
   }

   public String getTypeCode()
   {
      return typeCode;
   }


   public TunnelResourceRoot getTunnelResourceRoot()
   {
      return mTunnelResourceRoot;
   }
   public void setTunnelResourceRoot(TunnelResourceRoot aTunnelResourceRoot)
   {
      mTunnelResourceRoot = aTunnelResourceRoot;
   }


   public boolean isConfirmConnections()
   {
      return mConfirmConnections;
   }
   public void setConfirmConnections(boolean aConfirmConnections)
   {
      mConfirmConnections = aConfirmConnections;
   }


   public String getIpAddressDynamicListener()
   {
      return mIpAddressDynamicListener;
   }

   public void setIpAddressDynamicListener(String aIpAddressDynamicListener)
   {
      mIpAddressDynamicListener = aIpAddressDynamicListener;
   }

   public Integer getPortDynamicListener()
   {
      return mPortDynamicListener;
   }

   public void setPortDynamicListener(Integer aPortDynamicListener)
   {
      mPortDynamicListener = aPortDynamicListener;
   }

   public boolean isTcpNoDelay()
   {
      return mTcpNoDelay;
   }

   public void setTcpNoDelay(boolean aTcpNoDelay)
   {
      mTcpNoDelay = aTcpNoDelay;
   }


   public String getVirtualIpAddress()
   {
      return mVirtualIpAddress;
   }

   public void setVirtualIpAddress(String aVirtualIpAddress)
   {
      mVirtualIpAddress = aVirtualIpAddress;
   }

   public String getResourcePorts()
   {
      return mResourcePorts;
   }

   public void setResourcePorts(String aResourcePorts)
   {
      mResourcePorts = aResourcePorts;
   }


   public boolean equals(Object obj)
   {
      // A tunnel with a null first value is never equal to anything, including itself.
      if (getValue1() == null || obj == null || !(obj instanceof DynamicTunnel))
      {
         return false;
      }
      return (getValue1().equals(((DynamicTunnel)obj).getValue1()));
   }


   public String toString() {
       // Without a tunnel resource root this falls back to the inherited representation.
       if (this.mTunnelResourceRoot == null) {
           return super.toString();
       }
       return this.mTunnelResourceRoot.getDisplayName() + " (" + this.mTunnelResourceRoot.getHost() + ")";
   }

   public String getIpAddressSet()
   {
      return mIpAddressSet;
   }

   public void setIpAddressSet(String aIpAddressSet)
   {
      mIpAddressSet = (aIpAddressSet == null) ? aIpAddressSet : aIpAddressSet.replaceAll(" ", "");
   }

   public String getTcpPortSet()
   {
      return mTcpPortSet;
   }

   /**
    * Sets textual representation of the set of TCP ports that must be included in this dynamic
    * tunneling configuration.
    * @param aTcpPortSet PortRanges-compatible string
    */
   public void setTcpPortSet(String aTcpPortSet)
   {
      if (aTcpPortSet == null) {
         mTcpPortSet = aTcpPortSet;
         return;
      }

      // The stored value is the PortRanges re-rendering of the input rather than the raw string.
      // On a parse failure the previous value is kept.
      try {
         // make sure the passed-in string can be parsed as PortRanges
         mTcpPortSet = new PortRanges(aTcpPortSet).toString();
      } catch (AddressException e) {
         e.printStackTrace();
      }
   }

   public String getUdpPortSet()
   {
      return mUdpPortSet;
   }

   /**
    * Sets textual representation of the set of UDP ports that must be included in this dynamic
    * tunneling configuration.
    * @param aUdpPortSet PortRanges-compatible string
    */
   public void setUdpPortSet(String aUdpPortSet)
   {
      if (aUdpPortSet == null) {
         mUdpPortSet = aUdpPortSet;
         return;
      }

      // This behaves the same as setTcpPortSet: it stores the normalized text, and unparsable
      // input leaves the old value in place.
      try {
         // make sure the passed-in string can be parsed as PortRanges
         mUdpPortSet = new PortRanges(aUdpPortSet).toString();
      } catch (AddressException e) {
         e.printStackTrace();
      }
   }

   /**
    * Converts the resource port specification string into the TCP and UDP port set strings.
    * <b>warning</b> once a succesfull conversion took place the value of mResourcePorts is cleared.
    */
   public void upgradeResourcePorts()
   {
      if (mResourcePorts == null){
         return;
      }

      try {
         // The specification is parsed once up front, so an invalid one skips both setters and
         // mResourcePorts is left in place.
         new PortRanges(mResourcePorts);
         setTcpPortSet(mResourcePorts);
         setUdpPortSet(mResourcePorts);
         // This field is cleared only after both port sets have been assigned, so a repeat call
         // becomes a no-op.
         mResourcePorts = null;
      } catch (AddressException e) {
         if (mTunnelResourceRoot != null){
            System.err.println("Could not upgrade dynamic tunnel " + mTunnelResourceRoot.getDisplayName());
         } else {
            System.err.println("Could not upgrade dynamic tunnel ");
         }
      }
   }
}
