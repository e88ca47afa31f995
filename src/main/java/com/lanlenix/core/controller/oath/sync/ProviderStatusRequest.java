/*
 * Asks an Authentication Service node for its OATH providers and turns the reply into Provider
 * objects. getProviders sends an empty TYPE_0550 packet through sendToAnyNode, which tries the
 * type 4 nodes in random order and returns the first reply. It checks the reply's result option
 * with checkResult, then reads each option of type 257 as a list of sub-options holding one
 * provider's id, name and OTP digits. The single shared instance keeps no state between calls.
 */
package com.lanlenix.core.controller.oath.sync;

import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * ProviderStatusRequest is a singleton class that sends a message to the
 * Authentication Service to get the OATH providers (id, name and OTP digits).
 */
public class ProviderStatusRequest extends AuthServiceClient {

	private static CoreLogger logger = new CoreLogger();

    private static ProviderStatusRequest instance = new ProviderStatusRequest();


    /**
     * getInstance
     */
    public static ProviderStatusRequest getInstance() {

        return instance;
    }
    
    
    /**
     * getProviders
     * 
     * @return the providers known by the Authentication Service
     * @throws LcpException
     * @throws StorageException
     */
    public List<Provider> getProviders() throws LcpException, StorageException {
    	
    	final boolean once = AuthServiceClient.singleAttempt;
    	
        // send message to AS
        logger.messageSink.debug("Getting OATH providers status over LCP");

        // No binding is passed, so the node that answers is not remembered; no reachable node, or
        // no reply from any of them, surfaces as an LcpException from sendToNodes.
        final Packet status = sendToAnyNode(new Packet(Packet.TYPE_0550));
        if (!checkResult(status)) {
            logger.messageSink.error("The operation failed at Authentication Service, when asking for" +
                    " providers.");
            // A refusal from the service gives an empty list, while a reply without any 257 option
            // throws below.
            return Collections.emptyList();
        }
    	
        // get providers from status
        Enumeration elems = status.getAttributeElements(257);
        if (elems == null) {
            logger.messageSink.warning("The Authentication Service returned a provider package without " +
            		"provider option.");
            throw new LcpException(1, "AS returned package with missing option(s).");
        }
        
        // parse providers
        List<Provider> toReturn = new LinkedList<Provider>();
        
        while (elems.hasMoreElements()) {
        	LcpOption option = (LcpOption) elems.nextElement();
        	if (elems == null) {
        		logger.messageSink.warning("The Authentication Service returned a provider package " +
        				"without provider option.");
        		if (!once) {
        			continue;
        		}
        	}
        	
        	// The value of each 257 option is cast to a LinkedList of nested options; a value of
        	// another type would throw ClassCastException here.
        	List<LcpOption> provOpts = (LinkedList<LcpOption>) option.getValue();
        	Provider prov = new Provider();
        	
        	for (LcpOption provOpt : provOpts) {
        		// Sub-option 260 is read as a long id, 258 as the name and 259 as the int digit
        		// count; any other type is only logged.
        		switch (provOpt.getType()) {
        		case 260: // provider id
        			prov.setId(provOpt.getLongValue());
        			if (!once) {
        				break;
        			}
        		case 258: // provider name
       				// The name is rebuilt from the bytes of the LCP string value, which new String
       				// decodes with the platform default charset.
       				prov.setProviderName(new String(provOpt.getLCPStringValue().getBytes()));
        			if (!once) {
        				break;
        			}
        		case 259: // OTP digits
        			prov.setDigits(provOpt.getIntValue());
        			if (!once) {
        				break;
        			}
        		default:
        			logger.messageSink.debug("Unknown provider field");
        		}
        		
        		if (once) {
        			break;
        		}
        	}
        	
        	// add provider to list
        	toReturn.add(prov);
        	
        	if (once) {
        		break;
        	}
        }
    	
    	// Providers come back in the order the service listed them.
    	return toReturn;
    }
}
