package com.garlatec.authserver.server;

import com.lanlenix.core.logging.EventLogRecord;
import com.garlatec.util.log.LoggerFactory;

import org.apache.log4j.Logger;

/**
 * Keeps the audit records of the authentication engine in the node's audit log
 * "com.garlatec.audit", one line per record: event code and message.
 */
final class AuditRecorder {

    private static final AuditRecorder instance = new AuditRecorder();

    private static final Logger auditLogger = LoggerFactory.getLogger("com.garlatec.audit");

    private AuditRecorder() {
    }

    static AuditRecorder getInstance() {
        return instance;
    }

    void record(final EventLogRecord record) {
        // The message is written between quotes as given. For example, code 12 with message ok
        // gives AUTHENTICATION_AUDIT code=12 message="ok".
        auditLogger.info("AUTHENTICATION_AUDIT code=" + record.getEventCode() + " message=\"" + record.getMessage() + "\"");
    }
}
