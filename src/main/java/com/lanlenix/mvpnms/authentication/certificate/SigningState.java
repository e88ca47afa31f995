package com.lanlenix.mvpnms.authentication.certificate;

import com.lanlenix.mvpnms.authentication.eid.Client;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

/**
 * Where one request stands in a certificate signing round, read from its parameters:
 * <ul>
 * <li>"tbs" (and "handler", the return URL): a new round, phase NONE. Next the user selects a
 * client when both are enabled, else signs with the one enabled client.</li>
 * <li>"client" (an id from {@link Client#getIdUsedInClientCommunication()}): phase SELECT_CLIENT,
 * next SIGN.</li>
 * <li>"signature" (base64 CMS signature over the to-be-signed text): phase SIGNED, next
 * VALIDATE_SIGN.</li>
 * <li>none of them, or a new round without a return URL: phase ERROR, next FAIL.</li>
 * </ul>
 * Once an error message is set, the next phase is FAIL.
 */
public class SigningState
{
	public enum Phase
	{
		NONE, SELECT_CLIENT, ERROR, SIGN, FAIL, VALIDATE_SIGN, SIGNED
	}

	private static final String TBS_PARAMETER = "tbs";
	private static final String RETURN_URL_PARAMETER = "handler";
	private static final String CLIENT_PARAMETER = "client";
	private static final String SIGNATURE_PARAMETER = "signature";

	private final Phase phase;
	private final Phase nextPhase;
	private Client client;
	private String errorMessage;
	private String tbs;
	private String returnUrl;
	private String signature;

	public SigningState(boolean nexusPersonal, boolean secmakerNetID, AuthenticationRequest request)
	{
		AuthenticationParameters params = request.getParameters();
		signature = text(params, SIGNATURE_PARAMETER);
		String clientId = text(params, CLIENT_PARAMETER);
		tbs = text(params, TBS_PARAMETER);
		returnUrl = text(params, RETURN_URL_PARAMETER);
		// An id that names a client sets it here. Otherwise the next line may fall back to the one
		// enabled client.
		client = Client.fromIdUsedInClientCommunication(clientId);
		// With both clients enabled, the client stays null until the user chooses; with neither
		// enabled, it stays null too.
		if (client == null && !(nexusPersonal && secmakerNetID))
			client = nexusPersonal ? Client.NEXUS_PERSONAL : (secmakerNetID ? Client.NETMAKER_NETID : null);

		// A signature beats a client id, and a client id beats tbs. A request carrying several of
		// them takes the first phase in that order.
		if (signature != null)
		{
			phase = Phase.SIGNED;
			nextPhase = Phase.VALIDATE_SIGN;
		}
		else if (clientId != null)
		{
			phase = Phase.SELECT_CLIENT;
			nextPhase = Phase.SIGN;
			// An unknown id sets the error message, so the next phase becomes FAIL.
			if (Client.fromIdUsedInClientCommunication(clientId) == null)
				errorMessage = "Unknown signing client " + clientId + ".";
		}
		else if (tbs != null && returnUrl != null)
		{
			phase = Phase.NONE;
			// With both clients enabled, the user chooses first; otherwise signing starts at once.
			nextPhase = (nexusPersonal && secmakerNetID) ? Phase.SELECT_CLIENT : Phase.SIGN;
		}
		else
		{
			phase = Phase.ERROR;
			nextPhase = Phase.FAIL;
			// tbs without "handler" gets its own message.
			errorMessage = tbs != null ? "No return URL in signing request."
					: "No to be signed data, client or signature in signing request.";
		}
	}

	private static String text(AuthenticationParameters params, String name)
	{
		byte[] value = params == null ? null : params.get(name);
		// An empty parameter counts as absent.
		return (value == null || value.length == 0) ? null : new String(value);
	}

	public Phase getPhase()
	{
		return phase;
	}

	/** FAIL once an error message is set, else the phase that follows this request's phase. */
	public Phase getNextPhase()
	{
		// A message set later through setErrorMessage also makes the next phase FAIL.
		return errorMessage != null ? Phase.FAIL : nextPhase;
	}

	/** The client chosen by the user, or the only enabled one; null while none is known. */
	public Client getClient()
	{
		return client;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getSignature()
	{
		return signature;
	}

	public String getTbs()
	{
		return tbs;
	}

	public String getReturnUrl()
	{
		return returnUrl;
	}

	@Override
	public String toString()
	{
		return "SigningState(phase=" + phase + ", next=" + getNextPhase() + ", client=" + client + ")";
	}
}
