package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthHandler;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.HandlerRegistry;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mid.controller.radius.RADIUSClient;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mid.radius.sockets.SessionContext;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Vector;

/**
 * Answers RADIUS requests for a mechanism. A worker sits in its pool while idle; the pool takes
 * it out for one request and it puts itself back when done. UDP requests (handle) run on the
 * worker's own thread, in-process requests (authenticate) on the caller's.
 *
 * <p>One Access-Request conversation is a state machine over {@link SessionContext#getState()}:
 * the first request (no State attribute) checks the credential through the mechanism; an
 * Access-Challenge keeps the session under the State attribute it carries, and the next request
 * with that State goes on from the step reached: 2 new password given, 3 new password confirmed,
 * 4 answer to "change now?", 5 change finished, 12 change to commit; a conversation still in
 * step 0 goes back to the mechanism's check (Challenge: challenge sent, response due). Accept or Reject ends it.
 * Accounting-Requests are handed to the mechanism and answered at once.</p>
 */
public class Worker implements Runnable
{
	private static CoreLogger log = new CoreLogger();

	/** Conversations waiting for their next request, by State attribute value. */
	private static final Map<String, AuthenticationSession> pending = new ConcurrentHashMap<String, AuthenticationSession>();

	/** Conversations left unanswered longer than this are dropped. */
	private static final long SESSION_TIMEOUT_MILLIS = 5L * 60 * 1000;

	private static final SecureRandom random = new SecureRandom();

	private final Vector pool;
	private final Thread thread;

	// the job handed over by handle(); guarded by this
	private DatagramSocket socket;
	private DatagramPacket datagram;
	private Packet instructions;
	private PasswordMechanism mechanism;

	/**
	 * Creates the worker, starts its thread and puts it in the pool.
	 */
	public Worker(Vector pool)
	{
		this.pool = pool;
		thread = new Thread(this, "RADIUS worker");
		// A daemon thread does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		// The thread may start before the worker is in the pool. It only waits until handle gives
		// it a job, so the order does no harm.
		pool.add(this);
	}

	public static CoreLogger getLog()
	{
		return log;
	}

	/**
	 * Hands a received request to this worker's thread and returns. With no datagram, the
	 * already read packet in instructions is answered to its own address and port.
	 */
	public synchronized void handle(DatagramSocket socket, DatagramPacket datagram, Packet instructions, PasswordMechanism mechanism)
	{
		// Call only on a worker taken out of the pool. A second call before run has taken the
		// first job overwrites it.
		this.socket = socket;
		this.datagram = datagram;
		this.instructions = instructions;
		// mechanism is the field run waits on, so a job with a null mechanism is never picked up.
		this.mechanism = mechanism;
		notifyAll();
	}

	/**
	 * Answers one request in the caller's thread and returns the reply (without authenticator).
	 */
	public Packet authenticate(Packet request, PasswordMechanism mechanism) throws Exception
	{
		try
		{
			// No identifier or authenticator is set on this reply. The client may be null, which
			// process accepts.
			return process(request, findClient(request.getAddress()), mechanism);
		}
		finally
		{
			// The caller must have taken this worker out of the pool, because it is put back here.
			release();
		}
	}

	public void run()
	{
		while (true)
		{
			DatagramSocket jobSocket;
			DatagramPacket jobDatagram;
			Packet jobPacket;
			PasswordMechanism jobMechanism;
			synchronized (this)
			{
				// The loop also covers spurious wakeups from wait.
				while (mechanism == null)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						// An interrupt ends the thread, and the worker is not put back in the
						// pool.
						return;
					}
				}
				jobSocket = socket;
				jobDatagram = datagram;
				jobPacket = instructions;
				jobMechanism = mechanism;
				// Clearing the fields makes the next pass wait for a new job. The copies are
				// served outside the lock, so handle is not blocked by serve.
				socket = null;
				datagram = null;
				instructions = null;
				mechanism = null;
			}
			try
			{
				serve(jobSocket, jobDatagram, jobPacket, jobMechanism);
			}
			catch (Throwable t)
			{
				// jobMechanism is never null here, because the wait loop exits only when a
				// mechanism was set.
				log.messageSink.error("RADIUS request for {0} failed: {1}",
					new Object[] { jobMechanism.getMechanismName(), String.valueOf(t) });
			}
			finally
			{
				// Every job, failed or not, returns the worker to the pool.
				release();
			}
		}
	}

	/** Puts this worker back in its pool. */
	private void release()
	{
		synchronized (pool)
		{
			pool.add(this);
			// Wakes one thread waiting on the pool for a free worker.
			pool.notify();
		}
	}

	/**
	 * Reads the datagram with the secret of the client it came from, answers it and sends the
	 * reply back. Requests from unknown clients and malformed ones are dropped, as RFC 2865 asks.
	 */
	private void serve(DatagramSocket socket, DatagramPacket datagram, Packet request, PasswordMechanism mechanism) throws Exception
	{
		// Without a datagram, the address and later the port come from the already read packet.
		InetAddress from = datagram != null ? datagram.getAddress() : request.getAddress();
		RADIUSClient client = findClient(from);
		// The client is looked up before parsing, because the packet can only be read with that
		// client's secret.
		if (client == null || client.getSharedSecret() == null)
		{
			log.messageSink.warn("Dropped RADIUS request from unknown client {0}", from == null ? null : from.getHostAddress());
			return;
		}
		String secret = client.getSharedSecret();
		if (request == null)
		{
			try
			{
				request = new Packet(datagram, secret);
			}
			catch (ProtocolException e)
			{
				// from is not null here, since a client was found for it.
				log.messageSink.warn("Dropped RADIUS request from {0}: {1}", new Object[] { from.getHostAddress(), e.getMessage() });
				return;
			}
		}
		Packet reply = process(request, client, mechanism);
		if (reply == null)
			return;
		// The client matches the reply by identifier. RFC 2865 builds the Response Authenticator
		// from the Request Authenticator and the secret, so both are set before encode.
		reply.setIdentifier(request.getIdentifier());
		reply.setAuthenticator(request.getAuthenticator());
		byte[] data = reply.encode(secret);
		int port = datagram != null ? datagram.getPort() : request.getPort();
		// The reply goes back to the address and port the request came from.
		socket.send(new DatagramPacket(data, data.length, from, port));
	}

	/**
	 * The stored RADIUS client named by the address (its IP address or host name), or null.
	 */
	static RADIUSClient findClient(InetAddress address) throws StorageException
	{
		if (address == null)
			return null;
		// All clients are read for every request, and the first match wins.
		List clients = SuperStorageEntity.findAll(RADIUSClient.class);
		for (Iterator it = clients.iterator(); it.hasNext(); )
		{
			RADIUSClient client = (RADIUSClient) it.next();
			String name = client.getName();
			// The IP text must match exactly, while a host name matches ignoring case. getHostName
			// may do a reverse DNS lookup.
			if (name != null && (name.equals(address.getHostAddress()) || name.equalsIgnoreCase(address.getHostName())))
				return client;
		}
		return null;
	}

	/**
	 * The reply to one request: an Accounting-Response for accounting, otherwise the next step of
	 * the conversation. Returns null when the request gets no answer.
	 */
	Packet process(Packet request, RADIUSClient client, PasswordMechanism mechanism) throws Exception
	{
		boolean accounting = mechanism instanceof AccountingMechanism;
		// The mechanism decides which request code it answers. Any other code gets no reply at
		// all.
		if (request.getCode() != (accounting ? Packet.ACCOUNTING_REQUEST : Packet.ACCESS_REQUEST))
			return null;

		// licence: an unlicensed mechanism rejects every request; accounting goes unanswered
		if (!mechanism.isPasswordRequired())
		{
			log.messageSink.warn("{0} is not licensed, request refused for user {1}", new Object[] { mechanism.getMechanismName(),
				request.getAttribute(1) == null ? null : request.getAttribute(1).getStringValue() });
			return accounting ? null : reject(MessageKeys.ACCESS_DENIED);
		}
		return accounting ? account(request, client, mechanism) : converse(request, client, mechanism);
	}

	/**
	 * An Accounting-Request, after the licence check: the mechanism records it and answers.
	 */
	Packet account(Packet request, RADIUSClient client, PasswordMechanism mechanism) throws Exception
	{
		AuthenticationSession session = new AuthenticationSession();
		session.setRequest(mechanism);
		session.setClient(client);
		session.setContext(new SessionContext());
		// The request travels to the mechanism as the session's final response.
		session.setFinalResponse(request);
		return mechanism.verifyResponse(session);
	}

	/**
	 * The conversation steps after the licence check.
	 */
	Packet converse(Packet request, RADIUSClient client, PasswordMechanism mechanism) throws Exception
	{
		// Expiry runs only here, on each access request; there is no timer.
		dropExpired();
		AuthenticationSession session = null;
		// Attribute 24 is State (RFC 2865).
		String state = request.getAttribute(24) == null ? null : request.getAttribute(24).getStringValue();
		if (state != null)
			session = pending.remove(state);

		Packet reply;
		if (session == null)
		{
			session = startSession(request, client, mechanism);
			if (session == null)
				return reject(MessageKeys.ACCESS_DENIED);
			reply = firstStep(session, mechanism);
		}
		else
		{
			session.setFinalResponse(request);
			reply = nextStep(session, mechanism);
		}
		if (reply == null)
			reply = mechanism.buildInvalidResponse(session);

		if (reply.getCode() == Packet.ACCESS_CHALLENGE)
		{
			// Two random longs in hex, 2 to 32 characters long because leading zeros are dropped.
			String newState = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			reply.setAttribute(24, newState);
			// lastUse is renewed on every challenge, so the timeout counts from the latest one.
			session.getContext().getSettings().put("lastUse", Long.valueOf(System.currentTimeMillis()));
			pending.put(newState, session);
		}
		else
			session.markFinished();
		// Added after the State attribute, and only for Accept, Challenge and Reject replies.
		addClientAttributes(reply, client);
		return reply;
	}

	/**
	 * A session for the user the request names, or null when there is no such user or the user
	 * may not use the mechanism.
	 */
	private AuthenticationSession startSession(Packet request, RADIUSClient client, PasswordMechanism mechanism)
	{
		// A request without User-Name is rejected.
		if (request.getAttribute(1) == null)
			return null;
		String userName = request.getAttribute(1).getStringValue();
		User user;
		try
		{
			user = UserController.getInstance().findUser(userName);
		}
		catch (StorageException e)
		{
			log.messageSink.error("Could not read user {0}: {1}", new Object[] { userName, e.getMessage() });
			return null;
		}
		if (user == null)
		{
			log.messageSink.info("Rejected {0} request for unknown user {1}", new Object[] { mechanism.getMechanismName(), userName });
			return null;
		}
		AuthenticationSession session = new AuthenticationSession();
		session.setRequest(mechanism);
		session.setClient(client);
		session.setContext(new SessionContext());
		session.setFinalResponse(request);
		// The user is assigned before getSettings, which reads the user from the session.
		session.assignUser(user);
		if (user.isDisabled() || !mechanism.getSettings(session).isEnabled())
		{
			log.messageSink.info("Rejected {0} request, user {1} is disabled or not enabled for it",
				new Object[] { mechanism.getMechanismName(), userName });
			return null;
		}
		// the user's stored credential for the mechanism, for those that check it themselves (Web)
		session.getContext().setResponse(mechanism.getSettings(session).getPassword(user.getUserLink()));
		return session;
	}

	/**
	 * The first request: locked accounts are rejected, otherwise the credential is checked.
	 */
	private Packet firstStep(AuthenticationSession session, PasswordMechanism mechanism) throws Exception
	{
		// Locked users are rejected before any credential check or handler lookup.
		if (session.getAccountSettings().isLocked() || session.getAccountSettings().isUserTimeLocked())
		{
			session.getContext().setMessage(mechanism.getLockedMessage());
			AuthResponse response = mechanism.buildRejectionResponse(session);
			return mechanism.convertResponse(response);
		}
		AuthHandler handler = HandlerRegistry.select(session);
		if (handler == null)
		{
			log.messageSink.warn("No authentication protocol fits the {0} request", mechanism.getMechanismName());
			// Returning null leads to the mechanism's invalid response in converse.
			return null;
		}
		session.setCallback(handler);
		return mechanism.verifyResponse(session);
	}

	/**
	 * A later request of a conversation, by the step reached.
	 */
	private Packet nextStep(AuthenticationSession session, PasswordMechanism mechanism) throws Exception
	{
		SessionContext context = session.getContext();
		// Unknown steps give null, which converse turns into the invalid response.
		switch (context.getState())
		{
			case 0:
			{
				// a mechanism whose check spans several requests (Challenge)
				AuthHandler handler = HandlerRegistry.select(session);
				if (handler == null)
					return null;
				session.setCallback(handler);
				return mechanism.verifyResponse(session);
			}
			case 1:
			{
				// the answer to a challenge the mechanism sent (OTP, resync code, Web answer)
				AuthHandler handler = HandlerRegistry.select(session);
				if (handler == null)
					return null;
				session.setCallback(handler);
				Packet reply = mechanism.buildChangeResponse(session);
				return reply != null ? reply : mechanism.buildDeniedResponse(session);
			}
			case 2:
				return mechanism.buildInitialResponse(session);
			case 3:
				return mechanism.buildAcceptResponse(session);
			case 4:
				if (mechanism.isUserConfirmed(session))
				{
					// Set before the reply is built, so the next request with the new State goes
					// to buildInitialResponse.
					context.setState(2);
					AuthResponse response = new AuthResponse();
					mechanism.buildConditionalResponse(session, response);
					return mechanism.convertResponse(response);
				}
				return mechanism.buildDefaultResponse(session);
			case 12:
			{
				Packet reply = mechanism.buildChangeResponse(session);
				return reply != null ? reply : mechanism.buildDeniedResponse(session);
			}
			case 5:
				return mechanism.buildDeniedResponse(session);
			default:
				return null;
		}
	}

	private static Packet reject(com.lanlenix.mid.radius.sockets.Text message)
	{
		Packet reply = new Packet(Packet.ACCESS_REJECT);
		// Attribute 18 is Reply-Message (RFC 2865).
		reply.setAttribute(18, com.lanlenix.mid.radius.sockets.MessageFactory.format(message));
		return reply;
	}

	/**
	 * Adds the attributes the client is set to get with each kind of reply.
	 */
	private static void addClientAttributes(Packet reply, RADIUSClient client)
	{
		if (client == null)
			return;
		List attributes;
		switch (reply.getCode())
		{
			case Packet.ACCESS_ACCEPT: attributes = client.getAcceptAttributes(); break;
			case Packet.ACCESS_CHALLENGE: attributes = client.getChallengeAttributes(); break;
			case Packet.ACCESS_REJECT: attributes = client.getRejectAttributes(); break;
			// Other reply codes, such as Accounting-Response, get no client attributes.
			default: return;
		}
		if (attributes == null)
			return;
		for (Iterator it = attributes.iterator(); it.hasNext(); )
			reply.addAttribute((com.lanlenix.core.auth.Attribute2) it.next());
	}

	private static void dropExpired()
	{
		long now = System.currentTimeMillis();
		// Iterators of ConcurrentHashMap allow remove while other threads change the map and never
		// throw ConcurrentModificationException.
		for (Iterator<Map.Entry<String, AuthenticationSession>> it = pending.entrySet().iterator(); it.hasNext(); )
		{
			Object lastUse = it.next().getValue().getContext().getSettings().get("lastUse");
			// Every session put in pending has a Long lastUse, set just before the put.
			if (lastUse instanceof Long && now - ((Long) lastUse).longValue() > SESSION_TIMEOUT_MILLIS)
				it.remove();
		}
	}
}
