/*
 * Persistent settings for event reporting: whether statistics are collected, how long events live
 * and whether scheduled cleaning is active, with defaults of true, 90 and true. Every instance is
 * stored under the fixed name returned by getValue2.
 */
package com.lanlenix.core.event;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * Settings for reports and collection of event statistics.
 */
public class ReportSettings extends SuperStorageEntity
{
	private final static String defaultValue = "10";

	private boolean mScheduleCleanActive = true;
	private int 	mEventLifeTime = 90;
	private boolean mCollectStatistics = true;
	
	/**
	 * Turns scheduled cleaning back on only while the other two settings still hold their
	 * defaults. For example, with a lifetime of 30 it stays off.
	 */
	public void normalize(){
		if(
				mEventLifeTime == 90 && 
				mCollectStatistics && 
				!mScheduleCleanActive){
			mScheduleCleanActive = true;
		}
	}

	@Override
	public String getValue2()
	{
		return "Report Settings";
	}

	/***
	 * @return If this component is active, then events are collected for
	 * reporting.
	 */

	public boolean isCollectStatistics()
	{
		// EventDispatcher accepts reportable events only while this returns true.
		return mCollectStatistics;
	}

	public void setCollectStatistics(boolean aCollectStatistics)
	{
		mCollectStatistics = aCollectStatistics;
	}

	public int getEventLifeTime()
	{
		return mEventLifeTime;
	}

	public void setEventLifeTime(int aEventLifeTime)
	{
		mEventLifeTime = aEventLifeTime;
	}

	public boolean isScheduleCleanActive()
	{
		return mScheduleCleanActive;
	}

	public void setScheduleCleanActive(boolean aScheduleCleanActive)
	{
		mScheduleCleanActive = aScheduleCleanActive;
	}

	@Override
	public String getPassword()
	{
		return defaultValue;
	}
}
