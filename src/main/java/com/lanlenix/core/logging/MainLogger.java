/*
 * Front end that turns calls into main-category records through CoreLogger.createRecord, at INFO
 * for the info and write methods and at WARNING for the error and warning ones. The write
 * overloads forward to the logInfo family. The audit-style methods pass user and session in the
 * slots used for class and method names, converting them to strings with text.
 */
package com.lanlenix.core.logging;

public class MainLogger {

    /**
     * Shared by every method; each record is created with the same trailing arguments false, 0 and
     * null.
     */
    final CoreLogger logger;

    public MainLogger( CoreLogger log ) {
        logger = log;
    }
    
    public void logInfo( String className, String methodName, String msg ) {
        logger.createRecord( LogSink.CATEGORY_MAIN, CustomLevel.INFO, className, methodName, msg, null, false, 0, null );
    }

    public void logInfoWithArg( String className, String methodName, String msg, Object arg ) {
        // A single argument is wrapped in a one-element array, so it takes the same path as
        // logInfoWithArgs.
        Object[] args = new Object[]{ arg };
        logger.createRecord( LogSink.CATEGORY_MAIN, CustomLevel.INFO, className, methodName, msg, args, false, 0, null );
    }

    public void logInfoWithArgs( String className, String methodName, String msg, Object[] args ) {
        logger.createRecord( LogSink.CATEGORY_MAIN, CustomLevel.INFO, className, methodName, msg, args, false, 0, null );
    }
    
    public void logError( String className, String methodName, String msg ) {
        // Errors are recorded at WARNING level, so error and warning calls produce records with
        // the same level.
        logger.createRecord( LogSink.CATEGORY_MAIN, CustomLevel.WARNING, className, methodName, msg, null, false, 0, null );
    }

    public void logErrorWithArg( String className, String methodName, String msg, Object arg ) {
        Object[] args = new Object[]{ arg };
        logger.createRecord( LogSink.CATEGORY_MAIN, CustomLevel.WARNING, className, methodName, msg, args, false, 0, null );
    }
    
    public void logErrorWithArgs( String className, String methodName, String msg, Object[] args ) {
        logger.createRecord( LogSink.CATEGORY_MAIN, CustomLevel.WARNING, className, methodName, msg, args, false, 0, null );
    }

    public void write( String className, String methodName, String msg ) {
        logInfo( className, methodName, msg );
    }

    public void write( String className, String methodName, String msg, Object arg ) {
        logInfoWithArg( className, methodName, msg, arg );
    }

    public void write( String className, String methodName, String msg, Object[] args ) {
        logInfoWithArgs( className, methodName, msg, args );
    }

    // The audit names: the first two arguments are the user and session fields of the main log
    // line (%U and %S), given as whatever the caller holds them in.

    public void info( Object user, Object session, String msg ) {
        logInfo( text( user ), text( session ), msg );
    }

    public void info( Object user, Object session, String msg, Object arg ) {
        logInfoWithArg( text( user ), text( session ), msg, arg );
    }

    public void warning( Object user, Object session, String msg ) {
        logError( text( user ), text( session ), msg );
    }

    /**
     * Identical to warning: both forward to logError.
     */
    public void error( Object user, Object session, String msg ) {
        logError( text( user ), text( session ), msg );
    }

    /**
     * Null stays null rather than becoming the string 'null', so createRecord receives null for an
     * absent user or session.
     */
    private static String text( Object value ) {
        return value == null ? null : value.toString();
    }
}
