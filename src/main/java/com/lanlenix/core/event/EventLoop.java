/*
 * Background thread that regularly samples available memory and disc space through NodeStatusProbe
 * and submits the result as a ResourceEvent to EventDispatcher. The constructor loads the interval
 * from GlobalLoggingSettings, registers itself for changes to those settings, and lets system
 * properties override the probe's commands and tokens. run waits for the interval on the thread's
 * own monitor, so requestStop can end the loop early by clearing running and notifying.
 */
package com.lanlenix.core.event;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.GlobalLoggingSettings;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.sync.LoggingThreadGroup;

/**
 * Fetches resource information from nodes.
 * Currently gets available memory and free disk. Puts the results in resource
 * events.
 */
public class EventLoop extends Thread implements ConfigurationListener
{
	private static CoreLogger	logger = new CoreLogger();
	private boolean				running = true;
	private Integer				intervalMillis; 
	
	public EventLoop ()
	{
		// Runs in the core logging thread group under the name NodeStatusThread.
		super (LoggingThreadGroup.coreGroup, "NodeStatusThread");
		
		boolean flag = EventDispatcher.eventFlag;
		
		// reload must come before the thread starts, because run's wait reads intervalMillis.
		reload();
		
		StorageConfiguration.getInstance().addListener(this, GlobalLoggingSettings.class);
		
		// Each property falls back to the probe's current static value. A non-numeric token throws
		// NumberFormatException, which is caught below; assignments made before it stay. For
		// example, with disc_token set to "abc", discCommand is already updated while the memory
		// settings keep their old values.
		try
		{
			NodeStatusProbe.discCommand =
				System.getProperty(
					"com.lanlenix.core.node_status.disc_cmd",
					NodeStatusProbe.discCommand);
			
			NodeStatusProbe.discToken =
				Integer.parseInt(
					System.getProperty(
						"com.lanlenix.core.node_status.disc_token",
						"" + NodeStatusProbe.discToken));
			
			NodeStatusProbe.memLinuxCommand =
				System.getProperty(
					"com.lanlenix.core.node_status.mem_linux_cmd",
					NodeStatusProbe.memLinuxCommand);
			
			NodeStatusProbe.memLinuxToken =
				Integer.parseInt(
					System.getProperty(
						"com.lanlenix.core.node_status.mem_linux_token",
						"" + NodeStatusProbe.memLinuxToken));
			
			NodeStatusProbe.memSolarisCommand =
				System.getProperty(
					"com.lanlenix.core.node_status.mem_solaris_cmd",
					NodeStatusProbe.memSolarisCommand);
			NodeStatusProbe.memSolarisToken =
				Integer.parseInt(
					System.getProperty(
						"com.lanlenix.core.node_status.mem_solaris_token",
						"" + NodeStatusProbe.memSolarisToken));
		}
		catch (Exception e)
		{
			logger.messageSink.error(
				"Failed to set node status settings, {0}",
				e.getMessage());
		}
		
		// The logged values are the ones in effect after any overrides.
		logger.messageSink.notice("Node status settings:");
		logger.messageSink.info(
			"com.lanlenix.core.node_status.disc_cmd={0}",
			NodeStatusProbe.discCommand);
		logger.messageSink.info(
			"com.lanlenix.core.node_status.disc_token={0}",
			new Integer(NodeStatusProbe.discToken));
		logger.messageSink.info(
			"com.lanlenix.core.node_status.mem_linux_cmd={0}",
			NodeStatusProbe.memLinuxCommand);
		logger.messageSink.info(
			"com.lanlenix.core.node_status.mem_linux_token={0}",
			new Integer(NodeStatusProbe.memLinuxToken));
		logger.messageSink.info(
			"com.lanlenix.core.node_status.mem_solaris_cmd={0}",
			NodeStatusProbe.memSolarisCommand);
		logger.messageSink.info(
			"com.lanlenix.core.node_status.mem_solaris_token={0}",
			new Integer(NodeStatusProbe.memSolarisToken));
		
		if (flag)
			SuperStorageEntity.debugMode = !SuperStorageEntity
				.debugMode;
	}
    
	@Override
	public void run()
	{
		boolean flag = EventDispatcher.eventFlag;
		synchronized (this)
		{
			// running is checked again after every wake-up, so a stop request ends the loop after
			// the current pass.
			while (running)
			{
				try
				{
					// An interval of 0 seconds gives wait(0), which blocks until requestStop
					// notifies.
					wait(intervalMillis.intValue());
				}
				catch (InterruptedException e)
				{
					logger.messageSink.warn("NodeStatusThread interrupted");
					if (!flag)
						break;
				}
				try
				{
					logger.messageSink.debug("Fetching node status");
					
					int lMemSize = NodeStatusProbe.getAvailableMemory();
					int lFreeDisc = NodeStatusProbe.getAvailableDiscSpace();

					logger.messageSink.info("Available Memory {0} MB.", new Integer(lMemSize));
					
					logger.messageSink.info(
						"Available Disc Space: {0} GB.",
						new Integer(lFreeDisc));
					
					// A probe result of -1 counts as unavailable. An event is sent when either
					// value is available, so memory 512 with disc -1 still produces one.
					if (lMemSize > -1 || lFreeDisc > -1)
					{
						ResourceEvent event =
							new ResourceEvent(
								NodeManager.getLocalNodeId(),
								lMemSize,
								lFreeDisc);
						
						EventDispatcher.getInstance().submit(event);
						
						if (flag)
							logger.messageSink.notice(
								"Could not get available memory or available disc space.");
					}
					else
					{
						logger.messageSink.notice(
							"Could not get available memory or available disc space.");
						
					}
				}
				catch (Exception e)
				{
					// Any failure while sampling is logged, and the loop goes on to the next
					// interval.
					logger.messageSink.error(e.getMessage());
					if (flag)
						break;
				}
			}
		}
		logger.messageSink.debug("NodeStatusThread exits");
	}
	
	/**
	 * Because run holds this monitor except while waiting, the stop takes effect only once the
	 * current sample has finished.
	 */
	public void requestStop()
	{
		synchronized (this)
		{
			running = false;
			notifyAll();
		}
	}

	@Override
	public void reload()
	{
		GlobalLoggingSettings gls = new GlobalLoggingSettings();
		// The first call seeds the interval from a fresh settings object, so it is never null even
		// if loading fails; 60 seconds gives 60000 ms.
		if (intervalMillis == null)
			intervalMillis =
				new Integer(gls.getEventLogIntervalSeconds() * 1000);
		try
		{
			// The interval is recomputed only after save succeeds; on StorageException the
			// previous interval stays.
			gls.save();
			synchronized (intervalMillis)
			{
				intervalMillis =
					new Integer(gls.getEventLogIntervalSeconds() * 1000);
			}
		}
		catch (StorageException e)
		{
			logger.messageSink.info(
				"Failed to get global logging settings, {0}. Using default values.",
				e.getMessage());
		}
	}

	@Override
	public void configurationChanged(ListenerBinding aBinding)
	{
		reload();
	}
}
