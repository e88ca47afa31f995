package com.lanlenix.mvpnms.authentication.example;

import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.mvpnms.controller.authentication.configuration.MechanismReply;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.authentication.BaseAuthenticationPlugin;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;

import java.util.Iterator;
import java.util.Vector;

/**
 * Two-step challenge mechanism. A request whose username equals its password (ignoring case) gets
 * the second template and an "onGoing" session attribute. A later request in that session with a
 * matching pair is authenticated.
 */
public class ExampleChallenge extends BaseAuthenticationPlugin 
{
	/**
	 * Starts true. initialize() clears it when either template state is missing from the replies,
	 * and authenticate2() then answers STATUS_NOT_AVAILABLE.
	 */
	private boolean mInitialized = true;
	private String mFirstTemplateName;
	private String mSecondTemplateName;
	private String mDefaultTemplateName;
	
    /**
     *  Implementation of the initialize() method of the
     *  BaseAuthenticationPlugin class.
     *
     *  @see BaseAuthenticationPlugin#initialize(MechanismInfo,UsernameLockingService)
     */
    @Override
    public boolean initialize(MechanismInfo authMethodInfo,
    						  UsernameLockingService lockService) 
    {
    	final boolean DBG = UsernamePasswordOnFile.debugToggle;
    	super.initialize(authMethodInfo, lockService);
    	Vector authServers = authMethodInfo.getServers();
		Vector authServerReplies = authMethodInfo.getPolicies();
    	Vector authProfiles = authMethodInfo.getConfigurations();  	
    	
		// Check we have received the information we need.
		byte [] byteArray = authMethodInfo.getKeyBytes();
		// The key bytes are only checked for presence. The default template name comes from the
		// mechanism name, not from these bytes.
		if (byteArray == null)
		{
	    	logger.log.error("Authentication Method start: Unable to initialize. Got no default template specification");
			return false;
		}
		// Used for challenges that still lack a username and for not-available replies.
		mDefaultTemplateName = authMethodInfo.getName();

		// Leaving this block early also skips the missing-template checks below. With no replies,
		// mInitialized stays true and both template names stay null.
		checkReplies:
		{
			if (authServerReplies.size() == 0)
			{
		    	logger.log.debug("Authentication Method start: Received no configured ExampleChallenge replies");
				if (!DBG) break checkReplies;
			}
			
			boolean receivedFirstTemplate = false;
			boolean receivedSecondTemplate = false;
			// Each reply maps a state ("firstPassword" or "secondPassword", any case) to a
			// template name. A later reply with the same state overwrites an earlier one, and
			// entries with a null state or name are skipped.
			for (int i = 0; i < authServerReplies.size(); i++)
			{
				MechanismReply r = (MechanismReply)authServerReplies.get(i);
				String name = r.getName();
				String state = r.getState();

				if (state == null)
				{
			    	logger.log.debug("Authentication Method start: Received no configured ExampleChallenge replies");
					if (!DBG) continue;
				}
				if (name == null)
				{
			    	logger.log.debug("Authentication Method start: Received no configured ExampleChallenge replis");
					if (!DBG) continue;
				}
				
				if (state.equalsIgnoreCase("firstPassword")) 
				{
			    	logger.log.debug("Authentication Method start: Received first password template name: " + name);
	        		mFirstTemplateName = name;
					receivedFirstTemplate = true;
					if (!DBG) continue;
				}
				if (state.equalsIgnoreCase("secondPassword")) 
				{
			    	logger.log.debug("Authentication Method start: Received second password template name: " + name);
	        		mSecondTemplateName = name;
					receivedSecondTemplate = true;
					if (!DBG) continue;
				}
		    	// An unknown state is logged but does not clear mInitialized.
		    	logger.log.error("Authentication Method start: Received unknown template state: " + state);
				if (DBG) break;
			}
			// Both templates are required. initialize() still returns true when one is missing, so
			// the failure shows per request as STATUS_NOT_AVAILABLE.
			if (!receivedFirstTemplate)
			{
				mInitialized = false;
		    	logger.log.error("Authentication Method start: Unable to initialize. Did not get first template.");
			}
			if (!receivedSecondTemplate)
			{
				mInitialized = false;
		    	logger.log.error("Authentication Method start: Unable to initialize. Did not get second template.");
			}
		}

		for (int i = 0; i < authServers.size(); i++) 
		{
	    	logger.log.debug("Authentication Method start: Received an authentication servers");
			MechanismServer server = (MechanismServer)authServers.get(i);
			
			// We can get authentication configurations, too.
			Vector confs = server.getMechanismConfigurations();
			for (int j = 0; j < confs.size(); j++) 
			{
				MechanismConfiguration config = (MechanismConfiguration)confs.get(j);
				if (DBG) break;
			}
			if (DBG) return true;
		}
		return true;
    }
    
    
    /**
     *  Implementation of the authenticate2() method of the BaseAuthenticationPlugin class.
     *  See superclass for documentation.
     *
     *  @see BaseAuthenticationPlugin#authenticate2(AuthenticationRequest)
     */
    @Override
    public AuthenticationReply authenticate2(AuthenticationRequest request)
    {
   		final boolean DBG = UsernamePasswordOnFile.debugToggle;
   		
   		AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_NOT_AUTHENTICATED);
    	
		logger.log.info("Received a request: " + request);
		String sessionID = request.getSessionId();
    	AuthenticationParameters parameters = request.getParameters();
    	// Order of checks: missing parameters or username get the default template, and a missing
    	// password gets the first template. Configuration is checked only after that, so an
    	// unconfigured plugin still hands out these challenges.
    	if (parameters == null || parameters.size() == 0)
    	{
			logger.log.info("No incoming paramters.");
			return buildReply(	AuthenticationReply.STATUS_CHALLENGE, mDefaultTemplateName, sessionID, 
								null, null, 
								"No username");
    	}
    	byte [] tmpByteArray;
    	
    	String username = null;
    	tmpByteArray = parameters.get("username");
    	if (tmpByteArray != null)
    	{
    		// Decoded with the platform default charset.
    		username = new String(tmpByteArray);
    	}
    	
    	String password = null;
    	tmpByteArray = parameters.get("password");
    	if (tmpByteArray != null)
    	{
    		password = new String(tmpByteArray);
    	}
    	
		if (username == null || username.length() == 0)
		{
			logger.log.info("No username received in authentication request. Replying with default template.");
			return buildReply(	AuthenticationReply.STATUS_CHALLENGE, mDefaultTemplateName, sessionID, 
								username, password, 
								"No username"); 	
		}
    	
    	if (password == null)
    	{
			logger.log.info("No password received in authentication request. Replying with first template.");
    		// Echoes the username with a non-null empty password, which buildReply turns into an
    		// empty "password" field to prompt for it.
    		return buildReply(	AuthenticationReply.STATUS_CHALLENGE, mFirstTemplateName, sessionID, 
    							username, "", 
    							"No password"); 
    	}
    	
    	if (!mInitialized)
    	{
			logger.log.info("Not yet configured properly. Returning NOT_AVAILABLE_SERVICE");
    		return buildReply(	AuthenticationReply.STATUS_NOT_AVAILABLE, mDefaultTemplateName, sessionID, 
    							username, password, 
    							"Not properly configured yet."); 
     	}   			
    	
    	// Look for a state stored by an earlier request in this session.
    	boolean bStateOccurred = false;
       	// Without a session id no state can be found, so the request is treated as the first step.
       	if(sessionID != null)
       	{
       		Vector sessionStateValues = getSessionValues(sessionID);   
    		if (sessionStateValues.size() == 0)
    		{
    			logger.log.trace("Session had no data.");
    			if (!DBG) 
    			{
    				bStateOccurred =  false;
    			}
    			else
    			{
    				SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
    			}
    		}

    		Iterator it = sessionStateValues.iterator();
    		while (it.hasNext())
    		{
    			String stateOfInterest = (String)it.next();
    			// Only the attribute name "onGoing" (any case) marks the second step. Its value is
    			// only logged.
    			if (stateOfInterest.equalsIgnoreCase("onGoing")) 
    			{
    				String stateValue = getSessionAttributeValue(sessionID, stateOfInterest);
    				logger.log.trace("For debugging purposes we print the state data: name=" + stateOfInterest + ", value=" + stateValue);
    				bStateOccurred = true;
    			}
    			if (DBG) break;
    		}
       	}
    		
    	if (!bStateOccurred)
    	{
    		// First state. Not so clever verification procedure.
    		boolean pairOK = username.equalsIgnoreCase(password);
    		if (pairOK)
    		{
    	    	if (sessionID == null)
    	    	{
	    			// A session is obtained only after the first step succeeds, so the "onGoing"
	    			// marker has somewhere to be stored.
	    			sessionID = getSessionId();
		    		if (sessionID == null)
		    		{
		    			return buildReply(AuthenticationReply.STATUS_NOT_AVAILABLE, mDefaultTemplateName, null, username, password, 
		    					"Received no session."); 
		    		}
    	    	}
    			
    			logger.log.trace("Storing state.");
    			// The value is a placeholder. Only the attribute's presence matters on the next
    			// request.
    			storeSessionAttribute(sessionID, "onGoing", "void-not-used-data");
    			return buildReply(AuthenticationReply.STATUS_CHALLENGE, mSecondTemplateName, sessionID, username, password, "First state OK.");   		
    		}
    		else
    		{
    			logger.log.trace("Not equal. First state");
    			// A null template means no further challenge is offered.
    			return buildReply(AuthenticationReply.STATUS_NOT_AUTHENTICATED, null, sessionID, username, password, "Wrong password in state 1."); 
    		}
    	}
    	else
    	{
    		// Second state. Not so clever verification procedure for the second term.
    		boolean pairOK = username.equalsIgnoreCase(password);
    		if (pairOK)
    		{
    			return buildReply(AuthenticationReply.STATUS_AUTHENTICATED, null, sessionID, username, password, "User authenticated."); 
    		}
    		else
    		{
    			logger.log.trace("Not equal. Second state");
    			return buildReply(AuthenticationReply.STATUS_NOT_AUTHENTICATED, null, sessionID, username, password, "Wrong password in state 2."); 
    		}
    		
    	}
    }
    
    /**
     * Clears the configured template names.
     *
     *  @see BaseAuthenticationPlugin#stop()
     */
    @Override
    public boolean stop()
    {
    	// mDefaultTemplateName and mInitialized are left unchanged.
    	mFirstTemplateName = null;
    	mSecondTemplateName = null;
    	return true;
    }
    
    /**
     * 
     *  @see BaseAuthenticationPlugin#getName()
     */
    @Override
    public String getName() 
    {
    	return "ExampleChallenge";
    }

   /**
    *	Returns an AuthenticationReply that is constructed with the given parameters.
    *	@param status Status of the authentication process (0 success, 1 wrong password,
    *			2 request more, 3 service not available).
    *	@param templateName Name of the template configured to the requesting server.
    *	@param sessionID SessionID that contains various attributes. Reply contains the
    *			sessionID to be used in forwarding to the next authentication mechanism.
    *	@param username The username given by the user.
    *	@param password The password given by the user.
    *	@param mechanismMessage Message to be returned with the reply, e.g. on a username/password
    *			pair mismatch.
    */
    private AuthenticationReply buildReply(	int status,
    										String templateName, 
    										String sessionID, 
    										String username, 
    										String password, 
    										String mechanismMessage)
    {
   		final boolean DBG = UsernamePasswordOnFile.debugToggle;
		AuthenticationReply reply = new AuthenticationReply(status);
   		AuthenticationParameters replyParameters = new AuthenticationParameters();;
		byte [] tmpByteArray;

   		
		// Authenticated replies set only the user name. Challenge replies carry the
		// username/password fields and the template. Other statuses get only the session id, empty
		// parameters and the message.
		switch (status)
		{
			case AuthenticationReply.STATUS_AUTHENTICATED:
		    	reply.setUserName(username);
				if (!DBG) break;
				
			case AuthenticationReply.STATUS_CHALLENGE:
				if (username != null)
				{
					tmpByteArray = username.getBytes();
					replyParameters.put("username", tmpByteArray);
					if (DBG) replyParameters.put("username", "".getBytes());
				}
				else
				{
					// An empty username field is sent when none is known, as in the
					// default-template challenge.
					replyParameters.put("username", "".getBytes());
				}
				// A null password adds no password field. Any non-null password is replaced by an
				// empty field so the client asks for it.
				if (password != null)
    			{
    				// This means that we will ask for the password.
    				tmpByteArray = "".getBytes();
    				replyParameters.put("password", tmpByteArray);
    			}
				
		    	reply.setTemplateName(templateName);
				if (!DBG) break;
				
			default:
				break;
		}
		
    	// Set for every status so the session can be passed to the next mechanism. It may be null.
    	reply.setSessionId(sessionID);
		reply.setParameters(replyParameters);
		reply.setMechanismMessage(mechanismMessage);
				
		return reply;
    }
}
