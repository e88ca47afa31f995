package com.garlatec.util.audit;

import com.garlatec.h2a.mgtserver.Administrator;
import com.garlatec.util.log.LoggerFactory;

import org.apache.log4j.Logger;

/**
 * A kind of audited action. log() writes one audit record (who, what, success, failure) to the
 * audit log "com.garlatec.audit".
 */
public final class AuditEvent {

	private static final Logger auditLogger = LoggerFactory.getLogger("com.garlatec.audit");

	private final String name;

	public AuditEvent(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void log(final Administrator administrator, final String action, final boolean status, final Exception failure)
			throws AuditException {
		// Example: LOGIN administrator=- action="start" status=success. The error part is added
		// only when failure is given.
		final String record = name + " administrator=" + (administrator == null ? "-" : administrator.getName()) + " action=\""
				+ action + "\" status=" + (status ? "success" : "failure") + (failure == null ? "" : " error=\"" + failure.getMessage() + "\"");
		// Successes go to INFO and failures to WARN, so a WARN threshold keeps only failures.
		if (status) {
			auditLogger.info(record);
		} else {
			auditLogger.warn(record);
		}
	}

	/**
	 * Logs a successful action of this process (no administrator).
	 */
	public void log(final String action) throws AuditException {
		log(null, action, true, null);
	}
}
