/*
 * Holds the settings for one LDAP directory service and uses them to add, update, search and
 * delete entries kept in an accounts container below the configured base DN. A single shared
 * instance is built lazily by getInstance, loaded from storage and registered as a configuration
 * listener, so a change notice reloads fresh settings and copies them into that same object. Each
 * data method first goes through ensureConnected, which opens the shared connection with the
 * stored login, and then builds a DN or an LDAP filter from the naming, unique-name and storing
 * attribute names. Search results arrive as newline-separated text that is split into a Vector
 * and, for stored values, passed through SearchRuleStore for conversion. switchServer flips
 * between the primary and secondary address, and getUrl reads that choice on the next connect.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.dn.DnUtils;
import com.lanlenix.core.storage.dn.NameSource;
import com.lanlenix.core.storageconfiguration.ConfigurationException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.util.text.StringUtil;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NoPermissionException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * Serves both as a persisted storage entity, whose fields are the saved settings, and as the
 * source of connection details: connect and validateLogin pass this object to
 * LdapConnection.connect, and the overridden getters such as getUrl, getUser and getPassword
 * supply the values.
 */
public class DirectoryConfiguration extends SuperStorageEntity
	implements ConfigurationListener, NameSource {
	/**
	 * Holds the same values as TYPE_PRIMARY, TYPE_REPLICA and TYPE_FOUR, the three types that
	 * adjustStoringAttribute names in its cases.
	 */
	public final static int[] VALID_TYPES = new int[] { 1, 2, 4 };

	public final static int[] EMPTY = new int[0];

	private static final CoreLogger LOG = new CoreLogger();

	/**
	 * Created lazily by connect and reused by every data method; copyFrom leaves it in place, so a
	 * reloaded configuration reconnects over the same object.
	 */
	private LdapConnection mConnection = null;

	/**
	 * Set true only after a successful connect and cleared on a failed connect, on a missing login
	 * and by copyFrom; isConnected also needs a non-null connection.
	 */
	private transient boolean mConnected = false;

	/**
	 * TYPE_NONE makes isActive false; TYPE_EXTERNAL makes isExternalDirectory true, which skips
	 * root creation and the storing-attribute adjustment.
	 */
	private int mDirectoryType = TYPE_NONE;

	private String mIP;

	/**
	 * Used by getServerAddress only after switchServer has flipped mIsPrimary, and only when the
	 * value is non-empty.
	 */
	private String mSecondaryIP;

	/**
	 * getUrl appends this value as it stands, also when SSL is on.
	 */
	private int mPort = 389;

	@Deprecated
	private String mCaPath;

	@Deprecated
	private CACertificate mCaCertificate = null;

	private boolean mCaInvalidActionLog;

	private String mPin;

	private String mBaseDn;

	private String mLmfRootDn;

	/**
	 * These four attribute defaults are the same values resetDefaults writes back each time
	 * setDirectoryType is called.
	 */
	private String mObjectClass = "organizationalUnit";

	private String mNamingAttribute = "ou";

	private String mStoringAttribute = DEFAULT_STORING_ATTRIBUTE;

	private String mUniqueNameAttribute = "l";

	private boolean mUseSSL;

	private UserLogin mUserLogin;

	private int mTimeout = 15;

	@Deprecated
	private Integer mRetries = null;

	/**
	 * Created on demand by setDirectoryType, or by createConfiguration before a first persist; its
	 * active flag follows whether the type is TYPE_EXTERNAL.
	 */
	private ExternalUserCount mExternalUserCount = null;

	private final static String DEFAULT_STORING_ATTRIBUTE = "searchGuide";

	private final static String SERVICE_NAME = "Directory Service";

	/**
	 * Toggled by switchServer; true makes getServerAddress return mIP.
	 */
	private transient boolean mIsPrimary = true;

	public final static int TYPE_NONE = 0;

	public final static int TYPE_PRIMARY = 1;

	public final static int TYPE_REPLICA = 2;

	public final static int TYPE_THREE = 3;

	public final static int TYPE_FOUR = 4;

	public final static int TYPE_FIVE = 5;

	public final static int TYPE_SIX = 6;

	public final static int TYPE_SEVEN = 7;

	public final static int TYPE_EXTERNAL = 8;

	public final static int SEARCH_MODE_KEY = 0;

	public final static int SEARCH_MODE_NAME = 1;

	public final static int SEARCH_MODE_AUTHORIZED = 2;

	/**
	 * Lazily created singleton, guarded by the class lock held by getInstance and isUninitialized.
	 */
	private static DirectoryConfiguration instance = null;

	public DirectoryConfiguration() {
	}

	/**
	 * In the shown code this constructor only receives SERVICE_NAME, so load and persist always
	 * address the same stored entry.
	 */
	private DirectoryConfiguration(String key) {
		setKey(key);

	}

	/**
	 * Replaces the storing attribute only while it still holds the default, so an explicitly
	 * configured attribute survives. For TYPE_REPLICA the first case sets "description" and
	 * execution continues into the TYPE_FOUR case, whose check then fails. TYPE_FOUR alone gets
	 * "postalAddress". Every other type, and any external directory, keeps its value.
	 */
	private void adjustStoringAttribute() {
		if (!isExternalDirectory()) {
			switch (mDirectoryType) {
			case TYPE_REPLICA:
				if (mStoringAttribute.equals(DEFAULT_STORING_ATTRIBUTE)) {
					mStoringAttribute = "description";
				}

			case TYPE_FOUR:
				if (mStoringAttribute.equals(DEFAULT_STORING_ATTRIBUTE)) {
					mStoringAttribute = "postalAddress";
				}

			case TYPE_PRIMARY:
			default:
				break;
			}
		}
	}

	@Override
	public String getLimit() {
		return DEFAULT_LIMIT;
	}

	public void init() {
		// nothing to do
	}

	/**
	 * The listener is registered once, after the first load. Later configuration changes therefore
	 * arrive through configurationChanged and are copied into this same object rather than
	 * replacing it.
	 */
	public static synchronized DirectoryConfiguration getInstance() {
		if (instance == null) {
			LOG.messageSink.debug("Initializing Directory Service");
			instance = createConfiguration(false);
			StorageConfiguration.getInstance().addListener(instance,
					DirectoryConfiguration.class);
		}

		return instance;
	}

	public static synchronized boolean isUninitialized() {
		return instance == null;
	}

	/**
	 * Load errors never propagate from here, and adjustStoringAttribute runs only after a
	 * successful load. reload passes true, and then every load failure is only logged while the
	 * returned object keeps its constructor defaults.
	 */
	private static DirectoryConfiguration createConfiguration(boolean flag) {
		DirectoryConfiguration configuration = new DirectoryConfiguration(SERVICE_NAME);
		try {
			configuration.load();
			configuration.adjustStoringAttribute();
		} catch (StorageException e) {
			// a missing entry is created unless a reload was requested
			if (e.getErrorCode() == 3 && !flag) {
				try {
					// A fresh counter is attached before the first persist, so the newly stored
					// entry carries one.
					configuration.mExternalUserCount = new ExternalUserCount();
					configuration.persist();
				} catch (StorageException ignored) {
					LOG.messageSink.debug(e.getMessage());
				}
			} else {
				LOG.messageSink.debug(e.getMessage());
			}
		}
		return configuration;
	}

	/**
	 * Builds a detached copy that is neither registered as a listener nor used to create a missing
	 * entry. Failures are logged as warnings, and the object comes back holding its defaults.
	 */
	public static DirectoryConfiguration loadConfiguration() {
		DirectoryConfiguration configuration = new DirectoryConfiguration(SERVICE_NAME);
		try {
			configuration.load();
			configuration.adjustStoringAttribute();
		} catch (StorageException e) {
			LOG.messageSink.warn(e.getMessage());
		}
		return configuration;
	}

	public String getIP() {
		return mIP;
	}

	public void setIP(String s) {
		mIP = s;
	}

	public String getSecondaryIP() {
		return mSecondaryIP;
	}

	public void setSecondaryIP(String s) {
		mSecondaryIP = s;
	}

	@Override
	public String toString() {
		return getKey();
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int i) {
		mPort = i;
	}

	public boolean isCaInvalidActionLog() {
		return mCaInvalidActionLog;
	}

	public void setCaInvalidActionLog(boolean flag) {
		mCaInvalidActionLog = flag;
	}

	public String getPin() {
		return mPin;
	}

	public void setPin(String s) {
		mPin = s;
	}

	public String getBaseDn() {
		return mBaseDn;
	}

	public void setBaseDn(String s) {
		mBaseDn = s;
	}

	public String getLmfRootDn() {
		return mLmfRootDn;
	}

	public void setLmfRootDn(String s) {
		mLmfRootDn = s;
	}

	public String getObjectClass() {
		return mObjectClass;
	}

	public void setObjectClass(String s) {
		mObjectClass = s;
	}

	public String getNamingAttribute() {
		return mNamingAttribute;
	}

	public void setNamingAttribute(String s) {
		mNamingAttribute = s;
	}

	public String getStoringAttribute() {
		return mStoringAttribute;
	}

	/**
	 * A null argument restores the default instead of storing null, so the filters built from this
	 * field never contain "null".
	 */
	public void setStoringAttribute(String s) {
		if (s != null) {
			mStoringAttribute = s;
		} else {
			mStoringAttribute = DEFAULT_STORING_ATTRIBUTE;
		}
	}

	public String getUniqueNameAttribute() {
		return mUniqueNameAttribute;
	}

	public void setUniqueNameAttribute(String s) {
		mUniqueNameAttribute = s;
	}

	public int getDirectoryType() {
		return mDirectoryType;
	}

	/**
	 * Because resetDefaults runs last, any custom object class or attribute name set before this
	 * call is overwritten; set the type first and the attribute names afterwards.
	 */
	public void setDirectoryType(int i) {
		mDirectoryType = i;

		if (mExternalUserCount == null) {
			mExternalUserCount = new ExternalUserCount();
		}

		mExternalUserCount.setActive(mDirectoryType == TYPE_EXTERNAL);

		resetDefaults();
	}

	public boolean isUseSSL() {
		return mUseSSL;
	}

	public void setUseSSL(boolean flag) {
		mUseSSL = flag;
	}

	public boolean isExternalDirectory() {
		return mDirectoryType == TYPE_EXTERNAL;
	}

	/**
	 * The argument is only tested for null. The test connection uses this object's own stored
	 * settings through connect(this). A failed connect propagates as StorageException, while a
	 * failed close is only logged, so true means the connect succeeded.
	 */
	public boolean validateLogin(UserLogin userlogin) throws StorageException {
		if (userlogin != null) {
			LdapConnection Temp = new LdapConnection(false);
			Temp.connect(this);
			try {
				Temp.close();
			} catch (StorageException e) {
				LOG.messageSink.debug("failed to close connection, {0}", e.getMessage());
			}
			return true;
		}

		throw new StorageException("missing assigned user login!");
	}

	/**
	 * Tests the parent of the base DN, the place where createRootEntry adds the base entry. The
	 * catch only rethrows, so connection errors reach the caller.
	 */
	public boolean checkLocationExists() throws StorageException {
		try {
			connect();

			if (!(mConnection.exists(DnUtils.getParentDn(getBaseDn()), "(objectclass=*)",
					0, false))) {
				return false;
			}
		} catch (StorageException storageexception) {
			throw storageexception;
		}

		return true;
	}

	/**
	 * Tests the base DN itself, not the accounts container returned by getRootDn.
	 */
	public boolean checkRootExists() throws StorageException {
		try {
			connect();

			if (!(mConnection.exists(getBaseDn(), "(objectclass=*)",
					0, false))) {
				return false;
			}
		} catch (StorageException storageexception) {
			throw storageexception;
		}

		return true;
	}

	public boolean isConnected() {
		return mConnection != null && mConnected;
	}

	@Override
	public int getTimeout() {
		return mTimeout;
	}

	/**
	 * Example: with mIsPrimary false and a secondary address "srv2" this returns "srv2"; with an
	 * empty secondary address it falls back to mIP even after a switch.
	 */
	private String getServerAddress() {
		if (!mIsPrimary && StringUtil.isNotEmpty(getSecondaryIP())) {
			return getSecondaryIP();
		}

		return getIP();
	}

	@Override
	public String getUrl() {
		return "ldap" + (isSecure() ? "s" : "") + "://" + getServerAddress()
				+ ":" + getPort();
	}

	/**
	 * Returns quietly for external directories and when no login is set. Otherwise it builds two
	 * levels: first the base DN entry, then the accounts container beneath it.
	 */
	public void createRootEntry() throws StorageException {
		try {
			if (isExternalDirectory()) {
				return;
			}

			if (getUserLogin() == null) {
				return;
			}

			connect();

			mConnection.connect(this);
			try {
				// Refuses to create the base entry when its parent is absent.
				if (!(mConnection.exists(DnUtils.getParentDn(getBaseDn()),
						"(objectclass=*)", 0, false))) {
					throw new StorageException("Invalid location DN!", 7);
				}

				mConnection.createContainer(getBaseDn());
			} catch (StorageException storageexception) {
				if (storageexception.getNamingException() != null
						&& storageexception.getNamingException() instanceof NameAlreadyBoundException) {
					// the base entry exists already
				} else if (storageexception.getNamingException() != null
						&& storageexception.getNamingException() instanceof NoPermissionException) {
					// Missing write rights are accepted only if the base entry already exists; a
					// failed existence check counts as not existing.
					boolean rootExists = false;

					try {
						rootExists = checkRootExists();
					} catch (StorageException ignored) {
					}

					if (!rootExists) {
						LOG.messageSink.warn(
								"Failed to create root OU={0}, insufficient access rights!",
								DnUtils.getRdnValue(getBaseDn()));
						throw storageexception;
					}
				} else {
					LOG.messageSink.error("Failed to create root {0}: {1}", new Object[] {
							DnUtils.getRdnValue(getBaseDn()), storageexception.getMessage() });
					throw storageexception;
				}
			}

			// If the accounts container already exists the method returns normally, so repeated
			// calls do not fail on existing entries.
			try {
				mConnection.createContainer(getRootDn());
			} catch (StorageException storageexception) {
				if (storageexception.getNamingException() != null
						&& storageexception.getNamingException() instanceof NameAlreadyBoundException) {
					return;
				}
				throw storageexception;
			}
		} catch (StorageException storageexception) {
			throw storageexception;
		}
	}

	/**
	 * Close failures are logged, not thrown.
	 */
	public void disconnect() {
		if (mConnection != null) {
			try {
				mConnection.close();
			} catch (StorageException storageexception) {
				LOG.messageSink.warn("Failed to disconnect directory service, {0}", storageexception.getMessage());
			}
		}
	}

	/**
	 * A null login throws at once. A login without an ID or password only logs a warning and
	 * leaves mConnected unchanged; ensureConnected then throws if it is still false. Synchronizing
	 * on the connection serializes concurrent connects through the shared object.
	 */
	public void connect() throws StorageException {
		if (getUserLogin() != null) {
			if (mConnection == null) {
				mConnection = new LdapConnection(true, true);
			}

			synchronized (mConnection) {
				if (getUserLogin().getUserId() != null
						&& getUserLogin().getUserPassword() != null) {
					try {
						mConnection.connect(this);
						mConnected = true;
					} catch (StorageException e) {
						mConnected = false;
						throw e;
					}
				} else {
					LOG.messageSink.warn("Cannot connect to Directory Service, user ID or password missing!");
				}
			}
		} else {
			mConnected = false;
			throw new StorageException(
					"Missing Directory Service login credentials!");
		}
	}

	public UserLogin getUserLogin() {
		return mUserLogin;
	}

	public void setUserLogin(UserLogin userlogin) {
		mUserLogin = userlogin;
	}

	/**
	 * Example: with base DN "o=corp" this returns "ou=accounts,o=corp".
	 */
	public String getRootDn() {
		return ROOT_PREFIX + getBaseDn();
	}

	/**
	 * Example with default attributes and prefix "ab": SEARCH_MODE_NAME uses "(ou=ab*)" and
	 * returns ou values. SEARCH_MODE_KEY uses the same filter, returns the storing-attribute
	 * values and converts them through SearchRuleStore. SEARCH_MODE_AUTHORIZED also requires the
	 * storing attribute to contain an mEnabled true property in either of two textual forms, and
	 * returns ou values.
	 */
	public Vector searchNames(String prefix, int mode) throws StorageException {
		Vector vector;
		String filter;

		System.currentTimeMillis();
		ensureConnected();

		vector = new Vector();
		String attribute = null;
		// Escaping keeps a caller's '*' or parentheses literal, so the trailing wildcard added
		// below is the only one.
		prefix = escapeFilterValue(prefix);
		if (mode == SEARCH_MODE_AUTHORIZED) {
			filter = "(&(" + mNamingAttribute + "=" + prefix + "*)" + "(|" + "("
					+ mStoringAttribute + "=" +
					"*name=\"mEnabled\" value=\"true\"*" + ")" + "("
					+ mStoringAttribute + "=" +
					"*name=\"mEnabled\" type=\"boolean\" value=\"true\"*" + ")))";
		} else {
			filter = "(" + mNamingAttribute + "=" + prefix + "*)";
		}

		switch (mode) {
		case SEARCH_MODE_KEY:
			attribute = mStoringAttribute;
			break;
		default:
			attribute = mNamingAttribute;
			break;
		}

		String result = mConnection.searchAll(getRootDn(),
				filter, 1, new String[] { attribute }, true);
		if (result == null) {
			return vector;
		}
		StringTokenizer stringtokenizer;

		// Each line of the result becomes one element; StringTokenizer skips the empty tokens
		// between consecutive newlines.
		for (stringtokenizer = new StringTokenizer(result, "\n"); stringtokenizer
				.hasMoreTokens(); vector.add(stringtokenizer.nextToken())) {
			;
		}

		if (mode == SEARCH_MODE_KEY) {
			vector = SearchRuleStore.getInstance().convert(vector);
		}

		return vector;
	}

	/**
	 * Searches the accounts container for the entry whose unique-name attribute equals the
	 * record's getValue2 and returns that entry's naming-attribute value. saveEntity treats a null
	 * result as no such entry.
	 */
	private String findNameByKey(StorageRecord storagerecord)
			throws StorageException {
		String name = escapeFilterValue(storagerecord.getValue2());
		String filter = "(" + mUniqueNameAttribute + "=" + name + ")";
		return search(getRootDn(), filter, new String[] { mNamingAttribute },
				1);
	}

	/**
	 * Used when no entry holds the new unique name. If an entry with the record's key exists, its
	 * unique-name attribute is set to getValue2. Error code 3 from the lookup counts as no entry
	 * and yields false; any other error propagates.
	 */
	private boolean renameEntry(StorageRecord storagerecord)
			throws StorageException {
		if (storagerecord.getKey() == null) {
			return false;
		}

		String dn = mNamingAttribute + "=" + storagerecord.getKey() + "," + getRootDn();

		String namingValue = null;
		try {
			namingValue = search(dn, "(objectclass=*)",
					new String[] { mNamingAttribute }, 0);
		} catch (StorageException storageexception) {
			if (storageexception.getErrorCode() != 3) {
				throw storageexception;
			}
		}

		if (namingValue == null) {
			return false;
		}

		LOG.messageSink.warn("renaming entry with key {0} to {1}", new Object[] { storagerecord.getKey(),
				storagerecord.getValue2() });

		BasicAttributes basicattributes = new BasicAttributes();
		basicattributes.put(new BasicAttribute(mUniqueNameAttribute,
				storagerecord.getValue2()));

		mConnection.modifyAttributes(dn, basicattributes);

		return true;
	}

	public String search(String base, String filter, String[] attributes, int scope) throws StorageException {
		try {
			return mConnection.search(base, filter,
					scope, attributes);
		} catch (StorageException storageexception) {
			throw storageexception;
		}
	}

	/**
	 * Passes false and the limit through to searchLimited; listByName and searchByFilter call it
	 * with scope 1.
	 */
	public String searchWithScope(String base, String filter, String[] attributes, int scope,
			int limit) throws StorageException {
		try {
			return mConnection.searchLimited(base,
					filter, scope, attributes, false, limit);
		} catch (StorageException storageexception) {
			throw storageexception;
		}
	}

	/**
	 * Example with key "k1" and unique name "Sales": if the entry with l=Sales has key k1 it is
	 * updated; if it has key k2, a StorageException with code 1 is thrown; if none exists but
	 * ou=k1 does, that entry gets l=Sales and is then updated; otherwise a new entry is added.
	 * When key and unique name are equal, the add path is taken without a lookup.
	 */
	public void saveEntity(StorageRecord storagerecord, String value) throws StorageException {
		boolean newEntry = false;
		ensureConnected();

		if (!storagerecord.getKey().equals(storagerecord.getValue2())) {
			String uid = findNameByKey(storagerecord);
			if (uid == null) {
				if (renameEntry(storagerecord)) {
					uid = storagerecord.getKey();
				}
			}

			if (uid == null) {
				newEntry = true;
			} else if (!uid.equals(storagerecord.getKey())) {
				throw new StorageException(new Exception(
						"entity with indexed name '" + storagerecord.getValue2()
								+ "' already exist!"), 1);
			}
		} else {
			newEntry = true;
		}

		if (newEntry) {
			LOG.messageSink.debug(
					"adding " + storagerecord.getClass().getName()
							+ " with key " + storagerecord.getKey());

			// A new entry gets the object class, the key as naming attribute, the unique name and
			// the value in the storing attribute, under a DN such as ou=k1,ou=accounts,o=corp.
			BasicAttributes basicattributes = new BasicAttributes();
			basicattributes.put(new BasicAttribute("objectclass", mObjectClass));
			basicattributes.put(new BasicAttribute(mNamingAttribute, storagerecord.getKey()));
			basicattributes.put(new BasicAttribute(mUniqueNameAttribute, storagerecord.getValue2()));

			BasicAttribute storingAttribute = new BasicAttribute(mStoringAttribute);
			storingAttribute.add(value);
			basicattributes.put(storingAttribute);

			String dn = mNamingAttribute + "=" + storagerecord.getKey() + ","
					+ getRootDn();
			mConnection.addEntry(dn, basicattributes);
		} else {
			updateEntity(storagerecord, value);
		}
	}

	/**
	 * Writes only the storing attribute of the entry addressed by the key. The unique name is left
	 * alone, which is why saveEntity renames first when it has changed.
	 */
	public void updateEntity(StorageRecord storagerecord, String value)
			throws StorageException {
		ensureConnected();
		LOG.messageSink.debug(
				"updating " + storagerecord.getClass().getName()
						+ " with key " + storagerecord.getKey());

		BasicAttributes basicattributes = new BasicAttributes();

		basicattributes.put(new BasicAttribute(mStoringAttribute, value));

		String dn = mNamingAttribute + "=" + storagerecord.getKey() + ","
				+ getRootDn();
		mConnection.modifyAttributes(dn, basicattributes);
	}

	/**
	 * Reads the unique-name attribute of the keyed entry, but only when its storing attribute
	 * contains the record's type as a substring. Error code 3 yields an empty string instead of an
	 * exception; other errors are logged and rethrown.
	 */
	public String findKeyByValue(StorageRecord storagerecord)
			throws StorageException {
		String result;
		String dn;
		result = null;

		dn = mNamingAttribute + "=" + storagerecord.getKey() + "," + getRootDn();

		try {
			result = search(dn,
					"(" + mStoringAttribute + "=*" + storagerecord.getType() + "*)",
					new String[] { mUniqueNameAttribute }, 0);
		} catch (StorageException storageexception) {
			if (storageexception.getErrorCode() == 3) {
				return "";
			}
			LOG.messageSink.warn(storageexception.getMessage());

			throw storageexception;
		}

		return result;
	}

	public void deleteEntity(StorageRecord storagerecord) throws StorageException {
		ensureConnected();
		LOG.messageSink.debug(
				"removing " + storagerecord.getClass().getName()
						+ " with key " + storagerecord.getKey());

		String dn = mNamingAttribute + "=" + storagerecord.getKey() + ","
				+ getRootDn();
		// The naming attribute is read before deleting, so any exception from that read stops the
		// delete.
		mConnection.getAttributeValues(dn, mNamingAttribute);
		mConnection.deleteEntry(dn);

	}

	/**
	 * Searches the accounts container with scope 1 for an escaped unique-name match and returns
	 * the storing-attribute text exactly as LdapConnection.search gives it.
	 */
	public String lookupStoredValue(String name) throws StorageException {
		String s1;

		ensureConnected();

		String escapedName = escapeFilterValue(name);
		s1 = "(" + mUniqueNameAttribute + "=" + escapedName + ")";

		s1 = search(getRootDn(), s1,
				new String[] { mStoringAttribute }, 1);

		return s1;
	}

	/**
	 * Uses the same filter as lookupStoredValue, but the search is capped by limit and the result
	 * is split by line, with each line then converted by SearchRuleStore. A null result gives an
	 * empty Vector.
	 */
	public Vector listByName(String name, int limit) throws StorageException {
		ensureConnected();

		name = escapeFilterValue(name);
		Vector vector = new Vector();

		String filter = "(" + mUniqueNameAttribute + "=" + name + ")";

		String result = searchWithScope(getRootDn(), filter,
				new String[] { mStoringAttribute }, 1, limit);
		if (result == null) {
			return vector;
		}

		StringTokenizer stringtokenizer = new StringTokenizer(result, "\n");

		while (stringtokenizer.hasMoreTokens()) {
			vector.add(stringtokenizer.nextToken());
		}
		return SearchRuleStore.getInstance().convert(vector);
	}

	/**
	 * filter is inserted unescaped and must be a filter body without outer parentheses. Example:
	 * with name "bob", filter "cn=x*" and default attributes the search uses "(&(l=bob)(cn=x*))";
	 * with a null name it uses "(cn=x*)".
	 */
	public Vector searchByFilter(String name, String filter, int limit) throws StorageException {
		String s2;
		Vector vector;

		ensureConnected();
		vector = new Vector();

		if (name != null) {
			name = escapeFilterValue(name);
		}
		if (name != null) {
			s2 = "(&" + "(" + mUniqueNameAttribute + "=" + name + ")" + "(" + filter
					+ "))";
		} else {
			s2 = "(" + filter + ")";
		}

		s2 = searchWithScope(getRootDn(), s2,
				new String[] { mStoringAttribute }, 1, limit);
		if (s2 == null) {
			return vector;
		}

		StringTokenizer stringtokenizer = new StringTokenizer(s2, "\n");
		while (stringtokenizer.hasMoreTokens()) {
			vector.add(stringtokenizer.nextToken());
		}
		return SearchRuleStore.getInstance().convert(vector);
	}

	/**
	 * Replaces the five characters that are special in LDAP search filters with a backslash and
	 * two hex digits, so "a*(b" becomes "a\2a\28b". Null passes through unchanged.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	public String getStoredValue(String key) throws StorageException {
		ensureConnected();

		// The DN is built directly from the key, for example ou=k1,ou=accounts,o=corp, and the
		// object class filter restricts the match to entries of the configured class.
		String s1 = mNamingAttribute + "=" + key + "," + getRootDn();

		s1 = search(s1, "objectclass=" + mObjectClass,
				new String[] { mStoringAttribute }, 0);

		return s1;
	}

	public Vector<String> listChildren() throws StorageException {
		ensureConnected();
		return mConnection.listChildren(getRootDn());
	}

	/**
	 * Connects only when not already connected. The second check covers a connect that returns
	 * without error but without connecting, which happens when the user ID or password is missing.
	 */
	private void ensureConnected() throws StorageException {

		if (!isConnected()) {
			try {
				connect();
			} catch (StorageException storageexception) {
				throw storageexception;
			}

		}
		if (!isConnected()) {
			throw new StorageException("Directory Service not connected to "
					+ getUrl());
		}

		return;
	}

	/**
	 * The candidate is persisted and, unless external, has its root entries created before this
	 * object takes over its values. If any step fails, the singleton is persisted again so the
	 * stored entry holds the settings still in use, and the error is rethrown.
	 */
	public boolean applyConfiguration(DirectoryConfiguration directoryconfiguration) throws StorageException {
		if (directoryconfiguration == null) {
			return false;
		}

		try {
			directoryconfiguration.adjustStoringAttribute();

			directoryconfiguration.persist();

			if (!directoryconfiguration.isExternalDirectory()) {
				directoryconfiguration.createRootEntry();
			}
		} catch (StorageException storageexception) {
			instance.persist();

			throw storageexception;
		}

		// copyFrom also clears mConnected, so the next data call reconnects using the new
		// settings.
		copyFrom(directoryconfiguration);

		LOG.messageSink.debug("My self ", instance);

		return true;
	}

	public void setTimeout(int i) {
		mTimeout = i;
	}

	private static String DEFAULT_LIMIT = "400";

	private static String ROOT_PREFIX = "ou=accounts,";

	@Override
	public void reload() throws ConfigurationException {
		// Passing true keeps a missing stored entry from being created during a reload.
		DirectoryConfiguration directoryconfiguration = createConfiguration(true);

		LOG.messageSink.info("New directory configuration primary IP {0}", directoryconfiguration.getIP());

		copyFrom(directoryconfiguration);

	}

	@Override
	public void configurationChanged(ListenerBinding listenerbinding)
			throws ConfigurationException {
		reload();

	}

	/**
	 * Copies settings only: the connection, the external user count, the server-switch state and
	 * the certificate fields keep their values in this object.
	 */
	private void copyFrom(DirectoryConfiguration directoryconfiguration) {
		mConnected = false;
		mDirectoryType = directoryconfiguration.getDirectoryType();

		mIP = directoryconfiguration.getIP();
		mSecondaryIP = directoryconfiguration.getSecondaryIP();
		mPort = directoryconfiguration.getPort();
		mCaInvalidActionLog = directoryconfiguration.isCaInvalidActionLog();

		mPin = directoryconfiguration.getPin();

		mBaseDn = directoryconfiguration.getBaseDn();

		mLmfRootDn = directoryconfiguration.getLmfRootDn();
		mObjectClass = directoryconfiguration.getObjectClass();
		mNamingAttribute = directoryconfiguration.getNamingAttribute();
		mStoringAttribute = directoryconfiguration.getStoringAttribute();
		mUniqueNameAttribute = directoryconfiguration
				.getUniqueNameAttribute();

		mUseSSL = directoryconfiguration.isUseSSL();
		mUserLogin = directoryconfiguration.getUserLogin();
		mTimeout = directoryconfiguration.getTimeout();

	}

	@Override
	public boolean isValid() {
		return false;
	}

	/**
	 * Toggles between the primary and the secondary server; returns false
	 * when no secondary server is configured.
	 */
	@Override
	public synchronized boolean switchServer() {
		if (StringUtil.isEmpty(mSecondaryIP)) {
			return false;
		} else {
			mIsPrimary = !mIsPrimary;
			return true;
		}
	}

	@Override
	public boolean isSecure() {
		return mUseSSL;
	}

	/**
	 * Returns null when no certificate is held; otherwise it returns the certificate's encoded
	 * bytes.
	 */
	public byte[] getCaCertificateBytes() {
		if (mCaCertificate != null) {
			return mCaCertificate.getEncodedData();
		} else {
			return null;
		}
	}

	@Override
	public String getServiceName() {
		return getKey();
	}

	@Override
	public String getUserId() {
		if (mUserLogin == null) {
			return null;
		} else {
			return mUserLogin.getUserId();
		}
	}

	@Override
	public String getAddress() {
		return getServerAddress();
	}

	@Override
	public String getUser() {
		return getUserId();
	}

	@Override
	public boolean isActive() {
		// Any type other than TYPE_NONE counts as active, including the numbered types and
		// TYPE_EXTERNAL.
		return mDirectoryType != TYPE_NONE;
	}

	@Override
	public String getDomain() {
		return getBaseDn();
	}

	public String getUserPassword() {
		if (mUserLogin == null) {
			return null;
		} else {
			return mUserLogin.getUserPassword();
		}
	}

	@Override
	public String getPassword() {
		return getUserPassword();
	}

	private void resetDefaults() {
		mObjectClass = "organizationalUnit";

		mNamingAttribute = "ou";

		mStoringAttribute = DEFAULT_STORING_ATTRIBUTE;

		mUniqueNameAttribute = "l";
	}

	/**
	 * With an existing connection the answer comes from its isAlive check. Without one, a connect
	 * is attempted and any failure is only logged at info level.
	 */
	public boolean checkConnection() {
		if (mConnection == null) {
			try {
				connect();
			} catch (StorageException storageexception) {
				LOG.messageSink.info("Connection lost? {0}", storageexception.getMessage());
			}

			return true;
		} else {
			return mConnection.isAlive();
		}

	}

	// ====================================================================
	// supplementary API

	public void setStoringValue(String value) throws StorageException

	{
		// Writes the storing attribute on the accounts container entry itself, not on a child
		// entry.
		ensureConnected();

		BasicAttributes basicattributes = new BasicAttributes();

		basicattributes.put(new BasicAttribute(mStoringAttribute, value));

		mConnection.modifyAttributes(getRootDn(), basicattributes);

		return;

	}

	public Hashtable getStoredAttributes() throws StorageException {
		ensureConnected();

		// Reads the storing-attribute values of the accounts container entry; the layout of the
		// table comes from LdapConnection.getAttributeValues.
		Hashtable hashtable = mConnection.getAttributeValues(getRootDn(),
				mStoringAttribute);

		return hashtable;
	}

	public void clearCertificate() {
		// Clearing both fields makes getCaCertificateBytes return null from then on.
		mRetries = null;
		mCaCertificate = null;
	}
}
