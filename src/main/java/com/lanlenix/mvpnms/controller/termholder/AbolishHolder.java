/*
 * Decides whether the client-registry XML stored for a session reports a successful abolishment
 * run, and publishes the outcome as an event. evaluate skips the mechanism lookup and returns -1
 * when the session has registry data but no recorded failure reason; otherwise it searches the
 * stored authentication mechanisms for the one whose class name matches. getValue reads the
 * registry bytes from SessionDataStore, parses them into a FileXmlConfig and passes them to
 * startAbolishClient. startAbolishClient scans the Abolish entries for a true Success value and,
 * on failure, stores a localized reason under scanFailureReasonKey, which later changes how
 * evaluate behaves. Methods share state only through SessionDataStore, keyed by session id and the
 * two static key strings.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.event.EventService;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.util.MessageBundle;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.d.PlainRequest;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.xpi.assess.ServerSettings;
import com.lanlenix.xpi.assess.SessionDataStore;
import com.lanlenix.xpi.assess.support.ByteBuffer2;
import com.lanlenix.xpi.assess.support.FileXmlConfig;
import com.lanlenix.core.xml.XmlDocument;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Node;

public class AbolishHolder extends BaseTermHolder implements TermEvaluator, StorageMarker
{
	
	/**
	 * Key for the per-session failure reason; hasScanFailureReason checks only that a value is
	 * present, so the reason text never affects evaluate.
	 */
	public static String scanFailureReasonKey = "AbolishScanFailureReason";
	/**
	 * Key for the session's raw client registry XML bytes; without a value under it, getValue
	 * returns false at once.
	 */
	public static String clientRegistryKey = "AbolishClientRegistry";
    public static String showScanFailureReasonKey = "AbolishShowScanFailureReason";
    public static String serverPolicyKey = "AbolishServerPolicy";
	
    /**
     * Null until the first getValue call creates it, then kept for later calls on this instance.
     */
    private ServerSettings serverSettings;
    /**
     * Each AuthenticationMechanism's class name is compared to this string to find the id that
     * evaluate returns.
     */
    private String mAuthenticationMethodName = "com.lanlenix.mvpnms.authentication.ep.AbolishMethod";
    public static String abolishmentRuleName = "AbolishmentRule";

    
    private static final String messagesBundle ="com.lanlenix.mvpnms.messages";

    public static final int[] singleFlag = new int[] { 1 };

    public static final int[] noFlags = new int[0];
    

    private static final CoreLogger logger = new CoreLogger();

    private String mSystemPath;
    
	/**
	 * timeout for the AbolishHolder
	 */
	private int mTimeout = 60;

	@Override
	public String getDescription() {
		return "Abolish";
	}


	/**
	 * True when any byte array, even an empty one, is stored under scanFailureReasonKey for the
	 * request's session.
	 */
	public boolean hasScanFailureReason (AuthorizationRequest request)
	{
		String sessionId = null;
        sessionId = request.getSessionId();
		
		byte[] failureReasonData = SessionDataStore.getInstance().getSessionData(sessionId, scanFailureReasonKey);
		
		if (failureReasonData != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean hasClientRegistry (AuthorizationRequest request)
	{
		String sessionId = null;
        sessionId = request.getSessionId();
		
		byte[] clientRegistryData = SessionDataStore.getInstance().getSessionData(sessionId, clientRegistryKey);
		
		if (clientRegistryData != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * evaluate the AuthorizationRequest object
	 * 
	 * @return the AuthenticationMechanism ID of the AuthenticationMechanism
	 *         corresponding to the AbolishRule
	 */
	@Override
	public int evaluate(AuthorizationRequest request) 
	{
		// Client registry present without a scan failure reason
		
		int ret = -2;
		
	    // A session with registry data and no failure reason yields -1; if the lookup below finds
	    // no match, the result stays -2.
	    if (hasClientRegistry(request) && !hasScanFailureReason(request))
	    {
	        return -1;
	    }

        try {
            Vector authenticators = SearchRuleStore.getInstance()
            .getObjects(AuthenticationMechanism.class);
            
            // When several mechanisms share the class name, the last one in store order wins,
            // because ret is overwritten on each match.
            for (int i = 0; i < authenticators.size(); i++) {
                AuthenticationMechanism auth = (AuthenticationMechanism) authenticators
                        .get(i);
                if (mAuthenticationMethodName.equals(auth.getClassName())) {
                    ret = auth.getId();
                    logger.messageSink.info("OK, the AbolishMethod id is {0}", new Integer(ret).toString());
                }
            }
        } catch (StorageException ex) {
            logger.messageSink.debug("Storage exception when trying to enumerate authentication methods.");
        }
    			
		if (ret == -2)
        {
			logger.messageSink.log("Could not aquire {0}", "AbolishMethod");        }        
		
		return ret;
	}

    public boolean startAbolishClient (String sessionId, FileXmlConfig xml, ServerSettings serverSettings, String username)
    {
        boolean success = false;
        StringBuffer log = null;
        {
            log = new StringBuffer();
            
            // Dotted path to the Abolish elements; the loop below sets success if any one of them
            // matches.
            final String scansElement = "ClientRegistry.Abolishment.Abolish";
            Vector scans = xml.getValues(scansElement);
            for (int scanIndex = 0, scansSize = scans.size(); scanIndex < scansSize; scanIndex++) 
            {
                Node scanNode = (Node) scans.elementAt(scanIndex);
                // A single matching Abolish node is enough to set success; an empty node list
                // leaves it false.
                if (XmlDocument.matchValue(scanNode, "Success", "true", false, false))
                {
                    success = true;
                }
            }
        }
        
        if (success) {
        	
        	logger.messageSink.log("The abolishment client was successfully started.");

        }
        else 
        {
            // The reason is stored as bytes in the platform default charset; once present,
            // evaluate no longer returns -1 early for this session.
            String reason = MessageBundle.getBundle(messagesBundle, Locale.getDefault()).getString("epp.error.no-connection");
            SessionDataStore.getInstance().setSessionData(sessionId, scanFailureReasonKey, reason.getBytes());

            logger.messageSink.log("Did not succeed to start up the abolishment client.");

        }
        
        return success;
    }

    @Override
    public Object getValue(AuthorizationRequest request)
    {
        try {
            // Check that the session has client registry data
            if (!hasClientRegistry(request))
            {
                // Missing registry data makes the term false before any session lookup takes
                // place.
                logger.messageSink.info("Lookup with name {0} does not have session client scan data, forcing client scan", new String[] {getName()});
                return new Boolean(false);
            }
            
            logger.messageSink.log("getValue called on AbolishHolder {0} " + getName() );
            
            // The acquired manager is released on both paths below, the missing-SID return and
            // right after getSession, before the session is used.
            SessionManager2 sessionManager = SessionManager.getInstance().acquireManager();
            
            if (request.getSessionId() == null)
            {
                logger.messageSink.log("Lookup with name {0} {1} {2}", new String[] { getName(), "failed:", "The request had no SID" });
                SessionManager.getInstance().releaseManager(sessionManager);
                return new Boolean(false);
            }
            
            String sessionID = request.getSessionId();
            Session2 session = sessionManager.getSession(sessionID);
            
            SessionManager.getInstance().releaseManager(sessionManager);
            if (session == null)
            {
                logger.messageSink.log("Lookup with name {0} {1} {2} {3}", new String[] { getName(), "failed:", "Got no session for SID", sessionID });
                return new Boolean(false);
            }
            
            Resource deviceResource = (Resource) request.getExpression();

            String user = request.getUserName();
            
            // Created here on first use, with the method name set, so later calls reuse the same
            // settings object.
            if (this.serverSettings == null)
            {
                this.serverSettings = new ServerSettings();
                this.serverSettings.setMethodName("com.lanlenix.mvpnms.authentication.ep.AbolishMethod");
            }

            byte[] sessionData = SessionDataStore.getInstance().getSessionData(sessionID, this.clientRegistryKey);
            
            FileXmlConfig xml = null;
            
            try
            {
                // A parse failure returns false without publishing any event.
                xml = new FileXmlConfig();
                xml.setContent(new ByteBuffer2(sessionData), 1);  
            }
            catch (Exception ex)
            {
                logger.messageSink.log("Error, lookup with name {0} could not decode client registry data", getName());
                return new Boolean(false);
            }

            if (xml != null)
            {
                	logger.messageSink.info("OK, lookup with name {0} retrieved session client data, trying to verify access on resource", new String[] {getName()});
                // A true result from startAbolishClient publishes through sendFailureEvent (status
                // 0) and returns true; a false result publishes through sendSuccessEvent (status
                // 1) and returns false.
                if (startAbolishClient(sessionID, xml, this.serverSettings, user))
                {
                    sendFailureEvent(request, sessionID);
                    return new Boolean(true);
                }
                else
                {
                    sendSuccessEvent(request, sessionID);
                    return new Boolean(false);
                }
            }            
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        return new Boolean(false);
    }

    private void sendSuccessEvent(AuthorizationRequest request,String sessionId) {

    	// The second argument is the status code 1; the message also carries the term id, the
    	// device names and the node id taken from the request attributes.
    	PlainRequest message = new PlainRequest (sessionId,
    	                                    1,
    	                                    this.getTermId(),
    	                                    this.getDeviceList(request),
    	                                    this.getNodeId(request));
    	EventService eventService = EventService.getInstance();
    	eventService.publish(message);
    	
    }
    
    private void sendFailureEvent(AuthorizationRequest request, String sessionId) {
       	// Same message shape as sendSuccessEvent, but with status code 0.
       	PlainRequest message = new PlainRequest (sessionId, 0, this.getTermId(), this.getDeviceList(request), this.getNodeId(request));
    	EventService eventService = EventService.getInstance();
    	eventService.publish(message);
    }

    /**
     * Parses the first "nodeid" attribute as decimal text: bytes "42" give 42, while a missing or
     * non-numeric value gives -1.
     */
    private int getNodeId(AuthorizationRequest request)
    {
        List nodeList = request.getAttributes().getAttribute("nodeid");
        
		if (nodeList == null || nodeList.get(0) == null)
		{
			return -1;
		}
		byte[] value = (byte []) nodeList.get(0);
		try	{
			return Integer.parseInt(new String(value));
		}catch (NumberFormatException nfe){
			return -1;
		}

    }

    /**
     * Decodes each "device" attribute value with the default charset into a String; a missing
     * attribute gives an empty Vector.
     */
    private Vector getDeviceList(AuthorizationRequest request)
    {
    	List deviceList = request.getAttributes().getAttribute("device");
    	Vector devices = new Vector();
		if(deviceList != null)
		{
			for(int k=0;k<deviceList.size();k++)
			{
				byte[] deviceVal = (byte []) deviceList.get(k);
				devices.add(new String(deviceVal));	
			}
		}
		return devices;
    }
    
	/**
	 * return the timeout
	 */
	@Override
	public long computeTimeout(Object object) 
	{
		// The argument is ignored; the result is always the fixed 60 from mTimeout, which nothing
		// here changes.
		return mTimeout;
	}

	@Override
	public void load(Hashtable parameters) throws Exception{}

	@Override
	public String getLookupName() {
		// Returns the value stored by setLookupName, or null until that has been called.
		return mSystemPath;
	}

	@Override
	public void setLookupName (String systemPath) 
	{
		this.mSystemPath = systemPath;
	}

	@Override
	public String getName ()
	{
		// Every instance returns the same static rule name, which getValue also uses in its log
		// messages.
		return this.abolishmentRuleName;
	}
}
