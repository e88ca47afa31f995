/*
 * Holds the connection details of one remote server, optionally with TLS and a certificate, and
 * can probe that server with a single fetch.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.http.auth.HttpAuthenticator;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Represents a server address + port
 */
public class ServerEndpoint
{

    private String host;
    private int port;
    private String secret;
    private int protocol;
    private String path;
    /**
     * TLS stays off and the certificate stays null when the five-argument constructor is used.
     */
    private boolean useTls = false;
    private X509Certificate certificate = null;

    public ServerEndpoint(String host, int port, String secret, int protocol, String path)
    {
        this.host = host;
        this.secret = secret;
        this.port = port;
        this.protocol = protocol;
        this.path = path;
    }

    public ServerEndpoint(String host, int port, String secret, int protocol, String path, boolean useTls, X509Certificate certificate)
    {
        // Sets the five shared fields first, then TLS and the certificate, which may be null.
        this(host, port, secret, protocol, path);
        this.useTls = useTls;
        this.certificate = certificate;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getSecret()
    {
        return secret;
    }

    public int getProtocol()
    {
        return protocol;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isTls()
    {
        return useTls;
    }

    public X509Certificate getCertificate()
    {
        return certificate;
    }

    /**
     * Try to connect to the specified host
     *
     * @return true if successful
     */
    public boolean testConnection()
    {
        // Success only means fetchUrl returned without an IOException; the fetched content is not
        // inspected, and runtime exceptions are not caught, so they reach the caller.
        try
        {
            HttpAuthenticator auth = new HttpAuthenticator();
            auth.fetchUrl(getHost(), getPort(), getProtocol(), getPath(), isTls(), getCertificate());
            return true;
        }
        catch (IOException ioe)
        {
            return false;
        }
    }
}
