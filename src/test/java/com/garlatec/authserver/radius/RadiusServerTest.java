package com.garlatec.authserver.radius;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.dataserver.datastorage.AuthMethodStorage;
import com.garlatec.dataserver.datastorage.DataStorage;
import com.garlatec.h2a.mgtserver.AuthenticationMethod;
import com.garlatec.h2a.mgtserver.AuthenticationMethodType;
import com.garlatec.h2a.mgtserver.AuthenticationType;
import com.garlatec.identity.IdentityKeyStore;
import com.garlatec.identity.IdentityName;
import com.garlatec.net.NetSecurity;
import com.garlatec.net.ServerIdentity;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountManager;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.mid.controller.radius.RADIUSClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RADIUS over TLS: the server's pipeline (SslPipelineFactory, as RadiusServer binds it on
 * 8990; here on an ephemeral port) in a JVM of its own, with the run's TLS settings
 * (conf/legacy-tls.security). The client presents the node's certificate, sends the version byte
 * and a framed Access-Request for alice with the method named after ';'. No licence: the request
 * is refused with a Reject in a type-1 frame; a frame of unknown type ends the connection.
 */
class RadiusServerTest {

	static final String SUBJECT = "CN=Radius Test, O=Example Org, C=FR";

	@Test
	void answersAFramedAccessRequestOverTlsAndDropsAFrameOfUnknownType(@TempDir Path dir) throws Exception {
		File certificates = dir.resolve("data/certificates").toFile();
		certificates.mkdirs();
		String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
		// The key pair goes into SgRadius.p12, which matches the IdentityName the child uses. Its
		// store password reaches the child as KEYSTORE_PASSWORD.
		Process keytool = new ProcessBuilder(bin + "keytool", "-genkeypair", "-alias", "node", "-keyalg", "RSA", "-keysize",
				"2048", "-validity", "2", "-dname", SUBJECT, "-storetype", "PKCS12", "-keystore",
				new File(certificates, "SgRadius.p12").getPath(), "-storepass", "test-pass", "-keypass", "test-pass")
				.redirectErrorStream(true).redirectOutput(dir.resolve("keytool.txt").toFile()).start();
		assertEquals(0, keytool.waitFor());
		// The child reuses this JVM's security properties and classpath. It runs in dir, so
		// relative paths such as RemoteConfiguration.xml resolve there.
		Process p = new ProcessBuilder(bin + "java", "-Djava.security.properties=" + System.getProperty("java.security.properties"),
				"-DSG_ROOT_DIR=" + dir, "-DKEYSTORE_PASSWORD=test-pass",
				"-Dlog4j.configuration=" + new File("conf/log4j.properties").toURI(), "-cp", System.getProperty("java.class.path"),
				RadiusServerTest.class.getName()).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.txt").toFile()).start();
		// On a timeout the child is killed so no server stays up. The output is still read, so the
		// assertion message shows it.
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended) {
			p.destroyForcibly();
		}
		String out = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
		assertTrue(ended, out);
		// version acknowledged; answer frame type 1 holding an Access-Reject (3) for identifier 9
		// although the password is right (no licence), opaque 77 echoed; then the unknown type 7
		// gets an error frame and the connection closes
		assertTrue(out.contains("RESULT version 1 frame 1 opaque 77 code 3 id 9 unknown frame 2 length 7 error 1 closed"), out);
		// the handshake logs the client's certificate
		assertTrue(out.contains("Received certificate from: CN=Radius Test"), out);
	}

	/** The server and the client, run in the temp folder. */
	public static void main(String[] args) throws Exception {
		System.setProperty("com.lanlenix.core.configuration.remotefile", new File("RemoteConfiguration.xml").getAbsolutePath());
		SearchRuleStore.refresh();
		StorageRegistry registry = StorageRegistry.getInstance();
		// Registering only when the class is absent leaves an existing registration untouched.
		if (registry.getNameByClass(AuthenticationServiceAccountSettings.class) == null)
			registry.registerClass("authenticationserviceaccountsettings", AuthenticationServiceAccountSettings.class);
		// the client of a framed request is the TLS peer; its answer is signed with the literal secret
		RADIUSClient client = new RADIUSClient("127.0.0.1");
		client.setSharedSecret("<radius-shared-secret>");
		client.persist();
		User user = new User("alice");
		AuthenticationServiceAccountManager.create(user);
		PasswordAuthenticationSettings password = new PasswordAuthenticationSettings();
		AuthenticationServiceAccountManager.get(user).getSettings().setPasswordAuthenticationSettings(password);
		password.setEnabled(true);
		password.setPassword("Secret12");
		UserController.getInstance().save(user);

		AuthenticationMethod method = new AuthenticationMethod(1, "pw", new AuthenticationType("Password", 34),
				AuthenticationMethodType.TYPE_P_PASSWORD, null);
		AuthMethodStorage storage = new AuthMethodStorage();
		storage.registerMethod(method);
		// The method name "pw" is what follows ';' in the user-name attribute sent below.
		storage.setMethods(Collections.singletonList(method));
		DataStorage.write(storage, AuthMethodStorage.getFileName());

		NetSecurity.getInstance().initialize(new ServerIdentity(new IdentityName("SgRadius"), new IdentityKeyStore()) {
			protected String getSubjectDn() {
				return SUBJECT;
			}
		});
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new SslPipelineFactory());
		// Port 0 lets the system pick a free port, which is read back from the bound channel.
		Channel server = bootstrap.bind(new InetSocketAddress("127.0.0.1", 0));
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();

		SSLContext context = SSLContext.getInstance("TLSv1");
		// The client uses the same key and trust stores as the server, so each side accepts the
		// other's certificate.
		context.init(NetSecurity.getInstance().getKeyStoreManager().getKeyManagerFactory().getKeyManagers(),
				NetSecurity.getInstance().getTrustStoreManager().getTrustManagerFactory().getTrustManagers(), null);
		StringBuilder result = new StringBuilder("RESULT");
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port)) {
			// The 30-second read timeout makes a silent server fail the run instead of hanging it.
			socket.setSoTimeout(30000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The version byte goes first, and the server answers with its own before any frame is
			// exchanged.
			out.writeByte(1);
			out.flush();
			result.append(" version ").append(in.readByte());

			Packet request = new Packet(Packet.ACCESS_REQUEST);
			request.setIdentifier(9);
			request.addAttribute(1, "alice;pw");
			request.addAttribute(2, "Secret12");
			byte[] data = request.encode("<radius-shared-secret>");
			out.writeByte(1);
			// Frame header: a type byte, a length that counts the 5 header bytes (1 + 2 + 2), and
			// a 2-byte opaque value. For example, a 40-byte packet gives a length of 45.
			out.writeShort(data.length + 5);
			out.writeShort(77);
			out.write(data);
			out.flush();
			result.append(" frame ").append(in.readByte());
			// The frame length minus the 5 header bytes is the size of the RADIUS packet.
			byte[] answer = new byte[in.readShort() - 5];
			result.append(" opaque ").append(in.readShort());
			in.readFully(answer);
			// Byte 0 of a RADIUS packet is its code and byte 1 is its identifier.
			result.append(" code ").append(answer[0]).append(" id ").append(answer[1]);

			out.writeByte(7);
			// A length of 5 means a bare header with no body.
			out.writeShort(5);
			out.writeShort(78);
			out.flush();
			result.append(" unknown frame ").append(in.readByte()).append(" length ").append(in.readShort());
			// Skips the opaque field of the error frame.
			in.readShort();
			// read returns -1 once the server has closed the connection.
			result.append(" error ").append(in.readShort()).append(in.read() < 0 ? " closed" : " open");
		}
		System.out.println(result);
		// The Netty pools use non-daemon threads and the channel is never closed, so the child
		// would not end without this exit.
		System.exit(0);
	}
}
