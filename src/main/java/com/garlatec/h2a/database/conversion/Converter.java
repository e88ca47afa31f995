package com.garlatec.h2a.database.conversion;

import java.sql.Connection;

/**
 * One step of a database upgrade: converts the data of the version before it to its own version.
 */
public interface Converter {

	/**
	 * Converts the data; returns the connection the next step works on.
	 */
	Connection convert(Connection connection) throws Exception;

	/**
	 * The converter of the version before this one, or null for the initial version.
	 */
	Class<? extends Converter> getPrevious();
}
