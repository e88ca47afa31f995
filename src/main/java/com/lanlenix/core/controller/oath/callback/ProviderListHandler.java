package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

import java.util.LinkedList;
import java.util.List;

/**
 * The ProviderListHandler answers the AS request for the list of OATH providers.
 */
public class ProviderListHandler extends PackageHandler {
	/**
	 * One logger is shared by every instance of this handler.
	 */
	private static CoreLogger logger	= new CoreLogger();

	/**
	 * Creates a class which handles new oath ProviderList packages
	 */
	public ProviderListHandler() {
		super("ProviderReceiver", Packet.TYPE_0550);
	}

	@Override
	public Packet handle(Packet incomingPkt) throws LcpException, StorageException {
		// Provider lists are answered directly, with no job or transaction behind them.
		return buildProviderList(incomingPkt);
	}

	private Packet buildProviderList(Packet incomingPacket) throws LcpException,
		StorageException {
		int depthAtStart = depth;

		Packet responsePacket = createResponse(incomingPacket);

		// retrieves the list of providers through the singleton instance
		List <Provider> listOfProviders = OathServiceRegistry.getInstance().listTokens();
		
		// Null from the registry means a storage problem, and only the false result flag is
		// returned.
		if (listOfProviders == null) {
			logger.messageSink.info("Problem fetching token status from database");
			responsePacket.appendAttribute(new LcpOption(265, false));
			return responsePacket;
		}
		// appending the Providers to the Response packet
		for (Provider tokenProvider : listOfProviders) {
			// Create a provider Option: a list of LcpOptions holding the provider parameters
			LinkedList<LcpOption> providerOption = new LinkedList<LcpOption>(); 
			
			// appending the options/parameters of the provider
			providerOption.add(new LcpOption(260, tokenProvider.getId().longValue()));
			// The name bytes use the platform default charset, unlike backup names, which are
			// decoded as UTF-8.
			providerOption.add(new LcpOption(258, new ByteValue(tokenProvider.getProviderName().getBytes())));
			providerOption.add(new LcpOption(259, tokenProvider.getDigits(), true));
			
			// add the providerOption entities in the LCP option as a linked list object
			byte[] list = "provider".getBytes();
			LcpOption jobtype = new LcpOption(18, new ByteValue(list));
			// Each provider is appended as its own grouped option, tagged with the "provider" type
			// name.
			responsePacket.appendAttribute(new LcpOption(257, jobtype, providerOption));

			if (depthAtStart != 0) {
				break;
			}
		}
		// The true flag comes after all providers, so an empty list still reports success.
		responsePacket.appendAttribute(new LcpOption(265, true));
		return responsePacket;
	}
}
