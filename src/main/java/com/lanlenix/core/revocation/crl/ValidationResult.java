/*
 * Lists the outcomes a CRL validation can report, each with a numeric id and a message equal to
 * its constant name.
 */
package com.lanlenix.core.revocation.crl;

public enum ValidationResult {
	
    CRL_EXPIRED_OR_NOT_YET_VALID(0, "CRL_EXPIRED_OR_NOT_YET_VALID"), OK(1, "OK"), INVALID_SIGNATURE(2,"INVALID_SIGNATURE"), INVALID_CRL(3,"INVALID_CRL"), INVALID_ISSUER_DN(4,"INVALID_ISSUER_DN"), UNKNOWN_ERROR(5,"UNKNOWN_ERROR"), VALIDATION_CERTIFICATE_EXPIRED(6,"VALIDATION_CERTIFICATE_EXPIRED"), VALIDATION_CERTIFICATE_NOT_YET_VALID(7,"VALIDATION_CERTIFICATE_NOT_YET_VALID"), NO_CRL(8,"NO_CRL"), NO_VALIDATION_CERTIFICATE(9,"NO_VALIDATION_CERTIFICATE"), CRL_NOT_YET_VALID(10, "CRL_NOT_YET_VALID"), CRL_EXPIRED(11, "CRL_EXPIRED");
    private String statusMessage;
    /**
     * Ids are set explicitly and currently match declaration order 0 to 11, so getId stays stable
     * if the constants are reordered, while ordinal() would not.
     */
    private int id;
    public static boolean loggingEnabled=false;

    ValidationResult(int id,String statusMessage) {
        this.id = id;
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public int getId() {
        return id;
    }
}
