package com.garlatec.net.securesocket;

import com.garlatec.net.NetSecurity;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * TLS parameters of the node's sockets (cipher suites, protocols, client authentication), usable
 * as RMI socket factories. Server sockets use the node's own key material (NetSecurity); client
 * sockets, which may be made in another process from a stub, use the default SSL context of the
 * process they run in.
 */
public final class SecureSocketConfig implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the shared suite list, TLS 1.3 then 1.2, and requires client certificates.
	 */
	private static final SecureSocketConfig defaultConfig =
			new SecureSocketConfig(NetSecurity.CIPHER_SUITES, new String[] {"TLSv1.3", "TLSv1.2"}, true);

	private final String[] cipherSuites;
	private final String[] protocols;
	private final boolean needClientAuth;

	public SecureSocketConfig(String[] cipherSuites, String[] protocols, boolean needClientAuth) {
		// Copies, so later changes to the caller's arrays do not alter this config or its equals
		// and hashCode.
		this.cipherSuites = cipherSuites.clone();
		this.protocols = protocols.clone();
		this.needClientAuth = needClientAuth;
	}

	public static SecureSocketConfig getDefault() {
		return defaultConfig;
	}

	public boolean isNeedClientAuth() {
		return needClientAuth;
	}

	public Socket createSocket(String host, int port) throws IOException {
		SSLContext context;
		try {
			// Uses the process default context, not NetSecurity. A failure is wrapped in
			// IOException, the only checked exception RMI callers expect here.
			context = SSLContext.getDefault();
		} catch (Exception e) {
			throw new IOException("No SSL context", e);
		}
		SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
		// Only the wanted names this socket supports are enabled. If none remain, the handshake
		// fails.
		socket.setEnabledCipherSuites(supported(cipherSuites, socket.getSupportedCipherSuites()));
		socket.setEnabledProtocols(supported(protocols, socket.getSupportedProtocols()));
		return socket;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		// Needs NetSecurity.initialize first, or getSslContext throws IllegalStateException.
		return configure(NetSecurity.getInstance().getSslContext().getServerSocketFactory().createServerSocket(port));
	}

	/**
	 * Applies these parameters to a server socket made elsewhere.
	 */
	ServerSocket configure(ServerSocket serverSocket) {
		// The socket must come from an SSL server socket factory. Any other kind fails this cast.
		SSLServerSocket socket = (SSLServerSocket) serverSocket;
		socket.setEnabledCipherSuites(supported(cipherSuites, socket.getSupportedCipherSuites()));
		socket.setEnabledProtocols(supported(protocols, socket.getSupportedProtocols()));
		// When true, a peer without a certificate trusted by the node's store is refused during
		// the handshake.
		socket.setNeedClientAuth(needClientAuth);
		return socket;
	}

	/**
	 * Keeps the order of wanted, which sets the preference. For example, wanted {A, B, C} with
	 * available {C, A} gives {A, C}.
	 */
	private static String[] supported(String[] wanted, String[] available) {
		List<String> availableList = Arrays.asList(available);
		List<String> result = new ArrayList<String>();
		for (String name : wanted) {
			if (availableList.contains(name)) {
				result.add(name);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public boolean equals(Object other) {
		// RMI compares socket factories with equals and hashCode, so equal configs can share one
		// listening port.
		if (!(other instanceof SecureSocketConfig)) {
			return false;
		}
		SecureSocketConfig config = (SecureSocketConfig) other;
		return needClientAuth == config.needClientAuth && Arrays.equals(cipherSuites, config.cipherSuites)
				&& Arrays.equals(protocols, config.protocols);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal arrays and an equal flag always give equal hashes.
		return Arrays.hashCode(cipherSuites) * 31 + Arrays.hashCode(protocols) + (needClientAuth ? 1 : 0);
	}
}
