package com.lanlenix.mvpnms.authentication.eid;

import com.lanlenix.core.license.License;
import com.lanlenix.mvpnms.authentication.certificate.SigningStatus;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * e-ID signing through the Osif service. A request with "text" (and "location", the return URL;
 * optional "encoding" and "nonVisibleData") starts a signing: the values are kept in the session,
 * Osif encodes the text and it goes to the user's client to sign (status 2). The client's
 * "signature" is then verified by Osif against the kept text, and the result goes back with the
 * return URL on the SigningResult template.
 */
public class EIDSigner extends AbstractEID
{
	private static final String SECTION = "eidsigning";
	private static final String NEXUS_TEMPLATE = "NexusPersonalSign";
	private static final String NETMAKER_TEMPLATE = "NetmakerNetIDSign";
	private static final String SIGNING_ERROR_TEMPLATE = "SigningError";
	private static final String SIGNING_RESULT_TEMPLATE = "SigningResult";

	@Override
	protected String getLicenseSection()
	{
		return License.AUTH_BANK_ID_SIGNER;
	}

	@Override
	public AuthenticationReply authenticate2(AuthenticationRequest request)
	{
		AuthenticationParameters params = request.getParameters();
		String sessionId = request.getSessionId();
		// The handler's username then serves as the session id under which the signing values are
		// kept.
		if (sessionId == null)
			sessionId = handler.getUsername();
		Map<String, byte[]> values = new HashMap<String, byte[]>();
		// The parameters are read without a null check, so every request must carry a parameter
		// set. A request with "text" starts a new signing and replaces the kept values. Absent
		// location, encoding or nonVisibleData go into the map as null.
		if (params.get("text") != null)
		{
			values.put("RETURN_URL", params.get("location"));
			values.put("ENCODING", params.get("encoding"));
			values.put("TBS_FROM_CLIENT", params.get("text"));
			values.put("NONVISIBLEDATA_FROM_CLIENT", params.get("nonVisibleData"));
			storeSessionValues(sessionId, SECTION, values);
		}
		else
		{
			// Later rounds reload every kept value, including TRANSACTION and PROVIDER, so the
			// store below keeps them.
			for (String key : new String[] { "RETURN_URL", "ENCODING", "TBS_FROM_CLIENT", "NONVISIBLEDATA_FROM_CLIENT",
					"TRANSACTION", "PROVIDER" })
				values.put(key, getSessionValue(sessionId, SECTION, key));
		}
		// This is created after the session values are stored. Text and location come from it, not
		// from the values map.
		EIDSigningRequest signing = new EIDSigningRequest(this, sessionId);
		String text = EIDSigningRequest.getText(signing);
		String location = EIDSigningRequest.getLocation(signing);
		// Both are required in every round: without them there is nothing to sign or to return to.
		if (text == null || location == null)
			return error(sessionId, "No text to be signed and/or return URL in session");

		byte[] signature = params.get("signature");
		if (signature == null)
		{
			Client chosen = chooseClient(params);
			if (chosen == null)
				return selectClientReply(sessionId);
			String transactionId = newTransactionId();
			EIDCertificateInfo info = request(chosen.getType(), transactionId);
			// The text goes in the surname field and the non-visible data in the email field. The
			// verify round fills the same fields, so Osif checks the same text.
			info.setSurname(text);
			info.setEmail(EIDSigningRequest.getNonVisibleData(signing));
			EIDResponse response = client.encodeTbs(info);
			if (!isOk(response) || response.getReference() == null)
				return error(sessionId, "Failed to encode text to be signed: " + describe(response));
			// These are stored together with the text, URL and encoding, so the signing round
			// finds everything in one section.
			values.put("TRANSACTION", transactionId.getBytes());
			values.put("PROVIDER", String.valueOf(chosen.getType()).getBytes());
			storeSessionValues(sessionId, SECTION, values);

			AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_CHALLENGE);
			AuthenticationParameters replyParams = new AuthenticationParameters();
			// "tbs" carries Osif's reference for the encoded text, not the raw text.
			// "nonVisibleData" is sent only when Osif returns a name.
			replyParams.put("tbs", response.getReference().getBytes());
			if (response.getName() != null)
				replyParams.put("nonVisibleData", response.getName().getBytes());
			replyParams.put("client", chosen.getIdUsedInClientCommunication());
			reply.setParameters(replyParams);
			reply.setSessionId(sessionId);
			reply.setTemplateName(chosen == Client.NEXUS_PERSONAL ? NEXUS_TEMPLATE : NETMAKER_TEMPLATE);
			reply.setMechanismMessage("Prompt for signature");
			return reply;
		}

		// A signature without a prior encoding round has no transaction to verify against.
		if (values.get("TRANSACTION") == null || values.get("PROVIDER") == null)
			return error(sessionId, "No signing transaction in session");
		// a text is signed once
		handler.setUsername(sessionId);
		// Integer.parseInt throws if PROVIDER is not a number.
		EIDCertificateInfo info = request(Integer.parseInt(new String(values.get("PROVIDER"))),
				new String(values.get("TRANSACTION")));
		info.setSurname(text);
		info.setEmail(EIDSigningRequest.getNonVisibleData(signing));
		info.setGivenName(new String(signature));
		EIDResponse response = client.verifySignature2(info);
		boolean valid = isOk(response);
		String message = valid ? "Signature successfully verified" : "Signature could not be verified: " + describe(response);
		logger.messageSink.info(message);

		// Both outcomes reply with STATUS_CHALLENGE on the result template. Success or failure is
		// carried in "status" and "info", not in the reply status.
		AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_CHALLENGE);
		AuthenticationParameters replyParams = new AuthenticationParameters();
		// The signature is returned only when it verified and "return signature" is true.
		// Otherwise an empty value is sent, never null.
		replyParams.put("signature", (valid && "true".equalsIgnoreCase(settings.get("return signature")) ? signature : new byte[0]));
		replyParams.put("handler", location.getBytes());
		replyParams.put("status", (valid ? SigningStatus.OK : SigningStatus.FAIL).getName().getBytes());
		replyParams.put("info", message.getBytes());
		reply.setParameters(replyParams);
		reply.setSessionId(sessionId);
		reply.setTemplateName(SIGNING_RESULT_TEMPLATE);
		reply.setMechanismMessage(message);
		return reply;
	}

	private AuthenticationReply error(String sessionId, String message)
	{
		logger.messageSink.info(message);
		AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_NOT_AUTHENTICATED);
		reply.setParameters(new AuthenticationParameters());
		reply.setSessionId(sessionId);
		reply.setTemplateName(SIGNING_ERROR_TEMPLATE);
		reply.setMechanismMessage(message);
		return reply;
	}
}
