// Stand-in for com.ibm.asn1.ASN1Exception (IBM ASN.1 library, served by no registry):
// raised when BER-encoded data does not have the expected form (X.690).
package com.ibm.asn1;

public class ASN1Exception extends Exception {
    private static final long serialVersionUID = 1L;

    public ASN1Exception(String message) {
        super(message);
    }
}
