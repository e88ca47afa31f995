/*
 * Last converter in the chain, following DBConvert_53_4_1. It deletes the authentication method
 * cache file through DataStorage, turns any exception into an UpgradeException and returns the
 * connection unchanged.
 */
package com.garlatec.authserver.dbconvert;

import com.garlatec.dataserver.datastorage.AuthMethodStorage;
import com.garlatec.dataserver.datastorage.DataStorage;
import com.garlatec.h2a.database.conversion.AbstractConverter;
import com.garlatec.h2a.mgtserver.errors.UpgradeException;

import java.sql.Connection;

public final class DBConvert_54_0_0 extends AbstractConverter
{
    public DBConvert_54_0_0()
	{
		super(DBConvert_53_4_1.class);
	}
    
	public final Connection convert(Connection connection) throws Exception
	{
		try
		{
			logger.info("deleting Method Cache File...");
			DataStorage.delete(AuthMethodStorage.getCacheFile());
		}
		catch (Exception e)
		{
			throw new UpgradeException("Failed to delete Method Cache File", e);
		}

		return connection;
	}
}
