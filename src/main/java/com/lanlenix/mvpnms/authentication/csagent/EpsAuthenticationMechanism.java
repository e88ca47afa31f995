/*
 * Runs the end-point security scan exchange for a session and hands reply building, integrity
 * checks and plugin verification to the shared EpsHelper. initialize must run first: it creates
 * the ServerSettings and obtains the helper that authenticate2 uses. authenticate2 first consumes
 * a stored "ScanFailureReason" and reports it. Without parameters, or without client registry
 * data, it sends the scan page. A posted "reference" parameter routes to a policy update.
 * Otherwise the posted client response is verified for integrity and then by the plugins. Any
 * exception inside that flow gives a null reply.
 */
package com.lanlenix.mvpnms.authentication.csagent;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.MechanismHandler;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.xpi.assess.ServerSettings;
import com.lanlenix.xpi.assess.SessionDataStore;
import com.lanlenix.xpi.assess.support.FileXmlConfig;
import com.lanlenix.xpi.plugin.PolicyUpdater;

public class EpsAuthenticationMechanism implements MechanismHandler {
    protected PolicyUpdater mConfigurationManager = null;
    protected ServerSettings mServerSettings;
    /**
     * Static, so every construction replaces the logger that all instances share.
     */
    protected static CoreLogger sLogger;
    protected UsernameLockingService mHandler;
    protected MechanismInfo mAuthMechConf = null;
    protected EpsHelper mHelper;
    
    public EpsAuthenticationMechanism() {
        sLogger = new CoreLogger();
    }
    
    @Override
    public boolean initialize(final MechanismInfo authMechConf, final UsernameLockingService handler) {
        mHandler = handler;
        mAuthMechConf = authMechConf;
        
        sLogger.messageSink.debug("Received EPS mechanism init request");
        
        mServerSettings = new ServerSettings();
        
        mConfigurationManager = PolicyUpdater.getInstance(mServerSettings);
        
        // EpsHelper is a singleton, so these settings reach it only if this is the first
        // getInstance call; otherwise the helper keeps the settings it was first created with.
        mHelper = EpsHelper.getInstance(mServerSettings);
        
        return true;        
    }

    public Session2 getSession(String sessionId) {
    	SessionManager2 manager = SessionManager.getInstance().acquireManager();
    	Session2 session = manager.getSession(sessionId);
		SessionManager.getInstance().releaseManager(manager);
		return session;
	}    
    
    @Override
    public AuthenticationReply authenticate2(AuthenticationRequest incomingRequest) {
        AuthenticationParameters clientParameters = null;
        
    	String sessionId = incomingRequest.getSessionId();
    	// As in the other mechanisms, the handler's getUsername value stands in for a missing
    	// session id, and null there yields a null reply.
    	if (sessionId == null) {
    		sessionId = mHandler.getUsername();
            try {
        		if (sessionId == null) {
        			sLogger.messageSink.error("Failed to create session for user, no more resources?");
        			return null;
        		}        
    		} catch (Exception ex) { throw ex; } 
    	}
    	Session2 session = getSession(sessionId);
    	sLogger.messageSink.debug("Got session for request: " + session);
    	
    	try {
        	sLogger.messageSink.debug("Received a request: " + incomingRequest);
        
        	// A stored failure reason is reported once: it and the stored client registry are
        	// removed before replying, so the next request starts a new scan.
        	byte[] tmpPreauth = SessionDataStore.getInstance().getSessionData(sessionId, "ScanFailureReason");
        		
        	if (tmpPreauth != null) {
        		String failureReason = new String(tmpPreauth);
        		sLogger.messageSink.trace("An EPS scan has failed with reason {0}", failureReason);
        		// remove the 'scan result' data from the session
        		SessionDataStore.getInstance().removeSessionData(sessionId, "ClientRegistry");
        		SessionDataStore.getInstance().removeSessionData(sessionId, "ScanFailureReason");
        		return mHelper.buildMessageResponse(sessionId,"End-Point Security Scan Failed", failureReason);
        	}
            
            clientParameters = incomingRequest.getParameters();
            // A bare page request gets the scan page without a username.
            if (clientParameters == null || clientParameters.size() == 0) {
            	// the user has just requested the page, so pass them to the scan page with no parameters
            	return mHelper.buildPolicyScanResponse(sessionId, false, null);
            } else {
            	// the user has returned from the page, check that they posted something back to us
            	byte[] clientRegistryBytes = clientParameters.get("clientregistry");
            	byte[] clientResponseBytes = clientParameters.get("clientresponse");
            	byte[] serverPolicyBytes = clientParameters.get("serverpolicy");
            	byte[] updateSecretBytes = clientParameters.get("updatesecret");
				clientParameters.get("reloadFrame");
            	boolean sendAssessMeResponse = false;
            	try {
            		// Only the presence of a "reference" parameter matters, not its value.
            		sendAssessMeResponse = (clientParameters.get("reference") != null)?true:false;
            	} catch (Exception ex) { throw ex; }
            	
            	String username = session.getUserId();
            	// Sessions without a user fall back to the configured default username, "csagent"
            	// if unset.
            	if (username == null) {
            		username = mServerSettings.getValue("ServerSettings.DefaultUsername", "csagent");
                	sLogger.messageSink.trace("This session does not have a user, defaulting to {0}", username);
            	}
            	
            	if (sendAssessMeResponse) {
            		// the reference has passed us new policy and client registry data
                	sLogger.messageSink.debug("OK, handling policy update request from reference");
                	// A missing updatesecret parameter makes the helper throw on converting the
                	// null bytes; the catch below turns that into a null reply.
                	return mHelper.handlePolicyUpdate(sessionId, username, clientRegistryBytes, serverPolicyBytes, updateSecretBytes);            		
            	} else {
                	sLogger.messageSink.debug("OK, handling scan request or client report request");
                	// normal scan, they either have posted something back scan or not
                	if (clientRegistryBytes == null) {
                		// first run
                		return mHelper.buildPolicyScanResponse(sessionId,false,null);
                	} else {
                		// something has been returned from the client
                		if (clientResponseBytes != null) {
                        	sLogger.messageSink.debug("OK, verifing checking validity of client data");
                			// verifyClientData returns null when the posted response does not
                			// match the digest over the challenge, registry and stored policy.
                			FileXmlConfig clientRegistryDocument = mHelper.verifyClientData(sessionId, new String(username), clientResponseBytes, clientRegistryBytes);
                			if (clientRegistryDocument == null) {
                				// the client data failed the integrity check
                				return mHelper.buildFailureResponse(sessionId, "Client data has been modified");
                			} else {
                              	// the integrity of the client data is good, so let the plugins verify it
                                	return mHelper.verifyWithPlugins(mServerSettings, sessionId, username, clientRegistryDocument);
                			} 
                		} else {
                    		return mHelper.buildFailureResponse(sessionId, "No ClientReponse parameter.");
                		}
                	}
            	}
            }
    	} catch (Exception ex) {
    		sLogger.messageSink.error("EPS authentication mech was unable to handle authentication request (caught exception)!");
    	} 
        return null;
    }

    @Override
    public boolean stop() {
        return true;
    }
    
    @Override
    public String getName() {
        return "EpsAuthenticationMechanism";
    }
        
}
