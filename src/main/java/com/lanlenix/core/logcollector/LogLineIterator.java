package com.lanlenix.core.logcollector;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Works on top of LogBuffer to iterate the log entries inside the buffer. This class only provides functionality, the
 * data is always stored in the LogBuffer object.
 */
class LogLineIterator implements Iterator {
    private StringTokenizer stringizer;

    final LogBuffer buffer;

    /**
     * Tokenizes a snapshot, so appends after creation are not seen.
     */
    public LogLineIterator(LogBuffer buffer) {
        this.buffer = buffer;
        // Splitting on both CR and LF drops empty lines and handles CRLF endings.
        stringizer = new StringTokenizer(buffer.asString(), "\n\r");
    }

    @Override
    public boolean hasNext() {
        return stringizer.hasMoreTokens();
    }

    @Override
    public Object next() {
        return new LogEntry(stringizer.nextToken());
    }

    @Override
    public void remove() {
        // The buffer is append-only; entries cannot be removed through the iterator.
        throw new UnsupportedOperationException("Method not supported");
    }
}
