package com.lanlenix.mvpnms.authentication.form;

import com.lanlenix.core.license.License;
import com.lanlenix.mvpnms.authentication.HttpLoginMechanism;
import com.lanlenix.mvpnms.authentication.MechanismInfo;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Form-based login against a web application: the user's name and password are posted to the
 * configured form action ("path", default "/") in the fields "username field" and "password field"
 * (default "username" and "password"). The login is accepted on a 2xx or 3xx answer whose page
 * does not hold the configured "failure text"; any other answer refuses it. Servers are tried in
 * turn while they cannot be reached; "ssl" posts over https.
 */
public class Form extends HttpLoginMechanism
{
    static final String USERNAME_FIELD_KEY = "username field";
    static final String PASSWORD_FIELD_KEY = "password field";
    static final String FAILURE_TEXT_KEY = "failure text";

    String usernameField = "username";
    String passwordField = "password";
    String failureText;

    @Override
    public String getName()
    {
        return "Form";
    }

    @Override
    protected String getLicenseSection()
    {
        return License.AUTH_FORM_BASED;
    }

    @Override
    protected void readSettings(MechanismInfo info)
    {
        String field = setting(info, USERNAME_FIELD_KEY);
        // An empty setting counts as unset, so both field names always have a value.
        usernameField = field == null || field.length() == 0 ? "username" : field;
        field = setting(info, PASSWORD_FIELD_KEY);
        passwordField = field == null || field.length() == 0 ? "password" : field;
        failureText = setting(info, FAILURE_TEXT_KEY);
    }

    @Override
    protected boolean login(Object target, String username, String password) throws IOException
    {
        HttpClient client = client(timeoutMs);
        PostMethod post = new PostMethod((String) target);
        // The name and password go in as form fields in the request body.
        post.setRequestBody(new NameValuePair[] {
                new NameValuePair(usernameField, username), new NameValuePair(passwordField, password) });
        try
        {
            int status = client.executeMethod(post);
            String page = post.getResponseBodyAsString();
            logger.log.debug(getName() + ": " + target + " answered " + status);
            // The failure text is matched literally and case-sensitively, and an unset or empty
            // text never refuses. For example, 302 with a page lacking the text is accepted, while
            // 200 with it is refused.
            boolean refused = failureText != null && failureText.length() > 0 && page != null && page.indexOf(failureText) >= 0;
            return status >= 200 && status < 400 && !refused;
        }
        finally
        {
            // The connection is released even when executing the post or reading the answer
            // throws.
            post.releaseConnection();
        }
    }
}
