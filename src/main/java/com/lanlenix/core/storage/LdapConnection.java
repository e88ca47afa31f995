package com.lanlenix.core.storage;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.dn.DnUtils;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A JNDI connection to the directory a DirectoryConfiguration describes (its URL, user ID,
 * password and timeout). Searches return their values as text: one value, or all values one a
 * line. Naming errors become StorageExceptions that keep the NamingException (a missing entry gives
 * code 3).
 */
public class LdapConnection {

	private static final CoreLogger log = new CoreLogger();

	/**
	 * Passed on to JNDI as com.sun.jndi.ldap.connect.pool for the shared context. authenticate
	 * always turns pooling off.
	 */
	private final boolean pooled;

	/**
	 * When set, run() reconnects and repeats an operation once after a communication failure.
	 */
	private final boolean reconnect;

	private DirectoryConfiguration configuration;

	private DirContext context;

	/**
	 * @param pooled share the underlying connections through the JNDI connection pool
	 */
	public LdapConnection(boolean pooled) {
		this(pooled, false);
	}

	/**
	 * @param pooled    share the underlying connections through the JNDI connection pool
	 * @param reconnect when the server cannot be reached during an operation, connect again (to the
	 *                  other server if there is one) and retry once
	 */
	public LdapConnection(boolean pooled, boolean reconnect) {
		this.pooled = pooled;
		this.reconnect = reconnect;
	}

	/**
	 * Connects (again) with the configuration's settings. When the server cannot be reached and
	 * the configuration has a second server, that one is tried.
	 */
	public synchronized void connect(DirectoryConfiguration config) throws StorageException {
		// The old context is closed first. The configuration is kept even when the connect below
		// fails, so run() can try again later with it.
		closeQuietly();
		configuration = config;
		try {
			context = new InitialDirContext(environment(config));
		} catch (CommunicationException e) {
			// Only an unreachable server leads to the second server, and only one switch is tried.
			// Other naming errors, such as a refused login, fail at once.
			if (!config.switchServer())
				throw new StorageException(e);
			log.messageSink.warn("Directory server not reachable, trying {0}", config.getUrl());
			try {
				context = new InitialDirContext(environment(config));
			} catch (NamingException e2) {
				throw new StorageException(e2);
			}
		} catch (NamingException e) {
			throw new StorageException(e);
		}
	}

	private Hashtable environment(DirectoryConfiguration config) {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, LdapConfig.ldapContextFactory);
		env.put(Context.PROVIDER_URL, config.getUrl());
		// Referrals are either followed or ignored as a whole, depending on LdapConfig.
		env.put(Context.REFERRAL, LdapConfig.referralsEnabled ? "follow" : "ignore");
		if (config.getUserId() != null) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, config.getUserId());
			// With no user ID the bind is anonymous. With a user ID and no password, an empty
			// credential is sent.
			env.put(Context.SECURITY_CREDENTIALS, config.getPassword() == null ? "" : config.getPassword());
		}
		// The timeout is in seconds and JNDI wants milliseconds, so 5 becomes "5000" for both the
		// connect and the read timeout. Zero or less keeps the JNDI defaults.
		if (config.getTimeout() > 0) {
			String millis = Integer.toString(config.getTimeout() * 1000);
			env.put("com.sun.jndi.ldap.connect.timeout", millis);
			env.put("com.sun.jndi.ldap.read.timeout", millis);
		}
		env.put("com.sun.jndi.ldap.connect.pool", Boolean.toString(pooled));
		return env;
	}

	/**
	 * Logs in to the connected server as the user, on a connection of its own.
	 *
	 * @throws StorageException when the login is refused or the server cannot be reached
	 */
	public void authenticate(String dn, String password) throws StorageException {
		if (configuration == null)
			throw new StorageException("Not connected to a directory");
		// In LDAP, a simple bind with an empty password counts as an unauthenticated bind, which a
		// server may accept without checking anything. It is therefore refused here as a failed
		// login.
		if (password == null || password.isEmpty())
			throw new StorageException(new AuthenticationException("No password given"));
		// Starts from the configured settings (URL, timeouts, referrals) but replaces the login
		// with the user's own. The shared context is not touched, and no reconnect is tried.
		Hashtable env = environment(configuration);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, dn);
		env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
		// Pooling is off, so the user's login is never kept in, or taken from, the connection
		// pool.
		env.put("com.sun.jndi.ldap.connect.pool", "false");
		try {
			// A successful bind is the whole check, so the context is closed straight away.
			new InitialDirContext(env).close();
		} catch (NamingException e) {
			throw new StorageException(e);
		}
	}

	/**
	 * True when connected and the server answers.
	 */
	public synchronized boolean isAlive() {
		if (context == null)
			return false;
		try {
			// A base-scope search of the root entry with a count limit of 1 and no attributes: the
			// cheapest request that proves the server answers.
			SearchControls controls = new SearchControls(SearchControls.OBJECT_SCOPE, 1, 0, new String[0], false, false);
			context.search("", LdapConfig.allObjectsFilter, controls).close();
			return true;
		} catch (NamingException e) {
			return false;
		}
	}

	public synchronized void close() throws StorageException {
		if (context == null)
			return;
		try {
			context.close();
		} catch (NamingException e) {
			throw new StorageException(e);
		} finally {
			// Cleared even when close fails, so the next connect or run() starts from a fresh
			// context.
			context = null;
		}
	}

	private void closeQuietly() {
		try {
			close();
		} catch (StorageException e) {
			// an old connection that cannot be closed is dropped
		}
	}

	// ------------------------------------------------------------------ searches

	/**
	 * The first value of the first attribute asked for, of the first entry found; null when
	 * nothing is found.
	 */
	public String search(String base, String filter, int scope, String[] attributes) throws StorageException {
		// firstOnly stops the search at the first value found.
		Vector values = searchValues(base, filter, scope, attributes, false, 0, true);
		return values.isEmpty() ? null : (String) values.get(0);
	}

	/**
	 * The values of the attributes of all entries found, one a line; null when nothing is found.
	 *
	 * @param deref dereference links (aliases) while searching
	 */
	public String searchAll(String base, String filter, int scope, String[] attributes, boolean deref)
			throws StorageException {
		return join(searchValues(base, filter, scope, attributes, deref, 0, false));
	}

	/**
	 * As searchAll, with at most limit entries (0: no limit).
	 */
	public String searchLimited(String base, String filter, int scope, String[] attributes, boolean deref,
			int limit) throws StorageException {
		return join(searchValues(base, filter, scope, attributes, deref, limit, false));
	}

	/**
	 * Whether the search finds an entry; a base that does not exist gives false.
	 */
	public boolean exists(String base, String filter, int scope, boolean deref) throws StorageException {
		try {
			// A count limit of 1 and no attributes: only whether an entry exists matters.
			return !searchValues(base, filter, scope, new String[0], deref, 1, true, true).isEmpty();
		} catch (StorageException e) {
			if (e.getNamingException() instanceof NameNotFoundException)
				return false;
			throw e;
		}
	}

	/**
	 * The values of the attribute of the entry, under the attribute's name (a Vector of String).
	 *
	 * @throws StorageException code 3 when the entry does not exist
	 */
	public Hashtable getAttributeValues(String dn, String attribute) throws StorageException {
		Hashtable result = new Hashtable();
		// An entry that lacks the attribute gives an empty table.
		Attributes attributes = (Attributes) run(new Operation() {
			public Object run(DirContext ctx) throws NamingException {
				return ctx.getAttributes(dn, new String[] { attribute });
			}
		});
		try {
			for (NamingEnumeration e = attributes.getAll(); e.hasMore();) {
				Attribute a = (Attribute) e.next();
				Vector values = new Vector();
				for (NamingEnumeration v = a.getAll(); v.hasMore();)
					values.add(text(v.next()));
				result.put(a.getID(), values);
			}
		} catch (NamingException e) {
			throw new StorageException(e);
		}
		return result;
	}

	/**
	 * The names of the entries right below the entry.
	 */
	public Vector<String> listChildren(String dn) throws StorageException {
		return searchValues(dn, LdapConfig.allObjectsFilter, LdapConfig.scopeOne, new String[0], false, 0, false, true);
	}

	/**
	 * The names of the entries the search finds.
	 */
	public Vector listMatches(String base, String filter, int scope) throws StorageException {
		return searchValues(base, filter, scope, new String[0], false, 0, false, true);
	}

	/**
	 * The entries the search finds, as JNDI search results.
	 */
	public NamingEnumeration search(String base, String filter, SearchControls controls) throws StorageException {
		// The enumeration is returned open and the caller must close it. Reconnection covers only
		// the call that starts the search, not reading the results.
		return (NamingEnumeration) run(new Operation() {
			public Object run(DirContext ctx) throws NamingException {
				return ctx.search(base, filter, controls);
			}
		});
	}

	// ------------------------------------------------------------------ changes

	public void addEntry(String dn, BasicAttributes attributes) throws StorageException {
		run(new Operation() {
			public Object run(DirContext ctx) throws NamingException {
				ctx.createSubcontext(dn, attributes).close();
				return null;
			}
		});
	}

	/**
	 * Replaces the values of the given attributes of the entry.
	 */
	public void modifyAttributes(String dn, BasicAttributes attributes) throws StorageException {
		run(new Operation() {
			public Object run(DirContext ctx) throws NamingException {
				// JNDI removes an attribute that is given with no values.
				ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, attributes);
				return null;
			}
		});
	}

	public void deleteEntry(String dn) throws StorageException {
		run(new Operation() {
			public Object run(DirContext ctx) throws NamingException {
				ctx.destroySubcontext(dn);
				return null;
			}
		});
	}

	/**
	 * Adds an organizational unit entry; an existing one gives a StorageException holding a
	 * NameAlreadyBoundException.
	 */
	public void createContainer(String dn) throws StorageException {
		BasicAttributes attributes = new BasicAttributes(true);
		// The ou value is taken from the DN's own RDN, so the entry matches its name.
		attributes.put(new BasicAttribute(LdapConfig.objectClassAttribute, LdapConfig.organizationalUnitClassCurrent));
		attributes.put(new BasicAttribute(LdapConfig.ouAttributeCurrent, DnUtils.getRdnValue(dn)));
		addEntry(dn, attributes);
	}

	// ------------------------------------------------------------------ helpers

	private interface Operation {
		Object run(DirContext ctx) throws NamingException;
	}

	/**
	 * Runs the operation; when the server cannot be reached and reconnecting is on, connects again
	 * and runs it once more.
	 */
	private synchronized Object run(Operation operation) throws StorageException {
		// A closed or never-opened connection reconnects here with the last configuration.
		if (context == null) {
			if (configuration == null)
				throw new StorageException("Not connected to a directory");
			connect(configuration);
		}
		try {
			return operation.run(context);
		} catch (CommunicationException | ServiceUnavailableException e) {
			if (!reconnect || configuration == null)
				throw new StorageException(e);
			log.messageSink.warn("Directory connection lost ({0}), reconnecting", e.getMessage());
			connect(configuration);
			try {
				return operation.run(context);
			} catch (NamingException e2) {
				throw new StorageException(e2);
			}
		} catch (NamingException e) {
			throw new StorageException(e);
		}
	}

	private Vector searchValues(String base, String filter, int scope, String[] attributes, boolean deref, int limit,
			boolean firstOnly) throws StorageException {
		return searchValues(base, filter, scope, attributes, deref, limit, firstOnly, false);
	}

	/**
	 * The values found (or, with names, the entries' names), in order.
	 */
	private Vector searchValues(String base, String filter, int scope, String[] attributes, boolean deref, int limit,
			boolean firstOnly, boolean names) throws StorageException {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(scope);
		controls.setReturningAttributes(attributes);
		controls.setDerefLinkFlag(deref);
		// 0 means no count limit. When the limit is reached, the search throws
		// SizeLimitExceededException.
		controls.setCountLimit(limit);
		Vector values = new Vector();
		run(new Operation() {
			public Object run(DirContext ctx) throws NamingException {
				// A repeated run after a reconnect must not keep the values gathered by the failed
				// first run.
				values.clear();
				NamingEnumeration results = ctx.search(base, filter, controls);
				try {
					while (results.hasMore()) {
						SearchResult result = (SearchResult) results.next();
						if (names) {
							values.add(result.getNameInNamespace());
						} else {
							for (int i = 0; i < attributes.length; i++) {
								Attribute a = result.getAttributes().get(attributes[i]);
								if (a == null)
									continue;
								for (NamingEnumeration v = a.getAll(); v.hasMore();) {
									values.add(text(v.next()));
									// Returning here also closes the results in the finally block
									// below.
									if (firstOnly)
										return null;
								}
							}
						}
						if (firstOnly && !values.isEmpty())
							return null;
					}
				} catch (SizeLimitExceededException e) {
					// the limit was reached: what was found is the result
				} finally {
					// Closed on every path, including the early returns and a thrown exception.
					results.close();
				}
				return null;
			}
		});
		return values;
	}

	private static String text(Object value) {
		return (value instanceof byte[]) ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value);
	}

	private static String join(Vector values) {
		// An empty result gives null, not "". For example, the values "a" and "b" give "a\nb".
		if (values.isEmpty())
			return null;
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0)
				s.append('\n');
			s.append(values.get(i));
		}
		return s.toString();
	}
}
