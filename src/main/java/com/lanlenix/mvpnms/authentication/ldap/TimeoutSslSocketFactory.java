package com.lanlenix.mvpnms.authentication.ldap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p/>
 * SSLSocketFactory which sets a default read timeout on the sockets it creates.
 * <p/>
 */
public class TimeoutSslSocketFactory extends SSLSocketFactory
{

	// SSLSocketFactory implementation to delegate to
	private SSLSocketFactory delegate;

	// default socket read timeout for sockets without specified timeout
	private static final int DEFAULT_TIMEOUT_MS = 15000;

	/**
	 * Builds the delegate from a TLS context with default key and trust managers. If that setup
	 * fails, the exception is only printed and delegate stays null, so every later createSocket
	 * call throws NullPointerException.
	 */
	public TimeoutSslSocketFactory()
	{
		try
		{
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// the platform's default trust managers validate the server certificate
			sslContext.init(
					null,
					null,
					new SecureRandom());
			delegate = sslContext.getSocketFactory();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Static factory returning a new instance on each call. JNDI can use such a method as a custom
	 * socket factory for LDAP connections.
	 */
	public static SocketFactory create()
	{
		return (new TimeoutSslSocketFactory());
	}

	/**
	 * The name JNDI looks the factory up by ("java.naming.ldap.factory.socket"); without it JNDI
	 * finds the inherited SSLSocketFactory.getDefault() and this class is never used.
	 */
	public static SocketFactory getDefault()
	{
		return create();
	}

	@Override
	public Socket createSocket() throws IOException
	{
		// Each overload creates the socket through the delegate, then applies the 15000 ms default
		// read timeout only when the socket's timeout is 0, which means infinite. A timeout
		// already set is kept.
		Socket result = delegate.createSocket();
		try
		{
			if (result.getSoTimeout() == 0)
			{
				// Default to socket timeout if not set already
				result.setSoTimeout(DEFAULT_TIMEOUT_MS);
			}
		} catch (IOException e) {
			throw e;
		}
		return result;
	}

	/**
	 * Public mutable counter. No code in this class changes it.
	 */
	public static int instanceCount = 0;

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException
	{
		// The layered variant wraps an existing socket. When autoClose is true, closing the
		// returned socket also closes the wrapped one.
		Socket result = delegate.createSocket(socket, host, port, autoClose);
		try
		{
			if (result.getSoTimeout() == 0)
			{
				// Default to socket timeout if not set already
				result.setSoTimeout(DEFAULT_TIMEOUT_MS);
			}
		} catch (IOException e) {
			throw e;
		}

		return result;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException
	{
		Socket result = delegate.createSocket(address, port, localAddress, localPort);
		try
		{
			if (result.getSoTimeout() == 0)
			{
				// Default to socket timeout if not set already
				result.setSoTimeout(DEFAULT_TIMEOUT_MS);
			}
		} catch (IOException e) {
			throw e;
		}

		return result;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		Socket result = delegate.createSocket(host, port);
		try
		{
			if (result.getSoTimeout() == 0)
			{
				// Default to socket timeout if not set already
				result.setSoTimeout(DEFAULT_TIMEOUT_MS);
			}
		} catch (IOException e) {
			throw e;
		}

		return result;
	}

	@Override
	public Socket createSocket(String remoteHost, int remotePort, InetAddress localHost, int localPort)
			throws IOException
	{
		Socket result = delegate.createSocket(remoteHost, remotePort, localHost, localPort);
		try
		{
			if (result.getSoTimeout() == 0)
			{
				// Default to socket timeout if not set already
				result.setSoTimeout(DEFAULT_TIMEOUT_MS);
			}
		} catch (IOException e) {
			throw e;
		}

		return result;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		Socket result = delegate.createSocket(host, port);
		try
		{
			if (result.getSoTimeout() == 0)
			{
				// Default to socket timeout if not set already
				result.setSoTimeout(DEFAULT_TIMEOUT_MS);
			}
		} catch (IOException e) {
			throw e;
		}

		return result;
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

}
