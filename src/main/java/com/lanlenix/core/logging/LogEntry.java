/*
 * Log entry contract: severity, message and enabled flag, plus shared constants.
 */
package com.lanlenix.core.logging;

public interface LogEntry {
    String PIPE_SEPARATOR = "|";
    String COMMA_SEPARATOR = ",";
    int DEFAULT_PRIORITY = 26;

    public int getSeverity();
    public String getMessage();
    public boolean isEnabled();
}
