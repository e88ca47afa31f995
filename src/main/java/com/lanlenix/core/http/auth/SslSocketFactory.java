/*
 * Builds SSL sockets for the Commons HttpClient protocol layer, with trust decided by a
 * CertificatePinningTrustManager wrapped around the certificate given to the constructor. Each
 * createSocket overload that opens a connection first builds a fresh SSLContext through
 * createSslContext. It then hands the call to that context's socket factory. The certificate is
 * the only per-instance state and is shared by every socket the factory creates.
 */
package com.lanlenix.core.http.auth;

import com.lanlenix.core.logging.CoreLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * This class creates SSL Socket instances so that we can check server
 * certificate. See method createSslContext( ) Once a Socket is created it is
 * returned.
 */
public class SslSocketFactory implements SecureProtocolSocketFactory {
	/**
	 * Passed unchanged, including null, to a new trust manager on every socket creation.
	 */
	private X509Certificate certificate;
	private static CoreLogger LOG = new CoreLogger();

	public SslSocketFactory(X509Certificate selectedCertificate) {
		this.certificate = selectedCertificate;
	}

	private SSLContext createSslContext() {
		try {
			SSLContext context = SSLContext.getInstance("SSL");

			// Null key managers mean no client certificate is offered, and a null SecureRandom
			// selects the default source.
			context.init(null,
					new TrustManager[] { new CertificatePinningTrustManager(
							certificate) }, null);
			return context;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		// Reached only after one of the two exceptions above was caught and printed.
		return null;
	}

	public Socket createSocket(String host, int port, InetAddress clientHost,
			int clientPort) throws IOException, UnknownHostException {
		LOG.messageSink.trace("{0} {1} {2} {3}", new Object[] { host, port,
				clientHost, clientPort });
		// No context is reused between sockets, since each call builds its own.
		return createSslContext().getSocketFactory().createSocket(host, port,
				clientHost, clientPort);
	}

	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		LOG.messageSink.trace("{0} {1}", new Object[] { host, port });
		return createSslContext().getSocketFactory()
				.createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		LOG.messageSink.trace("{0} {1} {2}", new Object[] { host, port, autoClose });
		// Layers SSL over an already connected socket; autoClose decides whether closing the SSL
		// socket also closes the underlying one.
		return createSslContext().getSocketFactory().createSocket(
				socket, host, port, autoClose);
	}

	@Override
	public final Socket createSocket( String host, int port, InetAddress localAddress,
			int localPort, HttpConnectionParams params ) {
		return null;
	}
}
