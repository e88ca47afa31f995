package com.lanlenix.core.auth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.auth2.ChapHandler;
import com.lanlenix.core.auth2.MsChapV1Protocol;
import com.lanlenix.core.auth2.MsChapV2Protocol;
import com.lanlenix.core.auth2.PapProtocol;
import com.lanlenix.core.cache2.VendorAttribute;
import com.lanlenix.core.radius.crypto.TunnelPassword;
import com.lanlenix.core.sha1.Md4Digest;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * PAP, CHAP, MS-CHAPv1/v2 and MPPE keys checked through HandlerRegistry against the RFC examples.
 */
class RadiusVectorsTest {
	private static final HexFormat HEX = HexFormat.of();
	/** RFC 2865 section 7.1: user nemo, password arctangent, secret xyzzy5461. */
	private static final byte[] RFC2865_REQUEST = HEX.parseHex(
		"010000380f403f9473978057bd83d5cb98f4227a01066e656d6f02120dbe708d93d413ce3196e43f782a0aee0406c0a8011005060000000" + "3");
	private static final String RFC2865_SECRET = "xyzzy5461";

	private static byte[] msChapV2Response() {
		// RFC 2759 section 9.2: identifier, flags, peer challenge, 8 reserved bytes, NT-Response
		return HEX.parseHex("0700" + "21402324255E262A28295F2B3A337C7E" + "0000000000000000"
			+ "82309ECD8D708B5EA08FAA3981CD83544233114A3D85D6DF");
	}

	private static Packet msChapRequest(int responseType, byte[] challenge, byte[] response) {
		Packet request = new Packet(Packet.ACCESS_REQUEST);
		request.addAttribute(1, "User");
		VendorAttribute vendor = new VendorAttribute();
		vendor.addValue(311, 11, challenge);
		vendor.addValue(311, responseType, response);
		request.addAttribute(vendor.build());
		return request;
	}

	@Test
	void papRevealsRfc2865PasswordAndAnswersWithResponseAuthenticator() throws Exception {
		RadiusExchange good = new RadiusExchange(RFC2865_SECRET, "arctangent");
		AuthResponse accepted = good.receive(new DatagramPacket(RFC2865_REQUEST, RFC2865_REQUEST.length));
		assertTrue(HandlerRegistry.select(good) instanceof PapProtocol);
		assertEquals(AuthResponse.ACCEPT, accepted.getCode());
		assertEquals(Packet.ACCESS_ACCEPT, accepted.getPacket().getCode());
		RadiusExchange bad = new RadiusExchange(RFC2865_SECRET, "arctangens");
		AuthResponse rejected = bad.receive(new DatagramPacket(RFC2865_REQUEST, RFC2865_REQUEST.length));
		assertEquals(Packet.ACCESS_REJECT, rejected.getPacket().getCode());

		// the Access-Accept of RFC 2865 section 7.1
		Packet reply = new Packet(Packet.ACCESS_ACCEPT);
		reply.setAuthenticator(good.getPacket().getRequestAuthenticator());
		reply.addAttribute(new Attribute2(6, Integer.valueOf(1)));
		reply.addAttribute(new Attribute2(15, Integer.valueOf(0)));
		reply.addAttribute(new Attribute2(14, HEX.parseHex("c0a80103")));
		assertArrayEquals(HEX.parseHex("0200002686fe220e7624ba2a1005f6bf9b55e0b206060000000"
			+ "10f06000000000e06c0a80103"), reply.encode(RFC2865_SECRET));
	}

	@Test
	void tamperedMessageAuthenticatorIsRefused() throws Exception {
		Packet request = new Packet(Packet.ACCESS_REQUEST);
		request.addAttribute(1, "nemo");
		request.addAttribute(new Attribute2(80, new byte[16]));
		byte[] bytes = request.encode("secret");
		new Packet(new DatagramPacket(bytes, bytes.length), "secret");
		assertThrows(ProtocolException.class, () -> new Packet(new DatagramPacket(bytes, bytes.length), "other"));
	}

	@Test
	void chapFollowsRfc1994() throws Exception {
		byte[] authenticator = HEX.parseHex("0f403f9473978057bd83d5cb98f4227a");
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update((byte) 0x2a);
		md5.update("arctangent".getBytes(StandardCharsets.UTF_8));
		md5.update(authenticator);
		byte[] chapPassword = new byte[17];
		chapPassword[0] = 0x2a;
		System.arraycopy(md5.digest(), 0, chapPassword, 1, 16);
		Packet request = new Packet(Packet.ACCESS_REQUEST);
		request.setAuthenticator(authenticator);
		request.addAttribute(1, "nemo");
		request.addAttribute(new Attribute2(3, chapPassword));

		RadiusExchange good = new RadiusExchange("s", "wrong", "arctangent");
		AuthResponse accepted = good.send(request);
		assertTrue(HandlerRegistry.select(good) instanceof ChapHandler);
		assertEquals(Packet.ACCESS_ACCEPT, accepted.getPacket().getCode());
		assertEquals(Packet.ACCESS_REJECT, new RadiusExchange("s", "arctangens").send(request).getPacket().getCode());

		// RFC 2865 section 5.40: a CHAP-Challenge attribute, when sent, holds the challenge
		byte[] challenge = HEX.parseHex("00112233445566778899aabbccddeeff");
		md5.update((byte) 0x2a);
		md5.update("arctangent".getBytes(StandardCharsets.UTF_8));
		md5.update(challenge);
		System.arraycopy(md5.digest(), 0, chapPassword, 1, 16);
		Packet withChallenge = new Packet(Packet.ACCESS_REQUEST);
		withChallenge.addAttribute(1, "nemo");
		withChallenge.addAttribute(new Attribute2(3, chapPassword));
		withChallenge.addAttribute(new Attribute2(60, challenge));
		assertEquals(Packet.ACCESS_ACCEPT, new RadiusExchange("s", "arctangent").send(withChallenge).getPacket().getCode());
	}

	@Test
	void msChapV1MatchesRfc2433() throws Exception {
		// RFC 2433 appendix B.2, password "MyPw"
		byte[] challenge = HEX.parseHex("102DB5DF085D3041");
		assertArrayEquals(HEX.parseHex("FC156AF7EDCD6C0EDDE3337D427F4EAC"),
			new Md4Digest().digest("MyPw".getBytes(StandardCharsets.UTF_16LE)));
		byte[] response = new byte[50];
		response[1] = 1; // use the NT response
		System.arraycopy(HEX.parseHex("4E9D3C8F9CFD385D5BF4D3246791956CA4C351AB409A3D61"), 0, response, 26, 24);
		Packet request = msChapRequest(1, challenge, response);

		RadiusExchange good = new RadiusExchange("s", "MyPw");
		AuthResponse accepted = good.send(request);
		assertTrue(HandlerRegistry.select(good) instanceof MsChapV1Protocol);
		assertEquals(Packet.ACCESS_ACCEPT, accepted.getPacket().getCode());
		assertEquals(Packet.ACCESS_REJECT, new RadiusExchange("s", "MyPW").send(request).getPacket().getCode());
	}

	@Test
	void msChapV2MatchesRfc2759() throws Exception {
		// RFC 2759 section 9.2: user "User", password "clientPass"
		Packet request = msChapRequest(25, HEX.parseHex("5B5D7C7D7B3F2F3E3C2C602132262628"), msChapV2Response());
		RadiusExchange good = new RadiusExchange("s", "clientPass");
		AuthResponse accepted = good.send(request);
		assertTrue(HandlerRegistry.select(good) instanceof MsChapV2Protocol);
		assertEquals(Packet.ACCESS_ACCEPT, accepted.getPacket().getCode());
		byte[] success = new VendorAttribute(accepted.getPacket().getAttribute(26)).getBytes(311, 26);
		assertEquals("\u0007S=407A5589115FD0D6209F510FE9C04566932CDA56", new String(success, StandardCharsets.US_ASCII));
		assertEquals(Packet.ACCESS_REJECT, new RadiusExchange("s", "clientpass").send(request).getPacket().getCode());
	}

	@Test
	void mppeKeysAreEncryptedAsRfc2548Says() throws Exception {
		Packet request = new Packet(new DatagramPacket(RFC2865_REQUEST, RFC2865_REQUEST.length), RFC2865_SECRET);
		byte[] key = new byte[32];
		for (int i = 0; i < key.length; i++) key[i] = (byte) (i * 7);
		VendorAttribute keys = new VendorAttribute();
		TunnelPassword.writeTunnelPassword(request, keys, RFC2865_SECRET, key, 0, 32);
		byte[] sent = keys.getValue(311, 16);

		// RFC 2548 section 2.4.2: salt with the high bit set, then key length, key and zero padding
		// to 48 bytes; b(1) = MD5(S + R + A), b(i) = MD5(S + c(i-1)), c(i) = p(i) xor b(i)
		assertEquals(2 + 48, sent.length);
		assertTrue((sent[0] & 0x80) != 0);
		byte[] plain = new byte[48];
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (int block = 0; block < 48; block += 16) {
			md5.update(RFC2865_SECRET.getBytes(StandardCharsets.US_ASCII));
			if (block == 0) {
				md5.update(request.getRequestAuthenticator());
				md5.update(sent, 0, 2);
			} else {
				md5.update(sent, block - 14, 16);
			}
			byte[] b = md5.digest();
			for (int i = 0; i < 16; i++) plain[block + i] = (byte) (sent[2 + block + i] ^ b[i]);
		}
		assertEquals(32, plain[0]);
		byte[] expected = new byte[48];
		expected[0] = 32;
		System.arraycopy(key, 0, expected, 1, 32);
		assertArrayEquals(expected, plain);

		// through the wire in an Access-Accept and back
		Packet reply = new Packet(Packet.ACCESS_ACCEPT);
		reply.setAuthenticator(request.getRequestAuthenticator());
		reply.addAttribute(keys.build());
		byte[] bytes = reply.encode(RFC2865_SECRET);
		VendorAttribute received = new Packet(new DatagramPacket(bytes, bytes.length), RFC2865_SECRET).getVendorAttribute();
		assertArrayEquals(key, TunnelPassword.readTunnelPassword(request, received, RFC2865_SECRET));
	}
}
