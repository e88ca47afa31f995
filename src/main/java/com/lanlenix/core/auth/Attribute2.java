package com.lanlenix.core.auth;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * One attribute of a RADIUS packet: a type code and the values sent under it. A type may appear
 * several times in a packet (EAP-Message, Vendor-Specific, Reply-Message...), so all its values
 * are kept here in the order they were read or added. Not to be confused with
 * radius.dictionary.Attribute2, which is a dictionary definition.
 */
public class Attribute2 {
	/**
	 * When set, HandlerRegistry only tries the first handler.
	 */
	public static boolean AUTH_STOP_AT_FIRST_HANDLER;

	/**
	 * Shared secret pushed here from the RADIUS configuration, in UTF-8.
	 */
	private static byte[] sharedSecret;

	private static final String CHARSET = "UTF-8";

	private int type;
	private List<byte[]> values = new ArrayList<byte[]>();

	public Attribute2(int type) {
		this.type = type;
	}

	public Attribute2(int type, String value) {
		this(type);
		// A null text leaves the attribute with no value.
		if (value != null) values.add(encode(value));
	}

	/**
	 * A byte[] is taken as it is, an Integer as a 4-byte integer, an InetAddress as its address
	 * bytes; anything else is stored as its text.
	 */
	public Attribute2(int type, Object value) {
		this(type);
		// The byte[] is kept, not copied, so later changes to the array change the attribute; an
		// InetAddress gives 4 bytes for IPv4 and 16 for IPv6.
		if (value instanceof byte[]) values.add((byte[]) value);
		else if (value instanceof Integer) values.add(intBytes(((Integer) value).intValue()));
		else if (value instanceof InetAddress) values.add(((InetAddress) value).getAddress());
		else if (value != null) values.add(encode(value.toString()));
	}

	public static void setSharedSecret(String secret) throws UnsupportedEncodingException {
		// Null clears the stored bytes.
		sharedSecret = secret == null ? null : secret.getBytes(CHARSET);
	}

	public int getType() {
		return type;
	}

	/**
	 * The type is the id under which PageCache files a PageEntry.
	 */
	public int getId() {
		return type;
	}

	public int getValueCount() {
		return values.size();
	}

	/**
	 * Returns null when there is no value at this index.
	 */
	public byte[] getValueAt(int index) {
		if (index < 0 || index >= values.size()) return null;
		// Returns the stored array itself, not a copy.
		return values.get(index);
	}

	/**
	 * The first value, or null if the attribute has none.
	 */
	public byte[] getBytes() {
		return getValueAt(0);
	}

	/**
	 * The first value read as a RADIUS integer (big-endian, at most its first 4 bytes); 0 without
	 * a value.
	 */
	public int getInteger() {
		byte[] value = getBytes();
		if (value == null) return 0;
		int result = 0;
		// Bytes past the fourth are ignored; {0x01, 0x02} gives 258, and a 4-byte value with its
		// top bit set comes out negative.
		for (int i = 0; i < value.length && i < 4; i++) {
			result = (result << 8) | (value[i] & 0xff);
		}
		return result;
	}

	/**
	 * The first value as text, or null if the attribute has none.
	 */
	public String getValue() {
		byte[] value = getBytes();
		if (value == null) return null;
		try {
			return new String(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Reached only if UTF-8 were missing, which Java does not allow; it then falls back to
			// the platform charset.
			return new String(value);
		}
	}

	public String getStringValue() {
		return getValue();
	}

	/**
	 * Adds a further value. EapPacket.toAttribute relies on this to append each part of a long
	 * message.
	 */
	public void setValue(byte[] value) {
		addValue(value);
	}

	/**
	 * Replaces the value at the index with the text; an index past the end appends it.
	 */
	public void setValue(int index, String value) {
		// Index 5 on two values appends at index 2, not 5; a negative index throws from List.set.
		if (index < values.size()) values.set(index, encode(value));
		else values.add(encode(value));
	}

	public void addValue(byte[] value) {
		// A null is ignored, so the value count does not grow.
		if (value != null) values.add(value);
	}

	public void clearValues() {
		values.clear();
	}

	private static byte[] encode(String value) {
		try {
			return value.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return value.getBytes();
		}
	}

	static byte[] intBytes(int value) {
		// Big-endian: 258 gives {0, 0, 1, 2}, which getInteger reads back as 258.
		return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	@Override
	public String toString() {
		return "Attribute(" + type + ", " + values.size() + " value(s))";
	}
}
