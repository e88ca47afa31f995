package com.lanlenix.core.logging;

import com.garlatec.util.event.Event;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Log record that also carries a source name, a tag and a numeric event code; the code stays 0
 * until set. It can be dispatched as an event, also from another process.
 */
public class EventLogRecord extends LogRecord implements Event {
    private String sourceName;
    private String tag;
    private int eventCode;

    public EventLogRecord( String message ) {
        // Defaults to INFO when no level is given.
        super( CustomLevel.INFO, message );
    }

    public EventLogRecord( Level level, String message ) {
        super( level, message );
    }

    public String getTag() {
        return tag;
    }

    public void setTag( String tag ) {
        this.tag = tag;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode( int code ) {
    	  eventCode = code;
    }

    /**
     * Extended information written for the %E directive: the event code.
     */
    public String getExtendedInfo() {
        return Integer.toString( eventCode );
    }
    
}
