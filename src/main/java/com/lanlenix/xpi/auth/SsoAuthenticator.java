package com.lanlenix.xpi.auth;

import com.sforce.authentication.soap.a;
import com.sforce.authentication.soap.d;
import com.sforce.authentication.soap.f;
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

public class SsoAuthenticator implements f {
    
	private static CoreLogger log = new CoreLogger();
    private final Authorizable controller = Controller.getInstance();


    
    /**
     * Authenticates the user by the ticket of the request: the first 80
     * characters are the ticket, the rest is the key of the Lanlenix session.
     * Uses the controller to authorize the session.
     * Returns null if the session is missing or has no user.
     */
    @Override
    public a a(d parameters)
        throws RemoteException {
    	int counter = AuthenticatorState.counter;
        	
        	if(parameters == null) {
        		log.fileSink.write(
        				null, null, ControllerResult.INVALID_SSO_TICKET + "");
            	return new a(false);
        	}

        	if(StringUtil.isEmpty(parameters.b())) {
        		log.fileSink.write(
        				null, null, ControllerResult.NO_USERNAME_IN_TICKET + "");
        		return new a(false);
        	}
            
            // If ticket is null or empty or less than 80 chars.
            // e.g. check length of Lanlenix session key before chopping, otherwise
            // StringIndexOutOfBoundsException is thrown
            if(StringUtil.isEmpty(parameters.c()) || 
            		parameters.c().length() < 80) {
	            log.fileSink.write(
	            		parameters.b(), null, ControllerResult.INVALID_PASSWORD + "");
	            return new a(false);
            }

            final String sessionKey = parameters.c().substring(80, parameters.c().length());
        	final SessionManager2 sessionStore = SessionManager.getInstance().acquireManager();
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
        		ticket.setTicketString(parameters.c().substring(0, 80));  //copy ticket without original session key
        		ticket.setUsername(parameters.b());
        		ControllerResult result = controller.authorize(ticket, session);

        		log.fileSink.write(
        				session.getUserId(), session.getSessionKey(), result.toString());
        		if(result != ControllerResult.SUCCESS) {
        			return new a(false);
        		}

        		// Provide return values.
        		return new a(true);


            } catch(RuntimeException e) {
                log.messageSink.error(
                		"Authentication failed ", e.getMessage());
                // Print the stack trace if there was a error and logging was on.
                if(log.isLoggable()) {
                    e.printStackTrace();
                }
                return new a(false);
                
            } catch (Error e) {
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
                return new a(false);
            
            } finally {
                if (session != null) {
                    sessionStore.deleteSession(session.getSessionKey());
                }
                SessionManager.getInstance().releaseManager(sessionStore);
            }
    }
}
