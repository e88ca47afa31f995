package com.lanlenix.stubs.smsc;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in HTTPS SMS gateway for tests: a JDK HttpsServer on 127.0.0.1 (ephemeral port) with a
 * self-signed certificate made by keytool for 127.0.0.1/localhost. GET /aps/APSmsg (Telia style)
 * answers "status=0", GET /Partner/api41/ChkDevSndMsg41.asp (VeriSign style) answers "OK"; a
 * request whose id/partner_id differs from the expected account gets the gateway's error reply.
 * Keeps the decoded query of every request. getKeyStore() is the PKCS12 store, usable as trust
 * store (password getKeyStorePassword()).
 */
public class HttpsSmsGateway implements AutoCloseable {
	private static final String STORE_PASSWORD = "stub-gateway";

	private final HttpsServer server;
	private final File keyStore;
	private final String account;
	private final BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<Map<String, String>>();

	public HttpsSmsGateway(File dir, String account) throws Exception {
		this.account = account;
		keyStore = new File(dir, "stub-gateway.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
				"gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
				"-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore",
				keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			Map<String, String> query = parse(uri.getRawQuery());
			query.put("path", uri.getPath());
			requests.add(query);
			String body;
			if (uri.getPath().equals("/aps/APSmsg"))
				body = account.equals(query.get("id")) ? "status=0\n" : "error_code=7\n";
			else if (uri.getPath().equals("/Partner/api41/ChkDevSndMsg41.asp"))
				body = account.equals(query.get("partner_id")) ? "OK\n" : "Error: unknown partner\n";
			else
				body = "Error: no such service\n";
			byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (rawQuery == null)
			return map;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.ISO_8859_1),
					URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
		}
		return map;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public File getKeyStore() {
		return keyStore;
	}

	public String getKeyStorePassword() {
		return STORE_PASSWORD;
	}

	/** The decoded query (plus "path") of the next request, or null after the timeout. */
	public Map<String, String> nextRequest(long timeoutMillis) throws InterruptedException {
		return requests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
