/*
 * Registers a holder for an authentication mechanism only when the TermHolderManager lookup fails
 * with error code 3. A holder that is found is left alone, and any other storage error propagates
 * to the caller.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;

public class AuthenticationHolderRegistrar {

    public static void register(AuthenticationMechanism pAuthenticationMechanism)
	    throws StorageException {
	try {
	    /*
	     * search in manager, if found don't do anything.
	     */
	    TermHolderManager.getInstance().findHolder(
						AuthenticationHolder.class,
						pAuthenticationMechanism.getName());
	} catch (StorageException e) {
	    try {
		/*
		 * only error code 3 leads to creation
		 */
		if (e.getErrorCode() != 3) {
		    // Any other error code is rethrown here, so no holder is created for it.
		    throw e;
		}
	    } catch (StorageException ex) {
		throw ex;
	    }

	    /*
	     * create AuthenticationHolder and add it to the manager
	     */
	    AuthenticationHolder authenticationHolder = new AuthenticationHolder(
		    pAuthenticationMechanism.getName());

	    authenticationHolder
		    .setMechanism(pAuthenticationMechanism);

	    authenticationHolder
		    .setLookupName(TermConstants.termNames[TermConstants.AUTHENTICATION]);

	    // The new holder carries the mechanism name, the same name used for the lookup above.
	    TermHolderManager.getInstance().addHolder(
		    authenticationHolder, true);

	}
    }

}
