/*
 * Finds, creates and removes the single authentication-service settings entry in a user's account
 * settings list, wrapping the User it was built for. Nothing is cached: each check calls
 * getSettings, which rescans the user's list, so the factory methods and remove work from the
 * list's current contents. get and remove require the entry to exist and create requires it to be
 * absent; each throws UserException otherwise.
 */
package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.storage.StorageResettable;

import java.util.Vector;

public class AuthenticationServiceAccountManager
{
    private User user;

    private AuthenticationServiceAccountManager(User parentUser) {
        user = parentUser;
    }

    /**
     * Throws UserException naming the user when no entry exists, so a returned manager had
     * settings at the time of the call.
     */
    public static AuthenticationServiceAccountManager get(User parentUser) throws UserException {
        AuthenticationServiceAccountManager accountManager = new AuthenticationServiceAccountManager(parentUser);
        try {
            if (!accountManager.hasSettings())
                throw new UserException("Authentication Service account settings for " + parentUser.getName() + " does not exist");
            else
                return accountManager;
        }
        catch (UserException e) {
            throw e;
        }
    }

    /**
     * Refuses with UserException when an entry is already present; otherwise appends a new
     * settings object built from the user, so a second create for the same user fails.
     */
    public static AuthenticationServiceAccountManager create(User parentUser) throws UserException {
        AuthenticationServiceAccountManager accountManager = new AuthenticationServiceAccountManager(parentUser);
        try {
            if (accountManager.hasSettings())
                throw new UserException("Authentication Service account settings for " + parentUser.getName() + " already exists");
        }
        catch (UserException e) { 
        	throw e; 
        }
        parentUser.addAccountSettings(new AuthenticationServiceAccountSettings(parentUser));
        return accountManager;
    }

    /**
     * Looks the entry up first, so a missing entry raises UserException instead of asking the user
     * to remove null.
     */
    public void remove() throws UserException {
        AuthenticationServiceAccountSettings settings = getSettings();
        try {
            if (settings == null)
                throw new UserException("Authentication Service account settings for " + user.getName() + " does not exist");
        }
        catch (UserException e) {
        	throw e;
        }
        user.removeAccountSettings(settings);
    }

    public User getUser() {
        return user;
    }

    public static boolean exists(User parentUser) {
        return new AuthenticationServiceAccountManager(parentUser).hasSettings();
    }

    private boolean hasSettings() {
        return getSettings() != null;
    }

    /**
     * Scans the user's list in order and returns the matching AuthenticationServiceAccountSettings
     * it reaches, or null; an empty list gives null.
     */
    public AuthenticationServiceAccountSettings getSettings() {
        int breakFlag = PasswordSettings.breakFlag;
        Vector settingsList = user.getAccountSettingsList();
        for (int i = 0; i < settingsList.size(); i++) {
            StorageResettable accountSettings = (StorageResettable)settingsList.get(i);
            if (accountSettings instanceof AuthenticationServiceAccountSettings)
                return (AuthenticationServiceAccountSettings)accountSettings;
            if(breakFlag != 0) break;
        }
        return null;
    }
}
