/*
 * Singleton that decides whether each submitted LogEntry is accepted, using its severity range,
 * the licensed features and the current ReportSettings. An accepted entry is logged through the
 * error sink, or held in a bounded queue while the storage configuration is initializing and the
 * log collector is disabled. flushQueue later resubmits queued entries through the same path and
 * then clears the queue. ReportSettings are refreshed by reload on construction and on every
 * configurationChanged call.
 */
package com.lanlenix.core.event;

import com.lanlenix.core.license.License;
import com.lanlenix.core.logcollector.LogCollectorManager;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.LogEntry;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

import java.util.Iterator;
import java.util.Vector;

public class EventDispatcher implements ConfigurationListener
{
	private static EventDispatcher	instance;
	private static CoreLogger		logger = new CoreLogger();
	private ReportSettings			reportSettings;
	private Vector 					queue=new Vector();
	public static boolean			eventFlag;

	private EventDispatcher()
	{
		reload();
	}
	/**
	 * Entry point to this singleton
	 */
	public static synchronized EventDispatcher getInstance()
	{
		// getInstance is synchronized, so concurrent first calls still create a single instance.
		if (instance == null)
			instance = new EventDispatcher();
		
		return instance;
	}

	/**
	 * Logs the event, or queues it while the storage configuration is
	 * initializing and the log collector is not enabled.
	 */
	public void submit(LogEntry aEntry)
	{
		boolean acceptEvent = false;
		
		// Reportable entries need the Reporting license plus statistics collection; other entries
		// are accepted only when the Alerts license is present.
		if (isReportable(aEntry))
		{
			if (isReportingEnabled())
			{
				// Reads the setting under the same lock that reload holds while refreshing the
				// settings.
				synchronized (reportSettings)
				{
					if (reportSettings.isCollectStatistics())
					{
						acceptEvent = true;
					}
				}
				if (eventFlag && isAlertsEnabled())
					acceptEvent = true;
			}
		}
		else if (isAlertsEnabled())
			acceptEvent = true;
		
		
		
		if (acceptEvent)
		{
			// Entries are logged straight away unless configuration is still initializing and the
			// log collector is off.
			if ((!StorageConfiguration.isInitializing()) ||
				LogCollectorManager.getInstance().isEnabled())
			{
				logger.errorSink.logEntry(aEntry);
			}
			else
			{
				synchronized (queue)
				{
					// The queue is capped at 10000 entries; an entry arriving at the cap is
					// dropped with an error message rather than queued.
					if (queue.size()==10000)
					{
						logger.messageSink.error("Could not queue event: {0}, queue size limit reached.",aEntry);
					}
					else
					{
						queue.add(aEntry);
					}						
				}
				
			}
		}
	}

	private boolean isReportable(LogEntry aEntry)
	{
		// Bounds are inclusive: severities 32768 through 32788 are reportable.
		return aEntry.getSeverity() >= 0x8000
			&& aEntry.getSeverity() <= 0x8014;
	}

	/**
	 * A reporting module must be present in the license to reporting be performed.
	 */
	private boolean isReportingEnabled()
	{
		return License.getInstance().isSectionLicensed(
			"Feature/Reporting");
	}

	/**
	 * An alerts module must be present in the license for alerts to be raised.
	 */
	private boolean isAlertsEnabled()
	{
		return License.getInstance().isSectionLicensed(
			"Feature/Alerts");
	}
	
	@Override
	public void reload()
	{
		// The settings object is created on the first reload and reused by later ones.
		if (reportSettings == null)
			reportSettings = new ReportSettings();
		
		synchronized (reportSettings)
		{
			try
			{
				reportSettings.save();
			}
			catch (StorageException e)
			{
				// On a storage failure the settings are replaced by a fresh instance holding the
				// defaults.
				logger.messageSink.info(
					"Failed to get report settings, {0}. Using default values.",
					e.getMessage());
				reportSettings = new ReportSettings();
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.lanlenix.core.storageconfiguration.ConfigurationListener#configurationChanged(com.lanlenix.core.storageconfiguration.ListenerBinding)
	 */
	@Override
	public void configurationChanged(ListenerBinding aBinding)
	{
		reload();
	}
	
	/**
	 * Resubmits each queued entry with a 25 ms pause between them, then clears the queue. The
	 * queue lock is held throughout, so any other submit that needs to queue waits for the flush
	 * to end; 400 entries take about 10 seconds in pauses alone.
	 */
	public void flushQueue()
	{
	    boolean fl = eventFlag;
	    
		synchronized (queue)
		{
			if (queue.size()>0)
			{
				logger.messageSink.debug("Event logger queue now " + queue.size());
				Iterator iterator=queue.iterator();
				while (iterator.hasNext())
				{
					submit((LogEntry)iterator.next());
					try
					{
						// An interrupt during the pause is ignored, and flushing goes on with the
						// next entry.
						Thread.sleep(25);
					}
					catch (InterruptedException e)
					{
						// ignore
					}
					if (fl)
					{
						break;
					}
				}
				queue.clear();
				logger.messageSink.debug("Event logger queue cleared.");
			}
		}
	}
}
