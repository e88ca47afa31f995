/*
 * Adapts a Commons HttpClient SecureProtocolSocketFactory so that TLS connections check the server
 * against one pinned certificate through PinnedCertificateTrustManager. Each createSocket call
 * builds a new SSLContext with that trust manager and takes its socket factory. No context is
 * cached between calls.
 */
package com.lanlenix.xpi.sms.config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class PinnedSslSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * Passed unchanged to the trust manager; if it is null, that manager falls back to the
	 * platform's default trust checks.
	 */
	private X509Certificate certificate;

	public PinnedSslSocketFactory(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * On NoSuchAlgorithmException or KeyManagementException, the stack trace is printed and null
	 * is returned.
	 */
	private SSLContext createSslContext() {
		try {
			SSLContext sslContext = SSLContext.getInstance("SSL");

			TrustManager[] tm = new TrustManager[] { new PinnedCertificateTrustManager(
					this.certificate) };

			// Only the trust manager is supplied; passing null for the key managers and the random
			// source leaves them to the provider's defaults.
			sslContext.init(null, tm, null);

			return sslContext;

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return null;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort) throws IOException, UnknownHostException {
		SSLSocketFactory factory = createSslContext().getSocketFactory();

		return factory.createSocket(host, port, localAddress, localPort);
	}

	/**
	 * The params argument is not read; this delegates to the four-argument overload.
	 */
	public Socket createSocket(String host, int port, InetAddress localAddress,
			int localPort, HttpConnectionParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {
		return createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		SSLSocketFactory factory = createSslContext().getSocketFactory();

		return factory.createSocket(host, port);
	}

	/**
	 * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
	 * socket also closes the underlying one.
	 */
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocketFactory factory = createSslContext().getSocketFactory();

		return factory.createSocket(socket, host, port, autoClose);
	}

}
