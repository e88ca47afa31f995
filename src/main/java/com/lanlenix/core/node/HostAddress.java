package com.lanlenix.core.node;

import com.lanlenix.core.certificate.ServerCertificate;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * One address of a node: either a host name or an IP address, never both, plus port, forwarding
 * and SSL settings.
 */
public class HostAddress extends SuperStorageEntity  implements StorageMarker {
    private static final long serialVersionUID = -3216287091200625293L;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LISTEN = 1;
    public static final int TYPE_FORWARD = 2;

    private String mHostName = null;
    private InetAddress mIPAddress = null;
    private int mPort = 0;
    private int mSandboxPort = 0;
    private boolean mListenAll = false;
    private int mType = TYPE_NONE;
    private ServerCertificate mCertificate = null;
    /**
     * Boxed fields use null to mean the default value should be used.
     */
    private Integer mForwardPort;
    private String mForwardResourceKey;
    private Boolean mForwardSsl;
    private Integer mSslSessionCacheSize;
    private Integer mSslSessionCacheTime;
    private String mForwardLoggIp = null;
    private boolean mForwardLogg = false;
    private Integer mForwardLoggPort;
    private boolean mPrefixSession = false;

    public static final int[] EMPTY_INTS = new int[0];
    public static final int[] ZERO_INTS = {0};

    public HostAddress() {

    }

    /**
     * get certificate used when forwarding with server side-ssl
     *
     * @return the certificate or <code>null</code> if no certificate has been set
     */
    public ServerCertificate getCertificate() {
        return mCertificate;
    }

    /**
     * get forward port. if no forward port has been set the regular
     * port should be used
     *
     * @return forward port or null
     */
    public Integer getForwardPort() {
        return mForwardPort;
    }

    public String getForwardResourceKey() {
        return mForwardResourceKey;
    }

    /**
     * determines whether to use ssl when forwarding
     *
     * @return <code>Boolean.TRUE</code> if ssl should be used
     *         <code>Boolean.FALSE</code> if ssl should not be used
     *         <code>null</code> if default value (from registry) should be used
     */
    public Boolean getForwardSsl() {
        return mForwardSsl;
    }

    /**
     * get ipaddress or host name present in this host address
     *
     * @return host address
     */
    public String getAddressString() {
        // An IP address wins over a host name; with neither set this returns null.
        if (mIPAddress != null) {
            return mIPAddress.getHostAddress();
        }

        return mHostName;
    }

    /**
     * get remote key
     *
     * @return the remote key string
     */
    @Override
    public String getRemoteKey() {
        return getKey();
    }

    /**
     * determine if this node is listen all. this means the node will listen on all
     * interfaces (regardless of what addresses the host has)
     *
     * @return <code>true</code> if all addresses should be listened to.
     */
    public boolean isListenAll() {
        return mListenAll;
    }

    /**
     * get port
     *
     * @return port
     */
    public int getPort() {
        return mPort;
    }

    /**
     * get sandbox port
     *
     * @return the sandbox port or 0 if the port is not yet assigned
     */
    public int getSandboxPort() {
        return mSandboxPort;
    }

    /**
     * get ssl session cache size
     *
     * @return the size of the cache is limited or <code>null</code> if default value (from registry) should be used
     */
    public Integer getSslSessionCacheSize() {
        return mSslSessionCacheSize;
    }

    /**
     * get ssl session cache time
     *
     * @return the cache time in seconds or <code>null</code> if default value (from registry) should be used
     */
    public Integer getSslSessionCacheTime() {
        return mSslSessionCacheTime;
    }

    /**
     * get type
     *
     * @return type
     */
    public int getType2() {
        return mType;
    }

    private boolean isIpLiteral(String name) {
        // Any colon counts as an IPv6 literal.
        if (name.indexOf(':') >= 0) {
            return true;
        }

        // Only digits and dots match, so the empty string and strings like "1..2" count as IP
        // literals too.
        if (java.util.regex.Pattern.matches("[0-9\\.]*", name))
        {
            return true;
        }

        return false;
    }

    /**
     * convert host name to InetAddress
     *
     * @return inetaddress for this host address
     * @throws java.net.UnknownHostException
     */
    public InetAddress resolveInetAddress() throws UnknownHostException {
        if (mIPAddress != null) {
            // The reverse lookup result is only cached inside the InetAddress; the returned object
            // is the same one.
            mIPAddress.getHostName();// Performs a reverse lookup
            return mIPAddress;
        }

        if (mHostName != null) {
            return InetAddress.getByName(mHostName);
        }

        // Thrown when neither a name nor an address has been set.
        throw new UnknownHostException();
    }

    /**
     * set certificate to use when forwarding with server side-ssl
     *
     * @param certificate certificate
     */
    public void setCertificate(ServerCertificate certificate) {
        mCertificate = certificate;
    }

    /**
     * set forward port
     *
     * @param forwardPort forward port
     */
    public void setForwardPort(Integer forwardPort) {
        mForwardPort = forwardPort;
    }

    public void setForwardResourceKey(String forwardResourceKey) {
        mForwardResourceKey = forwardResourceKey;
    }

    /**
     * set forward ssl
     *
     * @param forwardSsl forward ssl
     */
    public void setForwardSsl(Boolean forwardSsl) {
        mForwardSsl = forwardSsl;
    }

    /**
     * set host name
     *
     * @param hostName the host name to set
     * @throws java.net.UnknownHostException
     *          on illegal hostName value (null)
     */
    public void setHostName(String hostName) throws UnknownHostException {
        if (hostName == null) {
            throw new UnknownHostException();
        }

        if (isIpLiteral(hostName))
        {
            // we have an IP address instead.
            // get it and avoid any reverse lookups
            mHostName = null;
            // getByName on a literal only parses it; text that is not a valid address throws
            // UnknownHostException here.
            mIPAddress = InetAddress.getByName(hostName);
            // The literal is kept only as an InetAddress; in debug mode it goes on to be stored as
            // a name instead.
            if (!Node.debugFlag) return ;
        }

        mHostName = hostName;
        mIPAddress = null;
    }

    /**
     * set listen all. this means all ip addresses we will listen on
     *
     * @param listenAll if flag is set to <code>true</code> all interfaces will be listened too
     */
    public void setListenAll(boolean listenAll) {
        this.mListenAll = listenAll;
    }

    /**
     * set port
     *
     * @param port port
     */
    public void setPort(int port) {
        mPort = port;
    }

    /**
     * set the sandbox port
     *
     * @param port the port to set
     */
    public void setSandboxPort(int port) {
        mSandboxPort = port;
    }

    /**
     * set ssl session cache size
     *
     * @param sslSessionCacheSize the size of the ssl session cache or <code>null</code> if the global (default) ssl
     *                            session cache size should be used
     */
    public void setSslSessionCacheSize(Integer sslSessionCacheSize) {
        mSslSessionCacheSize = sslSessionCacheSize;
    }

    /**
     * set ssl session cache time
     *
     * @param sslSessionCacheTime the time in seconds that ssl sessions remain valid or <code>null</code> if the global (default) ssl session cache time should be used
     */
    public void setSslSessionCacheTime(Integer sslSessionCacheTime) {
        mSslSessionCacheTime = sslSessionCacheTime;
    }

    /**
     * set type
     *
     * @param type the type to set
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * set forward host loggIp
     *
     * @param forwardLoggIp forward loggIp (IP address as String)
     */
    public void setForwardLoggIp(String forwardLoggIp) {
        mForwardLoggIp = forwardLoggIp;
    }

    /**
     * get forward loggIp (IP address as String)
     *
     * @return forward loggIp
     */
    public String getForwardLoggIp() {
        return mForwardLoggIp;
    }

    /**
     * Determines whether to log through forward host
     *
     * @param forwardLogg forwardLogg
     */
    public void setForwardLogg(boolean forwardLogg) {
        mForwardLogg = forwardLogg;
    }

    /**
     * determine whether to log through forward host
     *
     * @return true to log through forward host
     *         false if should not log through forward host
     */
    public boolean isForwardLogg() {
        return mForwardLogg;
    }

    @Override
    public String toString() {
        return getAddressString();
    }

    public void setPrefixSession(boolean prefixSession) {
        this.mPrefixSession = prefixSession;
    }

    public void setForwardLoggPort(Integer port) {
        this.mForwardLoggPort = port;
    }

    public Integer getForwardLoggPort() {
        return mForwardLoggPort;
    }

    public boolean isPrefixSession() {
        return mPrefixSession;
    }
}
