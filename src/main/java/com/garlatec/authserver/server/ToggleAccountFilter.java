/*
 * Flips the disabled flag only when it equals state. So state true on a disabled user sets
 * disabled to false and returns the user, while an already enabled user gives null.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.user.User;

class ToggleAccountFilter implements UserProcessor {
    
    ToggleAccountFilter(AuthServerRegistry host, boolean state) {
        super();
        
        this.host = host;
        this.state = state;
    }

    @Override
    public final User process(User user) {
        if (user.isDisabled() == state) {
            user.setDisabled(!state);

            return user;
        }
        
        return null;
    }

    // Instance fields
    
    final boolean state;
    
    final AuthServerRegistry host;
}
