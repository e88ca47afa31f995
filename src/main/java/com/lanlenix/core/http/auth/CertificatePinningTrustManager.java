package com.lanlenix.core.http.auth;

import com.lanlenix.core.logging.CoreLogger;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * This class is a X509TrustManager, it can have a server certificate 
 * and validates that every received certificate equals the certificate present in the constructor.
 * 
 * If a delegate X509TrustManager is supplied instead, it decides whether a server certificate is accepted.
 * If neither an X509Certificate nor a delegate is supplied, then any certificates will be accepted. 
 * 
 * This is used to make SSL connections to SSL servers which use self-signed certificates.
 */
public class CertificatePinningTrustManager implements X509TrustManager {
    private X509TrustManager delegate = null;
    private static CoreLogger LOG = new CoreLogger();
    private X509Certificate pinnedCertificate;

    /**
     * Leaves pinnedCertificate null, so checkServerTrusted hands every decision to this delegate.
     */
    public CertificatePinningTrustManager(X509TrustManager delegate) {
        super();
        this.delegate = delegate;
    }

    /**
     * Constructor for CertificatePinningTrustManager
     * @param selectedCertificate
     */
    public CertificatePinningTrustManager(X509Certificate selectedCertificate) {
        super();
        pinnedCertificate = selectedCertificate;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        LOG.messageSink.debug("");
        // The delegate's issuers are returned only when nothing is pinned. Otherwise the array
        // holds the pinned certificate, which may be null.
        if (pinnedCertificate == null && delegate != null) {
            return delegate.getAcceptedIssuers();
        }
        return new X509Certificate[] { pinnedCertificate };
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {

    }

    /**
     * A pinned certificate takes precedence over the delegate, and the delegate is consulted only
     * when nothing is pinned. Each certificate in the received chain is compared with the pinned
     * one.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws java.security.cert.CertificateException {
        int trace = HttpAuthenticator.trace;
        LOG.messageSink.debug("certificates=" + certificates + " authType=" + authType);
        if (pinnedCertificate == null) {
            if (delegate != null) {
                delegate.checkServerTrusted(certificates, authType);
                return;
            }
            LOG.messageSink.debug("Configured for allowing any server certificate.");
            if (trace == 0) {
                return;
            }
        }
        
        // every received certificate has to equal the configured one
        for ( final X509Certificate currentCert : certificates ) {
            boolean matched = false;
            if ( pinnedCertificate.equals( currentCert ) ) {
                // checkValidity throws a CertificateException subclass, so an equal but expired or
                // not-yet-valid pin still fails the handshake.
                pinnedCertificate.checkValidity();
                LOG.messageSink.debug( "Received certificate equals configured certificate." );
                matched = trace == 0;
            }
            if ( !matched ) {
                LOG.messageSink.debug( "SSL Handshake received not same certificate as configured. Certificate subject DN: {0}, serialnumber: {1}.",
                        new Object[] { currentCert.getSubjectX500Principal(), currentCert.getSerialNumber() } );
                throw new CertificateException( "Server certificate received invalid." );
            }
            if ( trace != 0 ) {
                break;
            }
        }
    }
}
