/*
 * A static table links each handled event code to an AlertType. Both entry points, the subscribed
 * event and the appender call, end in store. store picks a record parser by code group to build
 * the pattern arguments, formats the type's pattern with MessageFormat and sends the text under
 * the type's situation id. A code reaches the alert step only if its switch branch sets args; the
 * default branch leaves args null.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.records.DualStringRecord;
import com.lanlenix.core.controller.records.SingleStringRecord;
import com.lanlenix.core.controller.records.StringLongRecord;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.LogNames;
import com.lanlenix.core.logging.RecordStore;
import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.h2a.alert.AlertContext;
import com.garlatec.h2a.alert.Alerts;
import com.garlatec.util.event.Event;
import com.garlatec.util.event.EventChannel;
import com.garlatec.util.event.EventHandler;

import gnu.trove.TIntObjectHashMap;

import java.text.MessageFormat;

/**
 * Turns event log records with known codes into alerts, those of the event log and those
 * dispatched as events (as the management server sends them). Other codes are only logged.
 */
final class AlertEventListener extends EventHandler implements RecordStore {

    /**
     * Every code named in a case of store needs an entry here, because store reads the pattern of
     * the looked-up type without a null check. The codes repeat those held in AlertType, so a code
     * changed in one place must change in both.
     */
    private static final TIntObjectHashMap<AlertType> eventTypes = new TIntObjectHashMap<>();

    static {
        eventTypes.put(32789, AlertType.ALERT_ACCOUNT_LOCKED_FOR_ACCESS);
        eventTypes.put(32790, AlertType.ALERT_ACCOUNT_UNLOCKED_FOR_ACCESS);
        eventTypes.put(32791, AlertType.ALERT_ACCOUNT_LOCKED_FOR_AUTHENTICATION);
        eventTypes.put(32792, AlertType.ALERT_ACCOUNT_UNLOCKED_FOR_AUTHENTICATION);
        eventTypes.put(32793, AlertType.ALERT_ACCOUNT_TIMELOCK_LOCKED);
        eventTypes.put(32794, AlertType.ALERT_ACCOUNT_TIMELOCK_UNLOCKED);
        eventTypes.put(32796, AlertType.ALERT_RESOURCE_HOST_REACHABLE);
        eventTypes.put(32795, AlertType.ALERT_RESOURCE_HOST_UNREACHABLE);
        eventTypes.put(32797, AlertType.ALERT_NODE_CONNECTION_LOST);
        eventTypes.put(32798, AlertType.ALERT_NODE_CONNECTION_RESTORED);
        eventTypes.put(32799, AlertType.ALERT_DIRECTORY_SERVICE_CONNECTION_LOST);
        eventTypes.put(32800, AlertType.ALERT_DIRECTORY_SERVICE_CONNECTION_RESTORED);
        eventTypes.put(32801, AlertType.ALERT_AUTHENTICATION_SERVER_CONNECTION_LOST);
        eventTypes.put(32802, AlertType.ALERT_AUTHENTICATION_SERVER_CONNECTION_RESTORED);
        eventTypes.put(32803, AlertType.ALERT_OATH_SCHEDULE_BACKUP_SUCCESS);
        eventTypes.put(32804, AlertType.ALERT_OATH_SCHEDULE_BACKUP_FAIL);
    }

    public AlertEventListener() {
        // The channel passes only EventLogRecord instances, which is what the cast in onEvent
        // relies on.
        super(new EventChannel() {
            public boolean accepts(final Event event) {
                return event instanceof EventLogRecord;
            }
        });
        // Subscribes during construction, so a new listener receives events at once, besides any
        // records handed to it as a RecordStore.
        subscribe();
    }

    public void onEvent(final Event event) {
        store((EventLogRecord) event, false);
    }

    @Override
    public boolean isEnabled(final int type) {
        // Accepts every type, so all filtering by code happens in store's switch.
        return true;
    }

    @Override
    public void store(final EventLogRecord record, final boolean logInFile) {
        Object[] args = null;
        final int eventType = record.getEventCode();
        final String msg = record.getMessage();

        switch (eventType) {

            // The message is parsed as a name and a timestamp, and the stamp is formatted by
            // LogNames. Only the time-lock pattern uses {1}; the other patterns in this group
            // ignore the extra argument, as MessageFormat does.
            case 32789:
            case 32790:
            case 32791:
            case 32792:
            case 32793:
            case 32794:
                {
                    final StringLongRecord logMsg = new StringLongRecord(msg);
                    final String utcTime = LogNames.formatTime(logMsg.getStamp(), false);
                    args = new Object[] { logMsg.getName(), utcTime };
                }

                break;

            // Single-value message; the value fills the host placeholder of both resource-host
            // patterns.
            case 32795:
            case 32796:
                {
                    final SingleStringRecord logMsg = new SingleStringRecord(msg);
                    args = new Object[] { logMsg.getValue() };
                }

                break;

            case 32797:
            case 32798:
            case 32799:
            case 32800:
            case 32801:
            case 32802:
                {
                    // One parser serves three pairs: node alerts take the name,
                    // authentication-server alerts take the value, and directory-service alerts
                    // take neither because their patterns have no placeholder.
                    final DualStringRecord logMsg = new DualStringRecord(msg);
                    if (eventType == 32797 || eventType == 32798) {
                        args = new Object[] { logMsg.getName() };
                    }
                    if (eventType == 32801 || eventType == 32802) {
                        args = new Object[] { logMsg.getValue() };
                    }
                    // An empty array, not null, so the directory-service codes still raise an
                    // alert.
                    if (args == null) {
                        args = new Object[0];
                    }
                }

                break;
                
            case 32803:
            case 32804:
                // The raw message text becomes the {0} argument of the backup patterns.
                args = new Object[] { msg };
                break;
                
            default:
                // args stays null here, so the code is only logged and no alert is sent.
                AuthServerLoggers.configurationLogger.info("Received event with Type=" + eventType + ", "
                    + record.getMessage());
                break;
        }

        if (args != null) {
            final AlertType alertType = eventTypes.get(eventType);
            // Example: code 32793 with args {"u1", t} yields "User u1 has been Time-lock locked
            // until t.". The args are strings, so MessageFormat applies no number or date
            // formatting to them.
            final String text = MessageFormat.format(alertType.getPattern(), args);
            Alerts.send(AlertContext.getInstance().getSender(), text, alertType.getSituationId(),
                35000000);
        }
    }
}
