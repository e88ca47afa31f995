package com.lanlenix.core.logging;

import java.sql.SQLException;

public interface RecordStore {

	/**
	 * This method stores a log record into the record store.
	 *
	 * @param rec  The log record required to save.
	 * @param supEl  Flag supplied by the caller.
	 * @exception SQLException  A data processing problem has occurred.
	 */
	public void store(EventLogRecord rec,boolean supEl) throws SQLException;

	/**
	 * Tells whether records with the given code are to be stored.
	 */
	public boolean isEnabled(int code);
}
