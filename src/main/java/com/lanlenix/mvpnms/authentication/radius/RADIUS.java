package com.lanlenix.mvpnms.authentication.radius;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism;
import com.lanlenix.mid.authentication.mechanism.WorkerPool;
import com.lanlenix.mvpnms.authentication.MechanismHandler;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * Base of the RADIUS mechanisms. Username, password and (in a challenge) the state of a login are
 * sent as an Access-Request (RFC 2865, PAP) to the configured RADIUS servers in turn, until one
 * answers: Access-Accept gives status 0, Access-Reject 1, Access-Challenge 2 with the State and
 * Reply-Message handed back to the client. A subclass whose {@link #createMechanism()} gives a
 * mid password mechanism runs that mechanism in this process instead of asking a server.
 * <p>
 * {@link #authenticate(MechanismInfo, UsernameLockingService)} is the set-up that
 * {@link #initialize} runs; subclasses put their licence check in front of it.
 */
public abstract class RADIUS implements MechanismHandler
{
	/** Configuration key of the shared secret, on a server or on the mechanism. */
	private static final String SECRET_KEY = SHARED_SECRET_ATTRIBUTE;

	private static final int DEFAULT_PORT = 1812;
	private static final int DEFAULT_TIMEOUT_SECONDS = 5;
	private static final int MAX_PACKET_LENGTH = 4096;
	private static final String CHARSET = "UTF-8";
	private static final int MESSAGE_AUTHENTICATOR = 80;

	public static int firstOnly;

	/**
	 * The 8-bit Identifier starts at a random value and counts up modulo 256 across all instances.
	 */
	private static int nextIdentifier = new SecureRandom().nextInt(256);

	protected CoreLogger logger = new CoreLogger();

	private final String name;
	private String templateName;
	private Vector servers = new Vector();
	private PasswordMechanism mechanism;
	private boolean configured = false;

	protected RADIUS(String name)
	{
		this.name = name;
	}

	/**
	 * The mid mechanism this plugin runs itself, or null to ask the RADIUS servers.
	 */
	protected abstract PasswordMechanism createMechanism();

	@Override
	public boolean initialize(MechanismInfo mechanismInfo, UsernameLockingService lockingService)
	{
		return authenticate(mechanismInfo, lockingService);
	}

	/**
	 * The set-up run by {@link #initialize}; subclasses check their licence before calling it.
	 */
	public boolean authenticate(MechanismInfo mechanismInfo, UsernameLockingService lockingService)
	{
		return configure(mechanismInfo);
	}

	/**
	 * Reads the servers and the shared secret of the mechanism and creates the mid mechanism, if
	 * any. Returns false when there is nothing to authenticate against.
	 */
	boolean configure(MechanismInfo mechanismInfo)
	{
		// Cleared first, so a configure that returns false leaves authenticate2 answering
		// NOT_AVAILABLE.
		configured = false;
		templateName = mechanismInfo.getName();
		// Created before the servers are read: with a mid mechanism, a configuration without
		// servers is still usable.
		mechanism = createMechanism();

		String defaultSecret = findValue(mechanismInfo.getConfigurations(), SECRET_KEY);
		Vector found = new Vector();
		Vector configuredServers = mechanismInfo.getServers();
		for (int i = 0; configuredServers != null && i < configuredServers.size(); i++)
		{
			MechanismServer server = (MechanismServer) configuredServers.get(i);
			String secret = findValue(server.getMechanismConfigurations(), SECRET_KEY);
			// A server's own secret wins; the mechanism-level secret is only the fallback.
			if (secret == null)
				secret = defaultSecret;
			// An entry without a host or a secret is skipped, not fatal; the other servers still
			// count.
			if (server.getHost() == null || secret == null)
			{
				logger.log.error("Authentication Mechanism start: RADIUS server " + server.getHost() + " has no host or shared secret, skipped");
				continue;
			}
			// A port of 0 or less becomes 1812, and a timeout of 0 or less becomes 5 s.
			int port = server.getPort() > 0 ? server.getPort() : DEFAULT_PORT;
			int timeout = server.getTimeout() > 0 ? server.getTimeout() : DEFAULT_TIMEOUT_SECONDS;
			found.add(new RadiusServer(this, server.getHost(), port, secret, timeout));
			logger.log.debug("Authentication Mechanism start: RADIUS server " + server.getHost() + ":" + port);
		}
		servers = found;

		if (mechanism == null && servers.isEmpty())
		{
			logger.log.error("Authentication Mechanism start: " + name + " has no usable RADIUS server");
			return false;
		}
		configured = true;
		return true;
	}

	@Override
	public AuthenticationReply authenticate2(AuthenticationRequest request)
	{
		if (!configured)
		{
			logger.log.warn(name + " is not initialized. Returning USER NOT AUTHENTICATED");
			return new AuthenticationReply(AuthenticationReply.STATUS_NOT_AVAILABLE);
		}
		String username = parameter(request, USERNAME_ATTRIBUTE_KEY);
		String password = parameter(request, PASSWORD_ATTRIBUTE);
		String state = parameter(request, STATE_ATTRIBUTE);
		// Without a username or password the client is asked again with the login template and no
		// request is sent. An empty password is still sent on.
		if (username == null || username.length() == 0)
			return challenge(null, null, NO_USERNAME_ERROR);
		if (password == null)
			return challenge(username, null, NO_PASSWORD_ERROR);

		Packet packet = new Packet(Packet.ACCESS_REQUEST);
		packet.addAttribute(RadiusAttribute.USER_NAME, username);
		packet.addAttribute(RadiusAttribute.USER_PASSWORD, password);
		// The client's state is the hex text made by toHex; it goes back to the server as raw
		// octets.
		if (state != null)
			packet.addAttribute(new Attribute2(RadiusAttribute.STATE, fromHex(state)));
		// null from either path means nothing answered, which gives NOT_AVAILABLE, not a
		// rejection.
		Packet reply = mechanism != null ? runMechanism(packet) : ask(packet);
		if (reply == null)
			return new AuthenticationReply(AuthenticationReply.STATUS_NOT_AVAILABLE);

		String message = reply.getAttribute(RadiusAttribute.REPLY_MESSAGE) == null ? null
				: reply.getAttribute(RadiusAttribute.REPLY_MESSAGE).getStringValue();
		switch (reply.getCode())
		{
			case Packet.ACCESS_ACCEPT:
			{
				logger.log.info(name + ": user " + username + " accepted");
				AuthenticationReply accepted = new AuthenticationReply(AuthenticationReply.STATUS_AUTHENTICATED);
				accepted.setUserName(username);
				if (message != null)
					accepted.setMechanismMessage(message);
				return accepted;
			}
			case Packet.ACCESS_CHALLENGE:
			{
				logger.log.info(name + ": user " + username + " challenged");
				Attribute2 replyState = reply.getAttribute(RadiusAttribute.STATE);
				return challenge(username, replyState == null ? null : toHex(replyState.getBytes()), message);
			}
			// Any code other than Accept or Challenge, Reject or anything unknown, refuses the
			// login.
			default:
			{
				logger.log.info(name + ": user " + username + " rejected");
				AuthenticationReply rejected = new AuthenticationReply(AuthenticationReply.STATUS_NOT_AUTHENTICATED);
				rejected.setMechanismMessage(message != null ? message : INVALID_CREDENTIALS_ERROR);
				return rejected;
			}
		}
	}

	@Override
	public boolean stop()
	{
		configured = false;
		return true;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Runs the mid mechanism on the request, in this process, as the RADIUS service runs it on a
	 * request from the wire.
	 */
	private Packet runMechanism(Packet request)
	{
		try
		{
			// Any exception is logged and gives null, so the caller answers NOT_AVAILABLE.
			return WorkerPool.getInstance().authenticate(request, mechanism);
		}
		catch (Exception e)
		{
			logger.log.error(name + ": the " + mechanism.getMechanismName() + " mechanism failed", e);
			return null;
		}
	}

	/**
	 * Sends the request to each server in turn until one answers with a valid reply; null when
	 * none does.
	 */
	Packet ask(Packet request)
	{
		// Added once, before the loop, so every server is sent the same attributes.
		request.addAttribute(RadiusAttribute.NAS_IDENTIFIER, name);
		// filled in by encode (RFC 3579, 3.2); servers may insist on it
		request.addAttribute(new Attribute2(MESSAGE_AUTHENTICATOR, new byte[16]));
		for (int i = 0; i < servers.size(); i++)
		{
			RadiusServer server = (RadiusServer) servers.get(i);
			try
			{
				// The first verified reply ends the loop whatever its code; only timeouts, I/O
				// errors and bad replies move on to the next server.
				return exchange(server, request);
			}
			catch (SocketTimeoutException e)
			{
				logger.log.warn(name + ": RADIUS server " + server.getHost() + " did not answer in time");
			}
			catch (IOException e)
			{
				logger.log.warn(name + ": RADIUS server " + server.getHost() + " failed: " + e.getMessage());
			}
			catch (RadiusException e)
			{
				logger.log.warn(name + ": RADIUS server " + server.getHost() + " sent a bad reply: " + e.getMessage());
			}
			catch (ProtocolException e)
			{
				logger.log.warn(name + ": RADIUS server " + server.getHost() + " sent a bad reply: " + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * One Access-Request to one server and its reply, whose Response Authenticator must match.
	 */
	private Packet exchange(RadiusServer server, Packet request) throws IOException, RadiusException, ProtocolException
	{
		InetAddress address = RadiusServer.resolveAddressOf(server);
		if (address == null)
			throw new IOException("unknown host");
		String secret = RadiusServer.secretOf(server);
		synchronized (RADIUS.class)
		{
			// Taken under the class lock because nextIdentifier is shared by all instances; it
			// wraps from 255 to 0.
			request.setIdentifier(nextIdentifier);
			nextIdentifier = (nextIdentifier + 1) & 0xff;
		}
		// a new authenticator for each server: encode draws one when it is zero
		request.setAuthenticator(new byte[16]);
		byte[] data = request.encode(secret);
		// Read after encode, since the reply's Response Authenticator is checked against it.
		byte[] authenticator = request.getAuthenticator();

		// A new socket for each server; the finally closes it on every path.
		DatagramSocket socket = new DatagramSocket();
		try
		{
			// The timeout is seconds times 1000, e.g. 5 gives 5000 ms. It applies to each receive,
			// so every ignored packet starts a new wait.
			socket.setSoTimeout(RadiusServer.timeoutOf(server) * 1000);
			socket.send(new DatagramPacket(data, data.length, address, RadiusServer.portOf(server)));
			byte[] buffer = new byte[MAX_PACKET_LENGTH];
			while (true)
			{
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				socket.receive(answer);
				// an answer to another request (an earlier, timed out one) is not ours
				if (answer.getLength() < 20 || (buffer[1] & 0xff) != request.getIdentifier())
					continue;
				// A reply that fails the check ends this server's attempt with RadiusException; no
				// further packet is awaited.
				checkResponseAuthenticator(buffer, answer.getLength(), authenticator, secret);
				return new Packet(answer, secret);
			}
		}
		finally
		{
			socket.close();
		}
	}

	/**
	 * RFC 2865, 3: the Response Authenticator is MD5(Code + Identifier + Length + Request
	 * Authenticator + Attributes + secret).
	 */
	static void checkResponseAuthenticator(byte[] data, int received, byte[] requestAuthenticator, String secret)
			throws RadiusException
	{
		// Length is big-endian in bytes 2–3, e.g. 0x00 0x26 gives 38. It must cover the 20-byte
		// header and fit within what arrived.
		int length = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
		if (length < 20 || length > received)
			throw new RadiusException("invalid length " + length);
		MessageDigest md5 = md5();
		// Code, Identifier and Length come from the reply, followed by the request's authenticator
		// in place of the reply's own (bytes 4–19).
		md5.update(data, 0, 4);
		md5.update(requestAuthenticator);
		md5.update(data, 20, length - 20);
		md5.update(bytes(secret));
		byte[] actual = new byte[16];
		System.arraycopy(data, 4, actual, 0, 16);
		// isEqual compares the whole digest without stopping at the first differing byte.
		if (!MessageDigest.isEqual(md5.digest(), actual))
			throw new RadiusException("Response Authenticator does not match (wrong shared secret?)");
	}

	/** The State of a challenge is opaque octets; the client carries it as hex text. */
	private static String toHex(byte[] value)
	{
		StringBuffer hex = new StringBuffer();
		// Two lowercase hex digits per byte, e.g. {0x0a, 0xff} gives "0aff".
		for (int i = 0; i < value.length; i++)
			hex.append(Character.forDigit((value[i] >> 4) & 0xf, 16)).append(Character.forDigit(value[i] & 0xf, 16));
		return hex.toString();
	}

	private static byte[] fromHex(String hex)
	{
		// An odd length drops the last character. Text that is not hex is sent as its UTF-8 bytes
		// instead.
		byte[] value = new byte[hex.length() / 2];
		try
		{
			for (int i = 0; i < value.length; i++)
				value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		catch (NumberFormatException e)
		{
			return bytes(hex);
		}
		return value;
	}

	private static MessageDigest md5()
	{
		try
		{
			return MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static byte[] bytes(String text)
	{
		try
		{
			return text.getBytes(CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			// Falls back to the platform charset.
			return text.getBytes();
		}
	}

	private static String findValue(Vector configurations, String key)
	{
		for (int i = 0; configurations != null && i < configurations.size(); i++)
		{
			MechanismConfiguration entry = (MechanismConfiguration) configurations.get(i);
			// Keys match ignoring case, and the first match wins.
			if (key.equalsIgnoreCase(entry.getKey()))
				return entry.getValue();
		}
		return null;
	}

	private static String parameter(AuthenticationRequest request, String key)
	{
		AuthenticationParameters parameters = request.getParameters();
		if (parameters == null)
			return null;
		byte[] value = parameters.get(key);
		if (value == null)
			return null;
		try
		{
			return new String(value, CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			return new String(value);
		}
	}

	/**
	 * Status 2 with the login template: the username (if known), an empty password and, in a
	 * RADIUS challenge, the state to send back.
	 */
	private AuthenticationReply challenge(String username, String state, String message)
	{
		AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_CHALLENGE);
		AuthenticationParameters parameters = new AuthenticationParameters();
		// The username is echoed back so the template can show it; the password is always emptied.
		parameters.put(USERNAME_ATTRIBUTE_KEY, bytes(username != null ? username : ""));
		parameters.put(PASSWORD_ATTRIBUTE, new byte[0]);
		if (state != null)
			parameters.put(STATE_ATTRIBUTE, bytes(state));
		reply.setParameters(parameters);
		reply.setTemplateName(templateName);
		if (message != null)
			reply.setMechanismMessage(message);
		return reply;
	}
}
