package com.lanlenix.mvpnms.controller.accounting;

import com.lanlenix.core.linkcontrol.JobHandler;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Mapper;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * This class handles receiving LCP accounting jobs. It is a mapper which is
 * registered with the job handler and reports session removals to the
 * accounting notifier.
 */
public class AccountingReceiver implements Mapper {

	private static CoreLogger logger = new CoreLogger();

	AccountingServer server;

	public AccountingReceiver(AccountingServer server) {
		this.server = server;
		JobHandler.setDataCallback(this);
	}

	@Override
	public Object map(Object request) {

		boolean traceFlag = AccountingRequest.debug;

		Packet packet = (Packet) request;
		logger.debugMessage("Received an accounting job: " + packet);
		// Accounting job reply packet
		Packet reply = new Packet(1127);

		reply.setLinkId(packet.getLinkId());
		reply.setReference(packet.getReference());

		// Packets of any other type get an empty reply and a warning.
		if (packet.type != 1126) {
			logger.warn("Unknown packet", "Received an unexpected packet type. (type="+packet.type+")");
			return reply;
		}

		String sessionId = null;

		LcpOption requestAttribute;

		// Session id
		requestAttribute = packet.getAttribute(3);
		// A session id in attribute 3 is reported as a session removal. Without it, nothing is
		// logged.
		if (requestAttribute != null) {
			sessionId = requestAttribute.getValue().toString();
			logger.debugMessage("It is a session remove accounting" + " request for session " + sessionId);
			inj.logSessionRemove(sessionId);
		}

		logger.debugMessage("receivedJob() done.");
		if (SuperStorageEntity.debugMode)
			AccountingRequest.debug = !traceFlag;
		return reply;
	}

	// Fields

	AccountingNotifier inj = new AccountingNotifier();
	
}
