package com.lanlenix.xpi.sms.config;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 
 *<p>
 * The certificate isn't checked for CA signing; it is trusted at face value.
 * </p>
 * <p>
 * Every certificate received from the server has to be the pinned certificate
 * and has to be valid at the current date.
 * </p>
 * 
 *
 */
public class PinnedCertificateTrustManager implements X509TrustManager {
	
	/** certificate to be pinned */
	private X509Certificate certificate;
	
	public static boolean strictValidity = false;
	
	/**
	 * With a null certificate, the platform default trust manager decides instead of the pin.
	 */
	public PinnedCertificateTrustManager(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authType) {

	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType)
			throws CertificateException 
	{
		// With no pinned certificate, ordinary validation through the default trust store applies.
		if(certificate == null) {
			defaultTrustManager().checkServerTrusted(certificates, authType);
			return;
		}
		if(certificates == null || certificates.length == 0) {
			throw new CertificateException("Server certificate received invalid.");
		}
		// Every certificate in the chain must equal the pinned one. A chain that also carries an
		// intermediate or root is rejected, and only chains made up of the pinned certificate
		// pass.
		for(int i = 0; i<certificates.length; i++)
		{
			X509Certificate cert= certificates[i];
			// After a match, checkValidity throws a CertificateException subtype if the date lies
			// outside the pinned certificate's validity period.
			if(!certificate.equals(cert))
			{
				throw new CertificateException("Server certificate received invalid.");
			}
			//check the date
			certificate.checkValidity();
			if(strictValidity){ throw new CertificateException("Server certificate received invalid."); }
		}
	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		X509Certificate[] x509 = { certificate };
		return x509;
	}

	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore initializes the factory with the JRE default trust store.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		// This is reached only if the factory yields no X509TrustManager.
		throw new CertificateException("No default trust manager available.");
	}

}
