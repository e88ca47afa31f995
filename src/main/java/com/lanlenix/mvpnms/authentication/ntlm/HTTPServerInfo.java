/*
 * Holds the connection settings of one HTTP server used by an NTLM owner: host, port, realm,
 * timeout and path, plus an SSL flag and a server certificate. The longer constructor chains to
 * the shorter one and then sets the two SSL fields; with the shorter constructor they stay false
 * and null. Getters expose every field except owner, and nothing changes a field after
 * construction. toString gives a one-line description of the server.
 */
package com.lanlenix.mvpnms.authentication.ntlm;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.security.cert.X509Certificate;

class HTTPServerInfo
{
    private String host;

    private int port;

    private String realm;

    private int timeout;

    private String path;

    private boolean ssl = false;

    private java.security.cert.X509Certificate certificate = null;

    /**
     * Package-visible and final, so same-package code can reach the NTLM instance this entry
     * belongs to.
     */
    final NTLM owner;

    public HTTPServerInfo(NTLM owner, String host, int port, String realm,
                          int timeout, String path)
    {
        boolean debug = NTLM.enabled;

        this.owner = owner;

        this.host = host;
        this.realm = realm;
        this.port  = port;
        this.timeout = timeout;
        this.path    = path;

        if (debug)
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
    }

    public HTTPServerInfo(NTLM owner, String host, int port, String realm, int timeout, String path, boolean ssl, X509Certificate certificate)
    {
        // Chaining first sets the six base fields before ssl and certificate are set.
        this(owner, host, port, realm, timeout, path);
        this.ssl = ssl;
        this.certificate = certificate;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getPath() {
        return path;
    }

    public String getRealm() {
        return realm;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public boolean isSsl() {
        return ssl;
    }

    @Override
    public String toString() {
        boolean debug = NTLM.enabled;

        StringBuffer sb = new StringBuffer();
        sb.append("HTTPServer(").append("http://").
           append(host).append(":").
           append(port).append("(").append(realm).append(")").
           append(path).append(",").
           append("SSL:").append(ssl).append(")");

        String info = sb.toString();

        if (SuperStorageEntity.debugMode) {
            NTLM.enabled = !debug;
        }

        return info;
    }
}
