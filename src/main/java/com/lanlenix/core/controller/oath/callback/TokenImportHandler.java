package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.jobs.ImportJob;
import com.lanlenix.core.controller.oath.jobs.TokenItem;
import com.lanlenix.core.controller.oath.jobs.TokenSession;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;

import java.util.Enumeration;

/**
 * Handles token import packets (1363): init starts an import job for the provider (260, 258, 259)
 * with the separator (266) and the parameters "stepTime{sep}windowSize{sep}tolerance{sep}overwrite"
 * (262); sync hands the token lines (34) to the job.
 */
public class TokenImportHandler extends StatusPackageHandler {
	private static CoreLogger logger = new CoreLogger();

	public TokenImportHandler() {
		super("ImportReceiver", Packet.TYPE_0553);
	}

	@Override
	public boolean handleInit(Packet incomingPkt, Packet responsePkt) throws LcpException {
		LcpOption providerId = incomingPkt.getAttribute(260);
		LcpOption providerName = incomingPkt.getAttribute(258);
		LcpOption digits = incomingPkt.getAttribute(259);
		LcpOption separatorAttr = incomingPkt.getAttribute(266);
		LcpOption paramsAttr = incomingPkt.getAttribute(262);
		// All five options are required. Any missing one refuses the init.
		if (providerId == null || providerName == null || digits == null || separatorAttr == null || paramsAttr == null) {
			logger.messageSink.error("Authentication Service sent an import package with missing options.");
			return false;
		}
		String separator = new String(separatorAttr.getLCPStringValue().getBytes());
		// quote makes the separator literal, so "|" or "." splits as itself. The limit -1 keeps
		// empty trailing fields, so "30|1|2|" gives four parts.
		String[] params = new String(paramsAttr.getLCPStringValue().getBytes()).split(java.util.regex.Pattern.quote(separator), -1);
		// Exactly four parameters are needed. Extra or missing separators refuse the init.
		if (params.length != 4) {
			logger.messageSink.error("Authentication Service sent an import package with bad parameters.");
			return false;
		}
		ImportJob job = OathServiceRegistry.getInstance().getImportJob();
		// Without an import job there is nothing to start.
		if (job == null) {
			return false;
		}
		boolean started;
		try {
			// A non-numeric parameter refuses the init. overwrite is true only for "true" in any
			// case, so an empty value means false.
			started = job.startImport(providerId.getLongValue(), new String(providerName.getLCPStringValue().getBytes()),
				digits.getIntValue(), separator, Integer.parseInt(params[0]), Integer.parseInt(params[1]),
				Integer.parseInt(params[2]), Boolean.parseBoolean(params[3]));
		} catch (NumberFormatException e) {
			logger.messageSink.error("Authentication Service sent an import package with bad parameters.");
			return false;
		}
		if (!started) {
			return false;
		}
		// The job is registered and its id added to the response before it starts.
		int transactionId = OathServiceRegistry.getInstance().registerJob(job);
		responsePkt.appendAttribute(new LcpOption(264, transactionId, true));
		job.start();
		return true;
	}

	@Override
	public boolean handleSync(Packet incomingPkt, Packet responsePkt) {
		TokenSession job = findTransaction(incomingPkt);
		Enumeration<LcpOption> tokens = incomingPkt.getAttributeElements(34);
		// An unknown transaction or no token lines fails. An empty token list succeeds with
		// nothing added.
		if (job == null || tokens == null) {
			return false;
		}
		while (tokens.hasMoreElements()) {
			TokenItem item = new TokenItem();
			item.fromLcpValue(tokens.nextElement());
			job.addEntry(item);
		}
		return true;
	}
}
