package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.license.License;

import java.io.IOException;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;

/**
 * Shared shell of the logins against a web server: the licence section, the servers read from the
 * configuration ("ssl", "path" default "/", port default 443/80, timeout) and the loop that tries
 * them in turn while they cannot be reached. Subclasses say how one server checks a name and
 * password.
 */
public abstract class HttpLoginMechanism extends UsernamePasswordMechanism
{
    public static final String PATH_KEY = "path";
    public static final String SSL_KEY = "ssl";

    /**
     * Kept so reinitialize can run initMechanism again after stop.
     */
    private MechanismInfo configuration;
    private boolean configured = false;

    /**
     * What {@link #login} is given for each configured server, in order.
     */
    protected Vector targets = new Vector();

    /**
     * Timeout of the last server that names one, in ms.
     */
    protected int timeoutMs = 15000;

    protected abstract String getLicenseSection();

    /**
     * Asks one server; true accepts the login, false refuses it, IOException tries the next one.
     */
    protected abstract boolean login(Object target, String username, String password) throws IOException;

    @Override
    public boolean stop()
    {
        // Only the flag is cleared; the targets from the last configure stay.
        configured = false;
        return true;
    }

    @Override
    protected boolean initMechanism(MechanismInfo info, UsernameLockingService handler)
    {
        configuration = info;
        // The info is stored before the licence check, so a later reinitialize retries the check
        // too.
        if (!License.checkSection(getLicenseSection(), true))
            return false;
        return configure(info);
    }

    @Override
    protected boolean reinitialize()
    {
        // A configured mechanism needs nothing more. Otherwise the stored info is run through
        // initMechanism again, and false is returned when no info was ever stored.
        return configured || (configuration != null && initMechanism(configuration, getHandler()));
    }

    /**
     * Reads the servers and settings; false when no server is configured.
     */
    public boolean configure(MechanismInfo info)
    {
        // Cleared first, so a failed configure leaves the mechanism unconfigured.
        configured = false;
        // Only "true", in any case, turns on https. A missing or other value means http.
        boolean ssl = "true".equalsIgnoreCase(setting(info, SSL_KEY));
        String path = setting(info, PATH_KEY);
        if (path == null || path.length() == 0)
            path = "/";
        // Runs before the servers are read, so a subclass's target() can use its own settings.
        readSettings(info);

        Vector servers = info.getServers();
        Vector found = new Vector();
        for (int i = 0; servers != null && i < servers.size(); i++)
        {
            MechanismServer server = (MechanismServer) servers.get(i);
            // A server without a host is skipped and does not count toward "needs a server".
            if (server.getHost() == null)
                continue;
            // A port of 0 or less falls back to 443 with ssl and to 80 without.
            int port = server.getPort() > 0 ? server.getPort() : (ssl ? 443 : 80);
            found.add(target(server, port, path, ssl));
            // The timeout is set in seconds; for example, 10 gives 10000 ms. The last server that
            // names one wins. The field is never reset here, so a value from an earlier configure
            // stays when no server names one.
            if (server.getTimeout() > 0)
                timeoutMs = server.getTimeout() * 1000;
        }
        // The whole list is replaced, so servers removed from the configuration are dropped.
        targets = found;
        if (targets.isEmpty())
        {
            logger.log.error("Authentication Mechanism start: " + getName() + " needs a server");
            return false;
        }
        configured = true;
        return true;
    }

    /**
     * Reads the subclass's own settings.
     */
    protected void readSettings(MechanismInfo info)
    {
    }

    /**
     * The target {@link #login} gets for a server: by default its URL.
     */
    protected Object target(MechanismServer server, int port, String path, boolean ssl)
    {
        return url(server.getHost(), port, path, ssl);
    }

    @Override
    protected AuthResponse verifyCredentials(String username, String password)
    {
        // An empty name or password is refused without asking any server.
        if (username.length() == 0 || password.length() == 0)
            return response(AuthResponse.RESPONSE_NOT_OK, INVALID_CREDENTIALS_ERROR);
        IOException lastError = null;
        for (int i = 0; i < targets.size(); i++)
        {
            Object target = targets.get(i);
            try
            {
                // The first server that answers decides. A refusal is final and the next server is
                // not asked.
                if (login(target, username, password))
                    return response(AuthResponse.RESPONSE_OK, null);
                return response(AuthResponse.RESPONSE_NOT_OK, INVALID_CREDENTIALS_ERROR);
            }
            catch (IOException e)
            {
                logger.log.warn(getName() + ": " + target + " failed: " + e);
                lastError = e;
            }
        }
        return response(AuthResponse.RESPONSE_DEFUNCT, "Web server not available: " + lastError);
    }

    protected static String url(String host, int port, String path, boolean ssl)
    {
        return (ssl ? "https://" : "http://") + host + ":" + port + path;
    }

    protected static HttpClient client(int timeoutMs)
    {
        HttpClient client = new HttpClient();
        // The same value is used for connecting and for reading.
        client.getHttpConnectionManager().getParams().setConnectionTimeout(timeoutMs);
        client.getHttpConnectionManager().getParams().setSoTimeout(timeoutMs);
        return client;
    }

    private AuthResponse response(int code, String message)
    {
        AuthResponse response = new AuthResponse(this, code);
        response.setMessage(message);
        return response;
    }

    protected static String setting(MechanismInfo info, String key)
    {
        Vector entries = info.getConfigurations();
        for (int i = 0; entries != null && i < entries.size(); i++)
        {
            MechanismConfiguration entry = (MechanismConfiguration) entries.get(i);
            // Keys match in any case, and the first matching entry wins.
            if (key.equalsIgnoreCase(entry.getKey()))
                return entry.getValue();
        }
        return null;
    }
}
