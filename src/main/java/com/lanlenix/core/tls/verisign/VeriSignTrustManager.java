/*
 * Writes the certificate chain offered by a TLS server to the supplied ConnectorLogger, then
 * validates that chain with the platform's default X509 trust manager. On every checkServerTrusted
 * call, it joins the issuer, subject and validity dates of every certificate into one log line. It
 * then builds a fresh default trust manager, so nothing is cached between checks.
 */
package com.lanlenix.core.tls.verisign;

import com.lanlenix.core.connector.ConnectorLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** VeriSign TrustManager logs the certificate presented by the VeriSign SSL server **/
public class VeriSignTrustManager implements X509TrustManager {

    /** Logger for this trust manager **/
    ConnectorLogger logger = null;

    /** Constructor
     * @param mon ConnectorLogger for this trustmanager
     */
    public VeriSignTrustManager(ConnectorLogger mon) {
        // checkServerTrusted uses this logger without a null check, so the caller must pass a
        // usable instance.
        logger = mon;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
    
    public void checkClientTrusted(X509Certificate[] chain, String authType) {}

    /** Logs the certificates presented by the server and validates them against the default trust store **/
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        String temp = "";

        for (int i=0;i<chain.length;i++) {
            // The string grows by one " | Issuer: ... | Valid: from - to" segment per certificate,
            // in chain order.
            temp = temp + " | Issuer: " + chain[i].getIssuerDN().toString() + " | Subject: " + chain[i].getSubjectX500Principal().toString() + " | Valid: " + chain[i].getNotBefore() + " - " + chain[i].getNotAfter();
        }

        logger.logMessage("VeriSign SSL Server presented certificate: {0}",new Object[]{temp});

        if (chain.length > 0) {
            // If the default manager rejects the chain, its CertificateException is passed on
            // unchanged.
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
    }

    /** Returns the platform's default X509 trust manager **/
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore selects the platform's default trust anchors.
            factory.init((KeyStore) null);
            TrustManager[] managers = factory.getTrustManagers();
            // The loop returns the first X509TrustManager it finds; if there is none, the method
            // falls through to the final throw.
            for (int i=0;i<managers.length;i++) {
                if (managers[i] instanceof X509TrustManager) {
                    return (X509TrustManager) managers[i];
                }
            }
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a key store failure is reported as a CertificateException
            // that keeps the original cause.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    public static boolean toggled;

}
