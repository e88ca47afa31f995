package com.lanlenix.mvpnms.controller.identity.saml;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Iterator;

/**
 * Looks up the stored external identity provider configurations.
 */
public class IdPRegistry
{
	private static final CoreLogger LOG = new CoreLogger();
	private static IdPRegistry instance;

	public static synchronized IdPRegistry getInstance()
	{
		// Created lazily under the class lock, so concurrent first calls share one instance.
		if (instance == null)
			instance = new IdPRegistry();
		return instance;
	}

	/**
	 * The stored identity provider whose display name equals the name, ignoring case; null when
	 * there is none or storage cannot be read.
	 */
	public IdPConfiguration findByDisplayName(String displayName)
	{
		if (displayName == null)
			return null;
		try
		{
			for (Iterator i = SuperStorageEntity.findAll(IdPConfiguration.class).iterator(); i.hasNext();)
			{
				IdPConfiguration idp = (IdPConfiguration) i.next();
				// Calling equalsIgnoreCase on the argument lets a stored provider with a null
				// display name just fail to match; the first match in storage order wins.
				if (displayName.equalsIgnoreCase(idp.getDisplayName()))
					return idp;
			}
		}
		catch (StorageException e)
		{
			// A storage failure is logged and gives null, the same as no match.
			LOG.messageSink.error("Failed to load Identity Provider configurations: {0}", e.getMessage());
		}
		return null;
	}
}
