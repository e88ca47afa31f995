/*
 * Formatter that outputs each record's stored message as-is, with no head, tail, added newline or
 * parameter substitution.
 */
package com.lanlenix.core.logging;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class PlainFormatter extends Formatter {

    public String getHead( Handler h ) {
        return "";
    }
    
    public String getTail( Handler h ) {
        return "";
    }
    
    public String format( LogRecord record ) {
        return record.getMessage();
    }
}
