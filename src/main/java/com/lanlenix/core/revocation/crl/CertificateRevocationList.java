/*
 * Describes one CRL distribution point: where to fetch it (protocol, host, port, path, query, LDAP
 * version), how often to fetch or retry, the fetched CRL, the certificate that signs it, and
 * validateStored, which checks the stored CRL against that certificate and reports a
 * ValidationResult.
 */
package com.lanlenix.core.revocation.crl;

import com.lanlenix.core.certificate.CACertificate;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

public interface CertificateRevocationList
{
    int getFetchInterval();

    String getFullUrl();

    String getHost();

    String getQuery();

    int getLdapVersion();

    String getPath();

    int getPort();

    /**
     * An int code; the implementation uses 0 to 3 for HTTP, HTTPS, LDAP and LDAPS.
     */
    int getProtocol();

    int getRetryInterval();

    boolean isEnabled();

    int getFetchTimeAdjustment();

    boolean isForceRefresh();

    void setForceRefresh(boolean flag);

    void setFetchInterval(int i);

    void setHost(String s);

    void setQuery(String s);

    void setLdapVersion(int i);

    void setPath(String s);

    void setPort(int i);

    void setProtocol(int i);

    void setRetryInterval(int i);

    void setEnabled(boolean flag);

    void setFetchTimeAdjustment(int i);

    X509CRL getCrl();

    boolean setCrl(X509CRL x509crl);

    X509Certificate getCertificate();

    void loadCertificate(CACertificate cacertificate);

    ValidationResult validateStored();

    String getName();

    void setName(String s);

    String toString();
}
