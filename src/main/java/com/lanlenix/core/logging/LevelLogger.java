/*
 * Turns leveled logging calls into createRecord calls on one shared CoreLogger. The category and
 * subcategory slots, which InfoLogger2 fills, get null here, and the slot after the flag gets 0. A
 * single parameter is wrapped in a one-element array and an array passes through unchanged. The
 * throwable overloads that take parameters run MessageFormat here and hand on only the finished
 * text. Each method calls isLoggable() once, after any CATEGORY_SYSTEM record has been created, so
 * that record never depends on it.
 */
package com.lanlenix.core.logging;

import java.text.MessageFormat;

/**
 * Every method records at CATEGORY_FUNCTION with the trailing flag set only when isLoggable() is true; fatal,
 * warn and info also always record at CATEGORY_SYSTEM first.
 */
public class LevelLogger {
    /**
     * The only state; the throwable overloads also use its logger field to emit the
     * CATEGORY_SYSTEM record directly.
     */
    final CoreLogger logger;

    /**
     * The CoreLogger is stored without a check, so a null one fails with NullPointerException on
     * the first logging call, not here.
     */
    public LevelLogger(CoreLogger logger) {
        this.logger = logger;
    }

    /**
     * Both records carry the raw message with a null parameter array; FATAL is one above SEVERE,
     * so a SEVERE threshold lets it through.
     */
    public void fatal(String message) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null, message, null,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null, message,
                    null, true, 0, null);
    }

    /**
     * A new one-element array is built for each record, so a null parameter still gives an array
     * of length one rather than a null array.
     */
    public void fatal(String message, Object parameter) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null, message, new Object[] { parameter },
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null, message,
                    new Object[] { parameter }, true, 0, null);
    }

    /**
     * The same array instance goes to both records; a null array is passed on as null.
     */
    public void fatal(String message, Object[] parameters) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null, message, parameters,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null, message,
                    parameters, true, 0, null);
    }

    /**
     * Unlike the overloads without a throwable, the CATEGORY_SYSTEM record is also handed to the underlying
     * logger directly.
     */
    public void fatal(String message, Throwable throwable) {
        EventLogRecord event = logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null,
                message, null, false, 0, throwable);
        // Only the record returned by createRecord for CATEGORY_SYSTEM gets this direct call.
        logger.logger.log(event);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null, message,
                    null, true, 0, throwable);
    }

    /**
     * The message is formatted once and both records get the result with no parameters, e.g. "Lost
     * {0}" with "node7" becomes "Lost node7". A pattern that MessageFormat cannot parse throws
     * IllegalArgumentException before any record exists.
     */
    public void fatal(String message, Object parameter, Throwable throwable) {
        // A parameter of static type Object becomes the single varargs argument {0}, even when it
        // is itself an array at run time.
        String formattedMessage = MessageFormat.format(message, parameter);
        EventLogRecord event = logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null,
                formattedMessage, null, false, 0, throwable);
        logger.logger.log(event);
        // The same formatted text and throwable go to the CATEGORY_FUNCTION record, which is not
        // passed to logger.logger here.
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null,
                    formattedMessage, null, true, 0, throwable);
    }

    /**
     * Placeholders take arguments by index, {0} from parameters[0] and so on; an index past the
     * array's end stays literal, e.g. "{2}" with two parameters.
     */
    public void fatal(String message, Object[] parameters, Throwable throwable) {
        // The array itself is the varargs array here, so with a null array every placeholder stays
        // literal.
        String formattedMessage = MessageFormat.format(message, parameters);
        EventLogRecord event = logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null,
                formattedMessage, null, false, 0, throwable);
        logger.logger.log(event);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null,
                    formattedMessage, null, true, 0, throwable);
    }

    /**
     * WARNING is the standard level re-exported through CustomLevel, so thresholds set with
     * Level.WARNING match these records.
     */
    public void warn(String message) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.WARNING, null, null, message, null,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.WARNING, null, null, message,
                    null, true, 0, null);
    }

    /**
     * Wraps the parameter in a new array for each record, as fatal(String, Object) does.
     */
    public void warn(String message, Object parameter) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.WARNING, null, null, message, new Object[] { parameter },
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.WARNING, null, null,
                    message, new Object[] { parameter }, true, 0, null);
    }

    /**
     * Passes the array through unchanged, as fatal(String, Object[]) does.
     */
    public void warn(String message, Object[] parameters) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.WARNING, null, null, message, parameters,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.WARNING, null, null, message,
                    parameters, true, 0, null);
    }

    /**
     * INFO is the same object as Level.INFO, re-exported by CustomLevel.
     */
    public void info(String message) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, null,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null, message, null,
                    true, 0, null);
    }

    /**
     * Wraps the single parameter in a new array for each record.
     */
    public void info(String message, Object parameter) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, new Object[] { parameter },
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null,
                    message, new Object[] { parameter }, true, 0, null);
    }

    /**
     * The array reaches both records unchanged.
     */
    public void info(String message, Object[] parameters) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, parameters,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null, message,
                    parameters, true, 0, null);
    }

    /**
     * Debug and trace produce no CATEGORY_SYSTEM record, so nothing is emitted at these levels unless
     * isLoggable() is true.
     */
    public void debug(String message) {
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.DEBUG, null, null, message, null,
                    true, 0, null);
    }

    /**
     * The parameter is wrapped only inside the check, so a logger for which isLoggable() is false
     * allocates no array.
     */
    public void debug(String message, Object parameter) {
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.DEBUG, null, null, message, new Object[] { parameter },
                    true, 0, null);
    }

    /**
     * The array is passed as is; nothing happens when isLoggable() is false.
     */
    public void debug(String message, Object[] parameters) {
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.DEBUG, null, null, message,
                    parameters, true, 0, null);
    }

    /**
     * TRACE is 401, between FINER and DEBUG, so a DEBUG threshold filters these records out.
     */
    public void trace(String message) {
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.TRACE, null, null, message, null,
                    true, 0, null);
    }

    /**
     * Same wrapping as debug(String, Object), at TRACE.
     */
    public void trace(String message, Object parameter) {
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.TRACE, null, null, message, new Object[] { parameter },
                    true, 0, null);
    }

    /**
     * Same as debug(String, Object[]), at TRACE.
     */
    public void trace(String message, Object[] parameters) {
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.TRACE, null, null, message,
                    parameters, true, 0, null);
    }

    // The names below are what callers use for the methods above. Each repeats its method's body
    // instead of calling it, so that the record keeps the caller as its source method and class.

    public void error(String message) {
        // Records exactly as fatal(String) does; CustomLevel defines no separate error level, so
        // both names use FATAL.
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null, message, null,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null, message,
                    null, true, 0, null);
    }

    /**
     * Mirror of fatal(String, Object), with the same array wrapping for each record.
     */
    public void error(String message, Object parameter) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null, message, new Object[] { parameter },
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null, message,
                    new Object[] { parameter }, true, 0, null);
    }

    /**
     * Mirror of fatal(String, Object[]).
     */
    public void error(String message, Object[] parameters) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null, message, parameters,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null, message,
                    parameters, true, 0, null);
    }

    /**
     * Mirror of fatal(String, Throwable), including handing the CATEGORY_SYSTEM record to
     * logger.logger before the isLoggable() check.
     */
    public void error(String message, Throwable throwable) {
        EventLogRecord event = logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null,
                message, null, false, 0, throwable);
        logger.logger.log(event);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null, message,
                    null, true, 0, throwable);
    }

    /**
     * Mirror of fatal(String, Object, Throwable): it formats first, so the records carry finished
     * text and no parameters.
     */
    public void error(String message, Object parameter, Throwable throwable) {
        String formattedMessage = MessageFormat.format(message, parameter);
        EventLogRecord event = logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null,
                formattedMessage, null, false, 0, throwable);
        logger.logger.log(event);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null,
                    formattedMessage, null, true, 0, throwable);
    }

    /**
     * Mirror of fatal(String, Object[], Throwable).
     */
    public void error(String message, Object[] parameters, Throwable throwable) {
        String formattedMessage = MessageFormat.format(message, parameters);
        EventLogRecord event = logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL, null, null,
                formattedMessage, null, false, 0, throwable);
        logger.logger.log(event);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL, null, null,
                    formattedMessage, null, true, 0, throwable);
    }

    /**
     * Mirror of warn(String), at WARNING.
     */
    public void warning(String message) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.WARNING, null, null, message, null,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.WARNING, null, null, message,
                    null, true, 0, null);
    }

    /**
     * Mirror of warn(String, Object).
     */
    public void warning(String message, Object parameter) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.WARNING, null, null, message, new Object[] { parameter },
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.WARNING, null, null,
                    message, new Object[] { parameter }, true, 0, null);
    }

    /**
     * Mirror of warn(String, Object[]).
     */
    public void warning(String message, Object[] parameters) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.WARNING, null, null, message, parameters,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.WARNING, null, null, message,
                    parameters, true, 0, null);
    }

    /**
     * Mirror of info(String); notice has no level of its own and records at INFO.
     */
    public void notice(String message) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, null,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null, message, null,
                    true, 0, null);
    }

    /**
     * Mirror of info(String, Object).
     */
    public void notice(String message, Object parameter) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, new Object[] { parameter },
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null,
                    message, new Object[] { parameter }, true, 0, null);
    }

    /**
     * Mirror of info(String, Object[]).
     */
    public void notice(String message, Object[] parameters) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, parameters,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null, message,
                    parameters, true, 0, null);
    }

    /**
     * Mirror of info(String), also at INFO.
     */
    public void log(String message) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, null,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null, message, null,
                    true, 0, null);
    }

    /**
     * Mirror of info(String, Object).
     */
    public void log(String message, Object parameter) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, new Object[] { parameter },
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null,
                    message, new Object[] { parameter }, true, 0, null);
    }

    /**
     * Mirror of info(String, Object[]).
     */
    public void log(String message, Object[] parameters) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, parameters,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null, message,
                    parameters, true, 0, null);
    }

    /**
     * Records the same as log(String, Object): the message is not run through MessageFormat here,
     * unlike in the throwable overloads, and the parameter travels as a one-element array.
     */
    public void logFormatted(String message, Object parameter) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, new Object[] { parameter },
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null,
                    message, new Object[] { parameter }, true, 0, null);
    }

    /**
     * Same as log(String, Object[]); the array is passed as is.
     */
    public void logFormatted(String message, Object[] parameters) {
        logger.createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO, null, null, message, parameters,
                false, 0, null);
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO, null, null, message,
                    parameters, true, 0, null);
    }

    /**
     * Mirror of debug(String); when isLoggable() is false nothing is recorded.
     */
    public void debugMessage(String message) {
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.DEBUG, null, null, message, null,
                    true, 0, null);
    }

    /**
     * Mirror of trace(String), at TRACE.
     */
    public void traceMessage(String message) {
        if (logger.isLoggable())
            logger.createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.TRACE, null, null, message, null,
                    true, 0, null);
    }
}
