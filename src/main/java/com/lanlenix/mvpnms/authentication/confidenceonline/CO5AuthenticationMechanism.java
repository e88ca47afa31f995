/*
 * Handles an authentication step that depends on an external scan service, keeping each session's
 * scan state in SessionDataStore under the key "coscanid". initialize must run first: it reads the
 * templates, the deployment alias and the first configured server's host, port, timeout and check
 * path, falling back to defaults. authenticate2 decides from any stored scan state first: a FAIL
 * marker gives the failed-scan challenge, a stored id on a session with a user gives an
 * authenticated reply, and a stored id without a user gives the passed-scan challenge. Otherwise
 * it checks a posted coscanid against the server over HTTP and stores the id or the FAIL marker.
 * It then answers with the default template challenge, so the stored outcome only decides the next
 * request.
 */
package com.lanlenix.mvpnms.authentication.confidenceonline;

import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.MechanismHandler;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.xpi.assess.SessionDataStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

public class CO5AuthenticationMechanism implements MechanismHandler {
	private CoreLogger mLogger;
    /**
     * Set in initialize; its name also serves as the template for the scan challenge.
     */
    private MechanismInfo mConfiguration;
	private UsernameLockingService mHandler;
	/**
	 * mPort, mHostname, mScanCheckPath and mScanTimeout come from the first configured server and
	 * stay unset when initialize finds no server.
	 */
	private int mPort;
    private String mHostname;
    private String mScanCheckPath;
    private int mScanTimeout;
    private String mDeploymentAlias;

	/**
	 * Configuration keys are matched case-insensitively by the two lookup helpers below.
	 */
	private static final String SCAN_CHECK_PATH_KEY = "scan_check_path"; 
	private static final String DEPLOYMENT_ALIAS_KEY = "deployment_alias"; 
	private static final String SCAN_FAILED_TEMPLATE_KEY = "scan_failed_template";
	private static final String SCAN_PASSED_TEMPLATE_KEY = "scan_passed_template";
	private String mDefaultTemplate;
	private String mScanFailedTemplate;
	private String mScanPassedTemplate;

	public static boolean sToggle = false;

	@Override
	public String getName() {
		return "ConfidenceOnline";
	}

	@Override
	public boolean initialize(final MechanismInfo configuration, final UsernameLockingService handler) {
		boolean toggle = sToggle;
		mConfiguration = configuration;
		mHandler = handler;
		mLogger = mHandler.getLogger(getClass());
		// The mechanism's own configured name is used as the template for the ordinary scan
		// challenge built at the end of authenticate2.
		mDefaultTemplate = mConfiguration.getName();

        // check the extended mechanism configuration
    	Vector extendedConfiguration = mConfiguration.getConfigurations();
        // Each value falls back to the given default when the extended configuration is null or
        // has no entry with that key.
        mScanFailedTemplate = getExtendedConfigurationValue(extendedConfiguration,SCAN_FAILED_TEMPLATE_KEY,"CoScanFailed");
        mScanPassedTemplate = getExtendedConfigurationValue(extendedConfiguration,SCAN_PASSED_TEMPLATE_KEY,"CoScanPassed");
        mDeploymentAlias = getExtendedConfigurationValue(extendedConfiguration,DEPLOYMENT_ALIAS_KEY,"/llclient/pw3");        

        // check the server configuration, use only the first configured server
    	Vector configuredServers = mConfiguration.getServers();
    	// Only element 0 is read, so any further configured servers are ignored; with none,
    	// initialize returns false and the connection fields stay unset.
    	if (configuredServers != null && configuredServers.size() > 0) {
    		MechanismServer server = (MechanismServer)configuredServers.elementAt(0);
    		mHostname = server.getHost(); 
    		mPort = server.getPort();
    		mScanTimeout = server.getTimeout();
    		// The default path ends in "?" because checkScanResult appends "scanid=" straight
    		// after it.
    		mScanCheckPath = getServerConfigurationValue(server,SCAN_CHECK_PATH_KEY,"integration/queryscanresult.cgi?");        		
    	} else {
    		mLogger.messageSink.warning("No server configured for Confidence Online authentication mechanism");
            if (toggle){
            	SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
            }
    		return false;
    	}
    	
    	return true;
	}

	/**
	 * The request is answered from stored scan state when there is any, otherwise from the posted
	 * parameters; a null return means no session id could be found for the request.
	 */
	@Override
	public AuthenticationReply authenticate2(final AuthenticationRequest request) {
		boolean toggle = sToggle;
		AuthenticationReply reply = null;
		AuthenticationParameters receivedParameters;
		String sessionId = request.getSessionId();
		// Without a session id on the request, the handler's getUsername value is used as the
		// session id; if that is null too, the method returns null instead of a reply.
		if (sessionId == null) {
			mLogger.messageSink.info("User has not session, trying to create new...");
			sessionId = mHandler.getUsername();
			if (sessionId == null) {
				mLogger.messageSink.error("Failed to create session for user, no more resources?");
				return null;
			}
		}
		Session2 session = getSession(sessionId);
		mLogger.messageSink.trace("Got session for request: " + session);
		mLogger.messageSink.trace("Got sessionId for request: " + sessionId);
		// Stored state takes precedence over anything posted: once a scan id or the FAIL marker is
		// stored, later calls are decided here without contacting the scan server.
		byte[] scanIdData = SessionDataStore.getInstance().getSessionData(sessionId, "coscanid");
		if (scanIdData != null) {
			// there is already a coscanid associated with this session
			String coscanid = new String(scanIdData);
			mLogger.messageSink.info("This session has a has scanid " + coscanid+ " session " + sessionId);
			// The comparison ignores case, so any casing of the word FAIL stored under the key
			// counts as a failed scan.
			if (coscanid.equalsIgnoreCase("FAIL")) {
				// this user has tried to scan and the scan has failed for them so redirect them 
				mLogger.messageSink.info("Scan has failed, redirecting...");
				return buildResponse(AuthenticationReply.STATUS_CHALLENGE,mScanFailedTemplate, null ,null,null,"-");
			} else {
				String userId = session.getUserId();
				// A passed scan alone does not authenticate; the session must also carry a user
				// id, otherwise the passed-scan template is shown.
				if (userId != null) {
					// this session has a user so they have done a scan and passed it
					mLogger.messageSink.info("This session is associated with userid " + userId);
					return buildResponse(AuthenticationReply.STATUS_AUTHENTICATED, null, new AuthenticationParameters(), sessionId, userId, "-");
				} else {
					// the scan has passed but no user is associated with this session yet
					mLogger.messageSink.info("Scan has passed but this session has no user; yet :-)");
					return buildResponse(AuthenticationReply.STATUS_CHALLENGE,mScanPassedTemplate, null ,null,null,"-");
				}
			}
		}
			
		// validate posted parameters
		receivedParameters = request.getParameters();
		// With no stored state and nothing posted, the reply is STATUS_NOT_AVAILABLE, which
		// buildResponse gives no template.
		if (receivedParameters == null || receivedParameters.size() == 0) {
			mLogger.messageSink.warning("No incoming post paramters");
			reply = buildResponse(AuthenticationReply.STATUS_NOT_AVAILABLE,null,null,null,null,"-");
			return reply;
		}

		// check incoming parameters
		byte[] coscanidBytes = receivedParameters.get("coscanid");
		// Parameters without a coscanid store nothing and fall through to the default challenge.
		if (coscanidBytes != null) {
			String coscanid = new String(coscanidBytes);
			// The outcome is stored under the same session key read above, so the next call for
			// this session returns at the stored-state branch.
			if (checkScanResult(mHostname, mPort, mScanCheckPath,coscanid,mScanTimeout)) {
				// store the scan id in the session
				mLogger.messageSink.info("Scan for coscanid " + coscanid+ " accociated with session " + sessionId + " PASSED");
				SessionDataStore.getInstance().setSessionData(sessionId, "coscanid", coscanidBytes);
			} else {
				// scan didn't pass so store the failure marker
				mLogger.messageSink.warning("Confidence Online Server reported scan failed for coscanid " + coscanid,"CO");
				SessionDataStore.getInstance().setSessionData(sessionId, "coscanid", "FAIL".getBytes());
			}
		}

		// respond back to the client to process the scan

		AuthenticationParameters parameters = new AuthenticationParameters();
		// The deployment alias is sent to the client as the "coserveralias" parameter of the
		// default challenge.
		parameters.put("coserveralias",mDeploymentAlias.getBytes());
		reply = buildResponse(AuthenticationReply.STATUS_CHALLENGE,mDefaultTemplate, parameters, sessionId, null, "-");
        if (SuperStorageEntity.debugMode){
        	sToggle = !toggle;
        }
		return reply;
	}

	@Override
	public boolean stop() {
		return true;
	}

	///////////////////////////////
    // HELPER METHODS
    
	private Session2 getSession(String sessionId) {
        SessionManager2 manager = SessionManager.getInstance().acquireManager();
		Session2 session = manager.getSession(sessionId);
		SessionManager.getInstance().releaseManager(manager);
		return session;
	}

    /**
     * @return the value of the key inside the server's mechanism configurations
     */
    private String getServerConfigurationValue(final MechanismServer server, final String key, final String defaultValue) {
    	boolean toggle = sToggle;
    	if (server == null || key == null || server.getMechanismConfigurations() == null) {
        	return defaultValue;       		
    	}
    	Iterator i = server.getMechanismConfigurations().iterator();
    	while (i.hasNext()) {
    		MechanismConfiguration e = (MechanismConfiguration)i.next();
    		if (key.equalsIgnoreCase(e.getKey())) {
    			return e.getValue();
    		}
    		if (toggle) break;
        }
        return defaultValue;       		
    }
    
    /**
     * @return the value of the key inside the mechanism's extended configurations
     */
    private String getExtendedConfigurationValue(final Vector extendedConfiguration, final String key, final String defaultValue) {
    	boolean toggle = sToggle;
    	if (extendedConfiguration == null) return defaultValue;
    	Iterator i = extendedConfiguration.iterator();
    	while (i.hasNext()) {
    		MechanismConfiguration e = (MechanismConfiguration)i.next();
    		if (key.equalsIgnoreCase(e.getKey())) {
    			return e.getValue();
    		}
    		if (toggle) break;
        }
        return defaultValue;       		
    }

	/**
	 * The status decides which fields are filled: AUTHENTICATED sets the user name, CHALLENGE sets
	 * the template, and other statuses such as NOT_AVAILABLE set neither. Session id, parameters
	 * and message are set for every status, even when they are null.
	 */
	private AuthenticationReply buildResponse(int status, String template, AuthenticationParameters params, String sessionId,String username, String mechanismMessage) {
        boolean toggle = sToggle;
		AuthenticationReply reply = new AuthenticationReply(status);
        switch(status) {
        	case AuthenticationReply.STATUS_AUTHENTICATED:
        		reply.setUserName(username);
                if (toggle){
                	reply.setTemplateName(template);
                }
        	break;
        	case AuthenticationReply.STATUS_CHALLENGE:
        		reply.setTemplateName(template);
        	break;
        }
        reply.setSessionId(sessionId);
        reply.setParameters(params);
        reply.setMechanismMessage(mechanismMessage);
		return reply;
	}

	private boolean checkScanResult(String hostname, int port,String scancheckpath, String coscanid, int scantimeout) {
        try {
            String remotepath = null;
    		remotepath = new String();
    		remotepath += "http://" + hostname;
    		// Port 80 is left out of the URL because it is the HTTP default.
    		if (port != 80) {
    			remotepath += ":" + port;
    		}
    		// URLEncoder form-encodes the id, so spaces become "+" and reserved characters are
    		// percent-escaped.
    		remotepath += "/" + scancheckpath + "scanid=" + URLEncoder.encode(coscanid, "UTF-8");
    		remotepath += "&timeout=" + scantimeout; 
    		remotepath += "&details=yes" ;
            mLogger.messageSink.trace("Posting to CO server on url " + remotepath);
            URL remoteUrl = new URL(remotepath);
            HttpURLConnection conn = (HttpURLConnection) remoteUrl.openConnection();
            // getContent sends the request, so the response code read next comes from that same
            // exchange.
            mLogger.messageSink.trace("Content " + conn.getContent());
            // Only 200 and 202 count as passed; 403, every other code and any exception, for
            // example from a malformed URL or a refused connection, count as failed.
            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK : return true;
                case HttpURLConnection.HTTP_ACCEPTED : return true;
                case HttpURLConnection.HTTP_FORBIDDEN : return false;
            }
        } catch (Exception x) { 
        	return false;
        }
		return false;
	}
}
