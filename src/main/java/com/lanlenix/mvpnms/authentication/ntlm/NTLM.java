package com.lanlenix.mvpnms.authentication.ntlm;

import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.license.License;
import com.lanlenix.mvpnms.authentication.AuthResponse;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.authentication.UsernamePasswordMechanism;

import java.io.IOException;
import java.util.Vector;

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
public class NTLM extends UsernamePasswordMechanism
{
    /**
     * Shared flag toggled by HTTPServerInfo; nothing here sets it.
     */
    public static boolean enabled;

    static final String DOMAIN_KEY = "domain";
    static final String PATH_KEY = "path";
    static final String SSL_KEY = "ssl";
    static final String WORKSTATION_KEY = "workstation";

    private MechanismInfo configuration;
    private boolean configured = false;

    Vector servers = new Vector();
    String workstation = "";

    @Override
    public String getName()
    {
        return "NTLM";
    }

    @Override
    public boolean stop()
    {
        configured = false;
        return true;
    }

    @Override
    protected boolean initMechanism(MechanismInfo info, UsernameLockingService handler)
    {
        configuration = info;
        if (!License.checkSection(License.AUTH_NTLM, true))
            return false;
        return configure(info);
    }

    @Override
    protected boolean reinitialize()
    {
        return configured || (configuration != null && initMechanism(configuration, getHandler()));
    }

    /**
     * Reads the servers and settings; false when no server is configured.
     */
    boolean configure(MechanismInfo info)
    {
        configured = false;
        boolean ssl = "true".equalsIgnoreCase(setting(info, SSL_KEY));
        String domain = setting(info, DOMAIN_KEY);
        String path = setting(info, PATH_KEY);
        if (path == null || path.length() == 0)
            path = "/";
        String host = setting(info, WORKSTATION_KEY);
        workstation = host == null ? "" : host;

        servers = new Vector();
        Vector configured = info.getServers();
        for (int i = 0; configured != null && i < configured.size(); i++)
        {
            MechanismServer server = (MechanismServer) configured.get(i);
            if (server.getHost() == null)
                continue;
            int port = server.getPort() > 0 ? server.getPort() : (ssl ? 443 : 80);
            servers.add(new HTTPServerInfo(this, server.getHost(), port, domain, server.getTimeout(), path, ssl, null));
        }
        if (servers.isEmpty())
        {
            logger.log.error("Authentication Mechanism start: " + getName() + " needs a server");
            return false;
        }
        this.configured = true;
        return true;
    }

    @Override
    protected AuthResponse verifyCredentials(String username, String password)
    {
        if (username.length() == 0 || password.length() == 0)
            return response(AuthResponse.RESPONSE_NOT_OK, INVALID_CREDENTIALS_ERROR);
        IOException lastError = null;
        for (int i = 0; i < servers.size(); i++)
        {
            HTTPServerInfo server = (HTTPServerInfo) servers.get(i);
            try
            {
                int status = fetch(server, username, password);
                logger.log.debug(getName() + ": " + server + " answered " + status);
                if (status >= 200 && status < 300)
                    return response(AuthResponse.RESPONSE_OK, null);
                return response(AuthResponse.RESPONSE_NOT_OK, INVALID_CREDENTIALS_ERROR);
            }
            catch (IOException e)
            {
                logger.log.warn(getName() + ": " + server + " failed: " + e);
                lastError = e;
            }
        }
        return response(AuthResponse.RESPONSE_DEFUNCT, "Web server not available: " + lastError);
    }

    private int fetch(HTTPServerInfo server, String username, String password) throws IOException
    {
        String domain = server.getRealm();
        String user = username;
        int slash = username.indexOf('\\');
        if (slash > 0)
        {
            domain = username.substring(0, slash);
            user = username.substring(slash + 1);
        }
        HttpClient client = new HttpClient();
        int timeout = server.getTimeout() > 0 ? server.getTimeout() * 1000 : 15000;
        client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
        client.getHttpConnectionManager().getParams().setSoTimeout(timeout);
        client.getState().setCredentials(new AuthScope(server.getHost(), server.getPort(), AuthScope.ANY_REALM),
                new NTCredentials(user, password, workstation, domain == null ? "" : domain));

        GetMethod get = new GetMethod((server.isSsl() ? "https://" : "http://") + server.getHost() + ":" + server.getPort() + server.getPath());
        get.setDoAuthentication(true);
        get.setFollowRedirects(false);
        try
        {
            return client.executeMethod(get);
        }
        finally
        {
            get.releaseConnection();
        }
    }

    private AuthResponse response(int code, String message)
    {
        AuthResponse response = new AuthResponse(this, code);
        response.setMessage(message);
        return response;
    }

    private static String setting(MechanismInfo info, String key)
    {
        Vector entries = info.getConfigurations();
        for (int i = 0; entries != null && i < entries.size(); i++)
        {
            MechanismConfiguration entry = (MechanismConfiguration) entries.get(i);
            if (key.equalsIgnoreCase(entry.getKey()))
                return entry.getValue();
        }
        return null;
    }
}
