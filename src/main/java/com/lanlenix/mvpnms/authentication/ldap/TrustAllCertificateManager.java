/*
 * Implements X509TrustManager by passing each check to the platform's default X509 trust manager,
 * which every instance looks up once when it is created. Certificate failures come out as
 * IllegalArgumentException wrapping the CertificateException. If the factory fails or offers no
 * X509 manager, construction throws IllegalStateException.
 */
package com.lanlenix.mvpnms.authentication.ldap;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertificateManager implements X509TrustManager
{

	// X509TrustManager of the platform that performs the certificate checks
	private final X509TrustManager platformTrustManager = findPlatformTrustManager();

	private static X509TrustManager findPlatformTrustManager()
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			// The first X509TrustManager the factory returns is used, and any later ones are
			// ignored.
			for (TrustManager manager : factory.getTrustManagers())
			{
				if (manager instanceof X509TrustManager)
				{
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[], String)
	 */
	@Override
	public void checkClientTrusted(final X509Certificate[] certificates, final String authType)
	{
		try
		{
			platformTrustManager.checkClientTrusted(certificates, authType);
		} catch (CertificateException e) {
			// The override declares no checked exception, so the failure is rethrown unchecked
			// with the original as its cause.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[], String)
	 */
	@Override
	public void checkServerTrusted(final X509Certificate[] certificates, final String authType)
	{
		try
		{
			platformTrustManager.checkServerTrusted(certificates, authType);
		} catch (CertificateException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		// The accepted issuers are those of the platform's default trust store.
		return platformTrustManager.getAcceptedIssuers();
	}

}
