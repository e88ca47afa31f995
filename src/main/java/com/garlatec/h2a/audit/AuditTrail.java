package com.garlatec.h2a.audit;

import com.garlatec.util.audit.AuditException;
import com.garlatec.util.log.LoggerFactory;

import org.apache.log4j.Logger;

/**
 * The audit trail of a tool run: its start and stop lines in the audit log "com.garlatec.audit".
 */
public final class AuditTrail {

	private static final Logger auditLogger = LoggerFactory.getLogger("com.garlatec.audit");

	private static final AuditTrail instance = new AuditTrail();

	private AuditTrail() {
	}

	public static AuditTrail getInstance() {
		return instance;
	}

	public void logStart(final String text) throws AuditException {
		write("AUDIT_START " + text);
	}

	public void logStop(final String text) throws AuditException {
		write("AUDIT_STOP " + text);
	}

	private void write(final String line) throws AuditException {
		try {
			auditLogger.info(line);
		} catch (RuntimeException e) {
			throw new AuditException("Failed to write the audit record: " + line, e);
		}
	}
}
