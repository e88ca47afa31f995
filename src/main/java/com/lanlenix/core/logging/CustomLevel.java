/*
 * Adds three levels, FATAL, DEBUG and TRACE, each just above a standard level, and re-exports
 * several standard levels so that callers can name all of them through one class.
 */
package com.lanlenix.core.logging;

import java.util.logging.Level;

public class CustomLevel extends Level {

    /**
     * Each value is one above its neighbour: SEVERE 1000 gives FATAL 1001, FINE 500 gives DEBUG
     * 501, and FINER 400 gives TRACE 401.
     */
    public static final Level FATAL = new CustomLevel("FATAL", Level.SEVERE.intValue() + 1);
    public static final Level DEBUG = new CustomLevel("DEBUG", Level.FINE.intValue() + 1);
    public static final Level TRACE = new CustomLevel("TRACE", Level.FINER.intValue() + 1);
	
    public static final Level OFF = Level.OFF;
    public static final Level WARNING = Level.WARNING;
    public static final Level INFO = Level.INFO;
	public static final Level ALL = Level.ALL;
	
	private static final Level SEVERE = Level.SEVERE;
	private static final Level CONFIG = Level.CONFIG;
	private static final Level FINE = Level.FINE;
	private static final Level FINER = Level.FINER;
	private static final Level FINEST = Level.FINEST;
	
	protected CustomLevel(String name, int value) {
		super(name, value);
	}
}
