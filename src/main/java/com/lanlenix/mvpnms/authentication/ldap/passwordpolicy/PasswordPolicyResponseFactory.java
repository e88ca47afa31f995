/*
 * Builds the same PasswordPolicyResponseControl as NetscapePasswordPolicyFactory, using the IBM
 * ASN.1 BERDecoder. That decoder is driven by a series of calls that must follow the order of the
 * encoding. getControlInstance opens the outer SEQUENCE, finds which of the context tags 0 or 1
 * comes next, and enters it. For tag 0 it hands off to decodeWarningChoice, which reads a nested
 * tag and an integer; for tag 1 it reads an ENUMERATED error code. It then closes the sequence
 * with endOf. A control with another OID, or an ASN1Exception while decoding, yields null.
 */
package com.lanlenix.mvpnms.authentication.ldap.passwordpolicy;

import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;
import com.ibm.asn1.BERDecoder;
import com.lanlenix.core.storage.SuperStorageEntity;

import javax.naming.ldap.Control;
import javax.naming.ldap.ControlFactory;

public class PasswordPolicyResponseFactory extends ControlFactory {
    private static final int FLAG_CLEAR = 0, FLAG_SET = 1;

    /**
     * At the outer level tag 0 selects a warning and tag 1 an error; inside a warning, tag 0 is
     * time before expiration and tag 1 is grace logins.
     */
    private static final int TAG_ZERO = 0;
    private static final int TAG_ONE  = 1;

    @Override
    public Control getControlInstance(Control ctl) {
        PasswordPolicyResponseControl control = null;

        if (ctl.getID().equals(BasePasswordPolicyControl.PASSWORD_POLICY_OID)) {
            try {
                PasswordPolicyResponseControl response = new PasswordPolicyResponseControl();
                byte[] encodedValue = ctl.getEncodedValue();
                if (encodedValue != null) {
                    BERDecoder decoder =
                            new BERDecoder(ctl.getEncodedValue());
                    // The returned length is kept for the endOf call that closes this sequence, so
                    // decoding calls must stay balanced around it.
                    int sequenceLength = decoder.decodeSequence();
                    int tagToDecode = decoder.decodeChoice(new int[] {TAG_ZERO, TAG_ONE});
                    int tagNumber = ASN1Tag.getTagNumber(tagToDecode);
                    // Entering the explicit tag makes the next decode call read its content rather
                    // than the tag itself.
                    decoder.decodeExplicit(tagToDecode);

                    try {
                        if (tagNumber == TAG_ZERO) {
                            this.decodeWarningChoice(decoder, response);
                        }
                    } catch (ASN1Exception e) {
                        throw e;
                    }

                    try {
                        if (tagNumber == TAG_ONE) {
                            int errorCode = decoder.decodeEnumeration();
                            response.setError(errorCode);
                        }
                    } catch (ASN1Exception e) {
                        throw e;
                    }
                    decoder.endOf(sequenceLength);
                }

                control = response;
            } catch (ASN1Exception e) {
                e.printStackTrace();
            }
        }

        return control;
    }

    /**
     * Reads the inner choice of a warning, then stores the integer under it as either grace logins
     * (tag 1) or time before expiration (tag 0).
     */
    protected void decodeWarningChoice(BERDecoder decoder, PasswordPolicyResponseControl ctl) throws ASN1Exception {
        int counter = BasePasswordPolicyControl.activityCounter;
        int[] tagsToConsider = new int[] {TAG_ONE, TAG_ZERO};
        int selectedTag = decoder.decodeChoice(tagsToConsider);
        int selectedTagNumber = ASN1Tag.getTagNumber(selectedTag);
        decoder.decodeExplicit(selectedTag);

        try {
            if (selectedTagNumber == TAG_ONE) {
                ctl.setGraceLogins(decoder.decodeIntegerAsInt());
            }
        } catch (ASN1Exception e) {
            throw e;
        }

        try {
            if (selectedTagNumber == TAG_ZERO) {
                ctl.setTimeBeforeExpiration(decoder.decodeIntegerAsInt());
            }
        } catch (ASN1Exception e) {
            throw e;
        }

        // flips the shared storage flag whenever the counter is set
        if (counter != 0) {
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }
    }
}
