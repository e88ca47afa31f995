/*
 * Runs a username/password login on top of BaseAuthenticationPlugin. The final initialize performs
 * the base setup, keeps the mechanism name as the reply template name and then delegates to the
 * subclass's initMechanism. authenticate2 reinitializes when needed and keeps answering with a
 * challenge until both username and password parameters are present. It then maps the subclass's
 * verifyCredentials result onto a reply status. A DEFUNCT result clears the initialized flag, so
 * the next request calls reinitialize first.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

public abstract class UsernamePasswordMechanism extends BaseAuthenticationPlugin {

	/**
	 * Starts false, and initialize never sets it, so the first authenticate2 call always runs
	 * reinitialize.
	 */
	private boolean mInitialized = false;
	private String mDefaultTemplateName;

	@Override
	public abstract boolean stop();

	@Override
	public final boolean initialize(MechanismInfo configuration, UsernameLockingService handler) {

		super.initialize(configuration, handler);
		mDefaultTemplateName = configuration.getName();

		return initMechanism(configuration, handler);
	}

	@Override
	public final AuthenticationReply authenticate2(AuthenticationRequest request) {

		logger.log.debug("authenticate({0})", request.toString());
		// When reinitialize fails, this request gets STATUS_NOT_AVAILABLE and the next request
		// tries again.
		if (!mInitialized) {
			mInitialized = reinitialize();
			if (!mInitialized) {
				logger.log.warn("Authentication Mechanism authenticate: Errors when performing re-initialization. Returning USER NOT AUTHENTICATED");
				return buildReply(AuthenticationReply.STATUS_NOT_AVAILABLE, null, null);
			}
		}

		/*
		 * Check if data has been supplied from the Client.
		 */
		if (request.getParameters() == null) {
			logger.log.info("No data. Returning challange parameters");
			return buildReply(AuthenticationReply.STATUS_CHALLENGE, null, "No username");
		}

		/*
		 * Fetch username and password
		 */
		AuthenticationParameters aParameters = request.getParameters();
		String username = null;
		String password = null;
		byte[] usernameBytes = aParameters.get("username");
		byte[] passwordBytes = aParameters.get("password");
		// Username is checked before password: a request with neither gets "No username", while
		// one with only a username gets "No password" with that username echoed back in the
		// challenge.
		if (usernameBytes == null) {
			logger.log.info("Response contained no username. Returning challange parameters");
			return buildReply(AuthenticationReply.STATUS_CHALLENGE, null, "No username");
		} else if (passwordBytes == null) {
			logger.log.info("Response contained no password. Returning challange parameters");
			return buildReply(AuthenticationReply.STATUS_CHALLENGE, new String(usernameBytes), "No password");
		}
		// Both values are decoded with the platform default charset.
		username = new String(usernameBytes);
		password = new String(passwordBytes);

		/*
		 * Authenticate
		 */
		AuthResponse response = verifyCredentials(username, password);
		// Any code other than OK and NOT_OK, DEFUNCT included, ends in STATUS_NOT_AVAILABLE with
		// no username.
		switch (response.getCode()) {
			case AuthResponse.RESPONSE_OK:
				logger.log.info("OK");
				return buildReply(AuthenticationReply.STATUS_AUTHENTICATED, username, response.getMessage());
			case AuthResponse.RESPONSE_NOT_OK:
				logger.log.info("NOT_OK");
				return buildReply(AuthenticationReply.STATUS_NOT_AUTHENTICATED, username, response.getMessage());
			case AuthResponse.RESPONSE_DEFUNCT:
				logger.log.info("DEFUNCT");
				mInitialized = false;
		}
		return buildReply(AuthenticationReply.STATUS_NOT_AVAILABLE, null, response.getMessage());
	}

	protected abstract AuthResponse verifyCredentials(String username, String password);

	protected abstract boolean initMechanism(MechanismInfo configuration, UsernameLockingService handler);

	protected abstract boolean reinitialize();

	/**
	 * The three listed statuses share one case body through fall-through. For AUTHENTICATED the
	 * username is set on the reply and, unless singleIteration is set, nothing else is added.
	 * CHALLENGE and NOT_AUTHENTICATED receive the mechanism's template name, a username field
	 * (empty when null) and an empty password field. Any other status receives only the message.
	 */
	private AuthenticationReply buildReply(int statuscode, String theUsername, String message) {
		boolean singleIteration = BaseAuthenticationPlugin.singleIteration;

		AuthenticationReply reply = new AuthenticationReply(statuscode);
		AuthenticationParameters params = new AuthenticationParameters();

		// Normally we may decide to output a good template.
		// In our case simply create a template with the name of the mechanism
		switch (statuscode) {
			case AuthenticationReply.STATUS_CHALLENGE:;
			case AuthenticationReply.STATUS_NOT_AUTHENTICATED:;
			case AuthenticationReply.STATUS_AUTHENTICATED:
				if (statuscode == AuthenticationReply.STATUS_AUTHENTICATED) {
					reply.setUserName(theUsername);
					if (!singleIteration)
						break;
				}
				if (theUsername != null) {
					params.put("username", theUsername.getBytes());
					if (singleIteration)
						params.put("username", "".getBytes());
				} else {
					params.put("username", "".getBytes());
				}
				params.put("password", "".getBytes());
				reply.setTemplateName(mDefaultTemplateName);
		}
		if (message != null) {
			reply.setMechanismMessage(message);
		}
		// Has any of the above case adding content to parameters?
		if (params.size() > 0) {
			reply.setParameters(params);
		}
		logger.log.info("Returning reply: {0}", reply);
		return reply;
	}

}
