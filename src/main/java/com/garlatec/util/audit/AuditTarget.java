package com.garlatec.util.audit;

/**
 * Where audit records of an identity go.
 */
public interface AuditTarget {

	/**
	 * Records the outcome of an operation on target; error is null when there is none.
	 */
	void audit(Object target, boolean success, Throwable error) throws AuditException;
}
