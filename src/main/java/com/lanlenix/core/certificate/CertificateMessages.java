/*
 * Holds the package name used to load the message bundle and the keys of the two
 * uninitialized-data messages thrown by Certificate and PrivateKey.
 */
package com.lanlenix.core.certificate;

public final class CertificateMessages {
    public static final String PACKAGE_NAME = CertificateMessages.class.getPackage().getName();
    // exceptions
    public static final String CERT_UNINITIALIZED_KEY = "certificate.uninitialized";
    public static final String PRIVATE_KEY_UNINITIALIZED_KEY = "privatekey.uninitialized";
}
