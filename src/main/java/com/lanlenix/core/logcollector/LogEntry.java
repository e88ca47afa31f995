package com.lanlenix.core.logcollector;

import com.lanlenix.core.logging.LogNames;

import java.util.Date;

/**
 * Keeps the text as bytes in the platform default charset. Entries order by timestamp, not by
 * text.
 */
public class LogEntry implements Comparable {
    private byte[] data;

    private Date timestamp;

    public LogEntry(String text) {
        data = text.getBytes();
        parseTimestamp(text);
    }

    void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    void parseTimestamp(String text) {
        try {
            // A text that fails to parse leaves the timestamp null, and compareByTimestamp then
            // sorts the entry first.
            timestamp = new Date(LogNames.parseTime(text));
        } catch (Exception e) {
            timestamp = null;
        }
    }

    public Date getTimestamp() {
        return timestamp;
    }

    byte[] getData() {
        return data;
    }

    public String getText() {
        return new String(data);
    }

    public int getSize() {
        return data.length;
    }

    @Override
    public String toString() {
        return getText() + '\n';
    }

    /**
     * Returns a negative integer, zero, or a positive integer as this LogEntry
     * has a timestamp that is before, equal to, or after the LogEntry in the
     * arguments. An entry without timestamp is assumed to be before any other
     * entry.
     * 
     * @param other
     *            The LogEntry compared to this one.
     * @return Negative integer, zero or positive integer if this LogEntry is <,
     *         == or > argument.
     * 
     */
    public int compareByTimestamp(LogEntry other) {
        // Not symmetric: two entries without a timestamp each report themselves as smaller.
        if (timestamp == null) {
            return -1;
        } else if (other == null || other.getTimestamp() == null) {
            return 1;
        } else {
            return timestamp.compareTo(other.getTimestamp());
        }
    }

    @Override
    public int compareTo(Object other) {
        return compareByTimestamp((LogEntry) other);
    }
}
