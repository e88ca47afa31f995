/*
 * Keeps one process-wide license, read from a local file that is first synchronized from the
 * Administration Service when storage is not local, and answers product, feature, limit and
 * validity queries against it. getInstance creates the instance on first use, and lookupInstance
 * replaces it whenever the requested strict mode differs, which reloads the file. reload and
 * loadLicenseFile parse the file into a LicenseData, falling back to an empty one on failure; the
 * getters delegate to it, turning a LicenseException or a missing value into null, false or 0.
 * Listeners registered through addSubscriber are told when a load yields different license data.
 */
package com.lanlenix.core.license;

import com.lanlenix.core.filesync.ChangeSet;
import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.KeyManager2;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.xml2.LicenseDocument;
import com.lanlenix.core.xml2.XmlElement;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class License {

	public static final String LICENSE_DIR = "license";
	private static final String LICENSE_FILE_NAME = "lanlenix.license";
	/**
	 * FileInputStream opens this path as given, so it is resolved against the working directory.
	 */
	public static final String LICENSE_PATH = LICENSE_DIR + "/" + LICENSE_FILE_NAME;

	public static final String PRODUCT_LANLENIX = "Product/LanleNix";
	public static final String PRODUCT_AUTHENTICATION_SERVICE = "Product/Authentication Service";

	public static final String AUTH_ACTIVE_DIRECTORY = "Authentication Method/Active Directory";
	public static final String AUTH_BANK_ID = "Authentication Method/Bank ID";
	public static final String AUTH_BANK_ID_SIGNER = "Authentication Method/Bank ID Signer";
	public static final String AUTH_BASIC = "Authentication Method/Basic";
	public static final String AUTH_CERTIFICATE = "Authentication Method/Certificate";
	public static final String AUTH_CERTIFICATE_SIGNER = "Authentication Method/Certificate Signer";
	public static final String AUTH_EXTENDED_USER_BIND = "Authentication Method/Extended User Bind";
	public static final String AUTH_FORM_BASED = "Authentication Method/Form-Based Authentication";
	public static final String AUTH_LDAP = "Authentication Method/LDAP";
	public static final String AUTH_LANLENIX_CHALLENGE = "Authentication Method/LanleNix Challenge";
	public static final String AUTH_LANLENIX_MOBILE_TEXT = "Authentication Method/LanleNix Mobile Text";
	public static final String AUTH_LANLENIX_PASSWORD = "Authentication Method/LanleNix Password";
	public static final String AUTH_LANLENIX_SYNCHRONIZED = "Authentication Method/LanleNix Synchronized";
	public static final String AUTH_LANLENIX_WEB = "Authentication Method/LanleNix Web";
	public static final String AUTH_NTLM = "Authentication Method/NTLM";
	public static final String AUTH_RADIUS = "Authentication Method/RADIUS";
	public static final String AUTH_WINDOWS_INTEGRATED_LOGIN = "Authentication Method/Windows Integrated Login";
	public static final String AUTH_IBM_TIVOLI = "Authentication Method/IBM Tivoli";
	public static final String AUTH_IBM_RACF = "Authentication Method/IBM RACF";
	public static final String AUTH_NOVELL_EDIRECTORY = "Authentication Method/Novell eDirectory";
	public static final String AUTH_LANLENIX_OATH = "Authentication Method/LanleNix OATH";

	public static final String FEATURE_DELEGATED_MANAGEMENT = "Feature/Delegated Management";
	public static final String FEATURE_FILE_SHARE_EXTENSION = "Feature/File Share Extension";
	public static final String FEATURE_HIGH_AVAILABILITY = "Feature/High Availability";
	public static final String FEATURE_LDAP_ACCESS_CONTROL = "Feature/LDAP Access Control";
	public static final String FEATURE_LDAP_STORAGE = "Feature/LDAP Storage";
	public static final String FEATURE_PERSISTENT_SSO = "Feature/Persistent SSO";
	public static final String FEATURE_POLICY_BASED_SSO = "Feature/Policy-Based SSO";
	public static final String FEATURE_RADIUS_ACCESS_CONTROL = "Feature/RADIUS Access Control";
	public static final String FEATURE_REPORTING = "Feature/Reporting";
	public static final String FEATURE_ALERTS = "Feature/Alerts";
	public static final String FEATURE_IDENTITY_FEDERATION = "Feature/Identity Federation";
	public static final String FEATURE_MULTI_DOMAIN_SUPPORT = "Feature/Multi-Domain Support";
	public static final String FEATURE_SECURE_DESKTOP = "Feature/Secure Desktop";
	public static final String FEATURE_FULL_NETWORK_ACCESS = "Feature/Full Network Access";
	public static final String FEATURE_ASSESSMENT = "Feature/Assessment";
	public static final String FEATURE_ABOLISHMENT = "Feature/Abolishment";
	public static final String FEATURE_CLIENT_FIREWALL = "Feature/Client Firewall";
	public static final String FEATURE_ACTIVESYNC_DEVICE_ID_LOCKING = "Feature/ActiveSync DeviceID Locking";
	public static final String FEATURE_FILESHARE_SSO = "Feature/FileShare SSO";
	public static final String FEATURE_REMOTE_DESKTOP_SSO = "Feature/Remote Desktop SSO";
	public static final String FEATURE_ADAPTIVE_SSO = "Feature/Adaptive SSO";
	public static final String FEATURE_DHCP_RELAY = "Feature/DHCP Relay";
	public static final String FEATURE_PORT_FORWARDING = "Feature/Port Forwarding";
	public static final String FEATURE_REMOTE_LOGGING = "Feature/Remote Logging";
	public static final String FEATURE_SSH_SSO = "Feature/SSH SSO";
	public static final String FEATURE_TELNET_SSO = "Feature/Telnet SSO";
	public static final String FEATURE_SSH_SSO2 = "Feature/SSH SSO2";
	public static final String FEATURE_END_POINT_SECURITY = "Feature/End-Point Security";
	public static final String FEATURE_SELF_SERVICE = "Feature/Self Service";

	public static final String CLIENT_ACCESS_DESKTOP = "Client/Access Client Desktop";
	public static final String CLIENT_ACCESS_PERSONAL = "Client/Access Client Personal";
	public static final String CLIENT_ACCESS_WEB = "Client/Access Client Web";

	public static final String VERSION_4_0 = "4.0";
	public static final String VERSION_4_5 = "4.5";
	public static final String VERSION_4_6 = "4.6";

	private static CoreLogger logger = new CoreLogger();
	private static License instance;
	private LicenseData licenseData;
	/**
	 * Static and shared by every instance, so subscribers survive the instance being replaced;
	 * keyed by the listener's hashCode, so adding the same listener twice keeps one entry and two
	 * listeners with equal hash codes replace each other.
	 */
	private static Hashtable subscribers = new Hashtable();
	/**
	 * Static, so the mode set by the latest constructor is what lookupInstance compares against
	 * and what loadLicenseFile passes to LicenseData.load.
	 */
	private static boolean strictMode = true;
	/**
	 * Stays false during the constructor's own reload, so the first load does not notify
	 * subscribers.
	 */
	private boolean initialized = false;
	/**
	 * Time of the last successful synchronization in milliseconds, used only to suppress repeated
	 * info log lines.
	 */
	private long lastSyncTime = 0;
	public static int debugMode;

	private License(boolean strictMode) {
        License.strictMode = strictMode;
		reload();
		initialized = true;
	}

    /**
     * Builds the license from an already parsed document without reading or synchronizing the
     * file; initialize installs such an instance in place of any current one.
     */
    private License(LicenseDocument xmlDocument) {
        licenseData = new LicenseData(xmlDocument);
		initialized = true;
    }

    public static void initialize(LicenseDocument xmlDocument) {
        instance = new License(xmlDocument);
    }

	/** returns the instance of this class */
	public static License getInstance() {
        return lookupInstance(true);
	}

	static synchronized License lookupInstance(boolean strictMode) {
		// A change of strict mode forces a new instance and so a fresh read of the license file;
		// the previous instance is dropped.
		if ((instance == null) || (License.strictMode != strictMode)) {
			instance = new License(strictMode);
		}
		return instance;
	}

	/** Loads the LanleNix license file */
	public void reload() {
		// A LicenseException or a missing file leaves an empty LicenseData instead of the previous
		// one, so queries then see an unlicensed state rather than stale data, and licenseData is
		// never left null by these two failures.
		try {
			loadLicenseFile();
		} catch (LicenseException le) {
			licenseData = new LicenseData();
			logger.messageSink.warn(le.getMessage());
		} catch (FileNotFoundException e) {
			licenseData = new LicenseData();
            final String message = "Failed to find license file '" + LICENSE_PATH + "'";
			// warn when a shared key file exists, otherwise debug
			if (KeyManager2.getInstance().sharedKeyFileExists()) {
				logger.messageSink.warn(message);
                if (debugMode != 0) {
                    logger.messageSink.debug(message);
                }
			} else {
				logger.messageSink.debug(message);
			}
		}
	}

	/**
	 * Runs under the instance lock so concurrent reloads do not interleave the sync, the read and
	 * the swap of licenseData.
	 */
	private synchronized void loadLicenseFile() throws LicenseException, FileNotFoundException {
		try {
			// Source and target use the same folder name, and the synchronized set is limited to
			// the license file.
			String folderName = "LICENSE";
			String targetFolderName = "LICENSE";

			// Synchronize the license file from the Administration Service unless the storage is local
			if (!StorageConfiguration.isLocal()) {
                final int adminId = StorageConfiguration.getInstance().getEncodingLink();
                Directories sourceDir = new Directories(folderName, new String[] { LICENSE_FILE_NAME });
                ChangeSet changeSet = FileFacade.compareFolders(adminId, sourceDir, targetFolderName);
                try {
                    FileFacade.applyChanges(changeSet, adminId, folderName, targetFolderName);
                    // The info line is logged only when more than two seconds have passed since
                    // the last sync, so back-to-back reloads log it once.
                    if ((System.currentTimeMillis() - lastSyncTime) > 2000) {
                        logger.messageSink.info("License file synchronized");
                    }
                } catch (Exception e) {
                    throw e;
                }
                lastSyncTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			if (KeyManager2.getInstance().sharedKeyFileExists()) {
				logger.messageSink.warn("A license could not be retrieved from the Administration Service");
                if (debugMode != 0) {
                    logger.messageSink.debug("A license could not be retrieved from the Administration Service");
                }
            } else {
                logger.messageSink.debug("A license could not be retrieved from the Administration Service");
			}
		}

        String encoding = "ISO-8859-1";
		InputStreamReader reader = null;
		try {
			// A missing file throws FileNotFoundException out to reload, which logs it.
			FileInputStream licenseStream = new FileInputStream(LICENSE_PATH);
			reader = new InputStreamReader(licenseStream, encoding);
		} catch (UnsupportedEncodingException ex) {
			throw new LicenseException(LicenseException.ERROR_ENCODING, "Unsupported encoding '" + encoding + "'");
        }

        LicenseData ld = new LicenseData();
        // The file is parsed into a fresh object before anything is compared or installed, so a
        // LicenseException leaves this method before licenseData is touched, and reload then
        // substitutes empty data.
        ld.load(reader, strictMode);

        if (licenseData != null) {
            // Unchanged content keeps the existing object and skips notification, so repeated
            // reloads of the same file stay quiet.
            if (licenseData.isUnchanged(ld)) {
                logger.messageSink.debug("No change in license: subscribers not notified");
                return;
            }
        }
        licenseData = ld;
        if (initialized) {
            notifySubscribers();
        }
	}

	public static void addSubscriber(LicenseListener subscriber) {
		subscribers.put(new Integer(subscriber.hashCode()), subscriber);
	}

	private void notifySubscribers() {
        int debug = debugMode;
		logger.messageSink.debug("License changed: notifying subscribers");
		// Listeners run on the reloading thread while loadLicenseFile still holds the instance
		// lock.
		for (Enumeration e = subscribers.elements(); e.hasMoreElements();) {
			LicenseListener subscriber = (LicenseListener) e.nextElement();
			subscriber.onLicenseChanged();
            if (debug != 0) {
                break;
            }
        }
	}

	/**
	 * Returns true if the license is active
	 */
	public boolean isActive() {
		try {
			return licenseData.isActive();
		} catch (LicenseException le) {
			return false;
		}
	}

	/**
	 * Returns primary information about the license
	 */
	public LicenseInfo getPrimaryInfo() {
		try {
			return licenseData.getPrimaryInfo();
		} catch (LicenseException le) {
			return null;
		}
	}

	/**
	 * Returns secondary information about the license
	 */
	public LicenseInfo getSecondaryInfo() {
		try {
			return licenseData.getSecondaryInfo();
		} catch (LicenseException le) {
			return null;
		}
	}

	/**
	 * Returns the expiry date of the license
	 */
	public Date getExpiryDate() {
		try {
			return licenseData.getExpiryDate();
		} catch (LicenseException le) {
			return null;
		}
	}

	/**
	 * Returns the license identifier
	 */
	public String getLicenseId() {
		try {
			return licenseData.getLicenseId();
		} catch (LicenseException le) {
			return null;
		}
	}

	/**
	 * Returns the product version
	 */
	public String getProductVersion() {
		// A license without a product version is treated as version 4.0, whereas a
		// LicenseException gives null rather than that default.
		try {
			String result = licenseData.getProductVersion();
			if (result != null) {
				return result;
			} else {
				return VERSION_4_0;
			}
		} catch (LicenseException le) {
			return null;
		}
	}

	/**
	 * Returns the domain names in the license
	 */
	public String[] getDnsNames() {
		// Null when the license has no LanleNix product element; otherwise the values of its dns
		// attribute.
		XmlElement element = licenseData.getElement(PRODUCT_LANLENIX);
		if (element == null) {
			return null;
        }
        return element.getAttributeValueList("dns");
    }

	/**
	 * Returns the maximum number of users
	 */
	public int getMaxNamedUsers() {
		// Limits are read through getAttributeIntegerValue, so a star means unlimited and an
		// absent attribute means zero.
		return getAttributeIntegerValue(PRODUCT_LANLENIX, "max-named-users");
	}

	/**
	 * Returns the maximum number of concurrent users
	 */
	public int getMaxConcurrentUsers() {
		return getAttributeIntegerValue(PRODUCT_LANLENIX, "max-concurrent-users");
	}

	/**
	 * Returns the maximum number of resources
	 */
	public int getMaxResources() {
		return getAttributeIntegerValue(PRODUCT_LANLENIX, "max-resources");
	}

	/**
	 * Returns the maximum number of authentication methods
	 */
	public int getMaxAuthenticationMethods() {
		return getAttributeIntegerValue(PRODUCT_LANLENIX, "max-authentication-methods");
	}

	/**
	 * Returns the maximum number of authentication service named users
	 */
	public int getMaxAuthServiceNamedUsers() {
		return getAttributeIntegerValue(PRODUCT_AUTHENTICATION_SERVICE, "max-named-users");
	}

	/**
	 * Returns the maximum number of authentication service RADIUS clients
	 */
	public int getMaxRadiusClients() {
		return getAttributeIntegerValue(PRODUCT_AUTHENTICATION_SERVICE, "max-radius-clients");
	}

	private String getAttributeValue(String cat, String attrName) {
		XmlElement element = licenseData.getElement(cat);
		if (element == null) {
			return null;
        }
        return element.getAttributeValue(attrName);
    }

	/* Returns 0 if the attribute is not there or there is no valid integer */
	private int getAttributeIntegerValue(String cat, String attrName) {
		String attribute = getAttributeValue(cat, attrName);
		if (attribute == null) {
			return 0;
        }
        // Worked values: a missing element or attribute gives 0, "*" gives Integer.MAX_VALUE,
        // which isUnlimited recognises, "25" gives 25 and "abc" gives 0.
        if (attribute.equals("*")) {
            return Integer.MAX_VALUE;
        }
        try {
			return Integer.parseInt(attribute);
		} catch (NumberFormatException nex) {
			return 0;
        }
    }

	/** Returns true if the resource count indicates an unlimited number */
	public static boolean isUnlimited(int resourceCount) {
		return (resourceCount == Integer.MAX_VALUE);
	}

	public static boolean isDefaultExpiry(Date expiryDate) {
		return DateRange.isDefaultExpiry(expiryDate);
	}

	/**
	 * Returns the validity information for the specified section.
	 *
	 * @param section section name.
	 *
	 * @return validity information for the specified section or null if the section is not licensed.
	 */
	public DateRange getValidity(String section) {
		// Sections are named by category paths such as PRODUCT_LANLENIX or the AUTH_ and FEATURE_
		// constants.
		XmlElement element = licenseData.getElement(section);
		if (element == null) {
			return null;
        }
        try {
			Date licExpiry = getExpiryDate();
			if (licExpiry == null) {
				return null;
            }
            // The base range runs from the license expiry date to the default expiry, and
            // LicenseData.resolveValidity derives the section's range from the element and this
            // base; any exception while resolving makes the section count as unlicensed.
            DateRange baseExpiry = new DateRange(licExpiry, DateRange.getDefaultExpiry());
			return licenseData.resolveValidity(element, baseExpiry);
		} catch (Exception e) {
			return null;
        }
    }

	/**
	 * Determines the validity information for the specified section of the current license.
	 *
	 * @param section section name.
	 *
	 * @return true if the specified section is licensed.
	 */
	public boolean isSectionLicensed(String section) {
		// Licensed means a validity range could be resolved; the range's dates are not compared
		// with the present here.
		DateRange range = getValidity(section);
		return (range != null);
	}

	/**
	 * Checks the license for the specified section.
	 *
	 * @param section the section to check.
	 * @param logWarning if true, log an entry at WARN level if the section is not licensed.
	 *
	 * @return true if the specified section is licensed.
	 */
	public static boolean checkSection(String section, boolean logWarning) {
		// Goes through getInstance, so it uses the strict-mode instance and replaces a non-strict
		// one if that is current.
		boolean allowed = getInstance().isSectionLicensed(section);
		if (allowed) {
			return true;
        }
        if (logWarning) {
            logger.messageSink.warn("Invalid license for section {0}.", new Object[]{section});
        }
        return false;
    }

	@Override
	public String toString() {
		return licenseData.toString();
	}
}
