package com.lanlenix.mvpnms.authentication.eid;

import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.license.License;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.mvpnms.federation.saml.SamlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * e-ID login through the Osif service. The first round asks Osif for a challenge and sends it to
 * the user's client (status 2); the second round hands the client's signature over the challenge
 * to Osif, which checks it and the certificate. The user is then the certificate attribute named by
 * "BankID certificate attribute mapping" (default: the user id Osif reports), looked up through the
 * user attribute named by "BankID user attribute mapping" when that is set. Unless "allow unknown
 * user" is true the user must be stored.
 */
public class EIDAuthenticationMethod extends AbstractEID
{
	/**
	 * The session section for this mechanism's values. The signer uses its own section, so login
	 * and signing values are kept apart.
	 */
	private static final String SECTION = "eidauth";
	private static final String NEXUS_TEMPLATE = "NexusPersonalAuth";
	private static final String NETMAKER_TEMPLATE = "NetmakerNetIDAuth";

	@Override
	protected String getLicenseSection()
	{
		return License.AUTH_BANK_ID;
	}

	@Override
	public AuthenticationReply authenticate2(AuthenticationRequest request)
	{
		AuthenticationParameters params = request.getParameters();
		String sessionId = request.getSessionId();
		// A request without "signature", or with no parameters at all, starts the first round. A
		// request with one answers the stored challenge.
		byte[] signature = params == null ? null : params.get("signature");
		if (signature == null)
		{
			Client chosen = chooseClient(params);
			// The user is asked to pick a client before any challenge is requested from Osif.
			if (chosen == null)
				return selectClientReply(sessionId);
			if (sessionId == null)
				sessionId = handler.getUsername();
			String transactionId = newTransactionId();
			EIDResponse response = client.requestChallenge(request(chosen.getType(), transactionId));
			if (!isOk(response) || response.getMessage() == null)
				return fail(sessionId, "Failed to get a challenge: " + describe(response));
			// These are kept so the second round verifies against the same challenge, transaction
			// and provider. All are stored as text bytes and read back with new String.
			Map<String, byte[]> values = new HashMap<String, byte[]>();
			values.put("CHALLENGE", response.getMessage().getBytes());
			values.put("TRANSACTION", transactionId.getBytes());
			values.put("PROVIDER", String.valueOf(chosen.getType()).getBytes());
			storeSessionValues(sessionId, SECTION, values);

			AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_CHALLENGE);
			AuthenticationParameters replyParams = new AuthenticationParameters();
			replyParams.put("challenge", response.getMessage().getBytes());
			replyParams.put("client", chosen.getIdUsedInClientCommunication());
			reply.setParameters(replyParams);
			reply.setSessionId(sessionId);
			// Any client other than NEXUS_PERSONAL gets the NetID template.
			reply.setTemplateName(chosen == Client.NEXUS_PERSONAL ? NEXUS_TEMPLATE : NETMAKER_TEMPLATE);
			reply.setMechanismMessage("Sign the challenge with your e-ID");
			return reply;
		}

		byte[] challenge = getSessionValue(sessionId, SECTION, "CHALLENGE");
		byte[] transactionId = getSessionValue(sessionId, SECTION, "TRANSACTION");
		byte[] provider = getSessionValue(sessionId, SECTION, "PROVIDER");
		// A signature with no stored challenge is refused before Osif is asked.
		if (challenge == null || transactionId == null || provider == null)
			return fail(sessionId, "No challenge stored in session");
		// a challenge is answered once
		handler.setUsername(sessionId);

		// Integer.parseInt throws if PROVIDER is not a number. The challenge travels in the
		// country name field and the signature in the given name field of the request to
		// verifyAuthentication2.
		EIDCertificateInfo info = request(Integer.parseInt(new String(provider)), new String(transactionId));
		info.setCountryName(new String(challenge));
		info.setGivenName(new String(signature));
		EIDResponse response = client.verifyAuthentication2(info);
		if (!isOk(response))
			return fail(sessionId, "e-ID authentication failed: " + describe(response));

		// With an unset or empty mapping, the detail Osif reports is the user value. A value that
		// comes out null fails the login below.
		String certificateAttribute = settings.get("bankid certificate attribute mapping");
		String value = (certificateAttribute == null || certificateAttribute.length() == 0)
				? response.getDetail() : response.getAttributeValue(certificateAttribute);
		String userAttribute = settings.get("bankid user attribute mapping");
		// A null value skips the lookup. With a user attribute mapping, the certificate value is
		// resolved to a user id through SamlUtils, and a null result fails below.
		String userId = (value == null || userAttribute == null || userAttribute.length() == 0)
				? value : SamlUtils.findUserByAttribute(userAttribute, value);
		try
		{
			// With allowUnknownUser, the id need not exist in user storage. A storage error
			// refuses the login.
			if (userId == null || (!allowUnknownUser && UserController.getInstance().findUser(userId) == null))
				return fail(sessionId, "No user for the e-ID certificate (" + value + ")");
		}
		catch (StorageException e)
		{
			return fail(sessionId, "Failed to look up user " + userId + ": " + e.getMessage());
		}

		AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_AUTHENTICATED);
		AuthenticationParameters replyParams = new AuthenticationParameters();
		replyParams.put("username", userId.getBytes());
		reply.setParameters(replyParams);
		reply.setUserName(userId);
		reply.setSessionId(sessionId);
		reply.setMechanismMessage("User authenticated with e-ID");
		return reply;
	}

	private AuthenticationReply fail(String sessionId, String message)
	{
		logger.messageSink.info(message);
		AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_NOT_AUTHENTICATED);
		reply.setParameters(new AuthenticationParameters());
		reply.setSessionId(sessionId);
		reply.setMechanismMessage(message);
		return reply;
	}
}
