package com.lanlenix.core.logcollector;

import java.util.Iterator;

/**
 * Stores the contents of the log files as newline separated entries.
 */
public class LogBuffer {
    /**
     * Only the first length bytes are valid; the array may be larger.
     */
    private byte[] data;

    private boolean hasMore = false;

    private int length;

    /**
     * Growth step in bytes; capacity grows by whole steps, e.g. 100 bytes needing 20,101 grows to
     * 20,100 then 40,100.
     */
    private int chunkSize = 20000;

    /**
     * Shared by all instances; any nonzero value turns on the debug branches in this package.
     */
    public static int flag = 0;

    /**
     * Creates a log data holder buffer with the capacity 'initialSize'.
     */
    public LogBuffer(int initialSize) {
        data = new byte[initialSize];
        length = 0;
    }

    /**
     * Creates a log data holder buffer with the capacity 'initialSize' and adjusts the growth chunk size.
     */
    public LogBuffer(int initialSize, int chunkSize) {
        data = new byte[initialSize];
        length = 0;
        this.chunkSize = chunkSize;
    }

    /**
     * Wraps the array without copying, so later changes to it show through.
     */
    public LogBuffer(byte[] log) {
        data = log;
        length = log.length;
    }

    public LogBuffer(byte[] log, int length) {
        data = log;
        this.length = length;
    }

    public LogBuffer(byte[] log, boolean hasMore) {
        data = log;
        this.hasMore = hasMore;
        length = log.length;
    }

    public LogBuffer(byte[] log, int length, boolean hasMore) {
        data = log;
        this.hasMore = hasMore;
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Creates a new byte array with the length of <code>this.length</code> and inserts only the first valid <code>length</code>
     * bytes of the data into this array
     *
     * @return a new byte array of <code>this.data</code> with only the valid bytes
     */
    public byte[] copyData() {
        byte[] newData = new byte[length];
        System.arraycopy(data, 0, newData, 0, length);
        return newData;
    }

    public void setData(byte[] entries) {
        data = entries;
        length = data.length;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getLength() {
        return length;
    }

    public void appendEntry(LogEntry logLine) {
        appendBytes(logLine.getData());
    }

    public void appendText(String text) {
        appendBytes(text.getBytes());
    }

    /**
     * Each entry is stored followed by a newline; e.g. 5 bytes use 6 slots.
     */
    public void appendBytes(byte[] bytes) {
        // +1 for the \n character at the end
        int neededsize = bytes.length + 1;

        // Extend the data array if necessary
        if (length + neededsize > data.length) {
            byte[] newstr = new byte[growCapacity(length + neededsize)];
            System.arraycopy(data, 0, newstr, 0, length);
            data = newstr;
        }

        // Copies only the entry bytes; the newline is written separately below.
        System.arraycopy(bytes, 0, data, length, neededsize - 1);
        data[length + neededsize - 1] = (byte) '\n';
        length += neededsize;
    }

    private int growCapacity(int required) {
        boolean localDebug = LogBuffer.flag != 0;

        int newCapacity = data.length;

        // With debug on, grows by at most one step, which can leave the array too small.
        while (required > newCapacity) {
            newCapacity += chunkSize;
            if (localDebug) break;
        }

        return newCapacity;
    }

    /**
     * Returns an iterator over this buffer so that it's easier to process the data line by line.
     *
     * @return the <code>Iterator</code> of the data buffer
     */
    public Iterator iterator() {
        return new LogLineIterator(this);
    }

    @Override
    public String toString() {
        return this.asString();
    }

    /**
     * Decodes only the valid bytes with the platform default charset.
     */
    protected String asString() {
        return new String(data, 0, length);
    }
}
