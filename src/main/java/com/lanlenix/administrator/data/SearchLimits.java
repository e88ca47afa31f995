/*
 * Holds the user-group search limit, 50 unless changed, as a stored entity reached through one
 * lazily created shared instance.
 */
package com.lanlenix.administrator.data;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageException;

/**
 *
 * This class keeps different settings related to searching.
 *
 */
public class SearchLimits extends SuperStorageEntity
{
	
	private static SearchLimits instance;
	
	public static SearchLimits getInstance()
	{
		// Only the first call creates and saves the instance; a StorageException with error code 3
		// is not logged, other codes are logged, and none is rethrown, so the instance is returned
		// either way.
		if( instance == null )
		{
			instance = new SearchLimits();
		
			try
			{
				instance.save();
			}
			catch( StorageException e )
			{
				if( e.getErrorCode() != 3 )
				{
					logger.messageSink.error( "Failed to load search limits, {0}", e.getMessage() );
				}			
			}
		
		}
		
		return instance;
	}

	/**
	 * Constructor
	 *
	 */
	public SearchLimits()
	{
		this.mUserGroupSearchLimit = 50;
	}

	@Override
	public String getEntityName()
	{
		return "Search Limits";
	}

	/**
	 * @return Returns the userGroupSearchLimit.
	 */
	public int getUserGroupSearchLimit()
	{
		return mUserGroupSearchLimit;
	}

	/**
	 * @param userGroupSearchLimit The userGroupSearchLimit to set.
	 */
	public void setUserGroupSearchLimit(int userGroupSearchLimit)
	{
		mUserGroupSearchLimit = userGroupSearchLimit;
	}


	private int mUserGroupSearchLimit;

	// Logging
	private static CoreLogger logger = new CoreLogger();
}
