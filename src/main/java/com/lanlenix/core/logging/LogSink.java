/*
 * Contract for log targets that accept EventLogRecords, plus the default log directory name and
 * the category codes, each of which is a distinct single-bit value.
 */
package com.lanlenix.core.logging;

public interface LogSink {
    public static final String LOG_DIRECTORY = "logs";

    public static final char CATEGORY_SYSTEM = 0x10;
    public static final char CATEGORY_MAIN = 0x08;
    public static final char CATEGORY_SESSION = 0x04;
    public static final char CATEGORY_ACCESS = 0x02;
    public static final char CATEGORY_DEBUG = 0x01;
    public static final char CATEGORY_EVENT = 0x20;
    public static final char CATEGORY_FUNCTION = 0x40;
    public static final char CATEGORY_TRACE = 0x80;

    public void publish( EventLogRecord record );
    
    public boolean isEnabled();
}
