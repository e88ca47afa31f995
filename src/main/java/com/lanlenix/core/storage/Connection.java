package com.lanlenix.core.storage;

import com.lanlenix.core.storage.dn.DnUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchControls;

/**
 * A user storage ("UserStorage"): a directory the users are kept in. The server it is reached on,
 * the login and the base DN are held in a DirectoryConfiguration; the other settings say which
 * attributes hold the users' names, contact data and stored passwords, and how groups are found.
 */
public class Connection extends SuperStorageEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * No key or index columns are declared for this storage entity.
	 */
	public static final int[] KEY_INDEXES = new int[] {};
	public static final int[] INDEXES = new int[] {};

	/** Storage type of a directory (LDAP) user storage. */
	public static final int TYPE_DIRECTORY = 1;

	private int mStorageType = TYPE_DIRECTORY;
	private boolean mEnabled = true;
	private boolean mActiveDirectory = false;
	private DirectoryConfiguration mDirectory = new DirectoryConfiguration();

	private String mUserObjectClass = "person";
	private String mUserNameAttribute = "uid";
	private String mGroupObjectClass = "groupOfNames";
	private String mGroupNamingAttribute = "cn";
	private String mMemberAttribute = "member";

	private String mDisplayNameAttribute = "displayName";
	private String mEmailAttribute = "mail";
	private String mMobileAttribute = "mobile";
	private String mPasswordAttribute = "userPassword";
	private String mWebPasswordAttribute = null;
	private String mSynchronizedPinAttribute = null;
	private String mChallengePasswordAttribute = null;
	private String mMobileTextPasswordAttribute = null;
	private String mOATHPasswordAttribute = null;
	private String mFramedIPAttribute = null;
	private String mUserGroupAttribute = null;

	/**
	 * Transient, so SearchRuleStore never writes the live connection to the configuration file. A
	 * loaded Connection starts with null here and connects on first use.
	 */
	private transient LdapConnection mLdap;

	public int getStorageType() {
		return mStorageType;
	}

	public boolean isDirectory() {
		return mStorageType == TYPE_DIRECTORY;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public boolean isActiveDirectory() {
		return mActiveDirectory;
	}

	/**
	 * Sets the server, login and base DN of the directory.
	 */
	public void setDirectory(DirectoryConfiguration directory) {
		// The open connection still uses the old server and login. Closing it makes the next
		// directory call connect with the new settings.
		mDirectory = directory;
		closeConnection();
	}

	public String getDisplayNameAttribute() {
		return mDisplayNameAttribute;
	}

	public String getEmailAttribute() {
		return mEmailAttribute;
	}

	public String getMobileAttribute() {
		return mMobileAttribute;
	}

	public String getPasswordAttributeName() {
		return mPasswordAttribute;
	}

	public String getWebPasswordAttributeName() {
		return mWebPasswordAttribute;
	}

	public String getSynchronizedPinAttributeName() {
		return mSynchronizedPinAttribute;
	}

	/** The attribute holding the challenge password. */
	public String readChallengePassword() {
		return mChallengePasswordAttribute;
	}

	/** The attribute holding the mobile text password. */
	public String readMobileTextPassword() {
		return mMobileTextPasswordAttribute;
	}

	/** The attribute holding the OATH secret. */
	public String readOATHPassword() {
		return mOATHPasswordAttribute;
	}

	/** The attribute holding the user's framed IP address (RADIUS). */
	public String getFramedIPAttributeName() {
		return mFramedIPAttribute;
	}

	/** The attribute holding the user's group name (RADIUS). */
	public String getGroupNameAttributeName() {
		return mUserGroupAttribute;
	}

	// ------------------------------------------------------------------ directory access

	/**
	 * Checks the user's password by logging in to the directory as the user.
	 *
	 * @throws StorageException when the login is refused or the directory cannot be reached
	 */
	public void bind(String dn, String password) throws StorageException {
		// LdapConnection.authenticate logs in on a separate, unpooled connection, so the shared
		// connection keeps the configured login. An empty or null password is refused there before
		// the server is asked.
		ldap().authenticate(dn, password);
	}

	/**
	 * Connects lazily and only once: synchronized so that concurrent callers share one connection.
	 * The field is set only after connect succeeds, so a failed connect leaves it null and the
	 * next call tries again.
	 */
	private synchronized LdapConnection ldap() throws StorageException {
		if (!isDirectory())
			throw new StorageException("User storage " + getName() + " is not a directory");
		if (mLdap == null) {
			// Pooled, and reconnecting once to the other server when the current one stops
			// answering during an operation.
			LdapConnection ldap = new LdapConnection(true, true);
			ldap.connect(mDirectory);
			mLdap = ldap;
		}
		return mLdap;
	}

	private synchronized void closeConnection() {
		if (mLdap != null) {
			try {
				mLdap.close();
			} catch (StorageException e) {
				// a connection that cannot be closed is dropped
			}
			mLdap = null;
		}
	}

	/**
	 * The entries found, as JNDI search results.
	 */
	public NamingEnumeration search(String base, String filter, String[] attributes, SearchControls controls)
			throws StorageException {
		// This changes the caller's SearchControls object: any returning attributes already set on
		// it are replaced.
		controls.setReturningAttributes(attributes);
		return ldap().search(base, filter, controls);
	}

	/**
	 * The values of the attributes of the entries found, one a line; null when nothing is found.
	 */
	public String search(String base, String filter, String[] attributes, int scope) throws StorageException {
		return ldap().searchAll(base, filter, scope, attributes, false);
	}

	/**
	 * The first value found; null when nothing is found.
	 */
	public String searchValue(String base, String filter, String[] attributes, int scope) throws StorageException {
		return ldap().search(base, filter, scope, attributes);
	}

	/**
	 * The value of the entry's attribute: a String, or a Vector of them when it has several; null
	 * when the entry has no such attribute.
	 */
	public Object getAttributeValue(String dn, String attribute) throws StorageException {
		// Asks for one attribute, so at most one Vector comes back. An entry without the attribute
		// gives an empty table.
		Hashtable values = ldap().getAttributeValues(dn, attribute);
		if (values.isEmpty())
			return null;
		Vector v = (Vector) values.values().iterator().next();
		// A single value is unwrapped, so callers must handle both a String and a Vector.
		return (v.size() == 1) ? v.get(0) : v;
	}

	public boolean exists(String dn) throws StorageException {
		return ldap().exists(dn, LdapConfig.allObjectsFilter, LdapConfig.scopeBase, false);
	}

	/**
	 * The groups with the name below the base DN, each as a SearchRuleSpec holding its DN.
	 */
	public Vector findGroups(String name) throws StorageException {
		String filter = "(&(" + LdapConfig.objectClassAttribute + "=" + mGroupObjectClass + ")(" + mGroupNamingAttribute
				+ "=" + escape(name) + "))";
		Vector groups = new Vector();
		// Searches the whole subtree below the base DN. Every group found gets the same filter,
		// each with its own DN as base.
		Vector dns = ldap().listMatches(mDirectory.getBaseDn(), filter, LdapConfig.scopeSub);
		for (int i = 0; i < dns.size(); i++) {
			SearchRuleSpec spec = new SearchRuleSpec();
			spec.setBaseDn((String) dns.get(i));
			spec.setFilter(filter);
			spec.setObjectClass(mGroupObjectClass);
			groups.add(spec);
		}
		return groups;
	}

	/**
	 * Whether the group's member attribute names the user.
	 */
	public boolean isMember(String groupDn, String userDn) throws StorageException {
		Hashtable values;
		try {
			// A group DN that does not exist means "not a member" rather than an error. Any other
			// directory error is passed on.
			values = ldap().getAttributeValues(groupDn, mMemberAttribute);
		} catch (StorageException e) {
			if (e.getNamingException() instanceof NameNotFoundException)
				return false;
			throw e;
		}
		// Both DNs are normalized and compared ignoring case, so a member value written in another
		// form still matches.
		String user = DnUtils.normalizeDn(userDn);
		for (java.util.Iterator i = values.values().iterator(); i.hasNext();) {
			Vector members = (Vector) i.next();
			for (int j = 0; j < members.size(); j++) {
				if (user.equalsIgnoreCase(DnUtils.normalizeDn((String) members.get(j))))
					return true;
			}
		}
		return false;
	}

	/**
	 * The one entry (of the object class, when given) whose attribute has the value: its DN, and
	 * its user name as filter. Null when there is none.
	 *
	 * @throws StorageException code 4 when there are several
	 */
	SearchRuleSpec findUnique(String objectClass, String attribute, String value) throws StorageException {
		// Only the value is escaped. The attribute and object class are put into the filter as
		// given.
		String filter = "(" + attribute + "=" + escape(value) + ")";
		if (objectClass != null)
			filter = "(&(" + LdapConfig.objectClassAttribute + "=" + objectClass + ")" + filter + ")";
		Vector dns = ldap().listMatches(mDirectory.getBaseDn(), filter, LdapConfig.scopeSub);
		if (dns.isEmpty())
			return null;
		// Code 4 tells callers that the value is ambiguous, which is different from "not found"
		// (null).
		if (dns.size() > 1)
			throw new StorageException(new Exception("More than one entry with " + filter), 4);
		SearchRuleSpec spec = new SearchRuleSpec();
		spec.setBaseDn((String) dns.get(0));
		// A multi-valued user name attribute contributes only its first value. A missing attribute
		// leaves the filter null.
		Object name = getAttributeValue((String) dns.get(0), mUserNameAttribute);
		spec.setFilter((name instanceof Vector) ? (String) ((Vector) name).get(0) : (String) name);
		spec.setObjectClass(objectClass);
		return spec;
	}

	SearchRuleSpec findUniqueUser(String attribute, String value) throws StorageException {
		return findUnique(mUserObjectClass, attribute, value);
	}

	/**
	 * Escapes the characters that have a meaning in an LDAP filter.
	 */
	public static String escape(String value) {
		// Each special character becomes a backslash and two hex digits; for example "a*(b)"
		// becomes "a\2a\28b\29". Characters are handled one at a time, so an escaped backslash is
		// never escaped again. A null value throws NullPointerException.
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				s.append("\\5c");
				break;
			case '*':
				s.append("\\2a");
				break;
			case '(':
				s.append("\\28");
				break;
			case ')':
				s.append("\\29");
				break;
			case '\0':
				s.append("\\00");
				break;
			default:
				s.append(c);
			}
		}
		return s.toString();
	}
}
