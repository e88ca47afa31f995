package com.lanlenix.mvpnms.authentication.windows;

import com.lanlenix.core.cache.LruCache;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.license.License;
import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.mvpnms.authentication.BaseAuthenticationPlugin;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import java.io.IOException;
import java.util.Vector;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Windows integrated login: the browser's NTLM handshake is relayed to a Windows web server. The
 * browser's negotiate message (parameter "authorization", "NTLM ...") is sent to the configured
 * page ("path", default "/") over a connection kept for the session; the server's challenge goes
 * back to the browser (parameter "authenticate"), and the browser's answer is sent over the same
 * connection. A 2xx answer logs in the user named in the answer, 401/403 refuses.
 */
public class IntegratedLogin extends BaseAuthenticationPlugin {

	static final String PATH_KEY = "path";

	private static final String NTLM_PREFIX = "NTLM ";

	/**
	 * Handshake state per session id, kept between the negotiate and the answer message and
	 * removed once the handshake ends or fails.
	 */
	private final LruCache contexts = new LruCache(1000);

	String host;
	int port = 80;
	int timeoutMs = 15000;
	String path = "/";

	@Override
	public String getName() {
		return "Windows Integrated Login";
	}

	@Override
	public boolean initialize(MechanismInfo info, UsernameLockingService handler) {
		// super.initialize runs even when the licence check then fails.
		super.initialize(info, handler);
		if (!License.checkSection(License.AUTH_WINDOWS_INTEGRATED_LOGIN, true))
			return false;
		return configure(info);
	}

	/**
	 * Reads the first server and the page; false when no server is configured.
	 */
	boolean configure(MechanismInfo info) {
		Vector servers = info.getServers();
		if (servers == null || servers.isEmpty() || ((MechanismServer) servers.get(0)).getHost() == null) {
			logger.log.error("Authentication Mechanism start: " + getName() + " needs a server");
			return false;
		}
		// Only the first server is used.
		MechanismServer server = (MechanismServer) servers.get(0);
		host = server.getHost();
		port = server.getPort() > 0 ? server.getPort() : 80;
		// Seconds are turned into ms; 0 or less keeps the current value, which is 15000 at start.
		if (server.getTimeout() > 0)
			timeoutMs = server.getTimeout() * 1000;
		String configuredPath = getConfigurationAttributeValue(PATH_KEY);
		path = configuredPath == null || configuredPath.length() == 0 ? "/" : configuredPath;
		return true;
	}

	@Override
	public boolean stop() {
		contexts.clear();
		return true;
	}

	@Override
	public AuthenticationReply authenticate2(AuthenticationRequest request) {
		String sessionId = request.getSessionId();
		// Falls back to the plugin's own session id when the request carries none.
		if (sessionId == null)
			sessionId = getSessionId();
		String authorization = getRequestParameterValue(request, AUTHORIZATION_ATTRIBUTE);
		if (host == null || sessionId == null)
			return reply(AuthenticationReply.STATUS_NOT_AVAILABLE, sessionId, null, null);
		// With no NTLM header yet, status 2 with "NTLM" makes the browser start the handshake.
		if (authorization == null || !authorization.startsWith(NTLM_PREFIX))
			return reply(AuthenticationReply.STATUS_CHALLENGE, sessionId, "NTLM", null);

		WindowsLoginContext context = (WindowsLoginContext) contexts.get(sessionId);
		byte[] token = Base64Codec.decode(authorization.substring(NTLM_PREFIX.length()).trim());
		// Byte 8, after the 8-byte NTLMSSP signature, is the message type: 1 is negotiate, 3 is
		// the browser's authenticate answer.
		boolean answer = token.length > 8 && token[8] == 3;
		try {
			// NTLM authenticates the connection, not the request, so an answer must go over the
			// connection that carried the challenge. A new negotiate, or an answer with no kept
			// connection, starts over on a fresh connection.
			if (!answer || context == null) {
				if (context != null)
					context.getConnection().close();
				HttpConnection connection = new HttpConnection(host, port);
				connection.getParams().setConnectionTimeout(timeoutMs);
				connection.getParams().setSoTimeout(timeoutMs);
				connection.open();
				context = new WindowsLoginContext(this, sessionId, connection, new HttpState());
				contexts.put(context);
			}
			GetMethod get = new GetMethod(path);
			// The header is set by hand, so httpclient must not run its own authentication here.
			get.setDoAuthentication(false);
			get.setRequestHeader("Authorization", authorization);
			get.setRequestHeader("Connection", "keep-alive");
			int status = get.execute(context.getState(), context.getConnection());
			Header challenge = get.getResponseHeader("WWW-Authenticate");
			// The body is read in full so the kept-alive connection is ready for the next message.
			get.getResponseBodyAsString();
			// Only a negotiate that draws a 401 with an NTLM challenge keeps the context for the
			// next step.
			if (!answer && status == 401 && challenge != null && challenge.getValue().startsWith(NTLM_PREFIX))
				return reply(AuthenticationReply.STATUS_CHALLENGE, sessionId, challenge.getValue(), null);

			// Every other outcome ends the handshake and closes its connection.
			contexts.remove(sessionId);
			context.getConnection().close();
			// The user name comes from the browser's token, not from the server's reply.
			if (answer && status >= 200 && status < 300)
				return reply(AuthenticationReply.STATUS_AUTHENTICATED, sessionId, null, userOf(token));
			return reply(AuthenticationReply.STATUS_NOT_AUTHENTICATED, sessionId, null, null);
		} catch (IOException e) {
			logger.log.warn(getName() + ": web server " + host + ":" + port + " failed: " + e);
			// The next request starts the handshake over.
			contexts.remove(sessionId);
			return reply(AuthenticationReply.STATUS_NOT_AVAILABLE, sessionId, null, null);
		}
	}

	/**
	 * The user name field of an NTLM authenticate message (UTF-16LE or OEM, after the flags).
	 */
	private static String userOf(byte[] token) {
		// 64 bytes cover the fixed fields read below, up to the flags at offset 60.
		if (token.length < 64)
			return null;
		// The user name field has its length at 36 and its offset at 40, both little-endian. E.g.
		// length 10 and offset 88 give bytes 88–97, five UTF-16LE characters.
		int length = (token[36] & 0xff) | (token[37] & 0xff) << 8;
		int offset = (token[40] & 0xff) | (token[41] & 0xff) << 8 | (token[42] & 0xff) << 16 | (token[43] & 0xff) << 24;
		// Flag bit 0 (Unicode) selects UTF-16LE, otherwise ISO-8859-1.
		int flags = (token[60] & 0xff) | (token[61] & 0xff) << 8;
		try {
			return new String(token, offset, length, (flags & 1) != 0 ? "UTF-16LE" : "ISO-8859-1");
		} catch (Exception e) {
			// An offset or length outside the token gives null.
			return null;
		}
	}

	private AuthenticationReply reply(int status, String sessionId, String authenticate, String username) {
		AuthenticationReply reply = new AuthenticationReply(status);
		reply.setSessionId(sessionId);
		if (status == AuthenticationReply.STATUS_AUTHENTICATED) {
			// An authenticated reply carries only the user name. Others carry the "authenticate"
			// value (the server's challenge or "NTLM") and the login template, but only when there
			// is one.
			reply.setUserName(username);
		} else if (authenticate != null) {
			AuthenticationParameters params = new AuthenticationParameters();
			params.put("authenticate", authenticate.getBytes());
			reply.setParameters(params);
			reply.setTemplateName(getConfiguration().getName());
		}
		return reply;
	}
}
