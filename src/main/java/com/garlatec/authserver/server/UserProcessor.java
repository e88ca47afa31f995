/*
 * Operation on one user; LoginRetryReset returns the user when it changed it, otherwise null.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.user.User;

interface UserProcessor {
    User process(final User user);
}
