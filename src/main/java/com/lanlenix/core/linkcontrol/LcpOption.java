package com.lanlenix.core.linkcontrol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One TLV option of an LCP packet.
 *
 * On the wire an option is: u16 type, u8 kind, i32 value length, value bytes. The kind tells the
 * receiver how the value is built, so {@link #getValue()} gives back the same kind of object that
 * was sent (Integer, Long, Boolean, Character, ByteValue, KeyValuePair, NameValueAttribute or a
 * LinkedList of options). Parts inside a value (pair, triple, list head) are written as u8 kind,
 * i32 length, bytes: the 5-byte header KeyValuePair.getEncodedLength counts.
 */
public class LcpOption {

	/** Bytes of the option header: type, kind and length. */
	public static final int HEADER_LENGTH = 7;

	/**
	 * These numbers are written on the wire, so a change must be made on every node at once.
	 */
	private static final int KIND_INT = 1;
	private static final int KIND_LONG = 2;
	private static final int KIND_BOOLEAN = 3;
	private static final int KIND_CHAR = 4;
	private static final int KIND_BYTES = 5;
	private static final int KIND_PAIR = 6;
	private static final int KIND_TRIPLE = 7;
	private static final int KIND_LIST = 8;

	/** Set on the kind byte of an int option built with the flag of (int, int, boolean). */
	private static final int FLAG_BIT = 0x80;

	/**
	 * 64 MiB, that is 67,108,864 bytes; lengths are checked against it before any array is made.
	 */
	private static final int MAX_VALUE_LENGTH = 64 * 1024 * 1024;

	private int type;
	private int kind;
	private boolean flag;
	private Object value;
	/** Head option of a list option (kind 8). */
	private LcpOption head;

	/**
	 * Reads one option from the stream.
	 */
	public LcpOption(LcpInputStream in) throws IOException {
		type = in.readUnsignedShort();
		int k = in.readUnsignedByte();
		// The flag bit is split off before the kind is matched, so a flagged int still decodes as
		// an int; kinds must therefore stay below 0x80.
		flag = (k & FLAG_BIT) != 0;
		kind = k & ~FLAG_BIT;
		int len = in.readInt();
		if (len < 0 || len > MAX_VALUE_LENGTH) {
			throw new LcpException2("bad option length " + len + " for option " + type);
		}
		byte[] data = new byte[len];
		in.readFully(data);
		// Each kind reads only the bytes it needs; too few bytes end in an EOFException.
		decodeValue(data);
	}

	public LcpOption(int type, int value) {
		this(type, KIND_INT, Integer.valueOf(value));
	}

	/**
	 * An int option; the flag travels in the top bit of the kind byte.
	 */
	public LcpOption(int type, int value, boolean flag) {
		this(type, KIND_INT, Integer.valueOf(value));
		// Set after delegating, because the private constructor leaves the flag false.
		this.flag = flag;
	}

	public LcpOption(int type, Integer value) {
		this(type, KIND_INT, value);
	}

	public LcpOption(int type, long value) {
		this(type, KIND_LONG, Long.valueOf(value));
	}

	public LcpOption(int type, boolean value) {
		this(type, KIND_BOOLEAN, Boolean.valueOf(value));
	}

	public LcpOption(int type, char value) {
		this(type, KIND_CHAR, Character.valueOf(value));
	}

	public LcpOption(int type, ByteValue value) {
		this(type, KIND_BYTES, value);
	}

	public LcpOption(int type, KeyValuePair value) {
		this(type, KIND_PAIR, value);
	}

	public LcpOption(int type, NameValueAttribute value) {
		this(type, KIND_TRIPLE, value);
	}

	/**
	 * A grouped option: a head option naming the group, then the member options.
	 */
	public LcpOption(int type, LcpOption head, LinkedList<LcpOption> options) {
		// The head is kept apart from the member list and is encoded as the first part of the
		// value.
		this(type, KIND_LIST, options);
		this.head = head;
	}

	private LcpOption(int type, int kind, Object value) {
		this.type = type;
		this.kind = kind;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	/**
	 * Header plus value bytes, as counted in the packet length field.
	 */
	public int getTotalLength() {
		// The value is encoded again on every call; an int option counts 7 + 4 = 11 bytes.
		return HEADER_LENGTH + encodeValue().length;
	}

	public void writeTo(LcpOutputStream out) throws IOException {
		byte[] data = encodeValue();
		out.writeShort(type);
		// A flagged int option writes the kind byte 0x81.
		out.writeByte(kind | (flag ? FLAG_BIT : 0));
		out.writeInt(data.length);
		out.write(data);
	}

	public Object getValue() {
		return value;
	}

	public int getIntValue() {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		if (value instanceof Character) {
			return ((Character) value).charValue();
		}
		if (value instanceof ByteValue) {
			return ((ByteValue) value).getInt();
		}
		// Pairs, triples, lists and null all give -1, which cannot be told apart from a real -1.
		return -1;
	}

	public Integer getIntegerValue() {
		return Integer.valueOf(getIntValue());
	}

	public long getLongValue() {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		// A long keeps all 64 bits here; other values widen the int view.
		return getIntValue();
	}

	public boolean getBooleanValue() {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		// A value without an int view gives -1 and so reads as false.
		return getIntValue() > 0;
	}

	/**
	 * The value as bytes: the ByteValue itself, otherwise the text of the value.
	 */
	public ByteValue getLCPStringValue() {
		if (value instanceof ByteValue) {
			return (ByteValue) value;
		}
		return new ByteValue(String.valueOf(value));
	}

	/** The pair of a pair option, otherwise null. */
	public KeyValuePair getOneValueAttribute() {
		return value instanceof KeyValuePair ? (KeyValuePair) value : null;
	}

	/** The triple of a name/value option, otherwise null. */
	public NameValueAttribute getTwoValueAttribute() {
		return value instanceof NameValueAttribute ? (NameValueAttribute) value : null;
	}

	/**
	 * Reads a configuration option (type 29): int id, name, int type, display name, then key/value
	 * pairs of mechanisms, each part with a 5-byte header.
	 */
	public ConfigurationOption toAttributeMap() {
		try {
			// The value is encoded and parsed again as parts, so this works when the option holds
			// the parts as raw bytes.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(encodeValue()));
			int id = new ByteValue(readPart(in)).getInt();
			ByteValue name = new ByteValue(readPart(in));
			int configType = new ByteValue(readPart(in)).getInt();
			ByteValue displayName = new ByteValue(readPart(in));
			ConfigurationOption option = new ConfigurationOption(id, name, configType, displayName);
			// Every remaining pair of parts is one mechanism; an unpaired last part makes readPart
			// throw.
			while (in.available() > 0) {
				ByteValue k = new ByteValue(readPart(in));
				ByteValue v = new ByteValue(readPart(in));
				option.addMechanism(k, v);
			}
			return option;
		} catch (IOException e) {
			// A truncated or malformed value gives null, never a partly filled option.
			return null;
		}
	}

	/**
	 * Encrypts the byte parts of the value with the key (AES-128/CTR over the SHA-256 of the
	 * key). CTR makes the transform its own inverse, so decrypt is the same operation.
	 */
	public void encrypt(byte[] key) {
		transform(key);
	}

	public void decrypt(byte[] key) {
		transform(key);
	}

	private void transform(byte[] key) {
		if (key == null) {
			return;
		}
		try {
			// The 32-byte digest gives both the AES key (bytes 0-15) and the starting counter
			// (bytes 16-31).
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"),
					new IvParameterSpec(digest, 16, 16));
			// Only the byte parts change: a pair key, a triple name and a triple second value stay
			// as they are, and other kinds are left untouched.
			if (value instanceof ByteValue) {
				value = new ByteValue(cipher.doFinal(((ByteValue) value).getBytes()));
			} else if (value instanceof KeyValuePair) {
				KeyValuePair p = (KeyValuePair) value;
				value = new KeyValuePair(p.getKey(), new ByteValue(cipher.doFinal(p.getValue().getBytes())));
			} else if (value instanceof NameValueAttribute) {
				NameValueAttribute a = (NameValueAttribute) value;
				value = new NameValueAttribute(a.getName(), new ByteValue(cipher.doFinal(a.getFirstValue().getBytes())),
						a.getSecondValue());
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("cannot transform option " + type, e);
		}
	}

	private byte[] encodeValue() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Each case must match its case in decodeValue; a new kind needs both.
			switch (kind) {
			case KIND_INT:
				out.writeInt(((Integer) value).intValue());
				break;
			case KIND_LONG:
				out.writeLong(((Long) value).longValue());
				break;
			case KIND_BOOLEAN:
				out.writeByte(((Boolean) value).booleanValue() ? 1 : 0);
				break;
			case KIND_CHAR:
				out.writeChar(((Character) value).charValue());
				break;
			case KIND_BYTES:
				out.write(bytesOf((ByteValue) value));
				break;
			case KIND_PAIR: {
				KeyValuePair p = (KeyValuePair) value;
				writePart(out, bytesOf(p.getKey()));
				writePart(out, bytesOf(p.getValue()));
				break;
			}
			case KIND_TRIPLE: {
				NameValueAttribute a = (NameValueAttribute) value;
				writePart(out, bytesOf(a.getName()));
				writePart(out, bytesOf(a.getFirstValue()));
				writePart(out, bytesOf(a.getSecondValue()));
				break;
			}
			case KIND_LIST: {
				// A missing head is written as a zero-length part, which decoding reads back as no
				// head.
				writePart(out, head == null ? new byte[0] : encodeOption(head));
				if (value != null) {
					for (Iterator it = ((LinkedList) value).iterator(); it.hasNext();) {
						// Members are written as whole options with their 7-byte header, so
						// decoding can read them one after another until the bytes run out.
						out.write(encodeOption((LcpOption) it.next()));
					}
				}
				break;
			}
			default:
				// Kinds this side does not know were decoded as raw bytes and are written back
				// unchanged.
				if (value instanceof ByteValue) {
					out.write(bytesOf((ByteValue) value));
				}
			}
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void decodeValue(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		switch (kind) {
		case KIND_INT:
			value = Integer.valueOf(in.readInt());
			break;
		case KIND_LONG:
			value = Long.valueOf(in.readLong());
			break;
		case KIND_BOOLEAN:
			value = Boolean.valueOf(in.readByte() != 0);
			break;
		case KIND_CHAR:
			value = Character.valueOf(in.readChar());
			break;
		case KIND_PAIR:
			value = new KeyValuePair(new ByteValue(readPart(in)), new ByteValue(readPart(in)));
			break;
		case KIND_TRIPLE:
			value = new NameValueAttribute(new ByteValue(readPart(in)), new ByteValue(readPart(in)),
					new ByteValue(readPart(in)));
			break;
		case KIND_LIST: {
			byte[] headBytes = readPart(in);
			if (headBytes.length > 0) {
				head = new LcpOption(new LcpInputStream(new java.io.BufferedInputStream(new ByteArrayInputStream(headBytes))));
			}
			LinkedList<LcpOption> list = new LinkedList<>();
			// The members fill the rest of the value; a truncated member throws.
			LcpInputStream rest = new LcpInputStream(new java.io.BufferedInputStream(in));
			while (rest.available() > 0) {
				list.add(new LcpOption(rest));
			}
			value = list;
			break;
		}
		default:
			// bytes, and kinds this side does not know, are kept as raw bytes
			value = new ByteValue(data);
		}
	}

	private static byte[] encodeOption(LcpOption option) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		LcpOutputStream out = new LcpOutputStream(new java.io.BufferedOutputStream(bytes));
		option.writeTo(out);
		out.flush();
		return bytes.toByteArray();
	}

	private static byte[] bytesOf(ByteValue v) {
		// Null bytes encode as an empty part, so they come back as an empty ByteValue, not null.
		return (v == null || v.getBytes() == null) ? new byte[0] : v.getBytes();
	}

	private static void writePart(DataOutputStream out, byte[] part) throws IOException {
		out.writeByte(KIND_BYTES);
		out.writeInt(part.length);
		out.write(part);
	}

	private static byte[] readPart(DataInputStream in) throws IOException {
		// The kind byte of a part is read and not checked.
		in.readUnsignedByte();
		int len = in.readInt();
		if (len < 0 || len > MAX_VALUE_LENGTH) {
			throw new LcpException2("bad part length " + len);
		}
		byte[] part = new byte[len];
		in.readFully(part);
		return part;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LcpOption)) {
			return false;
		}
		LcpOption o = (LcpOption) obj;
		// Equality is by type, kind and encoded bytes; the flag is not compared.
		return type == o.type && kind == o.kind && java.util.Arrays.equals(encodeValue(), o.encodeValue());
	}

	@Override
	public int hashCode() {
		return type * 31 + java.util.Arrays.hashCode(encodeValue());
	}

	@Override
	public String toString() {
		Object shown = value;
		if (value instanceof KeyValuePair) {
			shown = ((KeyValuePair) value).getKey() + "=" + ((KeyValuePair) value).getValue();
		} else if (value instanceof NameValueAttribute) {
			NameValueAttribute a = (NameValueAttribute) value;
			shown = a.getName() + "(" + a.getFirstValue() + "," + a.getSecondValue() + ")";
		}
		return "LcpOption(" + type + ": " + shown + ")";
	}
}
