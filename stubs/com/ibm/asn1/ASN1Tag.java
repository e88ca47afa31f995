// Stand-in for com.ibm.asn1.ASN1Tag (IBM ASN.1 library, served by no registry): a tag is kept in
// one int, the X.690 tag class (0 universal, 1 application, 2 context-specific, 3 private) in the
// top byte and the tag number in the low 24 bits.
package com.ibm.asn1;

public final class ASN1Tag {
    public static final int UNIVERSAL = 0, APPLICATION = 1, CONTEXT = 2, PRIVATE = 3;

    private ASN1Tag() {
    }

    static int makeTag(int tagClass, int tagNumber) {
        return (tagClass << 24) | tagNumber;
    }

    public static int getTagNumber(int tag) {
        return tag & 0x00FFFFFF;
    }
}
