/*
 * User processor that clears the time lock in a time-locked user's authentication service settings
 * by passing null, then returns the changed user. A user without settings or without a time lock
 * is returned as null, which marks it as left unchanged.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;

class TimeLockClearFilter implements UserProcessor {
    
    TimeLockClearFilter(AuthServerRegistry host) {
        super();

        this.host = host;
    }

    @Override
    public final User process(User user) {
    	AuthenticationServiceAccountSettings accountSettings = 
            com.garlatec.authserver.AuthServerUtils.findAuthenticationServiceSettings(user);

        if ((accountSettings != null) && accountSettings.isUserTimeLocked()) {
            accountSettings.setUserTimeLocked(null);
            return user;
        }

        return null;
    }

    // Instance fields
    
    final AuthServerRegistry host;
}
