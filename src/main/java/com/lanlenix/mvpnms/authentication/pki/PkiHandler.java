package com.lanlenix.mvpnms.authentication.pki;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.revocation.crl.CertificateRevocationListImpl;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.sync.ChannelThread;

import java.text.DateFormat;
import java.util.Date;

/**
 * Base class for PKI handling
 */
public abstract class PkiHandler extends ChannelThread {
	
	private static CoreLogger log = new CoreLogger();
	
	/**
	 * After this timeout the handler returns to idle, and a reply that arrives later is dropped.
	 */
	private static final int RETRIEVAL_TIMEOUT_MS = 240000; // 4 mins.
	
	/**
	 * RepositoryRetriever sends the literal 2, so EVENT_REPLY must stay 2.
	 */
	private static final int EVENT_MANAGER = 0;
	private static final int EVENT_TIMEOUT = 1;
	private static final int EVENT_REPLY   = 2;
	private static final int EVENT_EXIT    = 3;
	
	private int[] activeEvents;
	/**
	 * While retrieving, EVENT_MANAGER is left out of the set passed to receiveAny. No second
	 * retrieval starts until a reply or timeout arrives.
	 */
	private int[] idleEvents = new int[]{EVENT_MANAGER, EVENT_TIMEOUT, EVENT_REPLY, EVENT_EXIT};
	private int[] retrievingEvents = new int[]{EVENT_TIMEOUT, EVENT_REPLY, EVENT_EXIT};
	
	private CertificateRevocationListImpl certificate;
	private boolean finished = false;
	private int iterations = 0;
	private String startedAt = "";
	
	private boolean retrieving    = false;
	private ChannelThread retriever = null;			
	/**
	 * Increased for each retrieval and carried in the timeout payload, so a timer from an earlier
	 * retrieval is ignored.
	 */
	private int retrievalId = 0;
	
	
	public static int guardFlag = 0;
	
	EventScheduler scheduler = new EventScheduler();

	private CdpInfo cdpInfo;
	
	public PkiHandler(CdpInfo cdpInfoIn, CertificateRevocationListImpl crlIn) {
		
		int mTest = guardFlag; 
		super.setName("PKIHandler");
		certificate = crlIn;
		cdpInfo     = cdpInfoIn;
		
		
		if ( mTest != 0)
		{
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
	}


	/**
	 * Schedule a CRL retrieval
	 * 
	 * @param delay Time in ms from now when to schedule event.
	 * @param cdpInfoIn Object holding info about CDP
	 * @param crlIn The object sent along with the request. It is needed
	 *        to be able to reference back to correct CRL storage when performing update.
	 */
	protected void scheduleRetrieval(long delay, CdpInfo cdpInfoIn, Object crlIn) {
		
		// startRetrieval reads the RetrieveRequest sent with this event.
		scheduleTimer(delay,EVENT_MANAGER,new RetrieveRequest(this, cdpInfoIn, crlIn));
	}
	 
	/**
	 * Callback with the retrieved crl.
	 * 
	 * @param crl The CRL object - is null if no CRL has been retrieved
	 * @param payload Object sent in the original fetch request 
	 */
	protected abstract void handleRetrieved(Object crl, Object payload);

	
	/**
	 * Checks when the next retrieval is due and schedules it.
	 */
	protected abstract void checkNextUpdate(CdpInfo cdpInfoIn, CertificateRevocationListImpl crlIn);
	
	
	/**
	 * Hook for start-up operations; not invoked by this class.
	 */
	protected abstract void onStart();


	/**
	 * Shuts down the handler by sending an exit event to itself.
	 *
	 */
	public synchronized void shutdown() {

		log.debugMessage("");
		
		send(this,EVENT_EXIT,null);
	}


	@Override
	public void run() 
	{
		log.debugMessage("");
		
		startedAt = new String(DateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.FULL).format(new Date()) + " (" + System.currentTimeMillis() +")");
		runLoop();
	}


/**
 * Main loop.
 */
private void runLoop() 
{   	
	int mTest = guardFlag;

	log.debugMessage("");
	// reset() schedules the first retrieval through checkNextUpdate before any event is received.
	reset();

	while (!finished) {
	
		// With the guard flag set, each case falls through to the next one.
		switch(receiveAny(activeEvents)) {
	
			case EVENT_MANAGER: {
				
				log.debugMessage("PKIMANAGER_EVENT"); 
				
				startRetrieval(); 
				
				if (mTest == 0) break;
			}		
	
			case EVENT_REPLY: {

				log.debugMessage("REPOSITORY_RETRIEVE_REPLY");

				onRetrieveReply();
			
				if (mTest == 0) break;
			}
	
			case EVENT_TIMEOUT: {
	
				log.debugMessage("REPOSITORY_RETRIEVE_TIMEOUT");
	
				onRetrieveTimeout();
	
				if (mTest == 0) break;
			}
			
	
			case EVENT_EXIT: {
	
				log.debugMessage("EXIT");
	
				finished = true;
				if (mTest == 0) break;
			}

			default:
				iterations++;
		}

		if (mTest != 0) break;
	}
	
	// The scheduler is stopped and dropped here, so the handler schedules nothing after its loop
	// ends.
	if ( scheduler != null) {
		scheduler.stop();
		scheduler = null;
	}

	retrieving  = false;
	retriever   = null;
	}

	
	/**
	 * Reset the thread to idle state.
	 */
	private void reset() {
		
		activeEvents = idleEvents;

		// Check when the next retrieval is due.
		checkNextUpdate(cdpInfo, certificate);
	}
	
	
	/**
	 * Accept a request. Since the events in the object tells us that there was a
	 * request done.
	 */
	private void startRetrieval() {
		
		RetrieveRequest request = (RetrieveRequest)super.getPayload();		
		// A request without CdpInfo is not fetched. The handler goes back to idle and reschedules.
		if ( request.getCdpInfo() == null)
		{
			reset();
			return;
		}
		
		activeEvents = retrievingEvents;
		retrieving = true;
		
		retrievalId++;
		// Payload {retrievalId, request payload}. onRetrieveTimeout matches the id and hands the
		// payload to handleRetrieved.
		scheduleTimer(RETRIEVAL_TIMEOUT_MS,EVENT_TIMEOUT,new Object[]{Integer.valueOf(retrievalId), request.getPayload()});
		
		// The handler is both owner and reply target.
		RepositoryRetriever retrieverThread = new RepositoryRetriever(this,request,this);
		retrieverThread.start();
		
		retriever = retrieverThread;		
	}
	
	
	/**
	 * Handle a timeout.
	 */
	private void onRetrieveTimeout() {
		
		Object timeout = getPayload();
	
		// Only the timer of the current retrieval counts.
		if (retrieving && timeout instanceof Object[] && Integer.valueOf(retrievalId).equals(((Object[])timeout)[0])) {
			
			retriever = null;
			log.trace("Retrieval timed-out");
			
			activeEvents	  = idleEvents;
			retrieving 		  = false;
	
			handleRetrieved(null,((Object[])timeout)[1]);
		}
	}
	
	
	/**
	 * Handle a reply.
	 */
	private void onRetrieveReply() {
		
		// Only a reply from the current retriever counts. After a timeout retriever is null, so a
		// late reply is dropped.
		if (retrieving && retriever != null && retriever == getSender()) {
			
			activeEvents = idleEvents;
			retrieving   = false;
			RetrieveReply reply = (RetrieveReply)getPayload();
			
			if (reply.crl == null) {

				log.warn("PKI handling error", "Received error from RepositoryRetriever " + (String)(reply.error));
			}
	
			// reply.cdpAddress holds the request payload, the same object the timeout path passes
			// on.
			handleRetrieved(reply.crl,reply.cdpAddress);
		}
	}
	
	
	private void scheduleTimer(long delay,int eventType,Object payload) {
		
		scheduler.schedule(this,delay,eventType,payload);
	}

	
}
