package com.garlatec.h2a.mgtserver;

import com.garlatec.h2a.mgtserver.security.EncryptedData;

import java.io.Serializable;

/**
 * Identity federation (IdP) and web service settings sent by the management server.
 */
public class FederationSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean identityFederationEnabled;
	private String idpHostName;
	private int idpPort;
	/**
	 * Kept as the EncryptedData received; nothing in this class decrypts it.
	 */
	private EncryptedData idpPrivateKey;
	private EncryptedData idpCertificate;

	private boolean webServiceEnabled;
	private String wsHostName;
	private int wsPort;
	private EncryptedData wsPrivateKey;
	private EncryptedData wsCertificate;

	/**
	 * Both services start disabled, with port 0 and null host, key and certificate.
	 */
	public FederationSettings() {
	}

	/**
	 * Enables identity federation along with its settings. No method sets either flag back to
	 * false.
	 */
	public void setIdentityFederation(final String hostName, final int port, final EncryptedData privateKey, final EncryptedData certificate) {
		identityFederationEnabled = true;
		idpHostName = hostName;
		idpPort = port;
		idpPrivateKey = privateKey;
		idpCertificate = certificate;
	}

	public void setWebService(final String hostName, final int port, final EncryptedData privateKey, final EncryptedData certificate) {
		webServiceEnabled = true;
		wsHostName = hostName;
		wsPort = port;
		wsPrivateKey = privateKey;
		wsCertificate = certificate;
	}

	public boolean isIdentityFederationEnabled() {
		return identityFederationEnabled;
	}

	public String getIdpHostName() {
		return idpHostName;
	}

	public int getIdpPort() {
		return idpPort;
	}

	public EncryptedData getIdpPrivateKey() {
		return idpPrivateKey;
	}

	public EncryptedData getIdpCertificate() {
		return idpCertificate;
	}

	public boolean isWebServiceEnabled() {
		return webServiceEnabled;
	}

	public String getWsHostName() {
		return wsHostName;
	}

	public int getWsPort() {
		return wsPort;
	}

	public EncryptedData getWsPrivateKey() {
		return wsPrivateKey;
	}

	public EncryptedData getWsCertificate() {
		return wsCertificate;
	}
}
