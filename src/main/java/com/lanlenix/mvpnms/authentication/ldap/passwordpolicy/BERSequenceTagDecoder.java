package com.lanlenix.mvpnms.authentication.ldap.passwordpolicy;

import java.io.IOException;
import java.io.InputStream;

import netscape.ldap.ber.stream.BERElement;
import netscape.ldap.ber.stream.BERInteger;
import netscape.ldap.ber.stream.BERSequence;
import netscape.ldap.ber.stream.BERTagDecoder;

// Decodes every tagged element as a BER sequence.
class BERSequenceTagDecoder extends BERTagDecoder {
    /**
     * Every tagged element is returned as a BERSequence built from the stream. The flag is set to
     * false, and the caller reads that flag after this returns.
     */
    public BERElement getElement(BERTagDecoder tagDecoder, int tag, InputStream inputStream, int[] offsetHint, boolean[] dummyConstructed) throws IOException {
        BERSequence ber;
        if ((tag & BERElement.CONSTRUCTED) == 0) {
            // an implicitly tagged INTEGER or ENUMERATED: its content is the number, not elements
            ber = new BERSequence();
            ber.addElement(new BERInteger(inputStream, offsetHint));
        } else {
            ber = new BERSequence(tagDecoder, inputStream, offsetHint);
        }
        dummyConstructed[0] = false;
        return ber;
    }
}
