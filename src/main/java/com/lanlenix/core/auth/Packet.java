package com.lanlenix.core.auth;

import com.lanlenix.core.auth.eap.types.EapPacket;
import com.lanlenix.core.auth.eap.types.EapPacketException;
import com.lanlenix.core.cache2.StorageException;
import com.lanlenix.core.cache2.VendorAttribute;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A RADIUS packet (RFC 2865): code, identifier, authenticator and attributes. Attributes are kept
 * per type in the order their type first appeared; repeated attributes become further values of
 * the same Attribute2.
 * <p>
 * A packet read from a datagram has its User-Password already revealed. A reply keeps the request
 * authenticator in its authenticator field until {@link #encode(String)} replaces it on the wire
 * with the response authenticator.
 */
public class Packet {
	public static final int ACCESS_REQUEST = 1;
	public static final int ACCESS_ACCEPT = 2;
	public static final int ACCESS_REJECT = 3;
	public static final int ACCOUNTING_REQUEST = 4;
	public static final int ACCOUNTING_RESPONSE = 5;
	public static final int ACCESS_CHALLENGE = 11;

	/**
	 * Code 1, identifier 1, length 2 and authenticator 16 bytes.
	 */
	private static final int HEADER_LENGTH = 20;
	private static final int AUTHENTICATOR_LENGTH = 16;
	/**
	 * The RFC 2865 maximum; reading and encoding both enforce it.
	 */
	private static final int MAX_PACKET_LENGTH = 4096;
	/**
	 * The length byte holds at most 255, and two of those bytes are type and length.
	 */
	private static final int MAX_VALUE_LENGTH = 253;
	private static final String CHARSET = "UTF-8";

	private static final SecureRandom random = new SecureRandom();

	private int code;
	private int identifier;
	private byte[] authenticator = new byte[AUTHENTICATOR_LENGTH];
	private List<Attribute2> attributes = new ArrayList<Attribute2>();
	private InetAddress address;
	private int port;

	public Packet(int code) {
		this.code = code;
	}

	/**
	 * Reads a packet received from a client sharing the secret. The User-Password is revealed, and
	 * a Message-Authenticator, when present, must be right.
	 *
	 * @throws ProtocolException when the datagram is not a well-formed RADIUS packet.
	 */
	public Packet(DatagramPacket datagram, String secret) throws ProtocolException {
		byte[] data = datagram.getData();
		int offset = datagram.getOffset();
		int received = datagram.getLength();
		this.address = datagram.getAddress();
		this.port = datagram.getPort();
		if (received < HEADER_LENGTH) throw new ProtocolException("RADIUS packet shorter than its header");
		// Big-endian in bytes 2 and 3; received bytes past this length are padding and ignored.
		int length = ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
		if (length < HEADER_LENGTH || length > received || length > MAX_PACKET_LENGTH) {
			throw new ProtocolException("RADIUS packet length " + length + " is invalid");
		}
		this.code = data[offset] & 0xff;
		this.identifier = data[offset + 1] & 0xff;
		System.arraycopy(data, offset + 4, authenticator, 0, AUTHENTICATOR_LENGTH);
		int pos = offset + HEADER_LENGTH;
		int end = offset + length;
		int messageAuthenticatorAt = -1;
		while (pos < end) {
			// There must be room for type and length before they are read.
			if (pos + 2 > end) throw new ProtocolException("Attribute header beyond packet end");
			int type = data[pos] & 0xff;
			int attrLength = data[pos + 1] & 0xff;
			// A length under 2 would never move pos forward, or would give a negative value size.
			if (attrLength < 2 || pos + attrLength > end) {
				throw new ProtocolException("Attribute " + type + " has invalid length " + attrLength);
			}
			byte[] value = new byte[attrLength - 2];
			System.arraycopy(data, pos + 2, value, 0, value.length);
			if (type == AttributeType.MESSAGE_AUTHENTICATOR) {
				if (value.length != AUTHENTICATOR_LENGTH) throw new ProtocolException("Message-Authenticator length is not 16");
				// Kept relative to the packet start, to index the copy made below.
				messageAuthenticatorAt = pos + 2 - offset;
			}
			// Revealed with this packet's own authenticator, which is the request authenticator
			// only in a request.
			if (type == AttributeType.USER_PASSWORD) value = revealPassword(value, secret, authenticator);
			// Repeated types join one Attribute2 in arrival order, so the parts of a long
			// EAP-Message stay in sequence.
			findOrAdd(type).addValue(value);
			pos += attrLength;
		}
		// a reply's Message-Authenticator is keyed on its request's authenticator, so only requests
		// can be checked here
		if (messageAuthenticatorAt >= 0 && code == ACCESS_REQUEST) {
			byte[] copy = new byte[length];
			System.arraycopy(data, offset, copy, 0, length);
			byte[] receivedAuthenticator = new byte[AUTHENTICATOR_LENGTH];
			System.arraycopy(copy, messageAuthenticatorAt, receivedAuthenticator, 0, AUTHENTICATOR_LENGTH);
			// The HMAC is taken over the packet with its Message-Authenticator zeroed, as it was
			// when the sender computed it.
			for (int i = 0; i < AUTHENTICATOR_LENGTH; i++) copy[messageAuthenticatorAt + i] = 0;
			if (!MessageDigest.isEqual(hmacMd5(secret, copy), receivedAuthenticator)) {
				throw new ProtocolException("Message-Authenticator does not match");
			}
		}
	}

	public static SecureRandom getRandom() {
		return random;
	}

	public int getCode() { return code; }

	public void setCode(int code) { this.code = code; }

	public int getIdentifier() { return identifier; }

	/**
	 * Masked to one byte: 256 becomes 0.
	 */
	public void setIdentifier(int identifier) { this.identifier = identifier & 0xff; }

	/**
	 * The authenticator field: the Request Authenticator of a request, and of the request a reply
	 * answers until it is encoded.
	 */
	public byte[] getAuthenticator() { return authenticator; }

	/**
	 * Same array as getAuthenticator; changing it changes the packet.
	 */
	public byte[] getRequestAuthenticator() { return authenticator; }

	public void setAuthenticator(byte[] authenticator) {
		this.authenticator = new byte[AUTHENTICATOR_LENGTH];
		// Copies the first 16 bytes; a shorter array throws IndexOutOfBoundsException.
		System.arraycopy(authenticator, 0, this.authenticator, 0, AUTHENTICATOR_LENGTH);
	}

	public InetAddress getAddress() { return address; }

	public void setAddress(InetAddress address) { this.address = address; }

	public int getPort() { return port; }

	public void setPort(int port) { this.port = port; }

	/**
	 * Text attributes are UTF-8 (RFC 2865 section 5).
	 */
	public String getCharset() { return CHARSET; }

	/**
	 * The attribute of this type, or null if the packet has none.
	 */
	public Attribute2 getAttribute(int type) {
		for (int i = 0; i < attributes.size(); i++) {
			Attribute2 attribute = attributes.get(i);
			if (attribute.getType() == type) return attribute;
		}
		return null;
	}

	/**
	 * Adds the text as a further value of the type; a null value adds nothing.
	 */
	public void addAttribute(int type, String value) {
		if (value == null) return;
		findOrAdd(type).addValue(textBytes(value));
	}

	/**
	 * Adds the attribute's values to those of its type already in the packet. The packet keeps its
	 * own Attribute2, so attributes shared between replies are not changed.
	 */
	public void addAttribute(Attribute2 attribute) {
		if (attribute == null) return;
		Attribute2 own = findOrAdd(attribute.getType());
		for (int i = 0; i < attribute.getValueCount(); i++) own.addValue(attribute.getValueAt(i));
	}

	/**
	 * Replaces every value of the type with the text; a null value removes the attribute.
	 */
	public void setString(int type, String value) {
		// The replacement moves to the end of the attribute order.
		removeAttribute(type);
		addAttribute(type, value);
	}

	public void setAttribute(int type, String value) {
		setString(type, value);
	}

	public void removeAttribute(int type) {
		Attribute2 existing = getAttribute(type);
		// Removes every value of the type.
		if (existing != null) attributes.remove(existing);
	}

	/**
	 * The Vendor-Specific sub-attributes of this packet; empty if it has none.
	 *
	 * @throws StorageException when a Vendor-Specific value is malformed.
	 */
	public VendorAttribute getVendorAttribute() throws StorageException {
		return new VendorAttribute(getAttribute(AttributeType.VENDOR_SPECIFIC));
	}

	/**
	 * The EAP message carried in the EAP-Message attributes.
	 */
	public EapPacket getEapPacket() throws EapPacketException {
		return new EapPacket(getAttribute(AttributeType.EAP_MESSAGE));
	}

	/**
	 * The packet as sent on the wire. An Access-Request gets a random authenticator if it has none
	 * and its User-Password hidden; a reply (Accept, Reject, Challenge, Accounting-Response) gets
	 * the response authenticator computed over the request authenticator held in this packet; an
	 * Accounting-Request gets its RFC 2866 authenticator. A Message-Authenticator attribute is
	 * filled in (RFC 3579 section 3.2) whatever value it held.
	 */
	public byte[] encode(String secret) {
		boolean request = code == ACCESS_REQUEST;
		// The authenticator must be set before the attributes, because the User-Password is hidden
		// with it.
		if (request && isZero(authenticator)) random.nextBytes(authenticator);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(code);
		out.write(identifier);
		// Length placeholder, filled in once the size is known.
		out.write(0);
		out.write(0);
		// RFC 2866: the Accounting-Request authenticator is MD5 over the packet with this field
		// zeroed, computed below.
		if (code == ACCOUNTING_REQUEST) out.write(new byte[AUTHENTICATOR_LENGTH], 0, AUTHENTICATOR_LENGTH);
		else out.write(authenticator, 0, AUTHENTICATOR_LENGTH);
		int messageAuthenticatorAt = -1;
		for (int i = 0; i < attributes.size(); i++) {
			Attribute2 attribute = attributes.get(i);
			for (int j = 0; j < attribute.getValueCount(); j++) {
				byte[] value = attribute.getValueAt(j);
				if (attribute.getType() == AttributeType.MESSAGE_AUTHENTICATOR) {
					// Only the first Message-Authenticator value is written; any further ones are
					// dropped.
					if (messageAuthenticatorAt >= 0) continue;
					value = new byte[AUTHENTICATOR_LENGTH];
					// Plus 2 for the type and length bytes before the value; zeros stand in while
					// the HMAC is computed.
					messageAuthenticatorAt = out.size() + 2;
				} else if (request && attribute.getType() == AttributeType.USER_PASSWORD) {
					value = hidePassword(value, secret, authenticator);
				}
				// Longer data has to be added as several values of the type.
				if (value.length > MAX_VALUE_LENGTH) {
					throw new AuthRuntimeException("Attribute " + attribute.getType() + " value longer than 253 bytes");
				}
				out.write(attribute.getType());
				out.write(value.length + 2);
				out.write(value, 0, value.length);
			}
		}
		byte[] bytes = out.toByteArray();
		if (bytes.length > MAX_PACKET_LENGTH) throw new AuthRuntimeException("RADIUS packet longer than 4096 bytes");
		// Set before the HMAC and the MD5, which both cover the length field.
		bytes[2] = (byte) (bytes.length >> 8);
		bytes[3] = (byte) bytes.length;
		if (messageAuthenticatorAt >= 0) {
			// Computed before the response authenticator: a reply's HMAC covers the request
			// authenticator still in bytes 4-19 (RFC 3579), and the MD5 below must cover the final
			// HMAC.
			byte[] mac = hmacMd5(secret, bytes);
			System.arraycopy(mac, 0, bytes, messageAuthenticatorAt, AUTHENTICATOR_LENGTH);
		}
		// Replies and Accounting-Requests get MD5 over the packet and secret in bytes 4-19; an
		// Access-Request keeps its random authenticator.
		if (!request) {
			MessageDigest md5 = md5();
			md5.update(bytes);
			md5.update(textBytes(secret));
			System.arraycopy(md5.digest(), 0, bytes, 4, AUTHENTICATOR_LENGTH);
		}
		return bytes;
	}

	/**
	 * RFC 2865 section 5.2: each 16-byte block is XORed with MD5(secret + previous cipher block),
	 * the first with MD5(secret + request authenticator).
	 */
	private static byte[] hidePassword(byte[] password, String secret, byte[] requestAuthenticator) {
		// 0 bytes pad to 16 and 20 to 32; 129 or more round past 128 and throw.
		int length = Math.max(16, (password.length + 15) / 16 * 16);
		if (length > 128) throw new AuthRuntimeException("User-Password longer than 128 bytes");
		byte[] result = new byte[length];
		System.arraycopy(password, 0, result, 0, password.length);
		byte[] previous = requestAuthenticator;
		for (int block = 0; block < length; block += 16) {
			MessageDigest md5 = md5();
			md5.update(textBytes(secret));
			// The first block uses the request authenticator, later ones the previous 16 cipher
			// bytes, already XORed in result.
			md5.update(previous, previous == requestAuthenticator ? 0 : block - 16, 16);
			byte[] b = md5.digest();
			for (int i = 0; i < 16; i++) result[block + i] ^= b[i];
			previous = result;
		}
		return result;
	}

	private static byte[] revealPassword(byte[] hidden, String secret, byte[] requestAuthenticator) throws ProtocolException {
		// RFC 2865 allows 16 to 128 bytes in whole 16-byte blocks.
		if (hidden.length < 16 || hidden.length > 128 || hidden.length % 16 != 0) {
			throw new ProtocolException("User-Password length " + hidden.length + " is invalid");
		}
		byte[] result = new byte[hidden.length];
		for (int block = 0; block < hidden.length; block += 16) {
			MessageDigest md5 = md5();
			md5.update(textBytes(secret));
			// Each later block is keyed on the previous hidden block, not the revealed one.
			if (block == 0) md5.update(requestAuthenticator, 0, 16);
			else md5.update(hidden, block - 16, 16);
			byte[] b = md5.digest();
			for (int i = 0; i < 16; i++) result[block + i] = (byte) (hidden[block + i] ^ b[i]);
		}
		// Strips the zero padding: a 5-byte password arrives as 16 bytes and comes back as 5; a
		// password ending in zero bytes loses them too.
		int length = result.length;
		while (length > 0 && result[length - 1] == 0) length--;
		byte[] password = new byte[length];
		System.arraycopy(result, 0, password, 0, length);
		return password;
	}

	/**
	 * New types go to the end, keeping first-appearance order.
	 */
	private Attribute2 findOrAdd(int type) {
		Attribute2 attribute = getAttribute(type);
		if (attribute == null) {
			attribute = new Attribute2(type);
			attributes.add(attribute);
		}
		return attribute;
	}

	private static boolean isZero(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) if (bytes[i] != 0) return false;
		return true;
	}

	private static byte[] textBytes(String value) {
		try {
			return value.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return value.getBytes();
		}
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (GeneralSecurityException e) {
			throw new AuthRuntimeException("MD5 is not available");
		}
	}

	private static byte[] hmacMd5(String secret, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			// The HMAC key is the UTF-8 bytes of the shared secret.
			mac.init(new SecretKeySpec(textBytes(secret), "HmacMD5"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new AuthRuntimeException("HMAC-MD5 is not available");
		}
	}

	@Override
	public String toString() {
		return "RADIUS packet code=" + code + " id=" + identifier + " attributes=" + attributes;
	}
}
