/*
 * Records session activity in the session table for six event codes. Each case in store does its
 * own work and then returns, unless the shared SystemEvent.debugEnabled flag is set. When the flag
 * is set, control falls through into the following cases and ends at the default log line.
 * AssessmentEventHandler flips that flag while storage tracing is on.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;
import com.lanlenix.core.controller.response.DetailedErrorResponse;
import com.lanlenix.core.controller.response.ErrorResponse;
import com.lanlenix.core.controller.response.PsSessionTable;
import com.lanlenix.core.chart.source.AccountTable;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Event handler for session events.
 * 
 */

public class SessionEventHandler implements RecordStore {
    private static final CoreLogger logger = new CoreLogger();

    @Override
    public void store(EventLogRecord rec, boolean existingTransaction)
            throws SQLException {

        ErrorResponse error;

        switch (rec.getEventCode()) {
            case 32775:
                error = new ErrorResponse(rec.getMessage(), rec.getEventCode());
                // Passes -1 where the cases below pass an elapsed time.
                PsSessionTable.getInstance().recordEvent(existingTransaction,
                        error.getSeverity(), error.getText(),
                        new Timestamp(rec.getMillis()), -1);

                if (!SystemEvent.debugEnabled)
                    return;

            case 32777:
            case 32778:
            case 32779:
                error = new ErrorResponse(rec.getMessage(), rec.getEventCode());
                Timestamp now = new Timestamp(rec.getMillis());
                // The creation time is looked up by the response text.
                Timestamp started = PsSessionTable.getInstance().getCreatedTime(
                        error.getText(), existingTransaction);
                // With no known creation time, the method returns at once, whatever the value of
                // the debug flag.
                if (started == null)
                    return;

                // The duration is the number of milliseconds between the creation time and this
                // record; for example, a creation time of 1000 and a record time of 61000 give
                // 60000.
                PsSessionTable.getInstance().recordEvent(existingTransaction,
                        error.getSeverity(), error.getText(), now, now.getTime()
                                - started.getTime());

                if (!SystemEvent.debugEnabled)
                    return;

            case 32776:
                DetailedErrorResponse detail = new DetailedErrorResponse(rec
                        .getMessage());

                int accountId = -1;
                // A null or empty label keeps accountId at -1, which ends the method here.
                if (detail.getLabel() != null && detail.getLabel().length() > 0)
                    accountId = AccountTable.getInstance().getOrCreateId(
                            detail.getLabel(), existingTransaction);

                if (accountId <= -1)
                    return;

                PsSessionTable.getInstance().updateNamedSession(
                        existingTransaction, new Timestamp(rec.getMillis()),
                        detail.getText(), accountId, detail.getCount());

                if (!SystemEvent.debugEnabled)
                    return;

            case 32786:
                // Ends the sessions that are still ongoing, using this record's time.
                PsSessionTable.getInstance().endOngoingSessions(
                        existingTransaction, new Timestamp(rec.getMillis()));

                if (!SystemEvent.debugEnabled)
                    return;

            default:
                // Reached directly for codes other than those isEnabled accepts, or by
                // fall-through when the debug flag is set.
                logger.messageSink.log("Unhandled session event {0}", rec.getEventCode());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanlenix.core.logging.RecordStore#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int eventType) {
        switch (eventType) {
            case 32775:
            case 32776:
            case 32777:
            case 32778:
            case 32779:
            case 32786:
                return true;
        }
        
        return false;
    }
}
