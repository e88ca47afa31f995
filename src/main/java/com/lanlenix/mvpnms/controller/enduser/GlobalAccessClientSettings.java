/*
 * Keeps one global set of client settings for remote access: an address pool, an address-acquire
 * timeout, DNS, WINS and DHCP servers, and whether the DNS and WINS forwarders need
 * authentication. getInstance builds, saves and caches the single shared object. getTypeCode also
 * calls getInstance, so asking for the type code can create and save that object. The pool is held
 * twice: as normalized text, which is persisted, and as a transient parsed AddressRanges that
 * parseIpAddressPool rebuilds from the text.
 */
package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.address.AddressRanges;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.net.InetAddress;
import java.text.ParseException;

public class GlobalAccessClientSettings extends SuperStorageEntity
{
    private static final String className = "GlobalAccessClientSettings";


    private String mIpAddressPool = null;
    private transient AddressRanges mIpAddressPoolRange = null; // parsed form of mIpAddressPool, not persisted

    private int mAquireIpTimeout = 100;

    private String mDnsServer = null;
    private String mWinsServer = null;


    private static String typeCode = "30";

    /**
     * Cached shared object, created under the class lock in getInstance; getTypeCode reads it
     * without that lock.
     */
    private static GlobalAccessClientSettings instance;

    private boolean mRequireAuthenticationForDNSForwarder = true;
    private boolean mRequireAuthenticationForWINSForwarder = true;

    private InetAddress mDHCPServer=null;
    private boolean mUseDHCPServer = false;

    public GlobalAccessClientSettings()
    {
        super();
    }


    /**
     * Private constructor.
     *
     * @param aValue2 settings name
     */
    private GlobalAccessClientSettings(String aValue2)
    {
        this.setValue2(aValue2);
        // mIpAddressPool is still null at this point, so this call leaves the parsed range null.
        parseIpAddressPool();
    }



    /**
     * This method is synchronized make sure only a single entity of this class
     * exist.
     *
     * @return GlobalAccessClientSettings
     */
    public static synchronized GlobalAccessClientSettings getInstance()
    {
        if (instance == null) {
            instance = new GlobalAccessClientSettings(className);

            try {
                // The object is saved before it is returned. If save throws StorageException, the
                // cached object is returned anyway, unsaved, and later calls treat it as already
                // created.
                instance.save();
                instance.parseIpAddressPool();
            } catch (StorageException e) {
                if (instance == null) {
                    instance = new GlobalAccessClientSettings(className);
                }
            }
        }

        return instance;
    }


    public void disableDnsAuthentication(){
        // Same effect as setRequireAuthenticationForDNSForwarder(false).
        mRequireAuthenticationForDNSForwarder = false;
    }

    public int getAcquireIpTimeout()
    {
        return mAquireIpTimeout;
    }

    public void setAcquireIpTimeout(int aAquireIpTimeout)
    {
        mAquireIpTimeout = aAquireIpTimeout;
    }

    public String getIpAddressPoolText()
    {
        // Returns the text of the parsed range, not mIpAddressPool. After deserialization it
        // therefore reads null until parseIpAddressPool has run.
        if (mIpAddressPoolRange != null) {
            return mIpAddressPoolRange.toString();
        }
        return null;
    }

    public void setIpAddressPool(String aIpAddressPool)
    {
        try {
            if (aIpAddressPool == null) {
                mIpAddressPool = null;
                mIpAddressPoolRange = null;
            } else {
                // Normalizing through AddressRanges keeps the stored text equal to the range's own
                // text. On a ParseException neither field is assigned, so an invalid string leaves
                // the earlier pool in force.
                mIpAddressPoolRange = new AddressRanges(aIpAddressPool);  // this throws ParseException if invalid string
                mIpAddressPool = mIpAddressPoolRange.toString();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    public String getDnsServer()
    {
        return mDnsServer;
    }

    public String getWinsServer()
    {
        return mWinsServer;
    }

    public void setDnsServer(String aDnsServer)
    {
        mDnsServer = aDnsServer;
    }

    public void setWinsServer(String aWinsServer)
    {
        mWinsServer = aWinsServer;
    }


    public AddressRanges getIpAddressPoolRange()
    {
        return mIpAddressPoolRange;
    }

    public synchronized void parseIpAddressPool()
    {
        if (mIpAddressPool != null)
        {
            try
            {
                // Rebuilds the transient range from the persisted text. A null text leaves any
                // existing range in place, and a parse failure keeps the old range as well.
                mIpAddressPoolRange = new AddressRanges(mIpAddressPool);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean isRequireAuthenticationForDNSForwarder()
    {
        return mRequireAuthenticationForDNSForwarder;
    }

    public void setRequireAuthenticationForDNSForwarder(boolean aRequireAuthenticationForDNSForwarder)
    {
        mRequireAuthenticationForDNSForwarder = aRequireAuthenticationForDNSForwarder;
    }

    public boolean isRequireAuthenticationForWINSForwarder()
    {
        return mRequireAuthenticationForWINSForwarder;
    }

    public void setRequireAuthenticationForWINSForwarder(boolean aRequireAuthenticationForWINSForwarder)
    {
        mRequireAuthenticationForWINSForwarder = aRequireAuthenticationForWINSForwarder;
    }

    public String getTypeCode()
    {
        if (instance == null) {
            // As a side effect, this creates and saves the shared object on first use.
            getInstance();
        }
        return typeCode;
    }


    public InetAddress getDhcpServer()
    {
        return mDHCPServer;
    }


    public void setDhcpServer(InetAddress aDHCPServer)
    {
        mDHCPServer = aDHCPServer;
    }


    public boolean isUseDhcpServer()
    {
        return mUseDHCPServer;
    }


    public void setUseDhcpServer(boolean aUseDHCPServer)
    {
        mUseDHCPServer = aUseDHCPServer;
    }
}
