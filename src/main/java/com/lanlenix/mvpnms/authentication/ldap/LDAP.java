package com.lanlenix.mvpnms.authentication.ldap;

import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.license.License;
import com.lanlenix.mvpnms.authentication.AuthResponse;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.authentication.UsernamePasswordMechanism;
import com.lanlenix.mvpnms.authentication.ldap.passwordpolicy.BasePasswordPolicyControl;
import com.lanlenix.mvpnms.authentication.ldap.passwordpolicy.NetscapePasswordPolicyFactory;
import com.lanlenix.mvpnms.authentication.ldap.passwordpolicy.PasswordPolicyResponseControl;
import com.lanlenix.mvpnms.authentication.ldap.passwordpolicy.PasswordPolicyResponseFactory;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Directory login: the user's entry is found under the search base (with the service account, if
 * one is configured, else its DN is built from the user attribute) and the password is checked by
 * binding as that entry with the password policy request control. The policy response of the bind
 * is decoded by the configured control factories: an error (expired, locked...) fails the login,
 * a warning (time before expiration, grace logins left) comes back as the message of a successful
 * one. Servers are tried in turn; "ssl" connects with LDAPS through {@link TimeoutSslSocketFactory}.
 * <p>
 * Subclasses are the same login against particular directories: they differ in the licence
 * section, the default user attribute and how the bind name is formed.
 */
public class LDAP extends UsernamePasswordMechanism
{
	/** Configuration keys. */
	static final String SSL_KEY = "ssl";
	static final String SEARCH_BASE_KEY = "search base";
	static final String USER_ATTRIBUTE_KEY = "user attribute";
	static final String FILTER_KEY = "filter";
	static final String BIND_DN_KEY = "bind dn";
	static final String BIND_PASSWORD_KEY = "bind password";
	static final String UPN_KEY = "allow user principal name";
	static final String CONTROL_FACTORY_KEY = "control factory";

	/**
	 * Both policy response factories; when the first cannot decode a value, the second tries. The
	 * netscape one goes first as it also reads the empty value (no warning, no error) a plain
	 * successful bind gets.
	 */
	static final String DEFAULT_CONTROL_FACTORIES =
			NetscapePasswordPolicyFactory.class.getName() + ":" + PasswordPolicyResponseFactory.class.getName();

	private static final String SOCKET_FACTORY = "java.naming.ldap.factory.socket";
	private static final String CONNECT_TIMEOUT = "com.sun.jndi.ldap.connect.timeout";
	private static final String READ_TIMEOUT = "com.sun.jndi.ldap.read.timeout";

	private MechanismInfo configuration;
	/**
	 * Set by configure on success and cleared by stop. reinitialize skips reconfiguring while it
	 * is true.
	 */
	private boolean configured = false;

	String[] urls = new String[0];
	int timeoutMs = 15000;
	boolean secure = false;
	String searchBase;
	String userAttribute;
	String filter;
	String bindDn;
	String bindPassword;
	boolean allowUserPrincipalName = false;
	String controlFactories = DEFAULT_CONTROL_FACTORIES;

	@Override
	public String getName()
	{
		return "LDAP";
	}

	protected String getLicenseSection()
	{
		return License.AUTH_LDAP;
	}

	protected String getDefaultUserAttribute()
	{
		return "uid";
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
		if (!License.checkSection(getLicenseSection(), true))
			return false;
		return configure(info);
	}

	@Override
	protected boolean reinitialize()
	{
		// When unconfigured, this retries from the last configuration seen, checking the licence
		// again.
		return configured || (configuration != null && initMechanism(configuration, getHandler()));
	}

	/**
	 * Reads the servers and settings. Returns false when no server or no search base is set.
	 */
	boolean configure(MechanismInfo info)
	{
		// Cleared first, so a failed reconfiguration leaves the mechanism unconfigured.
		configured = false;
		secure = "true".equalsIgnoreCase(setting(info, SSL_KEY));
		searchBase = setting(info, SEARCH_BASE_KEY);
		userAttribute = setting(info, USER_ATTRIBUTE_KEY);
		if (userAttribute == null || userAttribute.length() == 0)
			userAttribute = getDefaultUserAttribute();
		filter = setting(info, FILTER_KEY);
		bindDn = setting(info, BIND_DN_KEY);
		bindPassword = setting(info, BIND_PASSWORD_KEY);
		allowUserPrincipalName = "true".equalsIgnoreCase(setting(info, UPN_KEY));
		String factories = setting(info, CONTROL_FACTORY_KEY);
		// An empty setting falls back to both default factories.
		controlFactories = factories != null && factories.length() > 0 ? factories : DEFAULT_CONTROL_FACTORIES;

		Vector servers = info.getServers();
		Vector found = new Vector();
		for (int i = 0; servers != null && i < servers.size(); i++)
		{
			MechanismServer server = (MechanismServer) servers.get(i);
			if (server.getHost() == null)
				continue;
			int port = server.getPort() > 0 ? server.getPort() : (secure ? 636 : 389);
			found.add((secure ? "ldaps://" : "ldap://") + server.getHost() + ":" + port);
			// One timeout serves every server, set by the last one that has one. It is given in
			// seconds, so 10 gives 10000 ms.
			if (server.getTimeout() > 0)
				timeoutMs = server.getTimeout() * 1000;
		}
		urls = (String[]) found.toArray(new String[found.size()]);
		// Only a null search base stops start-up; an empty one passes.
		if (urls.length == 0 || searchBase == null)
		{
			logger.log.error("Authentication Mechanism start: " + getName() + " needs a server and a search base");
			return false;
		}
		configured = true;
		return true;
	}

	@Override
	protected AuthResponse verifyCredentials(String username, String password)
	{
		// an empty password would be an unauthenticated bind, which succeeds without checking
		if (password.length() == 0 || username.length() == 0)
			return response(AuthResponse.RESPONSE_NOT_OK, INVALID_CREDENTIALS_ERROR);
		// Servers are tried in order. A refused login is a result and ends the loop; only a
		// NamingException moves on. When every server fails, the last error comes back as DEFUNCT.
		NamingException lastError = null;
		for (int i = 0; i < urls.length; i++)
		{
			try
			{
				return bind(urls[i], username, password);
			}
			catch (NamingException e)
			{
				logger.log.warn(getName() + ": directory " + urls[i] + " failed: " + e);
				lastError = e;
			}
		}
		return response(AuthResponse.RESPONSE_DEFUNCT, "Directory not available: " + lastError);
	}

	/**
	 * One login against one server. A NamingException other than a refused bind means the
	 * server could not be used.
	 */
	private AuthResponse bind(String url, String username, String password) throws NamingException
	{
		// Null means the service account found no entry or several. That counts as wrong
		// credentials, not as a server failure.
		String name = bindName(url, username);
		if (name == null)
			return response(AuthResponse.RESPONSE_NOT_OK, INVALID_CREDENTIALS_ERROR);

		// Connected first without credentials, so that the context, and with it the response
		// controls of the bind, is still there when the bind is refused.
		LdapContext context = new InitialLdapContext(environment(url), null);
		try
		{
			// The credentials are added after connecting, and reconnect binds with them while
			// sending the password policy request control.
			context.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
			context.addToEnvironment(Context.SECURITY_PRINCIPAL, name);
			context.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
			boolean bound;
			try
			{
				context.reconnect(new Control[] { new BasePasswordPolicyControl() });
				bound = true;
			}
			catch (AuthenticationException e)
			{
				logger.log.info(getName() + ": bind as " + name + " refused: " + e.getMessage());
				bound = false;
			}
			// Controls are read for both outcomes, since a refused bind can carry a policy error
			// such as a locked account.
			PasswordPolicyResponseControl policy = findPolicy(context.getResponseControls());
			if (!bound)
				return response(AuthResponse.RESPONSE_NOT_OK,
						policy != null && policy.hasError() ? policy.toString() : INVALID_CREDENTIALS_ERROR);
			// A successful bind that carries a policy error still fails.
			if (policy != null && policy.hasError())
				return response(AuthResponse.RESPONSE_NOT_OK, policy.toString());
			// A policy warning becomes the message of an OK response. Without one the message is
			// null.
			return response(AuthResponse.RESPONSE_OK, policy != null && policy.hasWarning() ? policy.toString() : null);
		}
		finally
		{
			context.close();
		}
	}

	private static PasswordPolicyResponseControl findPolicy(Control[] controls)
	{
		for (int i = 0; controls != null && i < controls.length; i++)
		{
			if (controls[i] instanceof PasswordPolicyResponseControl)
				return (PasswordPolicyResponseControl) controls[i];
		}
		return null;
	}

	/**
	 * The DN (or, for directories that take one, the login name) to bind as; null when the
	 * service account finds no single entry for the user.
	 */
	protected String bindName(String url, String username) throws NamingException
	{
		// With user principal names allowed, a name with text before "@" is bound as given, even
		// with a service account.
		if (allowUserPrincipalName && username.indexOf('@') > 0)
			return username;
		if (bindDn == null || bindDn.length() == 0)
			return userAttribute + "=" + escapeDnValue(username) + "," + searchBase;
		return searchUser(url, username);
	}

	/**
	 * Looks the user up with the service account.
	 */
	protected String searchUser(String url, String username) throws NamingException
	{
		Hashtable env = environment(url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, bindDn);
		env.put(Context.SECURITY_CREDENTIALS, bindPassword != null ? bindPassword : "");
		LdapContext context = new InitialLdapContext(env, null);
		try
		{
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Only the DN is needed. A count limit of 2 is enough to tell one entry from several.
			controls.setReturningAttributes(new String[0]);
			controls.setCountLimit(2);
			// The name is passed as filter argument {0}, so JNDI escapes it. The configured filter
			// is ANDed in and parenthesized if bare: objectClass=person gives
			// (&(uid={0})(objectClass=person)).
			String userFilter = "(" + userAttribute + "={0})";
			if (filter != null && filter.length() > 0)
				userFilter = "(&" + userFilter + (filter.startsWith("(") ? filter : "(" + filter + ")") + ")";
			NamingEnumeration results = context.search(searchBase, userFilter, new Object[] { username }, controls);
			String found = null;
			try
			{
				while (results.hasMore())
				{
					SearchResult result = (SearchResult) results.next();
					if (found != null)
					{
						logger.log.info(getName() + ": more than one entry for " + username);
						return null;
					}
					found = result.getNameInNamespace();
				}
			}
			catch (javax.naming.SizeLimitExceededException e)
			{
				// Hitting the count limit means a second entry exists, so no bind name is
				// returned.
				logger.log.info(getName() + ": more than one entry for " + username);
				return null;
			}
			finally
			{
				results.close();
			}
			if (found == null)
				logger.log.info(getName() + ": no entry for " + username);
			return found;
		}
		finally
		{
			context.close();
		}
	}

	Hashtable environment(String url)
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		// Referrals are ignored, so entries held on other servers are not followed.
		env.put(Context.REFERRAL, "ignore");
		// A colon-separated list of factories, tried in order.
		env.put(LdapContext.CONTROL_FACTORIES, controlFactories);
		// The same timeout in milliseconds bounds the connect and each read.
		env.put(CONNECT_TIMEOUT, String.valueOf(timeoutMs));
		env.put(READ_TIMEOUT, String.valueOf(timeoutMs));
		if (url.startsWith("ldaps:"))
		{
			env.put(Context.SECURITY_PROTOCOL, "ssl");
			// The socket factory is named by class; JNDI obtains it through that class' static
			// getDefault().
			env.put(SOCKET_FACTORY, TimeoutSslSocketFactory.class.getName());
		}
		return env;
	}

	/** RFC 4514 escaping of an attribute value put into a DN. */
	static String escapeDnValue(String value)
	{
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// The special characters are escaped anywhere, plus a leading space or "#" and a
			// trailing space. "Smith, J" becomes "Smith\, J" and " x#" becomes "\ x#".
			if (",+\"\\<>;=".indexOf(c) >= 0 || (i == 0 && (c == ' ' || c == '#')) || (i == value.length() - 1 && c == ' '))
				escaped.append('\\');
			escaped.append(c);
		}
		return escaped.toString();
	}

	private AuthResponse response(int code, String message)
	{
		AuthResponse response = new AuthResponse(this, code);
		response.setMessage(message);
		return response;
	}

	/**
	 * Keys match case-insensitively, the first matching entry wins, and an absent key gives null.
	 */
	private static String setting(MechanismInfo info, String key)
	{
		Vector entries = info.getConfigurations();
		for (int i = 0; entries != null && i < entries.size(); i++)
		{
			com.lanlenix.core.controller.authentication.MechanismConfiguration entry =
					(com.lanlenix.core.controller.authentication.MechanismConfiguration) entries.get(i);
			if (key.equalsIgnoreCase(entry.getKey()))
				return entry.getValue();
		}
		return null;
	}
}
