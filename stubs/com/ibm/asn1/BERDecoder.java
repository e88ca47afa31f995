// Stand-in for com.ibm.asn1.BERDecoder (IBM ASN.1 library, served by no registry): reads the
// X.690 Basic Encoding Rules from a byte array, with only the calls the LDAP password policy
// control needs (SEQUENCE, tagged CHOICE, explicit tags, INTEGER and ENUMERATED).
package com.ibm.asn1;

import java.util.ArrayDeque;
import java.util.Deque;

public class BERDecoder {
    private static final int TAG_INTEGER = 2, TAG_ENUMERATED = 10, TAG_SEQUENCE = 16;

    private final byte[] data;
    private int pos;
    /** Open constructed values: {end offset or -1 if indefinite, 1 if SEQUENCE else 0}. */
    private final Deque<int[]> open = new ArrayDeque<>();
    /** Tag of a primitive value met by decodeExplicit: the next primitive is read under it. */
    private int implicitTag = -1;

    public BERDecoder(byte[] data) {
        this.data = data;
    }

    /** Opens a SEQUENCE and returns its content length (-1 for the indefinite form). */
    public int decodeSequence() throws ASN1Exception {
        int start = pos;
        int[] head = readHeader();
        if (head[0] != ASN1Tag.makeTag(ASN1Tag.UNIVERSAL, TAG_SEQUENCE) || head[1] == 0) {
            throw new ASN1Exception("SEQUENCE expected at offset " + start);
        }
        open.push(new int[] {head[2] < 0 ? -1 : pos + head[2], 1});
        return head[2];
    }

    /**
     * Reads which alternative of a tagged CHOICE comes next, without consuming it. The alternatives
     * are context-specific tag numbers; the tag of the value found is returned.
     */
    public int decodeChoice(int[] alternatives) throws ASN1Exception {
        int start = pos;
        int tag = readHeader()[0];
        pos = start;
        for (int alternative : alternatives) {
            if (tag == ASN1Tag.makeTag(ASN1Tag.CONTEXT, alternative)) {
                return tag;
            }
        }
        throw new ASN1Exception("no CHOICE alternative matches tag [" + ASN1Tag.getTagNumber(tag)
                + "] at offset " + start);
    }

    /**
     * Consumes the wrapper of an explicitly tagged value. A primitive value under this tag is
     * implicitly tagged instead: it is left in place and the next primitive call reads it.
     */
    public void decodeExplicit(int tag) throws ASN1Exception {
        int start = pos;
        int[] head = readHeader();
        if (head[0] != tag) {
            throw new ASN1Exception("tag [" + ASN1Tag.getTagNumber(tag) + "] expected at offset " + start);
        }
        if (head[1] == 0) {
            pos = start;
            implicitTag = tag;
        } else {
            open.push(new int[] {head[2] < 0 ? -1 : pos + head[2], 0});
        }
    }

    public int decodeEnumeration() throws ASN1Exception {
        return decodeInt(TAG_ENUMERATED);
    }

    public int decodeIntegerAsInt() throws ASN1Exception {
        return decodeInt(TAG_INTEGER);
    }

    /** Closes the innermost open SEQUENCE and any explicit wrappers inside it. */
    public void endOf(int length) throws ASN1Exception {
        while (!open.isEmpty()) {
            int[] value = open.pop();
            if (value[0] < 0) {
                if (pos + 2 > limit() || data[pos] != 0 || data[pos + 1] != 0) {
                    throw new ASN1Exception("end-of-contents expected at offset " + pos);
                }
                pos += 2;
            } else if (pos != value[0]) {
                throw new ASN1Exception("unexpected data at offset " + pos);
            }
            if (value[1] == 1) {
                return;
            }
        }
        throw new ASN1Exception("no open SEQUENCE");
    }

    private int decodeInt(int universalTag) throws ASN1Exception {
        int start = pos;
        int expected = implicitTag >= 0 ? implicitTag : ASN1Tag.makeTag(ASN1Tag.UNIVERSAL, universalTag);
        implicitTag = -1;
        int[] head = readHeader();
        if (head[0] != expected || head[1] != 0 || head[2] < 1) {
            throw new ASN1Exception("primitive integer value expected at offset " + start);
        }
        if (head[2] > 4) {
            throw new ASN1Exception("integer at offset " + start + " does not fit in an int");
        }
        int value = data[pos++]; // sign-extended first octet (two's complement)
        for (int i = 1; i < head[2]; i++) {
            value = (value << 8) | (data[pos++] & 0xFF);
        }
        return value;
    }

    /** Reads identifier and length octets: {tag, 1 if constructed else 0, length or -1}. */
    private int[] readHeader() throws ASN1Exception {
        int first = next();
        int number = first & 0x1F;
        if (number == 0x1F) {
            number = 0;
            int b;
            do {
                b = next();
                if (number > 0x0001FFFF) {
                    throw new ASN1Exception("tag number too large");
                }
                number = (number << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        int constructed = (first & 0x20) != 0 ? 1 : 0;
        int length = next();
        if (length == 0x80) {
            if (constructed == 0) {
                throw new ASN1Exception("indefinite length on a primitive value");
            }
            length = -1;
        } else if (length > 0x80) {
            int octets = length & 0x7F;
            if (octets > 4) {
                throw new ASN1Exception("length too large");
            }
            length = 0;
            for (int i = 0; i < octets; i++) {
                length = (length << 8) | next();
            }
            if (length < 0) {
                throw new ASN1Exception("length too large");
            }
        }
        if (length > limit() - pos) {
            throw new ASN1Exception("value runs past the end of its container at offset " + pos);
        }
        return new int[] {ASN1Tag.makeTag(first >>> 6, number), constructed, length};
    }

    private int next() throws ASN1Exception {
        if (pos >= limit()) {
            throw new ASN1Exception("unexpected end of data at offset " + pos);
        }
        return data[pos++] & 0xFF;
    }

    /** End of the innermost definite-length value still open, else of the data. */
    private int limit() {
        for (int[] value : open) {
            if (value[0] >= 0) {
                return value[0];
            }
        }
        return data.length;
    }
}
