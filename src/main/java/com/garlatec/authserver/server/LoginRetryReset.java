/*
 * Clears a user's login retry count in the authentication-service settings, returning the user
 * when a positive count was reset and null otherwise, including when the settings are absent.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.garlatec.authserver.AuthServerUtils;

class LoginRetryReset implements UserProcessor {

    final AuthServerRegistry server;

    LoginRetryReset(final AuthServerRegistry host) {
        server = host;
    }

    @Override
    public User process(final User user) {

        final AuthenticationServiceAccountSettings accountSettings = AuthServerUtils.findAuthenticationServiceSettings(user);

        if (accountSettings != null) {
            final int old = accountSettings.getLoginRetries();
            // Counts of zero or below are left untouched and give null.
            if (0 < old) {
                accountSettings.setLoginRetries(0);
                return user;
            }
        }
        return null;
    }
}
