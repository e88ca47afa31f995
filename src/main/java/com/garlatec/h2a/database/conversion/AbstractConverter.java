package com.garlatec.h2a.database.conversion;

import com.garlatec.util.log.LoggerFactory;

import org.apache.log4j.Logger;

/**
 * Base of the converters: names the converter of the version before, or marks the initial version.
 */
public abstract class AbstractConverter implements Converter {

	/**
	 * One shared logger category for all converters.
	 */
	protected final Logger logger = LoggerFactory.getLogger("com.garlatec.h2a.database.conversion");

	private final Class<? extends Converter> previous;

	/**
	 * For the initial version (initial true), which has no converter before it.
	 */
	protected AbstractConverter(final boolean initial) {
		// No previous converter: the chain formed by getPrevious ends here.
		this.previous = null;
	}

	/**
	 * @param previous	the converter of the version before this one
	 */
	protected AbstractConverter(final Class<? extends Converter> previous) {
		this.previous = previous;
	}

	/**
	 * Following getPrevious from the newest converter leads back to the initial one, whose
	 * previous is null.
	 */
	public final Class<? extends Converter> getPrevious() {
		return previous;
	}
}
