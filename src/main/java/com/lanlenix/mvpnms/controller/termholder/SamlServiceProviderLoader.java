/*
 * Loads the service provider holder from storage. When the load fails with error code 3, it gives
 * the holder the SAML lookup name and stores it, and other storage errors propagate.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;

public class SamlServiceProviderLoader {
    public static final String SERVICE_PROVIDER_NAME = "Service Provider";

    public static SAMLServiceProviderHolder loadServiceProvider()
	    throws StorageException {
	SAMLServiceProviderHolder serviceProvider = new SAMLServiceProviderHolder(
                                                                                  SERVICE_PROVIDER_NAME);
        try {
	    // read settings
	    serviceProvider.load();

	} catch (StorageException e) {
	    try {
		// if not already there (error code 3) - create it.
		if (e.getErrorCode() == 3) {
		    serviceProvider
			    .setLookupName(TermConstants.termNames[TermConstants.SAML]);
		    TermHolderManager.getInstance().storeHolder(
			    serviceProvider);
		}
		// if could not load - exit.
		else {
		    throw e;
		}
	    } catch (StorageException ex) {
		throw ex;
	    }
	}

        // The same object is returned whether it was loaded or newly stored.
        return serviceProvider;
    }

}
