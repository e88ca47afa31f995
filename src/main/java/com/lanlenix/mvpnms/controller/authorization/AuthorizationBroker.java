/*
 * A single shared entry point for authorization requests. It reads the service mode from
 * configuration once, at construction. Each request then goes either to a locally registered
 * handler or to an AuthorizationDispatcher that sends it over the link-control channel. In local
 * mode, registerServer must be called before handle, because handle calls the registered server
 * directly.
 */
package com.lanlenix.mvpnms.controller.authorization;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.settings2.SharedCounters;

public class AuthorizationBroker extends SharedCounters implements AuthorizationHandler {

	private static AuthorizationBroker instance;
	/**
	 * Set by registerServer and null until then; local-mode handling needs it to be set.
	 */
	private AuthorizationHandler server;
	// 1 = local service, anything else = remote service
	private int serviceMode = 1;
	private AuthorizationDispatcher dispatcher;
	private AuthorizationPacketHandler handler;

	private static CoreLogger logger = new CoreLogger();

	//------ Construction ------//

	private AuthorizationBroker() {

		logger.trace("Initializing");

		Configuration conf = Configuration.getInstance();
		// Read only once, so a later configuration change does not switch the mode of this
		// instance.
		this.serviceMode = conf.getInt("com.lanlenix.mvpnms.authorization.service", 1);

		logger.info("Authorization Broker start",(this.serviceMode == 1) ? "local service" : "remote service");
		logger.trace("And we are a " + ((this.serviceMode == 1) ? "local" : "remote") + " service");

		this.dispatcher = new AuthorizationDispatcher();

		this.handler = new AuthorizationPacketHandler(this);
	}

	//------ Static methods ------//

	public synchronized static AuthorizationBroker getInstance() {

		if (instance == null) {
			instance = new AuthorizationBroker();
		}
		return instance;
	}

	//------ Public methods ------//

	public void registerServer(AuthorizationHandler server) {

		logger.trace("A server reported its presence");
		// Only one server is kept; a later registration replaces the earlier one.
		this.server = server;
	}

	@Override
	public AuthorizationReply handle(AuthorizationRequest request) {

		logger.trace("An incoming request");
		if (this.serviceMode == 1) {
			logger.trace("Had local service");
			return this.server.handle(request);
		} else {
			logger.trace("Sends to forwarding bridge");
			return dispatcher.authorize(request);
		}
	}
}
