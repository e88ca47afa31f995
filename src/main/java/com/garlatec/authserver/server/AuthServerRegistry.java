package com.garlatec.authserver.server;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.storage.StorageException;
import com.garlatec.auth.account.AuthAccount;
import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.h2a.mgtserver.EntityState;
import com.garlatec.util.exception.DataException;
import com.garlatec.util.exception.OperationException;

/**
 * The user accounts of the authentication server as the management server handles them: accounts
 * are written onto the lanlenix users (with their notices) and read back as accounts, and users
 * are unlocked, enabled, disabled or have their retries reset in bulk.
 */
public final class AuthServerRegistry implements AuthServerRegistryRemote {

    private static final AuthServerRegistry instance = new AuthServerRegistry();

    private AuthServerRegistry() {
    }

    public static AuthServerRegistry getInstance() {
        return instance;
    }

    /**
     * Creates the user of a new account or updates the user of an existing one, stores it, then
     * sends the account's notices.
     */
    public void updateAccount(final AuthAccount account) throws OperationException {
        try {
            // Only a CREATED account gets a fresh User. Any other state reads the stored user by
            // name.
            final User user = account.getState() == EntityState.CREATED ? new User(account.getName())
                    : UserController.getInstance().getUser(account.getName());
            final AccountSynchronizer synchronizer = new AccountSynchronizer(account, user);
            // The order matters: the user is written from the account, then saved, and only then
            // are notices sent. If the save fails, no notices are sent.
            synchronizer.updateUser();
            UserController.getInstance().saveUser(user);
            synchronizer.sendNotifications();
        } catch (UserException | StorageException e) {
            throw com.garlatec.authserver.AuthServerUtils.convertException(AuthServerLoggers.usersLogger, e,
                    "Failed to update/add user " + account.getName() + ".");
        }
    }

    /**
     * The account view of the stored user.
     */
    public AuthAccount getAccount(final String name) throws OperationException, DataException {
        try {
            // Only storage failures are converted; a DataException reaches the caller unchanged.
            return AuthServerUtils.toAuthenticationAccount(UserController.getInstance().getUser(name));
        } catch (StorageException e) {
            throw com.garlatec.authserver.AuthServerUtils.convertException(AuthServerLoggers.usersLogger, e,
                    "Failed to read user " + name + ".");
        }
    }

    public int unlockAccounts(final String[] names) throws OperationException {
        return apply(names, new UnlockAccountFilter(this));
    }

    public int clearTimeLocks(final String[] names) throws OperationException {
        return apply(names, new TimeLockClearFilter(this));
    }

    public int resetLoginRetries(final String[] names) throws OperationException {
        return apply(names, new LoginRetryReset(this));
    }

    /**
     * Enables (enabled true) or disables the users.
     */
    public int setAccountsEnabled(final String[] names, final boolean enabled) throws OperationException {
        return apply(names, new ToggleAccountFilter(this, enabled));
    }

    /**
     * Runs the step on each named user and stores the users it changed; returns their count.
     */
    private int apply(final String[] names, final UserProcessor step) throws OperationException {
        int changed = 0;
        // names must not be null. An empty array returns 0 without touching storage.
        for (String name : names) {
            try {
                final User user = step.process(UserController.getInstance().getUser(name));
                if (user != null) {
                    UserController.getInstance().saveUser(user);
                    changed++;
                }
            } catch (StorageException e) {
                throw com.garlatec.authserver.AuthServerUtils.convertException(AuthServerLoggers.usersLogger, e,
                        "Failed to update user " + name + ".");
            }
        }
        return changed;
    }
}
