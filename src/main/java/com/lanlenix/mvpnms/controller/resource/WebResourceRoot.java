package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.core.util.Trie;
import com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * WebResourceRoot
 * 
 */
public class WebResourceRoot extends ResourceRoot {

    /**
     * Possible values of mResourceRootType.
     */
    public static final int MODE_DEFAULT = 0;

    public static final int MODE_ALTERNATE = 1;

    private static String DEFAULT_VERSION = "1";

    /**
     * Same type id string as the tunnel resource.
     */
    private static final String RESOURCE_TYPE_ID = "10";

    private static final CoreLogger LOG = new CoreLogger();

    private transient Trie mPathtree;

    private transient String mURI = null;

    private String mHost = null;

    /**
     * Null means no HTTP service. getResourceUri then falls back to HTTPS, and getHttpPort throws.
     */
    private Integer mHTTPPort = null;

    private Integer mHTTPSPort = null;

    private String mServerDNSName = null;

    private Vector mCookiesToAllow = new Vector();

    private Vector mCookiesToBlock = new Vector();

    private MappedDNSName mHTTPDNSName = null;

    private MappedDNSName mHTTPSDNSName = null;

    /**
     * The link translation type starts at 2; its meaning is set by the code that reads it.
     */
    private int mLinkTranslationType = 2;

    private int mResourceRootType = MODE_DEFAULT;

    private String mLinkTranslateRequest = null;

    private String mLinkTranslateResponse = null;

    private boolean mOverrideAutoAlternativeHosts = false;
    
    /**
     * NTLMv2 is on by default, and resetUseNTLMv2 restores this default.
     */
    private boolean mUseNTLMv2 = true;

    /**
     * Reflection constructor
     */
    public WebResourceRoot() {
    }

    /**
     * @param aName
     * @param aUri
     * @throws MalformedURLException
     * @throws StorageException
     */
    public WebResourceRoot(String aName, String aUri)
            throws MalformedURLException, StorageException {
        this(aName, new URL(aUri));
    }

    /**
     * Takes the host and the http or https port from the URL and sets the default rule set.
     */
    public WebResourceRoot(String aName, URL aUri) {
        mDisplayName = aName;
        applyUrl(aUri);
        initDefaults();
    }

    /**
     * @param aName
     * @param aHost
     * @param aHTTPPort
     * @param aHTTPSPort
     */
    public WebResourceRoot(String aName, String aHost, Integer aHTTPPort,
            Integer aHTTPSPort) {
        mDisplayName = aName;
        mHost = aHost;
        mHTTPPort = aHTTPPort;
        mHTTPSPort = aHTTPSPort;
        initDefaults();
    }

    @Override
    public String getResourceTypeId() {
        return RESOURCE_TYPE_ID;
    }

    /**
     * Return the pseudo-URI of the root path.
     * 
     * @return String
     */
    @Override
    public String getResourceUri() {
        // Prefers HTTP and returns the HTTPS URL only when no HTTP port is set; the result is null
        // when neither port is set.
        if (getHttpUrl() == null) {
            return getHttpsUrl();
        } else {
            return getHttpUrl();
        }
    }

    /**
     * Return the http URL of this web resource.
     * 
     * @return
     */
    public String getHttpUrl() {
        if (getHttpPortObject() != null) {
            if (mServerDNSName == null)
                return ("http://" + mHost + ":"
                        + mHTTPPort + "/")
                        .toLowerCase();
            return ("http://" + mServerDNSName + ":" + mHTTPPort
                    + "/").toLowerCase();
        } else {
            return null;
        }
    }

    /**
     * Return the https URL of this web resource.
     * 
     * @return
     */
    public String getHttpsUrl() {
        if (getHttpsPortObject() != null) {
            if (mServerDNSName == null)
                return ("https://" + mHost + ":"
                        + mHTTPSPort + "/")
                        .toLowerCase();
            else
                return ("https://" + mServerDNSName + ":"
                        + mHTTPSPort + "/")
                        .toLowerCase();
        } else {
            return null;
        }
    }

    private void applyUrl(URL aUrl) {
        mHost = aUrl.getHost();
        // An explicit port wins; otherwise the scheme's default is used, e.g. 443 for an "https"
        // URL. An "https" URL sets the HTTPS port, any other URL the HTTP port.
        boolean https = "https".equalsIgnoreCase(aUrl.getProtocol());
        int port = aUrl.getPort() > -1 ? aUrl.getPort() : aUrl.getDefaultPort();
        if (port > -1) {
            if (https) {
                mHTTPSPort = new Integer(port);
            } else {
                mHTTPPort = new Integer(port);
            }
        }
        if (https) {
            mURI = ("https://" + mHost + ":" + mHTTPSPort + "/")
                    .toLowerCase();
        } else {
            mURI = ("http://" + mHost + ":" + mHTTPPort + "/")
                    .toLowerCase();
        }
    }

    @Override
    public void applyUri(String aUri) throws StorageException {
        try {
            URL url = new URL(aUri);
            applyUrl(url);
        } catch (MalformedURLException e) {
            // Wrapped so that callers only handle StorageException.
            throw new StorageException(e);
        }
    }

    /**
     * @return
     */
    public String getHost() {
        return mHost;
    }

    /**
     * Returns the http port of the web server
     * 
     * @return
     */
    public int getHttpPort() {
        // Unboxes; throws NullPointerException when no HTTP port is set.
        return mHTTPPort.intValue();
    }

    /**
     * Always returns null.
     * 
     * @return
     */
    public String getPlaceholder() {
        return null;
    }

    /**
     * Returns the http port in object form
     * 
     * @return
     */
    public Integer getHttpPortObject() {
        return mHTTPPort;
    }

    /**
     * @param aHTTPPort
     */
    public void setHttpPort(Integer aHTTPPort) {
        mHTTPPort = aHTTPPort;
    }

    /**
     * @return
     */
    public Integer getHttpsPortObject() {
        return mHTTPSPort;
    }

    /**
     * @param aHTTPSPort
     */
    public void setHttpsPort(Integer aHTTPSPort) {
        mHTTPSPort = aHTTPSPort;
    }

    /**
     * Set the first part of the server's URL.
     * 
     * @param aHost
     */
    public void setHost(String aHost) {
        mHost = aHost;
    }

    /**
     * Initialize default resource values: root path "/" with the default
     * access rule.
     */
    public void initDefaults() {
        setCreationDate(DateFormatter.now());
        // Replaces any existing root path, and with it any rules or children it held.
        mRootPath = new Resource("/", null);
        mRootPath.markAsRoot();
        mRootPath.setCacheable(false);
        mRootPath.setCreationDate(DateFormatter.now());
        // Web roots default to auth level 2, tunnel roots to 3.
        mRootPath.setAuthLevel(2);

        Vector rules = new Vector();
        try {
            // A failure to create the rule is only printed, and the root is left without access
            // rules.
            rules.add(ReusableAccessRule.createAnyAuthentication());
            mRootPath.setAccessRules(rules);
        } catch (StorageException se) {
            se.printStackTrace();
        }
    }

    /**
     * @return
     */
    public Vector getCookiesToAllow() {
        return mCookiesToAllow;
    }

    /**
     * This sets the names of the cookies to allow
     * 
     * @param aCookiesToAllow
     */
    public void setCookiesToAllow(Vector aCookiesToAllow) {
        mCookiesToAllow = aCookiesToAllow;
    }

    /**
     * @return
     */
    public Vector getCookiesToBlock() {
        return mCookiesToBlock;
    }

    /**
     * This sets the names of the cookies to block
     * 
     * @param aCookiesToBlock
     */
    public void setCookiesToBlock(Vector aCookiesToBlock) {
        mCookiesToBlock = aCookiesToBlock;
    }

    /**
     * Gets the DNS name of the server that is advertised to clients As this is
     * an optional setting null is allowed
     * 
     * @return
     */
    public String getServerDNSName() {
        return mServerDNSName;
    }

    /**
     * Sets the DNS name of the server that is advertised to clients As this is
     * an optional setting null is allowed
     * 
     * @param aServerDNSName
     */
    public void setServerDNSName(String aServerDNSName) {
        mServerDNSName = aServerDNSName;
    }

    /**
     * Returns the DNS name to be used for advertising the http service Null may
     * be returned
     * 
     * @return
     */
    public MappedDNSName getHttpDNSName() {
        return mHTTPDNSName;
    }

    /**
     * Sets the DNS name to be used for advertising http services Null may be
     * supplied
     * 
     * @param aHTTPDNSName
     */
    public void setHttpDNSName(MappedDNSName aHTTPDNSName) {
        mHTTPDNSName = aHTTPDNSName;
    }

    /**
     * Returns the DNS name to be used for advertising the https service Null may
     * be returned
     * 
     * @return
     */
    public MappedDNSName getHttpsDNSName() {
        return mHTTPSDNSName;
    }

    /**
     * Sets the DNS name to be used for advertising https services Null may be
     * supplied
     * 
     * @param aHTTPSDNSName
     */
    public void setHttpsDNSName(MappedDNSName aHTTPSDNSName) {
        mHTTPSDNSName = aHTTPSDNSName;
    }

    /**
     * @return
     */
    public int getLinkTranslationType() {
        return mLinkTranslationType;
    }

    /**
     * @param aLinkTranslationType
     */
    public void setLinkTranslationType(int aLinkTranslationType) {
        mLinkTranslationType = aLinkTranslationType;
    }

    /**
     * @return
     */
    public int getResourceRootType() {
        return mResourceRootType;
    }

    /**
     * @param aResourceRootType
     */
    public void setResourceRootType(int aResourceRootType) {
        mResourceRootType = aResourceRootType;
    }

    /**
     * @return
     */
    public String getLinkTranslateRequest() {
        return mLinkTranslateRequest;
    }

    /**
     * @param aLinkTranslateRequest
     */
    public void setLinkTranslateRequest(String aLinkTranslateRequest) {
        mLinkTranslateRequest = aLinkTranslateRequest;
    }

    /**
     * @return
     */
    public String getLinkTranslateResponse() {
        return mLinkTranslateResponse;
    }

    /**
     * @param aLinkTranslateResponse
     */
    public void setLinkTranslateResponse(String aLinkTranslateResponse) {
        mLinkTranslateResponse = aLinkTranslateResponse;
    }

    @Override
    public int getResourceKind() {
        return 2;
    }

    /**
     * @return Returns the overrideAutoAlternativeHosts.
     */
    public boolean isOverrideAutoAlternativeHosts() {
        return mOverrideAutoAlternativeHosts;
    }

    /**
     * @param overrideAutoAlternativeHosts
     *            The overrideAutoAlternativeHosts to set.
     */
    public void setOverrideAutoAlternativeHosts(
            boolean overrideAutoAlternativeHosts) {
        mOverrideAutoAlternativeHosts = overrideAutoAlternativeHosts;
    }

    /**
     * Compares on host only
     * 
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WebResourceRoot))
            return false;
        WebResourceRoot other = (WebResourceRoot) obj;

    	// Only the host is compared, case-sensitively; ports and names are ignored. hashCode is
    	// not overridden in this class.
    	if (this.getHost()==null){
    		return other.getHost()==null;
    	}
        if (!this.getHost().equals(other.getHost()))
            return false;

        return true;
    }

	/**
	 * @return Returns the useNTLMv2.
	 */
	public boolean isUseNTLMv2() {
		return mUseNTLMv2;
	}
	/**
	 * @param useNTLMv2 The useNTLMv2 to set.
	 */
	public void setUseNTLMv2(boolean useNTLMv2) {
		mUseNTLMv2 = useNTLMv2;
	}
	
	public void resetUseNTLMv2() {
		mUseNTLMv2 = true;
	}
}
