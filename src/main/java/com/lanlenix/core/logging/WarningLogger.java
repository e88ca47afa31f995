package com.lanlenix.core.logging;

/**
 * Internal logger with warnings.
 *
 */
public class WarningLogger {
    final CoreLogger logger;

    /**
     * Creates a new recorder that is tied to the specified logger.
     *
     * @param l  The logger on which to issue the warnings.
     */
    public WarningLogger(CoreLogger l) {
        logger = l;
    }


    public void logWarning(String method, String text) {
        // Warnings are recorded at DEBUG level with no source class, so only the method name
        // identifies where they came from.
        logger.createRecord(
            LogSink.CATEGORY_TRACE,
            CustomLevel.DEBUG,
            null, method, text, null,
            false,0,null
        );
    }
}
