package com.lanlenix.mvpnms.authentication.basic;

import com.lanlenix.core.license.License;
import com.lanlenix.mvpnms.authentication.HttpLoginMechanism;

import java.io.IOException;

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
public class BASIC extends HttpLoginMechanism
{
    @Override
    public String getName()
    {
        return "BASIC";
    }

    @Override
    protected String getLicenseSection()
    {
        return License.AUTH_BASIC;
    }

    @Override
    protected boolean login(Object target, String username, String password) throws IOException
    {
        // A new client for each login, with timeoutMs as the connect and read timeout.
        HttpClient client = client(timeoutMs);
        // The credentials go with the first request instead of waiting for a 401.
        client.getParams().setAuthenticationPreemptive(true);
        // AuthScope.ANY sends the credentials whatever host or realm the server names.
        client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
        GetMethod get = new GetMethod((String) target);
        get.setDoAuthentication(true);
        // Redirects are not followed, so a 3xx answer counts as a refusal.
        get.setFollowRedirects(false);
        try
        {
            int status = client.executeMethod(get);
            logger.log.debug(getName() + ": " + target + " answered " + status);
            return status >= 200 && status < 300;
        }
        finally
        {
            // Released in finally, so the connection is let go on an IOException too.
            get.releaseConnection();
        }
    }
}
