/*
 * Describes one tunnel target: a host or an IP address range, plus optional TCP and UDP port
 * ranges, under a root Resource with empty path, auth level 3 and SSL off. Port and address values
 * are kept twice, as stored strings and as transient PortRanges and AddressRanges. The setters
 * update both forms together, and parsePortRanges and parseIpRanges rebuild the transient forms
 * from the strings. Getters, URI builders and the matching methods read only the transient forms,
 * so on an object holding only the strings those parse methods must run first.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.core.address.AddressException;
import com.lanlenix.core.address.AddressRanges;
import com.lanlenix.core.address.PortRanges;
import com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule;

import java.text.Collator;
import java.text.ParseException;
import java.util.Vector;

/**
 * TunnelResourceRoot
 */
public class TunnelResourceRoot extends ResourceRoot implements Comparable {
    public static final String TCP_PREFIX = "tcp:";

    public static final String UDP_PREFIX = "udp:";

    public static final String TCP_PROTOCOL = "tcp";

    public static final String UDP_PROTOCOL = "udp";

    private static final int KIND_FIRST = 0;

    private static final int KIND_SECOND = 1;

    private static final int KIND_THIRD = 2;

    private static final CoreLogger LOG = new CoreLogger();

    private transient String mURI = null;

    private boolean mScriptedResource = false;

    @Deprecated
    private transient String mURIWithoutPorts = null;

    /**
     * Only the constructors assign this, always to tcp, even when a resource has UDP ports only.
     */
    private String mProtocol = null;

    private String mHost = null;

    @Deprecated
    private transient String mPorts = null;

    /**
     * Canonical UDP port text: setUdpPorts stores the toString of the parsed range, so it matches
     * mUdpPortRanges.
     */
    private String mUdpPorts = null;

    /**
     * TCP counterpart of mUdpPorts, kept in step by setTcpPorts.
     */
    private String mTcpPorts = null;

    @Deprecated
    private transient int mPort = -1;

    /**
     * Transient parsed UDP range; null until setUdpPorts or parsePortRanges fills it, and every
     * reader treats null as having no UDP ports.
     */
    private transient PortRanges mUdpPortRanges = null;

    /**
     * Transient parsed TCP range, filled the same way by setTcpPorts or parsePortRanges.
     */
    private transient PortRanges mTcpPortRanges = null;

    @Deprecated
    private transient PortRanges mPortRanges = null;

    /**
     * Stored text form of mIpRanges, taken from its toString so the two agree.
     */
    private String mIpRange = null;

    /**
     * Transient parsed address ranges, filled by setIpRange, parseIpRanges or the IP-range
     * constructor; when null, getCompleteUri uses the host instead.
     */
    private transient AddressRanges mIpRanges = null;

    /**
     * Cache for getCompleteUri, filled on its first call; no setter clears it, so later host, port
     * or range changes leave the cached text as first built.
     */
    private transient String mCompleteURI = null;

    private static final String RESOURCE_TYPE_ID = "10";

	/**
	 * Starts as an empty vector; setTunnelFilters replaces the reference and getTunnelFilters
	 * hands out the same live vector.
	 */
	private Vector<TunnelFilter> mTunnelFilters = new Vector<TunnelFilter>();
	 
    @Override
    public String getResourceTypeId() {
        return RESOURCE_TYPE_ID;
    }

    /**
     * Switches off the SSL encryption requirement of the root path.
     */
    public void disableSslRequirement() {
        // Does nothing while mRootPath is null.
        if (mRootPath != null) {
            LOG.messageSink.debug("Disabling SSL encryption requirement for tunnel resource: {0}",
                                  getDisplayName());
            mRootPath.setEncryptionLevel(0);
            mRootPath.setSslRequired(false);
        }
    }

    /**
     * Reflection constructor
     */
    public TunnelResourceRoot() {
    }

    /**
     * Rebuilds the transient port ranges from the stored port strings.
     */
    public synchronized void parsePortRanges() {
        // Each protocol is handled on its own: a null string, or text that throws AddressException
        // (printed), leaves that transient range as it was.
        if (mUdpPorts != null) {
            try {
                mUdpPortRanges = new PortRanges(mUdpPorts);
            } catch (AddressException ace) {
                ace.printStackTrace();
            }
        }
        if (mTcpPorts != null) {
            try {
                mTcpPortRanges = new PortRanges(mTcpPorts);
            } catch (AddressException ace) {
                ace.printStackTrace();
            }
        }
    }

    /**
     * Ignored; the ports are set with setUdpPorts() and setTcpPorts().
     */
    @Override
    @Deprecated
    public void applyUri(String aUri) throws StorageException {
    }

    /**
     * Create an instance of this class, and set default rules.
     * 
     * @param aName
     * @param aHost
     * @param aUdpPorts
     * @param aTcpPorts
     */
    public TunnelResourceRoot(String aName, String aHost, String aUdpPorts,String aTcpPorts) {
        // Port strings that fail to parse are only printed by the setters, so the object is still
        // built with that range null.
        mProtocol = TCP_PROTOCOL;
        mHost = aHost;
        if (aUdpPorts != null) {
            setUdpPorts(aUdpPorts);
        }
        
        if (aTcpPorts != null) {
            setTcpPorts(aTcpPorts);
        }
        mDisplayName = aName;
        setCreationDate(DateFormatter.now());
        mRootPath = new Resource("", null);
        mRootPath.markAsRoot();
        mRootPath.setCacheable(false);
        mRootPath.setCreationDate(DateFormatter.now());
        mRootPath.setAuthLevel(3);
        addDefaultAccessRule();
        mRootPath.setEncryptionLevel(0);
        mRootPath.setSslRequired(false);
    }

    /**
     * Gives the root a single any-authentication rule; a StorageException from building or setting
     * it is printed and swallowed, so construction still finishes.
     */
    private void addDefaultAccessRule() {
        Vector rules = new Vector();
        try {
            rules.add(ReusableAccessRule.createAnyAuthentication());
            mRootPath.setAccessRules(rules);
        } catch (StorageException se) {
            se.printStackTrace();
        }
    }

    /**
     * simple constructor for testing
     * 
     * @param aName
     */
    public TunnelResourceRoot(String aName) {
        mProtocol = TCP_PROTOCOL;
        mDisplayName = aName;
        setCreationDate(DateFormatter.now());
        mRootPath = new Resource("", null);
        mRootPath.markAsRoot();
        mRootPath.setCacheable(false);
        mRootPath.setCreationDate(DateFormatter.now());
        mRootPath.setAuthLevel(3);

        addDefaultAccessRule();

        mRootPath.setEncryptionLevel(0);
        mRootPath.setSslRequired(false);
    }

    /**
     * Create an instance of this class, using the Resource specified as the
     * mRootPath
     * 
     * @param aName
     * @param aHost
     * @param aRootResource
     * @throws StorageException
     */
    public TunnelResourceRoot(String aName, String aHost, Resource aRootResource)
            throws StorageException {
        // Starts from the host constructor with UDP ports "80-81" and no TCP ports, then swaps in
        // the given Resource as root. The any-authentication rule and non-cacheable flag set on
        // the discarded root do not carry over, and a null aRootResource throws
        // NullPointerException.
        this(aName, aHost, "80-81", null);
        aRootResource.setPath("");
        mRootPath = aRootResource;

        mRootPath.setAuthLevel(3);
        mRootPath.setEncryptionLevel(0);
        mRootPath.setSslRequired(false);
    }

    public TunnelResourceRoot(String aName, AddressRanges aIpRanges,
            String aUdpPorts,String aTcpPorts) {
        mProtocol = TCP_PROTOCOL;

        // A null range leaves both address fields null, so this object has neither host nor IP
        // range.
        if (aIpRanges != null) {
            mIpRanges = aIpRanges;
            mIpRange = mIpRanges.toString();
        }

        if (aUdpPorts != null) {
            setUdpPorts(aUdpPorts);
        }
        
        if (aTcpPorts != null) {
            setTcpPorts(aTcpPorts);
        }
        mDisplayName = aName;
        setCreationDate(DateFormatter.now());
        mRootPath = new Resource("", null);
        mRootPath.markAsRoot();
        mRootPath.setCacheable(false);
        mRootPath.setCreationDate(DateFormatter.now());
        mRootPath.setAuthLevel(3);
        addDefaultAccessRule();
        mRootPath.setEncryptionLevel(0);
        mRootPath.setSslRequired(false);
    }

    /**
     * Returns the tcp URI of the host.
     */
    @Override
    public String getResourceUri() {
        // Always the TCP form, even for a resource that has only UDP ports.
        return getTcpUri();
    }

    public String getTcpUri() {
    	return ("tcp://" + mHost);
    }

    public String getUdpUri() {
    	 return ("udp://" + mHost);
    }

    /**
     * this is the same as getResourceUri but also here for consistency
     * 
     * @return
     */
    public String getUri() {
        return getResourceUri();
    }

    public String getHost() {
        return mHost;
    }

    @Deprecated
    public String getPorts() {
        if (mPortRanges == null) {
            return null;
        }
        return mPortRanges.toString();
    }

    public boolean isScriptedResource() {
        return mScriptedResource;
    }

    public void setScriptedResource(boolean aScriptedResource) {
        mScriptedResource = aScriptedResource;
    }

    /**
     * Built from the transient range, not from mUdpPorts, so it is null until setUdpPorts or
     * parsePortRanges has run, even when the stored string exists.
     */
    public String getUdpPorts() {
        if (mUdpPortRanges != null) {
            return mUdpPortRanges.toString();
        }
        return null;
    }
    
    public String getTcpPorts() {
        if (mTcpPortRanges != null) {
            return mTcpPortRanges.toString();
        }
        return null;
    }

    public String getProtocol() {
        return mProtocol;
    }

    /**
     * False when no TCP range is parsed; otherwise PortRanges decides membership.
     */
    public boolean containsTcpPort(int aPort) {
        if (mTcpPortRanges == null) {
            return false;
        }
        return mTcpPortRanges.contains(aPort);
    }
    
    public boolean containsUdpPort(int aPort) {
        if (mUdpPortRanges == null) {
            return false;
        }
        return mUdpPortRanges.contains(aPort);
    }
    

    /**
     * Returns true when the combined port ranges cannot be parsed.
     * 
     * @param aPorts
     * @return boolean
     */
    @Deprecated
    public boolean canMergePorts(String aPorts) {
        try {
            PortRanges combinedRange = new PortRanges(getPorts()+","+ aPorts);
            assert LOG.traceMessage("port ranges " + combinedRange.describe()
                    + " did not overlap with " + mPortRanges);
            return false;
        } catch (AddressException ace) {
            return true;
        }
    }
    
    /**
     * Joins the current and new port text with a comma and parses the result: true only when
     * PortRanges throws AddressException, false when it parses. With no TCP ports yet, the text
     * starts with "null", e.g. "null,22". The trace line sits inside assert, so it runs only when
     * assertions are enabled.
     */
    public boolean canMergeTcpPorts(String aTcpPorts) {
        try {
            PortRanges combinedTcpRange = new PortRanges(getTcpPorts()+","+ aTcpPorts);
            assert LOG.traceMessage("port ranges " + combinedTcpRange.describe()
                    + " did not overlap with " + mTcpPortRanges);
            return false;
        } catch (AddressException ace) {
            return true;
        }
    }
    
    /**
     * Same test for UDP, built from getUdpPorts.
     */
    public boolean canMergeUdpPorts(String aUdpPorts) {
        try {
            PortRanges combinedUdpRange = new PortRanges(getUdpPorts()+","+ aUdpPorts);
            assert LOG.traceMessage("port ranges " + combinedUdpRange.describe()
                    + " did not overlap with " + mUdpPortRanges);
            return false;
        } catch (AddressException ace) {
            return true;
        }
    }
    

    public void setHost(String aHost) {
        mHost = aHost;
    }

    public void setUdpPorts(String aUdpPorts) {
        // Null clears both forms. On AddressException neither field changes, so invalid text keeps
        // the previous ports and only a stack trace is printed.
        try {
            if (aUdpPorts == null) {
                mUdpPortRanges = null;
                mUdpPorts = null;
                return;
            }
            mUdpPortRanges = new PortRanges(aUdpPorts);
            mUdpPorts = mUdpPortRanges.toString();
        } catch (AddressException ace) {
            ace.printStackTrace();
        }
    }
    
    public void setTcpPorts(String aTcpPorts) {
        // Same rules as setUdpPorts, applied to the TCP fields.
        try {
            if (aTcpPorts == null) {
                mTcpPortRanges = null;
                mTcpPorts = null;
                return;
            }
            mTcpPortRanges = new PortRanges(aTcpPorts);
            mTcpPorts = mTcpPortRanges.toString();
        } catch (AddressException ace) {
            ace.printStackTrace();
        }
    }
    
    
    public String describePorts() {
        return "host " + mURI + ", udp:" + mUdpPortRanges + ", tcp:" + mTcpPortRanges;
    }

    /**
     * Rebuilds the transient address ranges from the stored range string.
     */
    public synchronized void parseIpRanges() {
        // Same pattern as parsePortRanges: a null string or a ParseException (printed) leaves
        // mIpRanges as it was.
        if (mIpRange != null) {
            try {
                mIpRanges = new AddressRanges(mIpRange);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return String
     */
    public String getIpRange() {
        if (mIpRanges != null) {
            return mIpRanges.toString();
        }
        return null;
    }

    /**
     * @param aIpRange
     */
    public void setIpRange(String aIpRange) {
        // Null clears both forms; a ParseException is printed and leaves both unchanged.
        try {
            if (aIpRange == null) {
                mIpRanges = null;
                mIpRange = null;
                return;
            }
            mIpRanges = new AddressRanges(aIpRange);
            mIpRange = mIpRanges.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public AddressRanges getIpRanges() {
        return mIpRanges;
    }
    
    public PortRanges getTcpPortRanges() {
        return mTcpPortRanges;
    }
  
    public PortRanges getUdpPortRanges() {
        return mUdpPortRanges;
    }

    /**
     * @return String
     */
    public String getIpRangeStart() {
        // Text before the first hyphen, trimmed; e.g. "a - b" gives "a". With no hyphen,
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        if (getIpRange() != null) {
            return getIpRange().substring(0, getIpRange().indexOf("-")).trim();
        } else {
            return null;
        }
    }

    /**
     * @return String
     */
    public String getIpRangeEnd() {
        // Text after the first hyphen, trimmed; e.g. "a - b" gives "b". With no hyphen, indexOf is
        // -1, so the whole string is returned.
        if (getIpRange() != null) {
            return getIpRange().substring(getIpRange().indexOf("-") + 1,
                    getIpRange().length()).trim();
        } else {
            return null;
        }
    }

    /**
     * @param aAddressStr
     * @return boolean
     */
    public boolean isIpInRange(String aAddressStr) {
        try {
            // Returns false when no IP ranges are set or when a ParseException occurs.
            if (getIpRanges() == null) {
                return false;
            }
            return getIpRanges().contains(aAddressStr);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * @return boolean
     */
    public boolean overlapsPortRanges(PortRanges aTcpPortRanges, PortRanges aUdpPortRanges) {
        // The first clause is implied by the other two, so this is true when either protocol
        // overlaps. A protocol whose own ranges are unset on this resource does not overlap.
        if ((aTcpPortRanges != null && mTcpPortRanges != null && mTcpPortRanges.overlaps(aTcpPortRanges)
                && aUdpPortRanges != null && mUdpPortRanges != null && mUdpPortRanges.overlaps(aUdpPortRanges))
                || (aTcpPortRanges != null && mTcpPortRanges != null && mTcpPortRanges.overlaps(aTcpPortRanges))
                || (aUdpPortRanges != null && mUdpPortRanges != null && mUdpPortRanges.overlaps(aUdpPortRanges)))
            return true;
        return false;
    }

    /**
     * A missing port range argument matches any ports of this resource.
     * 
     * @param aAddressStr
     * @param aTcpPortRanges
     * @param aUdpPortRanges
     * @return
     */
    public boolean matchesIpAndPorts(String aAddressStr, PortRanges aTcpPortRanges, PortRanges aUdpPortRanges) {
    	// True only when the address is in range and both the TCP and the UDP check pass. For
    	// example, an overlapping TCP range with a null UDP argument gives true, while a TCP
    	// argument against a resource with no TCP ports gives false.
    	boolean tcpMatched = false;
    	boolean udpMatched = false;
        if (isIpInRange(aAddressStr)) {
        	 // Tests the stored string but reads the parsed range, so whenever mTcpPorts is set,
        	 // mTcpPortRanges must be filled too, or this throws NullPointerException; the UDP
        	 // branch below has the same rule.
        	 if (aTcpPortRanges != null && mTcpPorts !=null) {
             	tcpMatched = mTcpPortRanges.overlaps(aTcpPortRanges);
        	 } else if ((aTcpPortRanges == null && mTcpPorts !=null)
        	         || (aTcpPortRanges == null && mTcpPorts ==null)) {
                 tcpMatched = true;
             }  
        	
        	if (aUdpPortRanges != null && mUdpPorts !=null) {
            	udpMatched =  mUdpPortRanges.overlaps(aUdpPortRanges);
        	 } else if ((aUdpPortRanges == null && mUdpPorts !=null)
        	         || (aUdpPortRanges == null && mUdpPorts == null)) {
                 udpMatched = true;
             }
        	
        	if(tcpMatched && udpMatched){
                 return true;
        	}
        }
        return false;
    }

    /**
     * Sort on resource name
     * 
     * @param o
     * @return
     */
    @Override
    public int compareTo(Object o) {
        // Any other type compares as equal. Names go through the default-locale Collator, whereas
        // TunnelResourceRootComparator uses case-insensitive String order, so the two orders need
        // not agree.
        if (!(o instanceof TunnelResourceRoot)) {
            return 0;
        }
        TunnelResourceRoot resourceRoot = (TunnelResourceRoot) o;

        return Collator.getInstance().compare(getName(), resourceRoot.getName());
    }

    /**
     * Return the resource type.
     * 
     * @return int
     */
    @Override
    public int getResourceKind() {
        return 3;
    }

    /**
     * @return
     */
    public String getCompleteUri() {
        if (mCompleteURI == null) {
            if (getIpRange() == null) {
                if (getTcpPorts() != null) {
                    mCompleteURI = (TCP_PROTOCOL+"://" + getHost() + ":" + getTcpPorts() + " (" + getDisplayName() + ")");
                } else {
                    mCompleteURI = (UDP_PROTOCOL+"://" + getHost() + ":" + getUdpPorts() + " (" + getDisplayName() + ")");
                }
            } else if (getTcpPorts() != null) {
                mCompleteURI = (TCP_PROTOCOL+"://" + getIpRange() + ":" + getTcpPorts() + " (" + getDisplayName() + ")");
            } else {
                mCompleteURI = (UDP_PROTOCOL+"://" + getIpRange() + ":" + getUdpPorts() + " (" + getDisplayName() + ")");
            }
          
        }
        return mCompleteURI;
    }

	public Vector<TunnelFilter> getTunnelFilters() {
		return mTunnelFilters;
	}

	public void setTunnelFilters(Vector<TunnelFilter> pTunnelFilters) {
		mTunnelFilters = pTunnelFilters;
	}

}
