package com.lanlenix.xpi.auth;

import com.sforce.authentication.soap.AuthenticateResult;
import com.sforce.authentication.soap.Authenticate;
import com.sforce.authentication.soap.AuthenticationPort;
import com.lanlenix.core.controller.authorization.Authorizable;
import com.lanlenix.core.controller.authorization.Controller;
import com.lanlenix.core.controller.authorization.ControllerResult;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.session.SessionTicket;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.text.StringUtil;

import java.rmi.RemoteException;

/**
 * SOAP authentication port. The password carries an 80-character ticket followed by a session key,
 * and it is checked against the session stored under that key.
 */
public class SsoAuthenticator implements AuthenticationPort {
    
	private static CoreLogger log = new CoreLogger();
    private final Authorizable controller = Controller.getInstance();


    
    /**
     * Authenticates the user by the ticket of the request: the first 80
     * characters are the ticket, the rest is the key of the Lanlenix session.
     * Uses the controller to authorize the session.
     * Returns null if the session is missing or has no user.
     */
    @Override
    public AuthenticateResult authenticate(Authenticate parameters)
        throws RemoteException {
    	int counter = AuthenticatorState.counter;
        	
        	if(parameters == null) {
        		log.fileSink.write(
        				null, null, ControllerResult.INVALID_SSO_TICKET + "");
            	return new AuthenticateResult(false);
        	}

        	// The username is required because it is copied into the ticket that goes to the
        	// controller.
        	if(StringUtil.isEmpty(parameters.getUsername())) {
        		log.fileSink.write(
        				null, null, ControllerResult.NO_USERNAME_IN_TICKET + "");
        		return new AuthenticateResult(false);
        	}
            
            // If ticket is null or empty or less than 80 chars.
            // e.g. check length of Lanlenix session key before chopping, otherwise
            // StringIndexOutOfBoundsException is thrown
            if(StringUtil.isEmpty(parameters.getPassword()) || 
            		parameters.getPassword().length() < 80) {
	            log.fileSink.write(
	            		parameters.getUsername(), null, ControllerResult.INVALID_PASSWORD + "");
	            return new AuthenticateResult(false);
            }

            // Example: a 112-character password gives characters 80..111, a 32-character session
            // key. The length check above keeps this from throwing.
            final String sessionKey = parameters.getPassword().substring(80, parameters.getPassword().length());
        	// From here on, every path releases this manager in the finally block, early returns
        	// included. Requests rejected above never acquire one.
        	final SessionManager2 sessionStore = SessionManager.getInstance().acquireManager();
        	// Once this is non-null, the finally block deletes the session on every outcome,
        	// success included.
        	final Session2 session = sessionStore.checkOutSession(sessionKey);

        	try {
        		// Validate the session.
        		if(session == null) {
        			log.fileSink.write(
        					null, sessionKey, ControllerResult.NO_SESSION + "");
        			return null;
        		}

        		if(StringUtil.isEmpty(session.getUserId())) {
        			log.fileSink.write(
        					null, sessionKey, ControllerResult.NO_USERNAME_IN_SESSION + "");
        			return null;
        		}


        		// Authorize the session
        		final SessionTicket ticket = new SessionTicket();
        		// Only the first 80 characters go into the ticket, so the session key is not part
        		// of what is authorized.
        		ticket.setTicketString(parameters.getPassword().substring(0, 80));  //copy ticket without original session key
        		ticket.setUsername(parameters.getUsername());
        		ControllerResult result = controller.authorize(ticket, session);

        		// This is logged for every authorization result, before the result is checked.
        		log.fileSink.write(
        				session.getUserId(), session.getSessionKey(), result.toString());
        		if(result != ControllerResult.SUCCESS) {
        			return new AuthenticateResult(false);
        		}

        		// Provide return values.
        		return new AuthenticateResult(true);


            } catch(RuntimeException e) {
                // Runtime failures in the session checks or in authorize become a failed result
                // instead of propagating. The finally block still cleans up.
                log.messageSink.error(
                		"Authentication failed ", e.getMessage());
                // Print the stack trace if there was a error and logging was on.
                if(log.isLoggable()) {
                    e.printStackTrace();
                }
                return new AuthenticateResult(false);
                
            } catch (Error e) {
                // Errors are turned into a failed result in the same way.
                log.messageSink.error(
                		"Authentication failed ", e.getMessage());
                // Print the stack trace if there was a error and logging was on.
                if(log.isLoggable()) {
                    e.printStackTrace();
                }
                if(SuperStorageEntity.debugMode){
                	counter++;
                	AuthenticatorState.counter = counter;
                }
                return new AuthenticateResult(false);
            
            } finally {
                // A null session has nothing to delete, but the manager is still released.
                if (session != null) {
                    sessionStore.deleteSession(session.getSessionKey());
                }
                SessionManager.getInstance().releaseManager(sessionStore);
            }
    }
}
