package com.lanlenix.mvpnms.authentication.ep;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.mvpnms.authentication.MechanismHandler;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.xpi.assess.ConfigLoader;
import com.lanlenix.xpi.assess.ServerSettings;
import com.lanlenix.xpi.assess.SessionDataStore;

/**
 * Endpoint sikkerhedsmetode: the client scan behind the Assess and Abolish terms. The first request
 * gets the scan page with the server policy and a challenge; the client posts back its client
 * registry ("clientregistry") and the digest over challenge and registry ("clientresponse"). A
 * registry whose digest matches is kept on the session under the subclass' CLIENT_REGISTRY key,
 * where the term holder evaluates it; a stored scan failure reason is shown once and cleared.
 * The session keys are the subclass' static constants (SCAN_FAILURE_REASON, CLIENT_REGISTRY,
 * SERVER_POLICY, and CLIENT_REGISTRY_TIME_STAMP where it has one).
 */
public abstract class EpMethod implements MechanismHandler {

	private static final CoreLogger log = new CoreLogger();

	private MechanismInfo configuration;
	private UsernameLockingService handler;
	private ServerSettings settings;

	/**
	 * Navnet på metoden.
	 */
	public abstract String getMethodName();

	@Override
	public String getName() {
		return getMethodName();
	}

	@Override
	public boolean initialize(MechanismInfo configuration, UsernameLockingService handler) {
		this.configuration = configuration;
		this.handler = handler;
		settings = new ServerSettings();
		// Settings are loaded under the concrete subclass' class name, so each subclass reads its
		// own settings.
		settings.load(getClass().getName());
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	/**
	 * The value of the subclass' static key constant, or null when it has none.
	 */
	protected String sessionKey(String constant) {
		// getField finds public fields only, inherited ones included. A missing field, an instance
		// field or a non-String value gives null.
		try {
			return (String) getClass().getField(constant).get(null);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public AuthenticationReply authenticate2(AuthenticationRequest request) {
		String sessionId = request.getSessionId();
		if (sessionId == null) {
			// Without a session id, the handler's username is used as one. Null here gives a null
			// reply instead of a refusal.
			sessionId = handler.getUsername();
			if (sessionId == null) {
				log.messageSink.error("Failed to create session for user, no more resources?");
				return null;
			}
		}
		SessionDataStore store = SessionDataStore.getInstance();
		// The keys are resolved per request from the concrete subclass' constants.
		String failureKey = sessionKey("SCAN_FAILURE_REASON");
		String registryKey = sessionKey("CLIENT_REGISTRY");
		String policyKey = sessionKey("SERVER_POLICY");

		try {
			byte[] failure = store.getSessionData(sessionId, failureKey);
			// A stored failure reason is reported once. The registry and the reason are removed
			// before replying, so the next request starts a new scan.
			if (failure != null) {
				log.messageSink.info("{0}: the end-point scan failed, {1}", new Object[] { getMethodName(), new String(failure) });
				store.removeSessionData(sessionId, registryKey);
				store.removeSessionData(sessionId, failureKey);
				AuthenticationParameters parameters = new AuthenticationParameters();
				parameters.put("message", "End-Point Security Scan Failed".getBytes());
				parameters.put("m1", failure);
				return reply(AuthenticationReply.STATUS_CHALLENGE, settings.getValue("ServerSettings.DefaultMessageTemplateName", "CSAgentMessage"), parameters, sessionId, null);
			}

			AuthenticationParameters received = request.getParameters();
			byte[] registry = received == null ? null : received.get("clientregistry");
			byte[] response = received == null ? null : received.get("clientresponse");
			// The challenge is recomputed from the session id each round, not stored. The check
			// below relies on it coming out the same as the one sent.
			byte[] challenge = digest().encryptToBytes(sessionId);

			// A missing registry or response means no scan yet, so the policy and challenge are
			// sent. The policy is loaded once per session and kept, so the digest check uses the
			// bytes the client got.
			if (registry == null || response == null) {
				byte[] policy = store.getSessionData(sessionId, policyKey);
				if (policy == null) {
					policy = ConfigLoader.loadServerPolicy().getEncodedContent(1).getData();
					store.setSessionData(sessionId, policyKey, policy);
				}
				AuthenticationParameters parameters = new AuthenticationParameters();
				parameters.put("serverpolicy", policy);
				parameters.put("serverchallenge", challenge);
				return reply(AuthenticationReply.STATUS_CHALLENGE, settings.getValue("ServerSettings.DefaultScanTemplateName", configuration.getName()), parameters, sessionId, null);
			}

			// The digest covers challenge, registry and the stored policy. On a mismatch the
			// registry is not stored and the user gets a message page.
			if (!digest().verifyDigest(challenge, response, registry, store.getSessionData(sessionId, policyKey))) {
				log.messageSink.warning("{0}: integrity of client data could not be verified", getMethodName());
				AuthenticationParameters parameters = new AuthenticationParameters();
				parameters.put("message", "Client data has been modified".getBytes());
				return reply(AuthenticationReply.STATUS_CHALLENGE, settings.getValue("ServerSettings.DefaultMessageTemplateName", "CSAgentMessage"), parameters, sessionId, null);
			}

			// Only a verified registry reaches the session. A time stamp in milliseconds is added
			// when the subclass defines CLIENT_REGISTRY_TIME_STAMP.
			store.setSessionData(sessionId, registryKey, registry);
			String stampKey = sessionKey("CLIENT_REGISTRY_TIME_STAMP");
			if (stampKey != null)
				store.setSessionData(sessionId, stampKey, String.valueOf(System.currentTimeMillis()).getBytes());

			String username = userOf(sessionId);
			// A session with no user authenticates as the configured default user, "csagent"
			// unless set.
			if (username == null)
				username = settings.getValue("ServerSettings.DefaultUsername", "csagent");
			return reply(AuthenticationReply.STATUS_AUTHENTICATED, null, new AuthenticationParameters(), sessionId, username);
		} catch (Exception e) {
			log.messageSink.error("{0} was unable to handle the authentication request", getMethodName(), e);
			return null;
		}
	}

	private DigestHelper digest() {
		return DigestHelper.getInstance(false, null);
	}

	private static String userOf(String sessionId) {
		SessionManager2 manager = SessionManager.getInstance().acquireManager();
		Session2 session = manager.getSession(sessionId);
		SessionManager.getInstance().releaseManager(manager);
		return session == null ? null : session.getUserId();
	}

	private static AuthenticationReply reply(int status, String template, AuthenticationParameters parameters, String sessionId, String username) {
		AuthenticationReply reply = new AuthenticationReply(status);
		// Authenticated replies carry a user name and no template, all others a template and no
		// user name. The mechanism message is always empty.
		if (status == AuthenticationReply.STATUS_AUTHENTICATED)
			reply.setUserName(username);
		else
			reply.setTemplateName(template);
		reply.setSessionId(sessionId);
		reply.setParameters(parameters);
		reply.setMechanismMessage("");
		return reply;
	}
}
