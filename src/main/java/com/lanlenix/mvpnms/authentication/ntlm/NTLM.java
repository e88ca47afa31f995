package com.lanlenix.mvpnms.authentication.ntlm;

import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.license.License;
import com.lanlenix.mvpnms.authentication.HttpLoginMechanism;
import com.lanlenix.mvpnms.authentication.MechanismInfo;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Login against a web server that asks for NTLM: the user's name and password are checked by
 * fetching the configured page ("path", default "/") with them. A 2xx answer accepts the login,
 * 401/403 refuses it; servers are tried in turn while they cannot be reached. The domain is the
 * one in a "DOMAIN\\user" name, else the configured "domain"; "ssl" fetches over https.
 */
public class NTLM extends HttpLoginMechanism
{
    /**
     * Shared flag toggled by HTTPServerInfo; nothing here sets it.
     */
    public static boolean enabled;

    static final String DOMAIN_KEY = "domain";
    static final String WORKSTATION_KEY = "workstation";

    String domain;
    String workstation = "";

    @Override
    public String getName()
    {
        return "NTLM";
    }

    @Override
    protected String getLicenseSection()
    {
        return License.AUTH_NTLM;
    }

    @Override
    protected void readSettings(MechanismInfo info)
    {
        domain = setting(info, DOMAIN_KEY);
        String host = setting(info, WORKSTATION_KEY);
        // An unset workstation becomes an empty string, so NTCredentials never gets null for it.
        workstation = host == null ? "" : host;
    }

    @Override
    protected Object target(MechanismServer server, int port, String path, boolean ssl)
    {
        // The configured domain is carried as the realm of HTTPServerInfo; login reads it back
        // with getRealm().
        return new HTTPServerInfo(this, server.getHost(), port, domain, server.getTimeout(), path, ssl, null);
    }

    @Override
    protected boolean login(Object target, String username, String password) throws IOException
    {
        HTTPServerInfo server = (HTTPServerInfo) target;
        String domain = server.getRealm();
        String user = username;
        // Only a backslash after the first character splits off a domain; "\\bob" stays the whole
        // user name.
        int slash = username.indexOf('\\');
        if (slash > 0)
        {
            domain = username.substring(0, slash);
            user = username.substring(slash + 1);
        }
        // The server timeout is in seconds and the client's in ms; 0 or less gives 15 s. For
        // example, 10 becomes 10000 ms.
        HttpClient client = client(server.getTimeout() > 0 ? server.getTimeout() * 1000 : 15000);
        client.getState().setCredentials(new AuthScope(server.getHost(), server.getPort(), AuthScope.ANY_REALM),
                new NTCredentials(user, password, workstation, domain == null ? "" : domain));

        GetMethod get = new GetMethod(url(server.getHost(), server.getPort(), server.getPath(), server.isSsl()));
        get.setDoAuthentication(true);
        // Redirects are not followed, and only a 2xx status accepts, so a 3xx counts as refused.
        get.setFollowRedirects(false);
        try
        {
            int status = client.executeMethod(get);
            logger.log.debug(getName() + ": " + server + " answered " + status);
            return status >= 200 && status < 300;
        }
        finally
        {
            // Frees the connection even when executeMethod throws.
            get.releaseConnection();
        }
    }
}
