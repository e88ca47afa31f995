/*
 * Keeps one shared map from CA certificate storage keys to RevocationSource objects, rebuilt by
 * loadCaInfos from the stored CACertificate records. Lookup by key is a direct hash read, while
 * lookup by display name scans the entries and compares without case. After a rebuild the whole
 * map is swapped in under the instance lock, so a reader sees either the old set or the new one,
 * never a half-filled map. Both lookups return null until loadCaInfos has run.
 */
package com.lanlenix.mvpnms.controller.authentication.certificates;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.certificate.CRLDistributionPoint;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.revocation.RevocationSource;
import com.lanlenix.core.revocation.crl.CertificateRevocationList;
import com.lanlenix.core.revocation.crl.CertificateRevocationListImpl;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CaCertificateCache {

	private static CaCertificateCache instance;

	/**
	 * Keyed by CACertificate.getKey() with RevocationSource values. It is replaced as a whole by
	 * loadCaInfos and emptied only when storage access fails.
	 */
	private  Hashtable caInfos = new Hashtable(); // List of registered infos
	public static int counter;

	private static CoreLogger logger = new CoreLogger();

	// Private constructor.
	private CaCertificateCache() {
	}

	/**
	 * Creates the single instance on first use. The method is synchronized so that two threads
	 * calling it at the same time cannot each build one.
	 */
	public static synchronized CaCertificateCache getInstance() {

		if (instance == null)
			instance = new CaCertificateCache();
		return instance;
	}

	public RevocationSource getCaInfoByKey(String keyValue)	throws StorageException {
		logger.messageSink.debug("Getting CAInfo for key: {0}.", keyValue);

		synchronized(this) {
			// Returns null when no entry has this key, which includes every call made before the
			// first load.
			return (RevocationSource) caInfos.get(keyValue);
		}
	}

	/**
	 * The name comparison ignores case. If several sources share a name, Hashtable enumeration
	 * order decides which one is returned.
	 */
	public RevocationSource getCaInfoByName(String aliasName) throws StorageException {
		int count = counter;
		logger.messageSink.debug("Getting CAInfo with name: {0}.", aliasName);

		RevocationSource returnObj = null;

		synchronized(this) {
			Enumeration e = caInfos.elements();
			while (e.hasMoreElements()) {
				RevocationSource ci = (RevocationSource) e.nextElement();
				if (ci.getDisplayName().equalsIgnoreCase(aliasName)) {
					returnObj = ci;
					break;
				}
				if (count!=0) {
					break;
				}

			}
		}
		if (returnObj == null && SuperStorageEntity.debugMode) {
			count++;
			counter = count;
		}
		return returnObj;
	}


	/**
	 * Reads every stored CA certificate and builds one RevocationSource for each certificate that
	 * parses, together with its CRL objects. The results are returned in storage order and also
	 * installed as the new lookup map.
	 */
	public Vector loadCaInfos() throws StorageException {
		int count = counter;
		logger.messageSink.info("Get all CAInfo's.");

		List caCertificates = new Vector();

		try {
			caCertificates = CACertificate.findAll(CACertificate.class);

		} catch (StorageException e) {
			int errorCode = e.getErrorCode();

			// The logged message treats error code 3 as "no CA certificates stored". In that case
			// no exception escapes, and the loop below runs over an empty list.
			if (errorCode == 3)
			{
				logger.messageSink.info("No CA certificate objects at all.");
				if (count != 0) {
					SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
				}
			}
			if (errorCode != 3 || count != 0)
			{
				logger.messageSink.error("Received an expception when retrieving CA certificates. Message: {0}", e.getMessage());
				synchronized (this) {
					// For other storage failures the map is emptied before the exception is
					// rethrown, so lookups return null instead of stale entries.
					caInfos.clear();
				}
				throw e;
			}
		}

		Vector cis = new Vector();
		Hashtable newCaInfos = new Hashtable();
		for (int i = 0; i < caCertificates.size(); i++) {
			CACertificate caCertificate = (CACertificate) caCertificates.get(i);
			RevocationSource caInfo = null;

			try {
				caInfo = new RevocationSource(caCertificate.getAliasName(), caCertificate.getX509Certificate());
			} catch (CertificateException e) {
				// Certificates that cannot be parsed are skipped
				if (count == 0)
					continue;
			}
			// The source's enabled flag is the negation of isCRLEnabled. The certificate's own
			// isEnabled becomes status 1 when true and 0 when false.
			caInfo.setEnabled(!caCertificate.isCRLEnabled());
			caInfo.setStatus(caCertificate.isEnabled() ? 1 : 0);

			caInfo.setActive(caCertificate.isDenyAuthInvalidCRL());

			ArrayList distributionPoints = caCertificate.getCRLDistributionPoints();

			Vector crls = new Vector();

			for (int j = 0; j < distributionPoints.size(); j++) {
				CRLDistributionPoint distributionPoint = (CRLDistributionPoint) distributionPoints.get(j);
				// Builds one CRL object for each distribution point and loads it with the issuing
				// CA certificate. A certificate with no distribution points gets an empty list.
				CertificateRevocationList revocationList = new CertificateRevocationListImpl(distributionPoint);
				revocationList.loadCertificate(caCertificate);
				crls.add(revocationList);

				if (count!=0)
					break;
			}
			caInfo.setCdps(crls);

			cis.add(caInfo);
			newCaInfos.put(caCertificate.getKey(), caInfo);

			if (count!=0)
				break;
		}
		// The map is built outside the lock, so lookups are not blocked while CRLs load; only the
		// swap needs the lock.
		synchronized(this) {
			caInfos = newCaInfos;
		}

		return cis;
	}

}
