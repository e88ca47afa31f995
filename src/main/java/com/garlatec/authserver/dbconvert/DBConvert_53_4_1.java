/*
 * Upgrade step after DBConvert_53_4_0 that deletes the remote configuration file named by
 * ConfigurationRegistry and returns the connection unchanged.
 */
package com.garlatec.authserver.dbconvert;

import com.lanlenix.core.storageconfiguration.ConfigurationRegistry;
import com.garlatec.h2a.database.conversion.AbstractConverter;
import com.garlatec.h2a.mgtserver.errors.UpgradeException;

import java.io.File;
import java.sql.Connection;

public final class DBConvert_53_4_1 extends AbstractConverter
{
    public DBConvert_53_4_1()
	{
		super(DBConvert_53_4_0.class);
	}
    
	public final Connection convert(Connection connection) throws Exception
	{
		try
		{
			logger.info("deleting RemoteConfiguration.txt File...");
			// File.delete signals failure by returning false, which is not checked, so only a
			// thrown exception aborts the upgrade.
			new File(ConfigurationRegistry.getRemoteConfigurationFile()).delete();
		}
		catch (Exception e)
		{
			throw new UpgradeException("Failed to delete RemoteConfiguration.txt File", e);
		}

		return connection;
	}
}
