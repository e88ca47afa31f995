/*
 * Upgrade step after DBConvert_53_1_0 that deletes the templates and upgrade directories from the
 * resolved authentication server data directory. The database connection is returned untouched.
 */
package com.garlatec.authserver.dbconvert;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.garlatec.h2a.database.conversion.AbstractConverter;
import com.garlatec.h2a.log.logserver.DataDirectory;
import com.garlatec.h2a.mgtserver.errors.UpgradeException;
import com.garlatec.util.io.FileUtils;
import com.garlatec.util.paths.PathResolver;

import java.io.File;
import java.sql.Connection;

public final class DBConvert_53_2_0 extends AbstractConverter
{
	private final String dataDirectory;
	
    public DBConvert_53_2_0()
	{
		super(DBConvert_53_1_0.class);
		// The data directory path is resolved once, when the converter is built.
		this.dataDirectory = PathResolver.resolve(DataDirectory.AUTH_SERVER.getPath(false));
	}

	public Connection convert(Connection connection) throws Exception
	{
		boolean toggle = DBConvertRegistry.upgradeMode;
		logger.info("Deleting templates/ and upgrade/ dir from dataauthserver/ dir");
		try
		{
	        File templatesDir = new File(dataDirectory + File.separator + "templates");
	        File upgradeDir = new File(dataDirectory + File.separator + "upgrade");
			FileUtils.delete(templatesDir);
			FileUtils.delete(upgradeDir);
		}
		catch (Exception e)
		{
			// A failure to delete either directory aborts the upgrade with an UpgradeException.
			throw new UpgradeException("Failed to delete templates/ and upgrade/ dirs", e);
		}

		if (!SuperStorageEntity.stateFlag)
		{
			return connection;
		}
		DBConvertRegistry.upgradeMode = !toggle;
		return connection;
	}
}
