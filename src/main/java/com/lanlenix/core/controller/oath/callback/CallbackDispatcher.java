/*
 * Routes each packet received on the link-control callback to the first registered handler whose
 * package type matches, and returns that handler's reply packet. One dispatcher is created lazily;
 * its constructor registers it with JobHandler as the OATH callback before building the fixed
 * handler list.
 */
package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.linkcontrol.JobHandler;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.Mapper;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

import java.util.ArrayList;

/**
 * The CallbackDispatcher class implements the LCP Mapper interface. It receives the LCP packets
 * sent by the AS and routes them to the corresponding PackageHandler.
 */
public class CallbackDispatcher implements Mapper {
	private static CoreLogger			logger	= new CoreLogger();

	private static CallbackDispatcher	instance	= null;

	private ArrayList<PackageHandler>	handlers = new ArrayList<PackageHandler>();

	private CallbackDispatcher() {
		// Registration happens here, so the callback exists only after the first getInstance call
		// that creates the instance.
		JobHandler.setOathCallback(this);

		handlers.add(new ProviderListHandler());
		handlers.add(new TokenListHandler());
		handlers.add(new TokenImportHandler());
		handlers.add(new BackupInitHandler());
		handlers.add(new RestoreInitHandler());
		handlers.add(new TokenExportHandler());
	}

	public static synchronized CallbackDispatcher getInstance() {
		// The instance is created only when the node id is 4; on any other node this returns null
		// and no callback is registered.
		if ((instance == null) && (OathServiceRegistry.getNodeId() == 4)) {
			instance = new CallbackDispatcher();
		}
		return instance;
	}

	@Override
	public Object map(Object objIn) {
		int depthAtStart = PackageHandler.depth;
		Packet pkt = (Packet) objIn;
		try {
			// Handlers are tried in list order, so the first match wins; when PackageHandler.depth
			// was nonzero at entry, only the first handler is examined.
			for (PackageHandler h : this.handlers) {
				if (h.handlesPackage(pkt.type)) {
					return h.handle(pkt);
				}
				if (depthAtStart != 0) {
					break;
				}
			}
			logger.messageSink.info("Package {0} has reached wrong callback method, this is the OATHTokenManager",
				Integer.valueOf(pkt.type));

			return null;
		} catch (LcpException e) {}
		catch (StorageException e) {}
		// A LcpException or StorageException thrown by a handler ends here with the same null
		// result as an unmatched type.
		return null;
	}
}
