/*
 * Routes each authentication request either to a handler registered in-process or, through
 * AuthenticationRequestSender, over LCP, choosing by the service mode read once at construction.
 * Building the singleton also builds an LcpRequestHandler around it, so incoming LCP
 * authentication packets reach this same authenticate method.
 */
package com.lanlenix.mvpnms.controller.authentication;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.settings2.SharedCounters;

/**
 * Broker for authentication.
 * It rewires the communication to the configured receiver, be it in the same process
 * or by LCP.
 */
public class AuthenticationBroker
extends SharedCounters
implements AuthenticationHandler
{
    private static CoreLogger LOGGER = new CoreLogger();
    public static AuthenticationBroker INSTANCE;

    private AuthenticationHandler remoteBroker;
    private AuthenticationRequestSender requestSender;
    private LcpRequestHandler packetHandler;

    private int mode = 1;


    private AuthenticationBroker()
    {
        LOGGER.trace("Initializing");

	// Mode 1 is the default when the setting is absent; any other value sends requests over LCP.
	mode = Configuration.getInstance().getInt(
		    "com.lanlenix.mvpnms.authentication.service", 1);

	LOGGER.info("Authentication Broker start",
		       (mode == 1? "local" : "remote") +" service");

        LOGGER.trace("And we are a " + (mode == 1? "local" : "remote")
			+" service");

	requestSender  = new AuthenticationRequestSender();
	packetHandler = new LcpRequestHandler(this);
    }


    /**
     * Synchronized so concurrent first calls build only one broker, and with it only one
     * LcpRequestHandler registration.
     */
    public static synchronized AuthenticationBroker getInstance()
    {
        if (INSTANCE == null) INSTANCE = new AuthenticationBroker();

        return INSTANCE;
    }



    public void registerRemoteBroker(AuthenticationHandler _broker)
    {
	LOGGER.trace("A server reported its presence");

	remoteBroker = _broker;
    }



    @Override
    public AuthenticationReply authenticate(AuthenticationRequest _request)
    {
	LOGGER.trace("An incoming request");

        // In mode 1 the handler passed to registerRemoteBroker must already be set, since it is
        // called here without a null check.
        if (mode == 1)
	    {
		LOGGER.trace("Had local service");

		return remoteBroker.authenticate(_request);
	    }
	else
	    {
		LOGGER.trace("Sends to forwarding bridge");

		return requestSender.send(_request);
	    }
    }



}
