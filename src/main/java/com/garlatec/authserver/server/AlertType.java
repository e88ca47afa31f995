/*
 * Each constant pairs an event code with a MessageFormat pattern and a situation id. The alert
 * listener resolves types through its own code table and reads only the pattern and the situation
 * id. All four lost-connection kinds share situation 606 and all four restored kinds share 607, so
 * the pattern text is what tells them apart.
 */
package com.garlatec.authserver.server;

public enum AlertType {

    ALERT_ACCOUNT_LOCKED_FOR_ACCESS(32789, "User {0} has been locked for access.", 600),
    ALERT_ACCOUNT_UNLOCKED_FOR_ACCESS(32790, "User {0} has been unlocked for access.", 601),
    ALERT_ACCOUNT_LOCKED_FOR_AUTHENTICATION(32791, "User {0} has been locked for authentication.", 602),
    ALERT_ACCOUNT_UNLOCKED_FOR_AUTHENTICATION(32792, "User {0} has been unlocked for authentication.", 603),

    ALERT_ACCOUNT_TIMELOCK_LOCKED(32793, "User {0} has been Time-lock locked until {1}.", 604),
    ALERT_ACCOUNT_TIMELOCK_UNLOCKED(32794, "User {0} has been Time-lock unlocked.", 605),

    /**
     * Reachable takes the higher code, 32796, although it is listed first.
     */
    ALERT_RESOURCE_HOST_REACHABLE(32796, "Restored connection to Resource Host {0}.", 607),
    ALERT_RESOURCE_HOST_UNREACHABLE(32795, "Lost connection to Resource Host {0}.", 606),

    ALERT_NODE_CONNECTION_LOST(32797, "Lost connection to {0}.", 606),
    ALERT_NODE_CONNECTION_RESTORED(32798, "Restored connection to {0}.", 607),

    ALERT_DIRECTORY_SERVICE_CONNECTION_LOST(32799, "Lost connection to Directory Service.", 606),
    ALERT_DIRECTORY_SERVICE_CONNECTION_RESTORED(32800, "Restored connection to Directory Service.", 607),

    ALERT_AUTHENTICATION_SERVER_CONNECTION_LOST(32801,
        "Lost connection to Authentication Method Server used by Authentication Method {0}.", 606),
    ALERT_AUTHENTICATION_SERVER_CONNECTION_RESTORED(32802,
        "Restored connection to Authentication Method Server used by Authentication Method {0}.", 607),
        
    ALERT_OATH_SCHEDULE_BACKUP_SUCCESS(32803, "OATH database backup successfully performed: {0}.", 608),
    ALERT_OATH_SCHEDULE_BACKUP_FAIL(32804, "Failed OATH database backup: {0}.", 609),
        ;
    
    
    private final int eventId;
    /**
     * Read by MessageFormat, so a literal apostrophe added to a pattern must be doubled or it will
     * quote the text after it.
     */
    private final String messagePattern;
    /**
     * Passed unchanged to Alerts.send as the situation of the alert.
     */
    private final int situationId;

    private AlertType(final int eventId, final String pattern, final int situation) {
        this.eventId = eventId;
        messagePattern = pattern;
        situationId = situation;
    }

    public String getPattern() {
        return messagePattern;
    }

    public int getSituationId() {
        return situationId;
    }
}
