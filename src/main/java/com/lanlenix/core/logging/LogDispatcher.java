package com.lanlenix.core.logging;

import com.lanlenix.core.storageconfiguration.StorageConfiguration;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Passes log entries on to the event log and to a CoreLogger.
 */
public class LogDispatcher {
    /**
     * Creates a new instance, using the given CoreLogger instance.
     *
     * @param handler the CoreLogger instance to use
     */
    public LogDispatcher(CoreLogger handler) {
        this.handler = handler;
    }

    /**
     * Logs the given entry.
     *
     * @param entry the <code>LogEntry</code> to log
     */
    public void logEntry(LogEntry entry) {
        this.logEntry(entry, true);
    }

    /**
     * Actually logs the given entry.
     *
     * @param entry the <code>LogEntry</code> to log
     * @param setDate passed on to the event log
     */
    void logEntry(LogEntry entry, boolean setDate) {
        // the record may be disabled for this logger
        if (!entry.isEnabled()) {
            return;
        }

        // Entries reaching here are enabled; with the event log on they always go there first, and
        // reach the CoreLogger only when verbose.
        if (StorageConfiguration.isEventLogEnabled()) {
            // dispatch to lanlenix event handler
            int loggerID = 32;
            Level level = CustomLevel.INFO;
            String recordMsg = entry.getMessage();
            int recordPriority = entry.getSeverity();
            EventLogRecord eventRecord = new EventLogRecord(level, recordMsg);
            // The logger name comes from a fixed id, so every dispatched entry carries the same
            // logger name whatever its source.
            eventRecord.setLoggerName(LogNames.nameFor((char) loggerID));
            // The entry's severity is stored as the event code, while the level stays INFO for all
            // entries.
            eventRecord.setEventCode(recordPriority);
            try {
                // A failed database write is dropped, so an entry can be lost from the event log
                // without any sign.
                EventDbLogger.getInstance().dispatch(eventRecord, setDate);
            }
            catch (SQLException e) {
                // nothing can/should be done
            }

            // go on to the CoreLogger only if verbose
            if (!CoreLogger.verbose) {
                return;
            }
        }

        // Reached when the event log is off, or when it is on and CoreLogger.verbose is set.
        this.handler.createRecord(LogSink.CATEGORY_EVENT, CustomLevel.INFO, null, null, entry.getMessage(), null, false,
                entry.getSeverity(), null);
    }

    /**
     * The CoreLogger instance we are coupled to.
     */
    final CoreLogger handler;
}
