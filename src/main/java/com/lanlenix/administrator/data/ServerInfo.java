/*
 * Start-up helpers that log to both standard error and the core logger, record the running build
 * number in storage, and decide whether an update is needed. checkBuildNumber and isUpdateRequired
 * both call save on a new BuildNumber first and handle error code 3 apart from other errors.
 * isUpdateRequired also compares the VersionEntity2 from loadState with the caller's version.
 */
package com.lanlenix.administrator.data;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.BuildNumber;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.VersionEntity2;
import com.lanlenix.core.version.VersionInfo;

public class ServerInfo
{
    private final static CoreLogger log = new CoreLogger();

    public static int mode = 0;

    public static void logInfo(final String s)
    {
        // Each message is printed to the console as well as written to the log.
        System.err.println(s);
        log.messageSink.info(s);
    }

    public static void logWarning(final String s)
    {
        System.err.println(s);
        log.messageSink.warn(s);
    }

    public static void checkBuildNumber() throws StorageException
    {
        String current = VersionInfo.getInstance().getBuild();
        BuildNumber buildNumber = new BuildNumber();
        try
        {
            buildNumber.save();
            buildNumber.setBuildNumber(current);
            buildNumber.persist();
        }
        catch(StorageException ex)
        {
            // With code 3 the current build is still set and persisted; any other code is rethrown
            // without setting the build.
            if(ex.getErrorCode() == 3)
            {
                buildNumber.setBuildNumber(current);
                buildNumber.persist();
            }
            else
            {
                throw ex;
            }
        }
    }

    public static VersionEntity2 loadState() throws StorageException
    {
        final VersionEntity2 v = new VersionEntity2();
        try
        {
            v.save();
        }
        catch(StorageException ex)
        {
            if(ex.getErrorCode() == 3)
            {
                /*
                 * Error code 3 is tolerated, the entity is returned as is
                 */
            }
            else
            {
                throw ex;
            }
        }
        return v;
    }

    /**
     * Check whether a class derives from SuperStorageEntity.
     * 
     * @param c
     */
    public static boolean isStorageEntity(final Class c)
    {
        Class cTmp = c;
        // For a class that extends SuperStorageEntity directly, the loop stops after one step and
        // the method returns true; for String it reaches Object and returns false.
        while(cTmp != SuperStorageEntity.class && cTmp != Object.class)
        {
            cTmp = cTmp.getSuperclass();
        }
        return (cTmp == SuperStorageEntity.class);
    }

    public static boolean isUpdateRequired(String version) throws StorageException
    {
        String compareVersion = VersionInfo.getInstance().getBuild();
        BuildNumber buildNumber = new BuildNumber();
        try
        {
            buildNumber.save();
            // If the stored build differs from the running one, for example 100 against 101, an
            // update is needed and the version entity is not checked.
            if(!buildNumber.getBuildNumber().equals(compareVersion))
            {
                return true;
            }
        }
        catch(StorageException ex)
        {
            if(ex.getErrorCode() == 3)
            {
                return true;
            }
            /* Other errors fall through to the version entity check */
        }
        VersionEntity2 versionEntity = loadState();
        // Otherwise the result depends only on whether the version entity's password field equals
        // the given version string.
        return !versionEntity.getPassword().equals(version);
	}
}
