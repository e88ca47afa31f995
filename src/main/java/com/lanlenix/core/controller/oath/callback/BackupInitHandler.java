package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.jobs.BackupJob;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;

import java.io.UnsupportedEncodingException;

/**
 * Handles backup-init packets: it starts a backup job and returns the new transaction id to the
 * service.
 */
public class BackupInitHandler extends StatusPackageHandler {
	private static CoreLogger logger	= new CoreLogger();

	/**
	 * Creates a class which handles new oath backup packages
	 */
	public BackupInitHandler() {
		super("BackupReceiver", Packet.TYPE_0554);
	}

	/**
	 * Initialize the backup and prepare the AS for the new transaction
	 */
	@Override
	public boolean handleInit(Packet incomingPkt, Packet responsePkt) throws LcpException {
		// The name is decoded as UTF-8, so non-ASCII backup names come through intact.
		String backupName = "";
		LcpOption backupNameOption = null;
		int remainingResultSetCount = 0;

		logger.messageSink.debug("Received an OATH backup-init request");
		// the incoming packet has the backup name

		backupNameOption = incomingPkt.getAttribute(52);
		if (backupNameOption == null) {
			logger.messageSink.error("Authentication Service sent a package with incorrect content.");
			return false;
		}
		try {
			backupName = new String(backupNameOption.getLCPStringValue().getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			logger.messageSink.info("OATH backup init request failed, {0}", ex.getMessage());
			return false;
		}

		// the result set count is available in the incoming packet
		remainingResultSetCount = incomingPkt.getAttribute(299).getIntValue();

		// initialize the backupJob with these parameters, register the Job and
		// prepare the reply with the transactionId.
		BackupJob job = OathServiceRegistry.getInstance().getBackupJob();

		// No backup job available means initialization fails with no transaction registered.
		if (job == null) {
			logger.messageSink.info("OATH backup init failed to initialize");
			return false;
		}

		job.validateBackupChunk(backupName, remainingResultSetCount);

		// Registered before the reply is built, so the id sent back can already be looked up.
		int transactionId = OathServiceRegistry.getInstance().registerJob(job);

		responsePkt.appendAttribute(new LcpOption(264, transactionId, true));
		responsePkt.appendAttribute(new LcpOption(274, job.getTimestamp()));
		// Started only after the id and timestamp are in the reply.
		job.start();

		return true;
	}

	// Not supported for backup init packages
	@Override
	public boolean handleSync(Packet incomingPkt, Packet responsePkt) {
		// Backup data is not received through sync packets, so this step always fails.
		return false;
	}

	@Override
	public boolean complete(Packet incomingPkt) {
		// Completion is refused for backup packets and always reports false.
		return false;
	}
}
