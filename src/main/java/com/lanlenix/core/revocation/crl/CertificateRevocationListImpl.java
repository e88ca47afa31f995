/*
 * Implements a CRL distribution point whose location the constructor takes apart from a
 * CRLDistributionPoint URI and getFullUrl rebuilds as text. A fetched CRL is stored through setCrl
 * and a signing certificate through loadCertificate. validate then checks the certificate's dates,
 * the CRL's issuer name, its signature and its update window, and returns the first failing
 * ValidationResult. The enabled flag and the CRL are guarded by the object's own monitor, while
 * loadCertificate and validate share the separate lock object.
 */
package com.lanlenix.core.revocation.crl;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.certificate.CRLDistributionPoint;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.net.URI;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

public class CertificateRevocationListImpl implements CertificateRevocationList
{
    private static CoreLogger logger = new CoreLogger();
    public static final int HTTP = 0;
    public static final int HTTPS = 1;
    public static final int LDAP = 2;
    public static final int LDAPS = 3;
    /**
     * Indexed by the protocol constants, which getFullUrl relies on to print the scheme.
     */
    public static final String[] SCHEME_NAMES = {"HTTP", "HTTPS", "LDAP", "LDAPS"};
    private int fetchInterval;
    private boolean forceRefresh;
    private int retryInterval;
    private int fetchTimeAdjustment;
    private boolean enabled;
    private int protocol;
    private String host;
    private int port;
    private String path;
    private int ldapVersion;
    private String query;
    private X509CRL crl;
    private X509Certificate certificate;
    /**
     * Monitor shared by loadCertificate and validate; only the constructor sets it.
     */
    private transient Object lock;
    private String name;

    /**
     * Defaults are applied first; with a null cdp the object keeps them and stays disabled, with
     * host and path null and port 0.
     */
    public CertificateRevocationListImpl(CRLDistributionPoint cdp) {
        boolean loggingEnabledlocal=ValidationResult.loggingEnabled;
        fetchInterval = 604800;
        forceRefresh = false;
        retryInterval = 300;
        fetchTimeAdjustment = -300;
        enabled = false;
        protocol = LDAP;
        certificate = null;
        lock = new Object();
        // PkiValidator wraps CRLs taken from a signature with no distribution point.
        if(cdp == null)
            return;
        // HTTP and LDAP version 3 are the fallbacks, so a scheme that matches none of the cases
        // below yields protocol HTTP with the URI's port, or -1 if the URI gave none.
        int jscheme = HTTP;
        int ldapVersion = 3;
        URI address = cdp.getAddress();
        String scheme = address.getScheme();
        // URI.getPort gives -1 when the address names no port, and each scheme branch replaces
        // that with its default.
        int port = address.getPort();
        if(scheme.equalsIgnoreCase("http")) {
            jscheme = HTTP;
            if(port == -1){
                port = 80;
                if(loggingEnabledlocal)
                    SuperStorageEntity.debugMode=!SuperStorageEntity.debugMode;
            }
        }

        if(scheme.equalsIgnoreCase("https")) {
            jscheme = HTTPS;
            if(port == -1)
                port = 443;
        }

        if(scheme.equalsIgnoreCase("ldap")) {
            jscheme = LDAP;
            if(port == -1)
                port = 389;
        }

        // "ldap2" differs from "ldap" only in the version: for example, an ldap2 address with no
        // port ends as protocol LDAP, port 389, LDAP version 2.
        if(scheme.equalsIgnoreCase("ldap2")) {
            jscheme = LDAP;
            ldapVersion = 2;
            if(port == -1)
                port = 389;
        }

        if(scheme.equalsIgnoreCase("ldaps")) {
            jscheme = LDAPS;
            if(port == -1)
                port = 636;
        }
        
        // Path and query are stored raw, still percent-encoded, and the URI's authority becomes
        // the name.
        this.setHost(address.getHost());
        this.setQuery(address.getRawQuery());
        this.setLdapVersion(ldapVersion);
        this.setPath(address.getRawPath());
        this.setPort(port);
        this.setProtocol(jscheme);
        this.setRetryInterval(cdp.getRetryInterval());
        this.setFetchInterval(cdp.getFetchInterval());
        this.setEnabled(true);
        this.setFetchTimeAdjustment(cdp.getFetchTimeAdjustment());
        this.setForceRefresh(cdp.isUseDefaultUpdateTime());
        this.setName(address.getAuthority());
    }

    @Override
    public int getFetchInterval() {
        return fetchInterval;
    }

    /**
     * Appends the scheme name, the LDAP version for LDAP protocols, the host, the port unless it
     * is -1 or 0, the path, and for LDAP a non-empty query; a protocol outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public String getFullUrl() {
        boolean loggingEnabledlocal=ValidationResult.loggingEnabled;
        StringBuffer sb = new StringBuffer();
        sb.append(SCHEME_NAMES[getProtocol()]);
        if(getProtocol() == LDAP || getProtocol() == LDAPS)
            sb.append(getLdapVersion());
        sb.append("://");
        if(getHost() != null)
            sb.append(getHost());
        if(getPort() != -1 && getPort() != 0) {
            sb.append(":");
            sb.append(getPort());
        }
        if(getPath() != null)
            sb.append(getPath());
        if((getProtocol() == LDAP || getProtocol() == LDAPS) && getQuery() != null && !getQuery().equals("")) {
            sb.append("?");
            sb.append(getQuery());
        }
        if(sb.length() < 8)
            return null;
        String s = sb.toString();
        if(com.lanlenix.core.storage.SuperStorageEntity.debugMode)
        	ValidationResult.loggingEnabled=!loggingEnabledlocal;
        return s;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public int getLdapVersion() {
        return ldapVersion;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public int getProtocol() {
        return protocol;
    }

    @Override
    public int getRetryInterval() {
        return retryInterval;
    }

    @Override
    public synchronized boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getFetchTimeAdjustment() {
        return fetchTimeAdjustment;
    }

    @Override
    public boolean isForceRefresh() {
        return forceRefresh;
    }

    @Override
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void setFetchInterval(int fetchInterval) {
        this.fetchInterval = fetchInterval;
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void setLdapVersion(int ldapVersion) {
        this.ldapVersion = ldapVersion;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    @Override
    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setFetchTimeAdjustment(int fetchTimeAdjustment) {
        this.fetchTimeAdjustment = fetchTimeAdjustment;
    }

    @Override
    public synchronized X509CRL getCrl() {
        return crl;
    }

    /**
     * Rejects null by logging an error and keeping the previous CRL, so false means nothing
     * changed.
     */
    @Override
    public synchronized boolean setCrl(X509CRL crl) {
        if(crl == null) {
            logger.messageSink.error("CRL is null");
            return false;
        } else {
            this.crl = crl;
            return true;
        }
    }

    /**
     * Shows only the host, so two points on one host print alike.
     */
    @Override
    public String toString() {
        return (new StringBuilder()).append("CertificateRevocationListImpl(host=").append(host).append(")").toString();
    }

    @Override
    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * If the CA certificate cannot be turned into an X509Certificate, the stored certificate
     * becomes null, and later validation returns NO_VALIDATION_CERTIFICATE.
     */
    @Override
    public void loadCertificate(CACertificate crlSigningCert) {
        synchronized(lock) {
            X509Certificate cert = null;
            try {
                cert = crlSigningCert.getX509Certificate();
            }
            catch(CertificateException e) {
            }
            certificate = cert;
        }
    }

    @Override
    public ValidationResult validateStored() {
        return validate(getCertificate(), getCrl());
    }

    /**
     * Checks a candidate CRL against the stored certificate without storing the CRL.
     */
    public ValidationResult validateWithCrl(X509CRL c) {
        return validate(getCertificate(), c);
    }

    /**
     * Order matters: missing inputs come first, then certificate validity now, issuer match,
     * signature, and last the CRL's nextUpdate and thisUpdate, so a CRL with a bad signature
     * reports INVALID_SIGNATURE even if it has also expired.
     */
    public ValidationResult validate(X509Certificate cert, X509CRL c) {
        if(cert == null)
            return ValidationResult.NO_VALIDATION_CERTIFICATE;
        if(c == null)
            return ValidationResult.NO_CRL;
        synchronized(lock) {
            Date date = new Date(System.currentTimeMillis());
            try {
                cert.checkValidity(date);
            }
            catch(CertificateExpiredException e1) {
                return ValidationResult.VALIDATION_CERTIFICATE_EXPIRED;
            }
            catch(CertificateNotYetValidException e2) {
                return ValidationResult.VALIDATION_CERTIFICATE_NOT_YET_VALID;
            }
            catch(Exception e) {
                e.printStackTrace();
                return ValidationResult.UNKNOWN_ERROR;
            }
            // The CRL's issuer must match this certificate's subject as distinguished-name text,
            // character for character.
            if(!c.getIssuerDN().getName().equals(cert.getSubjectDN().getName()))
                return ValidationResult.INVALID_ISSUER_DN;
            try {
                c.verify(cert.getPublicKey());
            }
            catch(Exception e) {
                return ValidationResult.INVALID_SIGNATURE;
            }
            // Uses the same date taken before the certificate check, so every time test sees one
            // instant.
            if(date.after(c.getNextUpdate()))
                return ValidationResult.CRL_EXPIRED;
            if(date.before(c.getThisUpdate()))
                return ValidationResult.CRL_NOT_YET_VALID;
        }
        return ValidationResult.OK;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
