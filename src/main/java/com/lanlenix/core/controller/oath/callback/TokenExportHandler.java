package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers an OTP synchronisation request (1367): the token (263, 260) and its one-time passwords in
 * order (276 options grouped in 275) are handed to the service, whose answer is the result (265).
 */
public class TokenExportHandler extends PackageHandler {
	private static CoreLogger logger = new CoreLogger();

	public TokenExportHandler() {
		super("TokenSyncReceiver", Packet.TYPE_0557);
	}

	@Override
	public Packet handle(Packet incomingPkt) throws LcpException, StorageException {
		Packet response = createResponse(incomingPkt);
		OATHTokenIdentifier<ProviderIdentifier> identifier = TokenListHandler.readIdentifier(incomingPkt);
		LcpOption otpGroup = incomingPkt.getAttribute(275);
		List<String> otps = new ArrayList<String>();
		// A missing group or a non-list value leaves no passwords. Options other than 276 inside
		// the group are skipped.
		if (otpGroup != null && otpGroup.getValue() instanceof List) {
			for (Object o : (List<?>) otpGroup.getValue()) {
				LcpOption otp = (LcpOption) o;
				if (otp.getType() == 276) {
					otps.add(new String(otp.getLCPStringValue().getBytes()));
				}
			}
		}
		// A missing token or an empty password list answers a false result instead of throwing.
		if (identifier == null || otps.isEmpty()) {
			logger.messageSink.error("Authentication Service sent a token synchronization package with missing options.");
			response.appendAttribute(new LcpOption(265, false));
			return response;
		}
		// The array keeps the passwords in the order they arrived.
		boolean ok = OathServiceRegistry.getInstance().checkTokenValues(identifier, otps.toArray(new String[otps.size()]));
		response.appendAttribute(new LcpOption(265, ok));
		return response;
	}
}
