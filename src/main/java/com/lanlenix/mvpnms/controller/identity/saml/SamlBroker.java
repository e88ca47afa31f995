/*
 * Provides one process-wide broker, created lazily by getInstance. It passes each parseReply call
 * to the SamlReplyProvider most recently given to setHandler, and returns null while no handler is
 * set.
 */
package com.lanlenix.mvpnms.controller.identity.saml;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.settings2.SharedCounters;

public class SamlBroker extends SharedCounters implements SamlReplyProvider
{
	private static CoreLogger LOG;
	private static SamlBroker instance;
	private final static String SERVICE_NAME = "SAMLBroker";

	private SamlReplyProvider handler;

	/**
	 * Creates the logger when the class loads, before any instance exists, because the constructor
	 * writes to it.
	 */
	static
	{
		LOG = new CoreLogger();
	}

	public SamlBroker()
	{
		LOG.messageSink.debug("Initializing");
		LOG.messageSink.info(SERVICE_NAME + " starting service");
	}

	public static synchronized SamlBroker getInstance()
	{
		if (instance == null)
			instance = new SamlBroker();

		return instance;
	}

	public void setHandler(SamlReplyProvider aHandler)
	{
		handler = aHandler;
	}

	@Override
	public SamlReply parseReply(SamlRequestData samlRequestData)
	{
		if (handler != null)
			return handler.parseReply(samlRequestData);
		else
			return null;
	}
}
