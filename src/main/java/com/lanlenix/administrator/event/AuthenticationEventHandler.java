/*
 * Stores one logged event as a record through EventRecorder. The log message is parsed by
 * IndexedRequest, and ResourceFilter resolves its session, node, client and resource ids. For
 * messages with a method index, the mechanism's name and dn are turned into a stored method id.
 * The record is written only when the required ids are all present; otherwise a warning is logged
 * instead.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.chart.source.AuthMethodTable;
import com.lanlenix.core.chart.source.EventRecorder;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.d.IndexedRequest;
import com.lanlenix.mvpnms.controller.d.ResourceFilter;

import java.sql.SQLException;
import java.sql.Timestamp;

public class AuthenticationEventHandler implements RecordStore {

    private static CoreLogger logger = new CoreLogger();

    public AuthenticationEventHandler() {
    }

    @Override
    public void store(EventLogRecord theEventLogRecord, boolean theUsingMySQL) throws SQLException {
        ResourceFilter aResourceFilter;
        IndexedRequest myMsg;
        int aMethodID;
        String aMethodName;
        String aMethodDn;
        AuthenticationMechanism theAuthenticationMechanism;

        myMsg = new IndexedRequest(theEventLogRecord.getMessage());
        aResourceFilter = new ResourceFilter(theUsingMySQL, myMsg.getSessionKey(), myMsg.getNodeName(), myMsg.getClientAddress(), myMsg.getMethodIndex(), myMsg.getResourceName());

        // -1 means no method. When the message has no method index it stays -1, so the check below
        // sends such messages to the warning branch and nothing is recorded.
        aMethodID = -1;
        if (myMsg.getMethodIndex() > -1) // in this case it is an auth. and we have to store the method
        {
            try {
                theAuthenticationMechanism = MechanismRegistry.getInstance().getMechanismById(myMsg.getMechanismId());
                aMethodName = theAuthenticationMechanism.getName();
                aMethodDn = theAuthenticationMechanism.getDn();

                // Gets the method id used in the record for this name and dn pair, passing on the
                // same database flag as the filter and the recorder.
                aMethodID = AuthMethodTable.getInstance().getOrInsertId(aMethodName, aMethodDn, theUsingMySQL);
            } catch (StorageException aStorageException) {
                logger.messageSink.error("Failed to store authentication event to the database: {0}", aStorageException.getMessage());
                // A storage failure ends the call here, after the error log and without the
                // missing-data warning.
                return;
            }
        }

        // a record needs a session or a user, plus a node and a method
        if ((aResourceFilter.getSessionId() <= -1 && myMsg.getUserId() <= 0) || aResourceFilter.getNodeId() <= -1 || (aMethodID <= -1)) {
            logger.messageSink.warning("Failed to store authentication event to the database, missing required data: session_id {0}, nodeID {1}, methodID {2}", new Object[]{new Integer(aResourceFilter.getSessionId()), new Integer(aResourceFilter.getNodeId()), new Integer(aMethodID)});
        } else {
            // The timestamp is the log record's own time in milliseconds, not the time of storing;
            // the user id comes straight from the message while the other ids come from the
            // filter.
            EventRecorder.getInstance().record(theUsingMySQL, new Timestamp(theEventLogRecord.getMillis()), myMsg.getUserId(), aResourceFilter.getClientId(), aResourceFilter.getSessionId(), aResourceFilter.getNodeId(), myMsg.getStatus(), aResourceFilter.getResourceId(), aMethodID, "AUTHENTICATION");
        }
    }

    @Override
    public boolean isEnabled(int theLogChannel) {
        // Only this one channel value returns true; every other channel is refused.
        return (theLogChannel == 32770);
    }
}
