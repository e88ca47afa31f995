/*
 * Wraps CoreLogger to write INFO records in the debug category with no class or method name,
 * optionally with one argument wrapped in a one-element array.
 */
package com.lanlenix.core.logging;

public class SystemLogger {

    final CoreLogger logger;

    public SystemLogger( CoreLogger log ) {
        logger = log;
    }
    
    public void log( String msg ) {
        logger.createRecord( LogSink.CATEGORY_DEBUG, CustomLevel.INFO, null, null, msg, null, false, 0, null );
    }

    public void logWithArg( String msg, Object arg ) {
        Object[] args = new Object[]{ arg };
        logger.createRecord( LogSink.CATEGORY_DEBUG, CustomLevel.INFO, null, null, msg, args, false, 0, null );
    }
}
