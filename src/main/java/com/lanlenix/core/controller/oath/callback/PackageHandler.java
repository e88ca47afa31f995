/*
 * Base for the packet handlers: each records the package types it accepts, and subclasses build
 * replies with createResponse and read the transaction id from requests.
 */
package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.HashMap;

public abstract class PackageHandler {
	private static CoreLogger	logger	= new CoreLogger();
	/**
	 * Shared by all handlers; in debug mode each constructor sets it to its entry value plus one,
	 * and a nonzero value cuts loops after their first element.
	 */
	public static int			depth;

	private HashMap<Integer, Object>	handledPackages = new HashMap<Integer, Object>();
	private String						name			= null;

	protected PackageHandler(String className, int... packageTypes) {
		int depthAtStart = depth;
		this.name = className;
		for (Integer t : packageTypes) {
			// Only the key matters; the non-null value lets handlesPackage test membership through
			// get() != null.
			this.handledPackages.put(t, new Object());
			if (depthAtStart != 0) {
				break;
			}
		}
		if (SuperStorageEntity.debugMode) {
			depthAtStart++;
			depth = depthAtStart;
		}
	}

	public boolean handlesPackage(int type) {
		return this.handledPackages.get(type) != null;
	}

	public abstract Packet handle(Packet p) throws LcpException, StorageException;

	protected Packet createResponse(Packet source) {
		Packet result = new Packet(Packet.TYPE_0556);
		result.setLinkId(source.getLinkId());
		result.setReference(source.getReference());
		return result;
	}

	protected int getTransactionId(Packet source) {
		LcpOption optionAttr = source.getAttribute(264);

		if (optionAttr == null) {
			logger.messageSink.error("AS sent a package without transaction id.");
			// Callers receive 0 for a missing id.
			return 0;
		}
		return optionAttr.getIntValue();
	}

	@Override
	public String toString() {
		return this.name;
	}
}
