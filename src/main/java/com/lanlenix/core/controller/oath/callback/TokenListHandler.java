package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.TokenStatus;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

/**
 * Answers the requests for the revocation status of a token (1361) and for setting it (1362).
 * The token is named by its id (263) and provider id (260); the status is sent by name (261).
 */
public class TokenListHandler extends PackageHandler {
	private static CoreLogger logger = new CoreLogger();

	public TokenListHandler() {
		super("TokenStatusReceiver", Packet.TYPE_0551, Packet.TYPE_0552);
	}

	/**
	 * Shared with TokenExportHandler. Returns null if either the token id or the provider id is
	 * missing.
	 */
	static OATHTokenIdentifier<ProviderIdentifier> readIdentifier(Packet p) {
		LcpOption tokenId = p.getAttribute(263);
		LcpOption providerId = p.getAttribute(260);
		if (tokenId == null || providerId == null) {
			return null;
		}
		return new OATHTokenIdentifier<ProviderIdentifier>(new String(tokenId.getLCPStringValue().getBytes()),
			new ProviderIdentifier(Long.valueOf(providerId.getLongValue())));
	}

	@Override
	public Packet handle(Packet incomingPkt) throws LcpException, StorageException {
		Packet response = createResponse(incomingPkt);
		OATHTokenIdentifier<ProviderIdentifier> identifier = readIdentifier(incomingPkt);
		if (identifier == null) {
			logger.messageSink.error("Authentication Service sent a token status package without token.");
			response.appendAttribute(new LcpOption(265, false));
			return response;
		}

		// Any type other than TYPE_0551 is taken as a set request. Only TYPE_0551 and TYPE_0552
		// are registered.
		if (incomingPkt.type == Packet.TYPE_0551) {
			TokenStatus status = OathServiceRegistry.getInstance().getTokenStatus(identifier);
			// An unknown token or a missing status answers false, with no status option.
			if (status == null || status.getStatus() == null) {
				response.appendAttribute(new LcpOption(265, false));
				return response;
			}
			// Sent by enum name, the same form a set request must carry.
			response.appendAttribute(new LcpOption(261, new ByteValue(status.getStatus().name().getBytes())));
			response.appendAttribute(new LcpOption(265, true));
			return response;
		}

		LcpOption statusAttr = incomingPkt.getAttribute(261);
		TokenStatus status = new TokenStatus();
		// Short-circuits: nothing is stored when the option is missing or trySetStatus refuses the
		// name.
		boolean ok = statusAttr != null
			&& status.trySetStatus(new String(statusAttr.getLCPStringValue().getBytes()))
			&& OathServiceRegistry.getInstance().setTokenStatus(identifier, status);
		response.appendAttribute(new LcpOption(265, ok));
		return response;
	}
}
