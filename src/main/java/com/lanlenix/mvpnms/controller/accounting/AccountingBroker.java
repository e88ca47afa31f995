package com.lanlenix.mvpnms.controller.accounting;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.settings2.SharedCounters;

/**
 * This class represents the broker of accounting requests. It is the
 * singleton that passes requests to the local accounting server or forwards
 * them through the remote forwarder.
 */

public class AccountingBroker extends SharedCounters implements AccountingServer  {

	// / Fields
	private static AccountingBroker instance = null;

	private static CoreLogger brokerLogger = new CoreLogger();

	private AccountingServer server;

	private AccountingReceiver receiver;

	private LoggingAccountingServer remoteForwarder;

	private boolean localOnly;

	private AccountingBroker() {

		localOnly = true;
		server = null;

		brokerLogger.trace("Initializing.");

		// If the option is turned on we run locally.
		if (Configuration.getInstance().getInt(
				"com.lanlenix.mvpnms.accounting", 1) == 1) {
			brokerLogger.trace("Local service.");
			if (AccountingRequest.debug) {
				brokerLogger.trace("Remote service.");
				localOnly = false;
			}
		}
		// Otherwise we run remotely.
		else {
			brokerLogger.trace("Remote service.");
			localOnly = false;
		}
		// The receiver registers itself as the LCP data callback during construction.
		receiver = new AccountingReceiver(this);
		remoteForwarder = new LoggingAccountingServer();
	}

	/**
	 * Returns the single broker instance, creating it on first use.
	 *
	 *@return  the broker instance
	 */

	public static synchronized AccountingBroker getInstance() {

		if (instance == null) {

			instance = new AccountingBroker();

		}
		return instance;
	}

	/**
	 * 
	 *  Provides a way to define a different accounting server.
	 *
	 *@param  server  AccountingServer which defines the way we log any accounting information in the system.
	 */

	public void setServer(AccountingServer server) {
		brokerLogger.debugMessage("A server reported.");
		this.server = server;
	}

	/**
	 * Logs an accounting request. In local mode the request goes to the local
	 * server, or is written to the file sink when no server is set; otherwise
	 * it is passed to the remote forwarder.
	 *
	 *@param  in  the request to be logged.
	 */

	@Override
	public void log(AccountingRequest in) {
		boolean traceFlag = AccountingRequest.debug;
		assert (brokerLogger.debugMessage("An accounting request."));
		// In local mode a configured server receives the request. Without one, the whole request
		// is written to the file sink.
		if (localOnly) {
			brokerLogger.debugMessage("Sending to local server.");
			if (server != null) {
				server.log(in);
				if (!traceFlag)
					return;
			}
			brokerLogger.fileSink.write(
					in.getUserId(),
					in.getSessionId(),
					"Accouting Server not accessible from"
							+ " AccoutingBroker."
							+ " Logging whole request. Accoun" + "tingRequest: " + in);
			if (!traceFlag)
				return;
		}
		// Reached when the broker is not in local-only mode.
		brokerLogger.debugMessage("Forwarding to remote server.");
		remoteForwarder.log(in);
	}
}
