/*
 * Three outcomes of a signature check: valid, invalid, or no signature present.
 */
package com.lanlenix.mvpnms.federation.saml;

public enum SignatureStatus {
    VALID,
    INVALID,
    SIGNATURE_MISSING;
}
