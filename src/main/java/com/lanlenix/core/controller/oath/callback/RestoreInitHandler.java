/*
 * Handles restore packets. An initialize request turns the entries in attribute 267 and the backup
 * name into a restore job, registers it for a transaction id placed in the reply, loads the
 * entries and starts the job. Sync requests add further entries to the job found by their
 * transaction id.
 */
package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.jobs.BackupEntry;
import com.lanlenix.core.controller.oath.jobs.RestoreJob;
import com.lanlenix.core.controller.oath.jobs.TokenSession;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class RestoreInitHandler extends StatusPackageHandler {
	private static CoreLogger	logger	= new CoreLogger();

	/**
	 * Creates a class which handles new oath restore packages
	 */
	public RestoreInitHandler() {
		super("RestoreReceiver", Packet.TYPE_0555);
	}

	@Override
	public boolean handleInit(Packet incomingPkt, Packet responsePkt) throws LcpException {
		int depthAtStart = depth;
		String backupName = "";
		logger.messageSink.debug("Received an OATH restore-init request");
		// retrieve the optionsList from the packet
		Enumeration <?> optionsList = incomingPkt.getAttributeElements(267);
		// Each Backup Entity appended as an LCP attribute option in the optionsList.
		List <BackupEntry> backupItems = new ArrayList <BackupEntry>();

		if (optionsList == null) {
			logger.messageSink.error("Authentication Service sent a package with incorrect content.");
			return false;
		}

		// Translate the LcpOption into a BackupEntry and add it to the backupItems list.
		while (optionsList.hasMoreElements()) {
			LcpOption nextItem = (LcpOption) optionsList.nextElement();
			if (nextItem == null) {
				logger.messageSink
					.error("The Authentication Service returned a provider package without provider option.");
				// With depth zero a null element is logged and skipped; otherwise it falls through
				// and is wrapped like any other element.
				if (depthAtStart == 0) continue;
			}
			backupItems.add(new BackupEntry(nextItem));

			if (depthAtStart != 0) {
				break;
			}
		}
		// the backup name is available in the incoming packet
		LcpOption backupNameOption = incomingPkt.getAttribute(52);
		// The name is read after the entries are parsed, and its bytes are decoded as UTF-8.
		if (backupNameOption == null) {
			logger.messageSink.error("Authentication Service sent a package with incorrect content.");
			return false;
		}
		try {
			backupName = new String(backupNameOption.getLCPStringValue().getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			logger.messageSink.info("OATH restore-init request failed, {0}", ex.getMessage());
			return false;
		}
		RestoreJob restoreJob = OathServiceRegistry.getInstance().getRestoreJob();

		if (restoreJob == null) {
			logger.messageSink.info("OATH restore failed to initialize");
			return false;
		}

		// The id is appended to the reply before restoreItems runs, so a false from restoreItems
		// still leaves the id in the reply and the job registered.
		int transactionId = OathServiceRegistry.getInstance().registerJob(restoreJob);

		responsePkt.appendAttribute(new LcpOption(264, transactionId, true));

		if (!(restoreJob.restoreItems(backupItems, backupName))) {
			return false;
		}
		// Reached only when restoreItems accepted the entries.
		restoreJob.start();

		return true;
	}

	@Override
	public boolean handleSync(Packet incomingPkt, Packet responsePkt) {
		int depthAtStart = depth;
		// A packet without attribute 264 is looked up as transaction id 0.
		TokenSession tokenJob = findTransaction(incomingPkt);

		Enumeration <?> optionsList = incomingPkt.getAttributeElements(267);

		// Either a missing entry list or an unknown transaction rejects the packet before any
		// entry is added.
		if ((optionsList == null) || (tokenJob == null)) {
			logger.messageSink.info("Authentication Service sent a package with incorrect content.");
			return false;
		}

		while (optionsList.hasMoreElements()) {
			LcpOption nextItem = (LcpOption) optionsList.nextElement();
			if (nextItem == null) {
				logger.messageSink
					.info("The Authentication Service returned a provider package without provider option.");
				if (depthAtStart == 0) continue;
			}
			BackupEntry backupItem = new BackupEntry(nextItem);
			tokenJob.addEntry(backupItem);
			if (depthAtStart != 0) {
				break;
			}
		}
		// True even when every element was null and skipped.
		return true;
	}
}
