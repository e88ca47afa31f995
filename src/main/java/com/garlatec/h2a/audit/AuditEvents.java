package com.garlatec.h2a.audit;

import com.garlatec.util.audit.AuditEvent;

/**
 * The audited actions of a node.
 */
public final class AuditEvents {

	private AuditEvents() {
	}

	public static final AuditEvent CONFIGURATION_APPLY_START = new AuditEvent("CONFIGURATION_APPLY_START");

	public static final AuditEvent CONFIGURATION_APPLY_RESULT = new AuditEvent("CONFIGURATION_APPLY_RESULT");

	public static final AuditEvent BACKUP_CREATED = new AuditEvent("BACKUP_CREATED");
}
