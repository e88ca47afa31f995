/*
 * Turns a raw JNDI control carrying the password policy OID into a PasswordPolicyResponseControl
 * by parsing its BER value with the Netscape LDAP SDK. getControlInstance wraps the bytes in a
 * stream and decodes the outer sequence with BERSequenceTagDecoder, so each tagged element's
 * content comes back as a BERSequence. It then hands each element to decodeResponseElement, which
 * writes a warning value or the error code into the response. A control with any other OID yields
 * null, as does an IOException while decoding, which is printed and dropped.
 */
package com.lanlenix.mvpnms.authentication.ldap.passwordpolicy;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.naming.ldap.Control;
import javax.naming.ldap.ControlFactory;

import netscape.ldap.ber.stream.BERElement;
import netscape.ldap.ber.stream.BERInteger;
import netscape.ldap.ber.stream.BERIntegral;
import netscape.ldap.ber.stream.BERSequence;
import netscape.ldap.ber.stream.BERTag;

public class NetscapePasswordPolicyFactory extends ControlFactory {
    /**
     * @param ctl the Control whose type and value can be used to construct the ControlInstance
    */
    @Override
    public Control getControlInstance(Control ctl) {
        int counter = BasePasswordPolicyControl.activityCounter;
        PasswordPolicyResponseControl control = null;

        // Only this OID is decoded; returning null tells the JNDI caller that this factory does
        // not handle the control.
        if (ctl.getID().equals(BasePasswordPolicyControl.PASSWORD_POLICY_OID)) {
            try {
		PasswordPolicyResponseControl response = new PasswordPolicyResponseControl();
		// A control with no value still yields a response with every field at -1, so hasError and
		// hasWarning both report false.
		if (ctl.getEncodedValue() != null) {
		    response.setEncodedValue(ctl.getEncodedValue());

                    // This one-element array is the read offset, which the decoder advances in
                    // place as it consumes bytes.
                    int[] offset   = {0};
                    BERSequence seq = (BERSequence) BERElement.getElement(new BERSequenceTagDecoder(), new ByteArrayInputStream(ctl.getEncodedValue()), offset);

                    int i = 0;
	            while (i < seq.size()) {
                        decodeResponseElement(seq.elementAt(i), response);
                        if (counter != 0) {
                            break;
                        }
                        i++;
		    }
		}

		control = response;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return control;
    }

    /**
     * Tag 0xA0 is the constructed context-specific [0], a warning; 0x81 is the primitive [1], an
     * error. XOR with 0x80 leaves the number of a primitive tag, e.g. 0x81 ^ 0x80 = 1.
     */
    protected void decodeResponseElement(BERElement elmt, PasswordPolicyResponseControl response) {
        // Each top-level element must be a BERTag; any other element type makes this cast throw
        // ClassCastException.
        BERTag tag = (BERTag) elmt;
        if ((tag.getTag() ^ 0xA0) == 0) {
            BERSequence seq = (BERSequence) tag.getValue();
            BERTag subTag = (BERTag) seq.elementAt(0);
            BERSequence subSeq = (BERSequence) subTag.getValue();
            BERInteger value = (BERInteger) subSeq.elementAt(0);

            if ((subTag.getTag() ^ 0x80) == 0) {
                response.setTimeBeforeExpiration(value.getValue());
            }

            if ((subTag.getTag() ^ 0x80) == 1) {
                response.setGraceLogins(value.getValue());
            }
        }

        if ((tag.getTag() ^ 0x80) == 1) {
            BERSequence seq = (BERSequence) tag.getValue();
            BERIntegral enumer = (BERIntegral) seq.elementAt(0);
            response.setError(enumer.getValue());
	}
    }
}
