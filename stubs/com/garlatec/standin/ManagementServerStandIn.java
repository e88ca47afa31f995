package com.garlatec.standin;

import com.garlatec.h2a.mgtserver.AuthenticationMethod;
import com.garlatec.h2a.mgtserver.AuthenticationMethodType;
import com.garlatec.h2a.mgtserver.AuthenticationServerConfiguration;
import com.garlatec.h2a.mgtserver.AuthenticationType;
import com.garlatec.h2a.mgtserver.EntityChangeEvent;
import com.garlatec.net.KeyStoreManager;
import com.garlatec.net.securesocket.SecureSocketConfig;
import com.garlatec.util.events.EventDispatcherRemote;
import com.unboundid.asn1.ASN1BitString;
import com.unboundid.asn1.ASN1Boolean;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.util.OID;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.cert.PKCS10CertificateSigningRequest;
import com.unboundid.util.ssl.cert.PublicKeyAlgorithmIdentifier;
import com.unboundid.util.ssl.cert.SignatureAlgorithmIdentifier;
import com.unboundid.util.ssl.cert.X509Certificate;
import com.unboundid.util.ssl.cert.X509CertificateExtension;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * STAND-IN, not product code: the management server a node reports to (setting
 * MGT_SERVER_ADDRESS). It accepts the node's session (HELLO id type host), keeps the node's
 * registry ports (NODE host clientPort serverPort), its status (STATUS s), and answers PING,
 * RESUME, CALL and ALERT (an alert the node raises). It certifies nodes as their own authority: CERTIFY csr (Base64 DER PKCS#10)
 * answers "OK cert ca" (Base64 DER), the certificate valid one year. Given authentication methods
 * (name:TYPE, TYPE one of PASSWORD, CHALLENGE, MOBILE, SYNCHRONIZED), it hands them once to each node
 * host that reported its registries (NODE), when the node pings after it (it pings once resumed):
 * an EntityChangeEvent (modified) of the node's AuthenticationServerConfiguration, dispatched to the
 * node's EventDispatcher in its client registry over TLS with a key it certifies for itself.
 * Run: java com.garlatec.standin.ManagementServerStandIn [port [name:TYPE ...]].
 */
public final class ManagementServerStandIn extends LineServer {

	private volatile String status;
	private ObjectPair<X509Certificate, KeyPair> authority;
	private final List<AuthenticationMethod> methods = new ArrayList<AuthenticationMethod>();
	private volatile String[] node;
	private final Set<String> served = ConcurrentHashMap.newKeySet();
	private boolean clientReady;

	public ManagementServerStandIn(int port, String... methods) throws IOException {
		super(port);
		for (String method : methods) {
			String[] parts = method.split(":");
			String type = parts[1].toUpperCase();
			// server class 34: the authentication server runs the method itself
			this.methods.add(new AuthenticationMethod(this.methods.size() + 1, parts[0], new AuthenticationType(type, 34),
					AuthenticationMethodType.valueOf("TYPE_P_" + type), null));
		}
	}

	/**
	 * The status the node reported last, or null.
	 */
	public String getStatus() {
		return status;
	}

	protected String answer(String line) {
		String[] words = line.split(" ");
		switch (words[0]) {
		case "HELLO":
			return words.length == 4 ? "OK" : "ERR usage: HELLO id type host";
		case "PING":
			final String[] resumed = node;
			if (resumed != null && !methods.isEmpty() && !served.contains(resumed[1])) {
				node = null;
				new Thread(new Runnable() {
					public void run() {
						sendMethods(resumed[1], Integer.parseInt(resumed[2]));
					}
				}, "ManagementServerStandIn-methods").start();
			}
			return "PONG";
		case "STATUS":
			status = words.length > 1 ? words[1] : null;
			return "OK";
		case "CERTIFY":
			return words.length == 2 ? certify(words[1]) : "ERR usage: CERTIFY csr";
		case "NODE":
			node = words.length == 4 ? words : null;
			return "OK";
		case "RESUME":
		case "CALL":
		case "ALERT":
			return "OK";
		default:
			return "ERR unknown request";
		}
	}

	private synchronized String certify(String request) {
		try {
			long now = System.currentTimeMillis();
			if (authority == null) {
				authority = X509Certificate.generateSelfSignedCertificate(SignatureAlgorithmIdentifier.SHA_256_WITH_RSA,
						PublicKeyAlgorithmIdentifier.RSA, 2048, new DN("CN=Management Stand-in CA"), now - 60000L, now + 2 * 365 * 86400000L,
						// a CA: basicConstraints cA, keyUsage keyCertSign and cRLSign
						new X509CertificateExtension(new OID("2.5.29.19"), true, new ASN1Sequence(new ASN1Boolean(true)).encode()),
						new X509CertificateExtension(new OID("2.5.29.15"), true,
								new ASN1BitString(false, false, false, false, false, true, true).encode()));
			}
			PKCS10CertificateSigningRequest csr = new PKCS10CertificateSigningRequest(Base64.getDecoder().decode(request));
			csr.verifySignature();
			X509Certificate certificate = X509Certificate.generateIssuerSignedCertificate(SignatureAlgorithmIdentifier.SHA_256_WITH_RSA,
					authority.getFirst(), authority.getSecond().getPrivate(), csr.getPublicKeyAlgorithmOID(),
					csr.getPublicKeyAlgorithmParameters(), csr.getEncodedPublicKey(), csr.getDecodedPublicKey(), csr.getSubjectDN(),
					now - 60000L, now + 365 * 86400000L);
			return "OK " + Base64.getEncoder().encodeToString(certificate.getX509CertificateBytes()) + " "
					+ Base64.getEncoder().encodeToString(authority.getFirst().getX509CertificateBytes());
		} catch (Exception e) {
			return "ERR certification refused: " + e.getMessage();
		}
	}

	/**
	 * Dispatches the methods to the node's EventDispatcher; the first call makes the default SSL
	 * context hold a key this stand-in certifies for itself.
	 */
	private synchronized void sendMethods(String host, int port) {
		try {
			if (!clientReady) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				KeyPair pair = generator.generateKeyPair();
				String[] answer = certify(Base64.getEncoder().encodeToString(PKCS10CertificateSigningRequest.generateCertificateSigningRequest(
						SignatureAlgorithmIdentifier.SHA_256_WITH_RSA, pair, new DN("CN=Management Stand-in")).getPKCS10CertificateSigningRequestBytes())).split(" ");
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				Certificate[] chain = { factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(answer[1]))),
						factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(answer[2]))) };
				char[] password = "stand-in".toCharArray();
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(null, null);
				store.setKeyEntry("identity", pair.getPrivate(), password, chain);
				store.setCertificateEntry("ca", chain[1]);
				KeyStoreManager keys = new KeyStoreManager(store, password);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keys.getKeyManagerFactory().getKeyManagers(), keys.getTrustManagerFactory().getTrustManagers(), null);
				SSLContext.setDefault(context);
				clientReady = true;
			}
			((EventDispatcherRemote) LocateRegistry.getRegistry(host, port, SecureSocketConfig.getDefault()).lookup("EventDispatcher"))
					.dispatch(new EntityChangeEvent(4, new AuthenticationServerConfiguration(methods)));
			served.add(host);
			System.out.println("ManagementServerStandIn > " + methods.size() + " authentication methods to " + host + ":" + port);
		} catch (Exception e) {
			System.out.println("ManagementServerStandIn > authentication methods not sent to " + host + ":" + port + ": " + e);
		}
	}

	public static void main(String[] args) throws Exception {
		String[] methods = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0];
		runForever(new ManagementServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, methods));
	}
}
