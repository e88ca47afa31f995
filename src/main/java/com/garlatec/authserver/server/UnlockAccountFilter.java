/*
 * Clears the lock flag in a locked user's authentication service settings and returns the user. A
 * user without settings, or one that is not locked, is returned as null and left unchanged.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;

class UnlockAccountFilter implements UserProcessor {
    
    UnlockAccountFilter(AuthServerRegistry host) {
        super();

        this.host = host;
    }

    @Override
    public final User process(User user) {
    	AuthenticationServiceAccountSettings accountSettings = 
            com.garlatec.authserver.AuthServerUtils.findAuthenticationServiceSettings(user);

        if ((accountSettings != null) && accountSettings.isLocked()) {
        	accountSettings.setLocked(false);
            return user;
        }

        return null;
    }

    // Instance fields
    
    final AuthServerRegistry host;
}
