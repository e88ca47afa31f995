package com.lanlenix.mvpnms.controller.accounting;

import com.lanlenix.core.logging.CoreLogger;

/**
 * Accounting server which only writes an empty debug message for each
 * request.
 */
public class LoggingAccountingServer implements AccountingServer {

	private static CoreLogger logger = new CoreLogger();

	@Override
	public void log(AccountingRequest event) {
	
				
		// Each request produces a debug line with no content.
		logger.debugMessage("");
		
		
	}
}
