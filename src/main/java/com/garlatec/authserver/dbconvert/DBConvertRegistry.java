package com.garlatec.authserver.dbconvert;

import com.garlatec.h2a.database.conversion.Converter;
import com.garlatec.h2a.database.conversion.ConverterRegistry;
import com.garlatec.h2a.mgtserver.DBVersion;
import com.garlatec.h2a.mgtserver.errors.UpgradeException;

/** 
 * The objective of this class is to provide the converter registry to use in order
 * to upgrade the Authentication Server database to the latest version. 
 */
public final class DBConvertRegistry extends ConverterRegistry
{
    /**
     * The converters, oldest first.
     */
    private static final Class<? extends Converter>[] CONVERTERS = new Class[]
	{
		DBConvert_53_0_0.class,
	    DBConvert_53_1_0.class,
	    DBConvert_53_2_0.class,	// Delete templates/ and upgrade/ dir from dataauthserver/ dir
	    DBConvert_53_2_1.class,	// Clean old configfiles
	    DBConvert_53_4_0.class,	// Upgrade OpenDS to OpenDJ
	    DBConvert_53_4_1.class,	// delete RemoteConfiguration.txt File 
	    DBConvert_54_0_0.class, 	// delete Method Cache File
	};
    
    /** DB versions from converters. */
    private static DBVersion[] dbVersions;
    
    /** Flag toggled while running conversions. */
    public static boolean upgradeMode = false;
    
	protected final Class<? extends Converter>[] getConverters()
	{
		return CONVERTERS;
	}
	
    public DBConvertRegistry() throws UpgradeException
    {
    }

	/**
	 * Load versions if necessary, return it in any case.
	 */
	public static final synchronized DBVersion[] loadVersions()
	{
		if (dbVersions == null)
		{
			dbVersions = buildVersions(CONVERTERS);
		}
		return dbVersions;
	}
	
	protected final DBVersion[] getVersions()
	{
		return loadVersions();
	}
	
	/**
	 * Upgrade by running the converters.
	 * @throws UpgradeException 
	 */
	public static void upgrade() throws UpgradeException
	{
		runConversions(loadVersions());
	}		
}
