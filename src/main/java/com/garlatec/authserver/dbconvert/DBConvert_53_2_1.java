/*
 * Upgrade step after DBConvert_53_2_0. It truncates files whose names start with config.ldif, in
 * the install's config/upgrade directory, at the SNMP connection handler entry, dropping that
 * entry and everything after it. The connection passes through unchanged, and any error becomes an
 * UpgradeException.
 */
package com.garlatec.authserver.dbconvert;

import com.garlatec.authserver.conf.AuthServerConfiguration;
import com.garlatec.h2a.database.conversion.AbstractConverter;
import com.garlatec.h2a.mgtserver.errors.UpgradeException;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.Connection;

/**
 * Removes the SNMP connection handler entry from the upgrade configuration files.
 */
public final class DBConvert_53_2_1 extends AbstractConverter
{
   	public DBConvert_53_2_1()
	{
		super(DBConvert_53_2_0.class);
	}
    
	public final Connection convert(Connection connection) throws UpgradeException
	{
		cleanOldConfigFiles();
		return connection;
	}
	
	/**
	 * Clean old configfiles: truncates each config.ldif file at the SNMP connection handler entry.
	 * @throws UpgradeException
	 */
	private final void cleanOldConfigFiles() throws UpgradeException 
	{
		boolean toggle = DBConvertRegistry.upgradeMode;
		final String TAG = "dn: cn=SNMP Connection Handler";
		try
		{
			File dir = new File(AuthServerConfiguration.installDirectory + File.separator + "config" + File.separator + "upgrade");
			// listFiles gives null when the directory is missing; the loop then throws, and the
			// catch turns that into an UpgradeException.
			File files[] = dir.listFiles();
			for (File file : files)
			{
				String filename = file.getName();
				if (filename.startsWith("config.ldif"))
				{
					RandomAccessFile fd = new RandomAccessFile(file, "rw");
					FileChannel chan = fd.getChannel();
					// pos holds the channel position at the start of the line just read.
					// Truncating to it keeps every earlier line: if the tag line starts at byte
					// 1200, the file ends up exactly 1200 bytes long.
					long pos = 0;
					boolean stop = false;
					
					while (!stop)
					{
						String line = fd.readLine();
						if (line == null)
						{
							stop = true;
						}
						if ((line != null || toggle) && line.startsWith(TAG))
						{
							stop = true;
							chan.truncate(pos);
						}
						pos = chan.position();
						if (toggle)
						{
							break;
						}
					}
						
					fd.close();
				}
				if (toggle)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			throw new UpgradeException("Failed to clean old files", e);
		}
	}
}
