/*
 * Logs an INFO record in the session category with a caller-given category and subcategory, no
 * parameters and no throwable.
 */
package com.lanlenix.core.logging;

public class InfoLogger2 {
    final CoreLogger logger;

    public InfoLogger2(CoreLogger logger) {
        this.logger = logger;
    }

    public void info(String category, String subCategory, String message) {
        logger.createRecord(LogSink.CATEGORY_SESSION, CustomLevel.INFO, category, subCategory, message, null, false, 0, null);
    }
}
