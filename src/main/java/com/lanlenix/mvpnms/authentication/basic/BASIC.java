package com.lanlenix.mvpnms.authentication.basic;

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
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Login against a web server that asks for HTTP Basic authentication: the configured page
 * ("path", default "/") is fetched with the user's name and password. A 2xx answer accepts the
 * login, any other refuses it; servers are tried in turn while they cannot be reached. "ssl"
 * fetches over https.
 */
public class BASIC extends UsernamePasswordMechanism
{
    static final String PATH_KEY = "path";
    static final String SSL_KEY = "ssl";

    private MechanismInfo configuration;
    private boolean configured = false;

    String[] urls = new String[0];
    int timeoutMs = 15000;

    @Override
    public String getName()
    {
        return "BASIC";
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
        if (!License.checkSection(License.AUTH_BASIC, true))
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
        String path = setting(info, PATH_KEY);
        if (path == null || path.length() == 0)
            path = "/";
        Vector servers = info.getServers();
        Vector found = new Vector();
        for (int i = 0; servers != null && i < servers.size(); i++)
        {
            MechanismServer server = (MechanismServer) servers.get(i);
            if (server.getHost() == null)
                continue;
            int port = server.getPort() > 0 ? server.getPort() : (ssl ? 443 : 80);
            found.add((ssl ? "https://" : "http://") + server.getHost() + ":" + port + path);
            if (server.getTimeout() > 0)
                timeoutMs = server.getTimeout() * 1000;
        }
        urls = (String[]) found.toArray(new String[found.size()]);
        if (urls.length == 0)
        {
            logger.log.error("Authentication Mechanism start: " + getName() + " needs a server");
            return false;
        }
        configured = true;
        return true;
    }

    @Override
    protected AuthResponse verifyCredentials(String username, String password)
    {
        if (username.length() == 0 || password.length() == 0)
            return response(AuthResponse.RESPONSE_NOT_OK, INVALID_CREDENTIALS_ERROR);
        IOException lastError = null;
        for (int i = 0; i < urls.length; i++)
        {
            HttpClient client = new HttpClient();
            client.getHttpConnectionManager().getParams().setConnectionTimeout(timeoutMs);
            client.getHttpConnectionManager().getParams().setSoTimeout(timeoutMs);
            client.getParams().setAuthenticationPreemptive(true);
            client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
            GetMethod get = new GetMethod(urls[i]);
            get.setDoAuthentication(true);
            get.setFollowRedirects(false);
            try
            {
                int status = client.executeMethod(get);
                logger.log.debug(getName() + ": " + urls[i] + " answered " + status);
                if (status >= 200 && status < 300)
                    return response(AuthResponse.RESPONSE_OK, null);
                return response(AuthResponse.RESPONSE_NOT_OK, INVALID_CREDENTIALS_ERROR);
            }
            catch (IOException e)
            {
                logger.log.warn(getName() + ": " + urls[i] + " failed: " + e);
                lastError = e;
            }
            finally
            {
                get.releaseConnection();
            }
        }
        return response(AuthResponse.RESPONSE_DEFUNCT, "Web server not available: " + lastError);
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
