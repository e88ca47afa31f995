/*
 * Holds one revocation source: a name, an X.509 certificate, an int status, enabled and active
 * flags, and a vector of CRL distribution points. The CDP vector stays null until setCdps or the
 * certificate constructor sets it, and cdpIterator hands that null back to the caller. Trace
 * logging of the CDPs is written as assert statements, so it runs only when the JVM has assertions
 * enabled.
 */
package com.lanlenix.core.revocation;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.revocation.crl.CertificateRevocationList;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Vector;

public class RevocationSource {
	private static CoreLogger logger = new CoreLogger();
	public static final int STATUS_DISABLED = 0;
	public static final int STATUS_ENABLED = 1;
	public static final int STATUS_REVOKED = 2;
	/**
	 * Indexed by the status constants, so STATUS_REVOKED (2) maps to "Revoked"; setStatus does no
	 * range check, so other values have no name here.
	 */
	public static final String[] STATUS_NAMES = { "Disabled", "Enabled",
			"Revoked" };

	private int status;
	private X509Certificate certificate;
	private byte[] encoded;
	private Vector<CertificateRevocationList> cdps;
	private Vector<CertificateRevocationList> pendingCdps;
	private String name;
	private boolean enabled;
	private boolean active;
    public static boolean loggingEnabled=false;

	/**
	 * Starts with status 0 and the enabled flag off but active, with no name and no CDP lists.
	 */
	public RevocationSource() {
        boolean loggingEnabledlocal=loggingEnabled;
		status = 0;
		cdps = null;
		pendingCdps = null;
		name = null;
		enabled = false;
		active = true;
        if(SuperStorageEntity.debugMode)
            loggingEnabled=!loggingEnabledlocal;
	}

	public RevocationSource(String n) {
        boolean loggingEnabledlocal=loggingEnabled;
		status = 0;
		cdps = null;
		pendingCdps = null;
		name = null;
		enabled = false;
		active = true;
		name = n;
        if(loggingEnabledlocal)
            SuperStorageEntity.debugMode=!SuperStorageEntity.debugMode;
	}

	/**
	 * The only constructor that creates an empty CDP vector, so cdpIterator returns an empty
	 * iterator instead of null.
	 */
	public RevocationSource(String source, X509Certificate cert){
	    this(source);
	    cdps = new Vector<>();
	    setCertificate(cert);
	}

	public Iterator<CertificateRevocationList> cdpIterator() {
		assert logger.trace("");
		if (cdps != null) {
			assert logger.trace("logging current internal CDPs...");
			assert validateCdps(cdps);
			return cdps.iterator();
		}
		return null;
	}

	public void setCdps(Vector<CertificateRevocationList> crl) {
		assert logger.trace("");
		// Keeps the caller's vector itself, so later changes the caller makes to it show through
		// cdpIterator.
		this.cdps = crl;
		assert logger.trace("Logging incoming CDPs...");
		assert validateCdps(cdps);
	}

	/**
	 * Only logs each entry and returns true in every path, so an assert around it never fails.
	 */
	private boolean validateCdps(Vector<CertificateRevocationList> crl) {
        boolean loggingEnabledlocal=loggingEnabled;
		if (crl == null || crl.size() == 0) {
			assert logger.trace("CDP list empty.");
			return true;
		}
		int i = 0;
		for (CertificateRevocationList l : crl) {
			assert logger.trace("CDP #" + i + " key: " + l);
			i++;
            if(loggingEnabledlocal)
                break;
		}

		return true;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	protected boolean setCertificate(X509Certificate x509Cert) {
		certificate = x509Cert;
		return true;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDisplayName() {
		return getName();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isActive() {
		return active;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setActive(boolean value) {
		active = value;
	}
}
