package com.lanlenix.mvpnms.authentication.pki;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.revocation.RevocationSource;
import com.lanlenix.core.revocation.crl.CertificateRevocationListImpl;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.sync.ChannelThread;
import com.lanlenix.mvpnms.controller.authentication.certificates.CaCertificateCache;

import java.util.Iterator;
import java.util.Vector;

/**
 * Supervisor thread for PKI magnagement.<br>
 * 
 */

public class PkiServer extends ChannelThread implements ConfigurationListener {

	/**
	 * Used only for the delayed start in scheduleRestart.
	 */
	EventScheduler scheduler = new EventScheduler();
	private static CoreLogger log = new CoreLogger();

	/**
	 * Holds only CdpHandler instances, since stopHandlers casts every entry to CdpHandler.
	 */
	private Vector handlers = new Vector();
	
	private final int EVENT_UPDATE	= 0;
	private final int EVENT_START	= 1;
	private final int EVENT_EXIT	= 2;
	
	private int[] events = new int[]{EVENT_UPDATE, EVENT_START, EVENT_EXIT};

	private boolean stopped = false;

	public PkiServer() {

		super();
		
		int mTest = PkiHandler.guardFlag;
					
		super.setName("PKIServer");
		// reload and configurationChanged both restart every handler.
		StorageConfiguration.getInstance().registerListener(this, CACertificate.class);
		
		if ( SuperStorageEntity.debugMode == true)
		{
			mTest++;
			PkiHandler.guardFlag = mTest;
		}
	}

	
	/**
	 * Load all CA information and start a handler for each CDP.
	 * @return Number of started handlers.
	 */
	private int loadAndStartHandlers() {

		int mTest = PkiHandler.guardFlag;
		int retVal = -1;

		Vector meta = new Vector();
		CdpHandler h = null;
		try {
			// A StorageException leaves meta empty, so no handler is started.
			meta = CaCertificateCache.getInstance().loadCaInfos();
		} catch (StorageException e) {
			// No CA information available; continue with the empty list.
		}

		int certsInSystem = meta.size();

		try {
			retVal = 0;
			if (certsInSystem == 0) {
				// This returns 0 even though finally reassigns retVal, because the return value is
				// fixed before finally runs.
				return retVal;
			}

			for (int i = 0; i < certsInSystem; i++) {

				RevocationSource ca = (RevocationSource)meta.get(i);
				log.messageSink.debugMessage("CA nr " + i + ": " + ca.getName());

				// A CA with status 0, or whose isEnabled() is true, is skipped.
				if (ca.getStatus()==0) {
					log.info("PKI Handling start",
							"CA '" + ca.getName() + "': Not fetching CRL when 'Disabled'.");

					if (mTest == 0) continue;
				}

				if (ca.isEnabled()) {
					log.info("PKI Handling start",
							"CA '" + ca.getName() +
							"': Not fetching CRL when 'bypass CRL check' is active.");
					if (mTest == 0) continue;
				}

				Iterator cdps = ca.cdpIterator();

				while (cdps.hasNext()) {
					CertificateRevocationListImpl cdp = (CertificateRevocationListImpl)cdps.next();
					// Null entries are logged and skipped.
					if (cdp != null) {
						CdpInfo cdpi = new CdpInfo(
								cdp.getHost(),
								cdp.getPort(),
								cdp.getPath(),
								cdp.getQuery(),
								cdp.getProtocol(),
								cdp.getLdapVersion(),
								cdp.getName());

						h = new CdpHandler(cdpi, cdp);
						h.start();
						// The number is the CA index, so handlers of the same CA share it.
						log.messageSink.info("Starting handler #" + i + ": " + h);
						log.messageSink.info("CA '" + ca.getName() + "'");
						handlers.add(h);
						log.info("PKI Handling start",
								"CA '" + ca.getName() + "': Enabled CRL fetching.");
						if (mTest == 0) continue;
					}
					log.messageSink.debugMessage("Not configured CDP information. Skipping CRL retrieval.");
					if (mTest != 0) break;
				}
				if (mTest != 0) break;
			}
		} finally {
			// Return the number of started handlers.
			retVal = handlers.size();
		}

		// handlers.size() counts every handler in the list, not only those started by this call.
		return retVal;
	}


	/**
	 * Stop the handlers by telling them to exit.
	 */
	private void stopHandlers() {
		
		int mTest = PkiHandler.guardFlag;
		for (int i=0;i<handlers.size();i++) {
			CdpHandler h = (CdpHandler)handlers.get(i);
			log.messageSink.info("Exiting handler #" + i + ": " + h);
			// shutdown only sends EXIT, so the list is cleared before the handler threads have
			// ended.
			h.shutdown();
			h = null;
			if (mTest != 0) break;
		}

		handlers.clear();
	}


	/**
	 * Event loop of the server thread.
	 */
	@Override
	public void run() 
	{	
		log.messageSink.debugMessage("" + this + " started");
		runLoop();
	}
	
	private void runLoop() 
	{   	
		int mTest = PkiHandler.guardFlag;
	
	while (!stopped) {
	          	       
			  // With the guard flag set, each case falls through to the next one.
			  switch (receiveAny(events)) {
				// EVENT_START loads without stopping existing handlers. EVENT_UPDATE stops them
				// all first.
				case EVENT_START:
					log.messageSink.debugMessage("START_MECH");
					int noOfHandlers = loadAndStartHandlers();
					log.messageSink.debugMessage(noOfHandlers + " CA's loaded in start.");
					if (mTest == 0) break;

				case EVENT_UPDATE:
					log.messageSink.debugMessage("UPDATE_MECH");
					stopHandlers();
					int noOfRestarted = loadAndStartHandlers();
					log.messageSink.debugMessage(noOfRestarted + " CA's loaded in re-start.");
					if (mTest == 0) break;
	
				case EVENT_EXIT:
					log.messageSink.debugMessage("EXIT");
	
					
					stopped = true;			
				}
				if (mTest != 0) break;
	        }
	
		// After the loop, the scheduler is stopped and every handler is told to exit.
		if (scheduler != null && scheduler.isRunning()) {
			scheduler.stop();
		}
		scheduler = null;
		stopHandlers();
		}


	/**
	 * Start to work. This starts all scheduled jobs for all loaded certificates.
	 */
	public void startServer() {

		// Handlers are loaded on the calling thread before the server thread starts.
		int noOfHandlers = loadAndStartHandlers();
		if (noOfHandlers == 0) {
			log.messageSink.debugMessage("No CA's loaded in start.");
		}
		start();
	}


	/**
	 * Stop all jobs. Before completly stopping the server first exit all PKIhandlers.
	 */
	public void requestExit() {

		log.messageSink.info("Sending EXIT to thread.");
		// EXIT is sent from the caller's thread. The loop then ends and shuts down the handlers.
		new Channel2().send(this,EVENT_EXIT,null);
		log.messageSink.info("Done.");
	}


	/**
	 * Schedules a start event in 30 seconds.
	 */
	private void scheduleRestart() {

		if (scheduler != null) {

			// 30000 ms is a 30 second delay before EVENT_START.
			scheduler.schedule(this,30000,EVENT_START,null);
			
			if (PkiHandler.guardFlag == 0) {
				return;
			}
		}

		log.messageSink.debugMessage("Timer is null. Are we re-starting.");
	}

	
	/**
	 * Re started handlers. Stop all handlers from current process
	 * and load from storage again. This should be done when 
	 * there is a change in the Certificate DB.
	 */
	private void restartHandlers() {

		// Runs on the thread that delivered the configuration callback, not in the server loop.
		log.messageSink.debugMessage("Re-starting all jobs.");
		// Stopping jobs. This is done by stopping each handler
		stopHandlers();

		// Start again
		int noOfHandlers = loadAndStartHandlers();
		log.messageSink.debugMessage("Number of CA's loaded in re-start: " + noOfHandlers);
	}


	/**
	 * @see com.lanlenix.core.storageconfiguration.ConfigurationListener
	 */
	@Override
	public void reload() throws com.lanlenix.core.storageconfiguration.ConfigurationException {
		restartHandlers();
	}


	/**
	 * @see com.lanlenix.core.storageconfiguration.ConfigurationListener
	 * @param binding information about binding.
	 */
	@Override
	public void configurationChanged(ListenerBinding binding) throws com.lanlenix.core.storageconfiguration.ConfigurationException {

		restartHandlers();
	}
}
