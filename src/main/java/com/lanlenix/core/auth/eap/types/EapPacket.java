/*
 * Converts an EAP message between a RADIUS EAP_MESSAGE attribute and separate code, identifier,
 * type and data fields. The parsing constructor joins every value of the attribute and reads the
 * four-byte header. It reads a type byte only for Request and Response codes. toAttribute reverses
 * this: it recomputes the length from the fields and cuts the bytes into values of at most 253
 * bytes. A type of TYPE_UNSET means no type byte is read or written, and a null value means no
 * data follows the header.
 */
package com.lanlenix.core.auth.eap.types;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.AttributeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EapPacket {
    public static final int CODE_REQUEST = 1;
    public static final int CODE_RESPONSE = 2;
    public static final int CODE_SUCCESS = 3;
    public static final int CODE_FAILURE = 4;
    public static final int TYPE_UNSET = 0;
    public static final int TYPE_IDENTITY = 1;
    public static final int TYPE_NOTIFICATION = 2;
    public static final int TYPE_NAK = 3;
    public static final int TYPE_MD5_CHALLENGE = 4;
    public static final int TYPE_OTP = 5;
    public static final int TYPE_GENERIC_TOKEN = 6;
    public static final int TYPE_EAP_TLS = 13;
    public static final int TYPE_PEAP = 25;
    public static final int TYPE_MSCHAPV2 = 29;
    private static final int FLAG_ONE = 1;
    private static final int DEFAULT_VERSION = 1;
    private static final int VERSION_TWO = 2;
    private static final int RESERVED_ONE = 1;
    /**
     * Byte limit per attribute value; the first value also holds the four- or five-byte header, so
     * it carries fewer data bytes than later ones.
     */
    private static final int MAX_DATA_SIZE = 253;
    private int code;
    private int identifier;
    private int type;
    /**
     * Data after the header and type byte; stays null for a parsed non-Request/Response packet
     * whose length is exactly 4.
     */
    private byte[] value;

    public EapPacket() {
        // TYPE_UNSET tells toAttribute and toString to leave out the type byte.
        this.type = TYPE_UNSET;
    }

    /**
     * A declared length too small for the header gives a negative array size, and one longer than
     * the data makes readFully fail; both surface as EapPacketException.
     */
    public EapPacket(Attribute2 attribute) throws EapPacketException {
        this();
        if (attribute == null) {
            throw new EapPacketException("Attribute is null");
        }
        if (attribute.getType() != AttributeType.EAP_MESSAGE) {
            throw new EapPacketException("Attribute is not EAP Message");
        }
        try {
            ByteArrayOutputStream valueBuffer = new ByteArrayOutputStream();
            // An EAP message longer than one attribute value is spread over several values, so all
            // are joined before parsing.
            for (int i = 0; i < attribute.getValueCount(); i++) {
                valueBuffer.write(attribute.getValueAt(i));
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(valueBuffer.toByteArray()));
            setCode(in.read());
            setIdentifier(in.read());
            // readChar gives the 16-bit big-endian length as an unsigned value from 0 to 65535,
            // and that length counts the header itself.
            int length = in.readChar();
            switch (getCode()) {
                case CODE_REQUEST:
                case CODE_RESPONSE:
                    // Requests and responses carry a type byte after the header
                    setType(in.read());
                    // Subtracts code, identifier, two length bytes and type: a length of 10 leaves
                    // 5 data bytes, and a length of 5 leaves an empty array.
                    byte[] value = new byte[(((length - 1) - 1) - 2) - 1];
                    in.readFully(value);
                    setValue(value);
                    return;
                default:
                    // Other codes have no type byte, so only the four header bytes are subtracted.
                    byte[] value2 = new byte[((length - 1) - 1) - 2];
                    if (value2.length > 0) {
                        in.readFully(value2);
                        setValue(value2);
                        return;
                    }
                    return;
            }
        } catch (Exception e) {
            // The caught exception is dropped, so callers get only this message and no cause.
            throw new EapPacketException("Could not parse EAP Message");
        }
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Unrecognised codes give a marker string instead of an exception, so toString works for any
     * parsed value.
     */
    public String getCodeName() {
        switch (getCode()) {
            case CODE_REQUEST:
                return "Request";
            case CODE_RESPONSE:
                return "Response";
            case CODE_SUCCESS:
                return "Success";
            case CODE_FAILURE:
                return "Failure";
            default:
                return "*** Unknown ***";
        }
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public int getIdentifier() {
        return this.identifier;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Same fallback as getCodeName for types not listed here.
     */
    public String getTypeName() {
        switch (getType()) {
            case TYPE_UNSET:
                return "Unset";
            case TYPE_IDENTITY:
                return "Identify";
            case TYPE_NOTIFICATION:
                return "Notification";
            case TYPE_NAK:
                return "Nak";
            case TYPE_MD5_CHALLENGE:
                return "MD5-Challenge";
            case TYPE_OTP:
                return "One-Time Password";
            case TYPE_GENERIC_TOKEN:
                return "Generic Token Card";
            case TYPE_EAP_TLS:
                return "EAP-TLS [RFC2716] [Aboba]";
            case TYPE_PEAP:
                return "PEAP [Palekar]";
            case TYPE_MSCHAPV2:
                return "MS CHAP v2";
            default:
                return "*** Unknown ***";
        }
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return this.value;
    }

    /**
     * Writes the same layout the parsing constructor reads, so unchanged fields of a parsed
     * Request or Response give back the same header and data.
     */
    public Attribute2 toAttribute() {
        Attribute2 result = new Attribute2(AttributeType.EAP_MESSAGE);
        try {
            ByteArrayOutputStream valueBuffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(valueBuffer);
            out.write(getCode());
            out.write(getIdentifier());
            // Example: type PEAP with a 10-byte value gives 4 + 1 + 10 = 15.
            int dataLength = 4;
            if (getType() != TYPE_UNSET) {
                dataLength = 4 + 1;
            }
            if (getValue() != null) {
                dataLength += getValue().length;
            }
            out.writeChar(dataLength);
            if (getType() != TYPE_UNSET) {
                out.write(getType());
            }
            if (getValue() != null && getValue().length > 0) {
                // Split the message into attribute values of at most MAX_DATA_SIZE bytes
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(getValue()));
                while (in.available() > 0) {
                    // The first chunk's budget shrinks by the header bytes already buffered: with
                    // a type byte and 300 data bytes, the first value holds 5 + 248 = 253 bytes
                    // and the second holds 52.
                    byte[] part = new byte[Math.min(MAX_DATA_SIZE - valueBuffer.size(), in.available())];
                    in.readFully(part);
                    out.write(part);
                    // Each chunk goes to result.setValue and the buffer is reset, so later chunks
                    // start from an empty buffer.
                    result.setValue(valueBuffer.toByteArray());
                    valueBuffer.reset();
                }
            } else {
                // A null or empty value yields one value holding just the header and, if set, the
                // type byte.
                result.setValue(valueBuffer.toByteArray());
            }
        } catch (Exception e) {
            // Returns what has been built so far
        }
        return result;
    }

    /**
     * Shows the type only when set, and the value only by its size, never its bytes.
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("    Code: " + getCodeName() + " (" + getCode() + ")\n");
        result.append("    Identifier: " + getIdentifier() + "\n");
        if (getType() != TYPE_UNSET) {
            result.append("    Type: " + getTypeName() + " (" + getType() + ")\n");
        }
        if (getValue() != null) {
            result.append(new StringBuilder("    Value: ").append(getValue().length).append(" bytes").toString());
            result.append("\n");
        }
        return result.toString();
    }
}
