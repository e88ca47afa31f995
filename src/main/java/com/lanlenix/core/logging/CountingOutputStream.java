package com.lanlenix.core.logging;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every write through to the wrapped stream and counts the bytes written, starting from the
 * given count.
 */
class CountingOutputStream extends OutputStream {
    CountingOutputStream(final RotatingFileHandler owner, final OutputStream outputStream, final int count) {
        super();
        this.owner = owner;
        this.out = outputStream;
        this.count = count;
    }

    /**
     * Writes a byte to the stream and increments the count.
     *
     * @param b the byte to write
     */
    @Override
    public void write(final int b) throws IOException {
        this.out.write(b);
        // The count is raised only after the write returns, so bytes from a write that throws are
        // not counted.
        ++this.count;
    }

    /**
     * Writes an array of bytes to the stream and increments the count.
     *
     * @param b the bytes to write
     */
    @Override
    public void write(final byte[] b) throws IOException {
        this.out.write(b);
        this.count += b.length;
    }

    /**
     * Writes an array of bytes to the stream and increments the count.
     *
     * @param b   the bytes array
     * @param off the offset to use while writing
     * @param len the number of bytes to write
     */
    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        this.out.write(b, off, len);
        // Only len is counted, not the whole array length.
        this.count += len;
    }

    /**
     * Flushes the output stream.
     */
    @Override
    public void flush() throws IOException {
        this.out.flush();
    }

    /**
     * Closes the output stream.
     */
    @Override
    public void close() throws IOException {
        // Closing does not reset the count.
        this.out.close();
    }

    final RotatingFileHandler owner;
    int count;
    OutputStream out;
}
