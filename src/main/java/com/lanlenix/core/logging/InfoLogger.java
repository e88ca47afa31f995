package com.lanlenix.core.logging;

/**
 * Internal logger with information messages.
 *
 */
public class InfoLogger {
    final CoreLogger logger;

    /**
     * Creates a new recorder that is tied to the specified logger.
     *
     * @param l  The logger on which to issue the information messages.
     */
    public InfoLogger(CoreLogger l) {
        logger = l;
    }


    public void logInfo(String text) {
        logger.createRecord(
            LogSink.CATEGORY_ACCESS,
            CustomLevel.INFO,
            null, null, text, null,
            false,0,null
        );
    }
}
