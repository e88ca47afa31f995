package com.lanlenix.core.auth.handlers.eap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.RadiusExchange;
import com.lanlenix.core.auth.eap.types.EapPacket;
import com.lanlenix.core.auth2.MsChapV2Protocol;
import com.lanlenix.core.cache2.VendorAttribute;
import com.lanlenix.core.radius.crypto.TunnelPassword;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * EAP-MD5 and PEAP/MS-CHAPv2 conversations through HandlerRegistry, each Access-Request passing the
 * RADIUS codec. The PEAP peer is the JDK's own TLS client, limited to TLS 1.0 with RC4-SHA, the
 * only suite the TlsEngine speaks.
 */
class EapConversationTest {
	private static final String SECRET = "testing123";

	@BeforeAll
	static void serverCertificate() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// The certificate is self-signed and valid from one minute ago to one hour ahead, so small
		// clock differences do not reject it.
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X509V1CertificateGenerator certificate = new X509V1CertificateGenerator();
		certificate.setSerialNumber(BigInteger.ONE);
		certificate.setIssuerDN(new X500Principal("CN=radius"));
		certificate.setSubjectDN(new X500Principal("CN=radius"));
		certificate.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		certificate.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		certificate.setPublicKey(pair.getPublic());
		certificate.setSignatureAlgorithm("SHA256withRSA");
		// These are static, so every conversation in this class presents the same certificate and
		// key.
		TlsEngine.setCertificates(new Certificate[] {certificate.generate(pair.getPrivate())});
		TlsEngine.setPrivateKey((RSAPrivateKey) pair.getPrivate());
	}

	private static AuthResponse send(RadiusExchange exchange, int identifier, int type, byte[] value) throws Exception {
		EapPacket eap = new EapPacket();
		eap.setCode(EapPacket.CODE_RESPONSE);
		eap.setIdentifier(identifier);
		eap.setType(type);
		eap.setValue(value);
		Packet request = new Packet(Packet.ACCESS_REQUEST);
		request.addAttribute(1, "user");
		request.addAttribute(eap.toAttribute());
		// Attribute 80 is the Message-Authenticator; it goes in as 16 zero bytes, and encode
		// computes its value over the packet.
		request.addAttribute(new Attribute2(80, new byte[16]));
		return exchange.send(request);
	}

	private static EapPacket eapOf(AuthResponse response) throws Exception {
		return response.getPacket().getEapPacket();
	}

	private static AuthResponse md5Conversation(String password) throws Exception {
		RadiusExchange exchange = new RadiusExchange(SECRET, "password");
		EapPacket start = eapOf(send(exchange, 0, EapPacket.TYPE_IDENTITY, "user".getBytes(StandardCharsets.UTF_8)));
		// the server offers PEAP first; the peer asks for MD5-Challenge instead
		assertEquals(EapPacket.TYPE_PEAP, start.getType());
		// Type 4 in the NAK names MD5-Challenge as the method the peer wants.
		AuthResponse challenge = send(exchange, start.getIdentifier(), EapPacket.TYPE_NAK, new byte[] {4});
		EapPacket request = eapOf(challenge);
		assertEquals(Packet.ACCESS_CHALLENGE, challenge.getPacket().getCode());
		assertEquals(EapPacket.TYPE_MD5_CHALLENGE, request.getType());
		// The digest covers the identifier, the password and the 16 challenge bytes, which follow
		// the length byte at value[0]. The reply is that length, 16, followed by the digest.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update((byte) request.getIdentifier());
		md5.update(password.getBytes(StandardCharsets.UTF_8));
		md5.update(request.getValue(), 1, 16);
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		value.write(16);
		value.write(md5.digest());
		return send(exchange, request.getIdentifier(), EapPacket.TYPE_MD5_CHALLENGE, value.toByteArray());
	}

	@Test
	void eapMd5AcceptsTheRightPasswordOnly() throws Exception {
		AuthResponse accepted = md5Conversation("password");
		assertEquals(Packet.ACCESS_ACCEPT, accepted.getPacket().getCode());
		assertEquals(EapPacket.CODE_SUCCESS, eapOf(accepted).getCode());
		AuthResponse rejected = md5Conversation("passw0rd");
		assertEquals(Packet.ACCESS_REJECT, rejected.getPacket().getCode());
		assertEquals(EapPacket.CODE_FAILURE, eapOf(rejected).getCode());
	}

	/**
	 * The peer side of PEAPv0 with MS-CHAPv2 inside: it answers each tunnelled request, with the
	 * EAP header left out except for the result TLV.
	 */
	private static byte[] innerReply(byte[] in, String password, byte[] peerChallenge) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The identity request arrives with its 4-byte EAP header, so the type sits at in[4]. The
		// reply starts at the type byte.
		if (in[0] == 1 && in.length == 5 && in[4] == EapPacket.TYPE_IDENTITY) {
			out.write(EapPacket.TYPE_IDENTITY);
			out.write("user".getBytes(StandardCharsets.UTF_8));
		} else if (in[0] == 26 && in[1] == 1) {
			byte[] authChallenge = new byte[16];
			System.arraycopy(in, 6, authChallenge, 0, 16);
			byte[] ntResponse = MsChapV2Protocol.generateNtResponse(authChallenge, peerChallenge, "user", password);
			// The length is 58: 5 header bytes, a 49-byte value and the 4 bytes of "user". The
			// value is 16 peer-challenge bytes, 8 reserved bytes, a 24-byte NT-Response and 1
			// flags byte.
			int msLength = 5 + 49 + 4;
			out.write(new byte[] {26, 2, in[2], (byte) (msLength >> 8), (byte) msLength, 49});
			out.write(peerChallenge);
			out.write(new byte[8]);
			out.write(ntResponse);
			out.write(0);
			out.write("user".getBytes(StandardCharsets.UTF_8));
		} else if (in[0] == 26 && in[1] == 3) {
			// The Success request is answered by its opcode alone.
			out.write(new byte[] {26, 3});
		} else if (in[0] == 1 && in[4] == 33) {
			// The result TLV is the one reply sent with a full EAP header: an 11-byte response
			// that echoes identifier in[1] and the status byte in[10].
			out.write(new byte[] {2, in[1], 0, 11, 33, (byte) 0x80, 3, 0, 2, 0, in[10]});
		}
		// Any other tunnelled request gets an empty reply.
		return out.toByteArray();
	}

	/** Feeds the server's TLS bytes to the client and returns what the client sends back. */
	private static byte[] tls(SSLEngine client, ByteBuffer fromServer, String password, byte[] peerChallenge) throws Exception {
		ByteArrayOutputStream toServer = new ByteArrayOutputStream();
		ByteBuffer app = ByteBuffer.allocate(client.getSession().getApplicationBufferSize());
		ByteBuffer net = ByteBuffer.allocate(client.getSession().getPacketBufferSize());
		// The buffer is flipped for reading here and compacted at the end, so a TLS record split
		// across two PEAP fragments waits for the rest.
		fromServer.flip();
		while (true) {
			SSLEngineResult.HandshakeStatus status = client.getHandshakeStatus();
			if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
				// Delegated handshake tasks run inline on this thread.
				client.getDelegatedTask().run();
			} else if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
				net.clear();
				// An empty source wraps handshake messages only.
				client.wrap(ByteBuffer.allocate(0), net);
				toServer.write(net.array(), 0, net.position());
			} else if (fromServer.hasRemaining()) {
				app.clear();
				// Any status other than OK, such as an underflow on a partial record, ends this
				// round. The bytes left over are kept for the next one.
				if (client.unwrap(fromServer, app).getStatus() != SSLEngineResult.Status.OK) break;
				// Decrypted application data is a tunnelled request; its reply goes back
				// encrypted.
				if (app.position() > 0) {
					byte[] reply = innerReply(java.util.Arrays.copyOf(app.array(), app.position()), password, peerChallenge);
					net.clear();
					client.wrap(ByteBuffer.wrap(reply), net);
					toServer.write(net.array(), 0, net.position());
				}
			} else {
				break;
			}
		}
		fromServer.compact();
		return toServer.toByteArray();
	}

	private static AuthResponse peapConversation(String password) throws Exception {
		RadiusExchange exchange = new RadiusExchange(SECRET, "password");
		SSLContext context = SSLContext.getInstance("TLSv1");
		// The server certificate is self-signed, so the client accepts any chain.
		context.init(null, new TrustManager[] {new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) { }
			public void checkServerTrusted(X509Certificate[] chain, String type) { }
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		}}, null);
		SSLEngine client = context.createSSLEngine();
		client.setUseClientMode(true);
		client.setEnabledProtocols(new String[] {"TLSv1"});
		client.setEnabledCipherSuites(new String[] {"SSL_RSA_WITH_RC4_128_SHA"});
		// The MS-CHAPv2 peer challenge must be exactly 16 bytes, and this ASCII string is.
		byte[] peerChallenge = "peer-challenge16".getBytes(StandardCharsets.US_ASCII);
		ByteBuffer fromServer = ByteBuffer.allocate(65536);

		AuthResponse response = send(exchange, 0, EapPacket.TYPE_IDENTITY, "user".getBytes(StandardCharsets.UTF_8));
		client.beginHandshake();
		// The conversation goes on while the server sends Access-Challenge. The 40-round cap ends
		// a conversation that never finishes.
		for (int round = 0; round < 40 && response.getPacket().getCode() == Packet.ACCESS_CHALLENGE; round++) {
			EapPacket request = eapOf(response);
			byte[] value = request.getValue();
			// Flag bit 0x80 means a 4-byte total TLS length follows the flags byte, so the TLS
			// data starts at 5 instead of 1.
			int offset = (value[0] & 0x80) != 0 ? 5 : 1;
			fromServer.put(value, offset, value.length - offset);
			// Flag bit 0x40 means the server has more fragments, so the peer only acknowledges,
			// and the client is fed once the data is complete.
			byte[] data = (value[0] & 0x40) != 0 ? new byte[0] : tls(client, fromServer, password, peerChallenge);
			// The reply is a zero flags byte followed by the client's TLS bytes.
			byte[] reply = new byte[1 + data.length];
			System.arraycopy(data, 0, reply, 1, data.length);
			response = send(exchange, request.getIdentifier(), EapPacket.TYPE_PEAP, reply);
		}
		return response;
	}

	@Test
	void peapWithMsChapV2CompletesWithTheJdkClient() throws Exception {
		AuthResponse accepted = peapConversation("password");
		assertEquals(Packet.ACCESS_ACCEPT, accepted.getPacket().getCode());
		assertEquals(EapPacket.CODE_SUCCESS, eapOf(accepted).getCode());
		VendorAttribute keys = accepted.getPacket().getVendorAttribute();
		// Vendor 311 attributes 16 and 17 are the two MPPE keys, and both must be present on
		// acceptance.
		assertTrue(keys.getValue(311, 16) != null && keys.getValue(311, 17) != null);

		// The same exchange with a wrong inner password must end in Access-Reject and EAP Failure.
		AuthResponse rejected = peapConversation("passwort");
		assertEquals(Packet.ACCESS_REJECT, rejected.getPacket().getCode());
		assertEquals(EapPacket.CODE_FAILURE, eapOf(rejected).getCode());
	}
}
