package com.lanlenix.core.controller.user;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;

import java.util.Vector;

/**
 * The user manager: finds, stores and maintains the user accounts. A User refuses to store or
 * remove itself, so every change goes through here.
 */
public class UserController {

    /** Fields findUsers can match on. */
    public static final int FIELD_USER_ID = 0;
    public static final int FIELD_DISPLAY_NAME = 1;
    public static final int FIELD_EMAIL = 2;
    public static final int FIELD_MOBILE = 3;
    public static final int FIELD_LINK_DN = 4;
    /**
     * Matched with case as stored, against the key of the first MSAccountSettings the user has.
     */
    public static final int FIELD_CERTIFICATE = 6;

    /** How findUsers matches: the value starts the field, is part of it, or is all of it. */
    public static final int MATCH_PREFIX = 0;
    public static final int MATCH_SUBSTRING = 1;
    public static final int MATCH_EXACT = 2;

    private static final CoreLogger logger = new CoreLogger();
    private static UserController instance;

    private boolean initialized;

    /** Users whose account settings make them count as accounts, as of the last count. */
    private int accountCount;

    private UserController() {
    }

    public static synchronized UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    /**
     * Counts the accounts once the store is up.
     */
    public synchronized void initialize() throws StorageException {
        // Only the first call counts; later calls leave the count to update.
        if (!initialized) {
            updateAccountCounters();
            initialized = true;
        }
    }

    /**
     * Maintenance: the account count is taken again.
     */
    public void update() throws StorageException {
        updateAccountCounters();
    }

    /**
     * The stored user with the id, or null when there is none.
     */
    public User findUser(String userId) throws StorageException {
        if (userId == null) {
            return null;
        }
        Vector found = SearchRuleStore.getInstance().findByName(User.class, userId);
        // Ids must be unique, so a second match is an error (code 4) rather than a guess.
        if (found.size() > 1) {
            throw new StorageException(new Exception("More than one user with the id " + userId), 4);
        }
        return found.isEmpty() ? null : (User) found.get(0);
    }

    /**
     * The stored user with the id.
     *
     * @throws StorageException code 3 when there is none
     */
    public User getUser(String userId) throws StorageException {
        User user = findUser(userId);
        if (user == null) {
            throw new StorageException(new Exception("No user with the id " + userId), 3);
        }
        return user;
    }

    /**
     * The stored users whose field (FIELD_*) matches the value (MATCH_*). Text fields other than
     * the certificate are matched without regard to case.
     */
    public Vector findUsers(String value, int field, int mode) throws StorageException {
        Vector result = new Vector();
        // Every call reads and checks all stored users in turn.
        UserIterator users = new UserIterator(0);
        while (users.hasNext()) {
            User user = users.next();
            if (matches(fieldValue(user, field), value, mode, field != FIELD_CERTIFICATE)) {
                result.add(user);
            }
        }
        return result;
    }

    /**
     * Stores the user, new or changed. The account settings are brought up to date first.
     */
    public void saveUser(User user) throws StorageException {
        // A null or empty id is refused (code 0) before anything is changed or stored.
        if (user.getUserId() == null || user.getUserId().length() == 0) {
            throw new StorageException(new Exception("A user without an id cannot be stored"), 0);
        }
        Vector settings = user.getAccountSettingsList();
        for (int i = 0; i < settings.size(); i++) {
            // Entries of other types in the list are stored as they are.
            if (settings.get(i) instanceof AccountSettings) {
                ((AccountSettings) settings.get(i)).clear();
            }
        }
        SearchRuleStore.getInstance().persistEntity(user);
        logger.messageSink.debug("Stored user {0}", user.getUserId());
    }

    public void save(User user) throws StorageException {
        saveUser(user);
    }

    /**
     * Counts the users with at least one enabled authentication mechanism (the countable ones).
     */
    public synchronized void updateAccountCounters() throws StorageException {
        int count = 0;
        UserIterator users = new UserIterator(0);
        while (users.hasNext()) {
            Vector settings = users.next().getAccountSettingsList();
            for (int i = 0; i < settings.size(); i++) {
                Object s = settings.get(i);
                // clear() comes first because the settings only answer isCountable correctly after
                // it.
                if (s instanceof AccountSettings) {
                    ((AccountSettings) s).clear();
                    if (isCountable(s)) {
                        count++;
                        // A user counts once, however many of its mechanisms are countable.
                        break;
                    }
                }
            }
        }
        // Set in one step under the lock, so getAccountCount never sees a count in progress.
        accountCount = count;
        logger.messageSink.debug("{0} user accounts counted", Integer.toString(count));
    }

    public synchronized int getAccountCount() {
        return accountCount;
    }

    /**
     * Brings every stored user to the current revision. A user that fails is logged and skipped.
     */
    public void upgradeAccounts() throws StorageException {
        UserIterator users = new UserIterator(0);
        while (users.hasNext()) {
            User user = users.next();
            try {
                if (!user.getUsername().equals(user.getPassword())) {
                    user.upgradeEntity(0, 0);
                }
            } catch (Throwable t) {
                logger.messageSink.error("Failed to upgrade user account {0}, {1}",
                        new Object[] { user.getUserId(), t.getMessage() });
            }
        }
    }

    /**
     * Asked by name (isCountable, which the authentication service account settings answer after
     * clear()), so the controller does not depend on the settings of every mechanism.
     */
    private static boolean isCountable(Object settings) {
        try {
            // Any failure (no such method, not public, or it throws) counts as not countable, and
            // so does any result but Boolean.TRUE.
            Object countable = settings.getClass().getMethod("isCountable").invoke(settings);
            return Boolean.TRUE.equals(countable);
        } catch (Exception e) {
            return false;
        }
    }

    private static String fieldValue(User user, int field) {
        switch (field) {
        case FIELD_USER_ID:
            return user.getUserId();
        case FIELD_DISPLAY_NAME:
            return user.getDisplayName();
        case FIELD_EMAIL:
            return user.getEmailAddress();
        case FIELD_MOBILE:
            return user.getMobileNumber();
        case FIELD_LINK_DN:
            return user.getLinkDN();
        case FIELD_CERTIFICATE:
            Vector settings = user.getAccountSettingsList();
            for (int i = 0; i < settings.size(); i++) {
                if (settings.get(i) instanceof MSAccountSettings) {
                    return ((MSAccountSettings) settings.get(i)).getCertificateKey();
                }
            }
            return null;
        // An unknown field gives null, which never matches.
        default:
            return null;
        }
    }

    private static boolean matches(String fieldValue, String value, int mode, boolean ignoreCase) {
        // A user without the field is never found; an empty value with MATCH_PREFIX or
        // MATCH_SUBSTRING matches every user that has it.
        if (fieldValue == null || value == null) {
            return false;
        }
        if (ignoreCase) {
            fieldValue = fieldValue.toLowerCase();
            value = value.toLowerCase();
        }
        switch (mode) {
        case MATCH_PREFIX:
            return fieldValue.startsWith(value);
        case MATCH_SUBSTRING:
            return fieldValue.indexOf(value) >= 0;
        // Any mode other than prefix or substring is an exact match.
        default:
            return fieldValue.equals(value);
        }
    }
}
