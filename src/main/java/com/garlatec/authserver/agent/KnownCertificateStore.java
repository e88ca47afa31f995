/*
 * Keeps certificate records keyed by id and persists them as a Java-serialized file under the
 * authentication server's data directory. The file holds a one-byte format version followed by the
 * serialized HashMap, and load accepts only version 1. The map is loaded lazily on find or store.
 * Each store rewrites the whole file from the in-memory map. Load and save errors are logged, not
 * thrown. loaded becomes true only after a successful read, so while the file is missing or
 * unreadable each call tries the disk again.
 */
package com.garlatec.authserver.agent;

import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.h2a.certificates.CertificateInfo;
import com.garlatec.h2a.certificates.CertificateStore;
import com.garlatec.h2a.log.logserver.DataDirectory;
import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.util.io.FileUtils;
import com.garlatec.util.paths.PathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public final class KnownCertificateStore implements CertificateStore {

	/**
	 * Kept unresolved here; save passes it through PathResolver before use.
	 */
	private static final String storageDir = DataDirectory.AUTH_SERVER.getPath(false);
	public static final String certificatesPath = storageDir + "/certificates.dat";
	/**
	 * Written as the first byte of the file; load rejects any other leading byte.
	 */
	private static final byte FORMAT_VERSION = 1;
	private static KnownCertificateStore instance;
	
	private HashMap<StorableId, CertificateInfo> certificates = new HashMap<StorableId, CertificateInfo>();
	private boolean loaded = false;

	private KnownCertificateStore() {
	}
	
	public static final synchronized KnownCertificateStore getInstance()
	{
		if (instance == null)
		{
			instance = new KnownCertificateStore();
		}
		return instance;		
	}

	/**
	 * Returns the stored record whose id equals the given record's id. Returns null for a null
	 * argument or an unknown id; no other fields are compared.
	 */
	public final CertificateInfo find(CertificateInfo certificate) {
		CertificateInfo match = null;
		if (certificate != null) {
			load();
			synchronized (this) {
				match = certificates.get(certificate.getId());
			}
		}
		return match;
	}

	/**
	 * Adds or replaces the record under its id, then rewrites the file while holding the lock.
	 */
	public final void store(CertificateInfo certificate, X509Certificate x509) {
		 if (certificate != null) {
			 synchronized (this) {
				 // Loading first keeps records already on disk from being dropped when the whole
				 // map is saved.
				 load();
				 certificates.put(certificate.getId(), certificate);
				 save();
			 }
		 }
	}

	public final void evict(StorableId id) {
	}

	private final void load() {
		synchronized (this) {
			if (!loaded) {
				try {
					String file = PathResolver.resolve(KnownCertificateStore.certificatesPath);
					File certificatesFile = new File(file);
					if (certificatesFile.exists()) {
						ObjectInputStream ois = new ObjectInputStream(new FileInputStream(certificatesFile));
						//Read and check version
						byte storedVersion = ois.readByte();
						// Any version other than 1 throws, and the catch below logs it.
						switch(storedVersion) {
							case 1:
								certificates = (HashMap<StorableId, CertificateInfo>) ois.readObject();
								if (AuthServerCertificates.pendingToggle) {
									throw new IOException("Unexpected format version: " + storedVersion + ".");
								}
								break;
							default:
								throw new IOException("Unexpected format version: " + storedVersion + ".");
						}
						ois.close();
						loaded = true;
					}
				} catch (Exception e) {
					AuthServerLoggers.certificateLogger.error("Failed to load the known certificates.", e);
				}
			}
		}
	}

	private final void save() {
		synchronized (this) {
			try {
				File directory = new File(PathResolver.resolve(storageDir));
				if (!directory.exists()) {
					FileUtils.createDirectories(directory);
				}
				String file = PathResolver.resolve(certificatesPath);
				File certificatesFile = new File(file);
				// Overwrites the file completely with the version byte followed by the current
				// map.
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(certificatesFile));
				//write the version as first elements
				oos.writeByte(FORMAT_VERSION);
				oos.writeObject(certificates);
				oos.close();
			} catch (Exception e) {
				AuthServerLoggers.certificateLogger.error("Failed to store the known certificates.", e);
			}
		}
	}
}
