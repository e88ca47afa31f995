package com.garlatec.h2a.certificates;

import com.garlatec.h2a.mgtserver.CertificateTypes;
import com.garlatec.h2a.mgtserver.StorableId;

import java.io.Serializable;
import java.util.Date;

/**
 * What a node keeps of a certificate: its type, id (fingerprint), subject, issuer, serial number
 * and validity. A new info, before a certificate is issued for it, has only its type.
 */
public final class CertificateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The type is fixed at construction; every other field is set only once a certificate has been
	 * issued.
	 */
	private final CertificateTypes type;
	/**
	 * Null until the info is filled from an issued certificate.
	 */
	private StorableId id;
	private String subject;
	private String issuer;
	private String serialNumber;
	private Date notBefore;
	private Date notAfter;

	public CertificateInfo(CertificateTypes type) {
		this.type = type;
	}

	public CertificateTypes getType() {
		return type;
	}

	public StorableId getId() {
		return id;
	}

	public void setId(StorableId id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	@Override
	public String toString() {
		// Before issue, subject, issuer and serial are null and are printed as "null".
		return subject + " (issuer " + issuer + ", serial " + serialNumber + ")";
	}
}
