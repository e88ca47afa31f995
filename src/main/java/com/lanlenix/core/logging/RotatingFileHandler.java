package com.lanlenix.core.logging;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.AccessController;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Writes records to a set of files that rotate by size. "%g" in the pattern is the generation:
 * records go to generation 0, and when it reaches the limit in bytes each file moves up one
 * generation, the oldest of count files is dropped, and a new generation 0 is started. A pattern
 * without "%g" gets ".%g" appended when count is above 1. A limit of 0 never rotates.
 *
 * With a LogCounterStore, each rotation also moves the log collector's positions in that store up
 * one generation for the category char, so positions keep pointing at the same data.
 */
public class RotatingFileHandler extends Handler {
	private final String pattern;
	private final int limit;
	private final int count;
	private final LogCounterStore store;
	private final char category;

	private CountingOutputStream meter;
	private Writer writer;
	private boolean headPending;

	/**
	 * Opens generation 0 of the pattern, creating missing folders. With append set, an existing
	 * file is continued; otherwise it is emptied. A new or empty file starts with the formatter's
	 * head, written with the first record.
	 *
	 * @param pattern  file name pattern, e.g. "logs/system%g.log"
	 * @param limit    size in bytes at which the files rotate; 0 for no limit
	 * @param count    number of files kept, at least 1
	 * @param append   whether an existing generation 0 is continued
	 * @param store    counter store to keep in step on rotation, or null
	 * @param category category char of the counters in the store
	 */
	public RotatingFileHandler(String pattern, int limit, int count, boolean append,
			LogCounterStore store, char category) throws IOException {
		if (pattern == null || pattern.length() == 0) {
			throw new IllegalArgumentException("Empty log file pattern");
		}
		if (count < 1) {
			throw new IllegalArgumentException("File count < 1: " + count);
		}
		this.pattern = pattern;
		// A negative limit counts as 0, which never rotates.
		this.limit = limit < 0 ? 0 : limit;
		this.count = count;
		this.store = store;
		this.category = category;
		setFormatter(new SimpleFormatter());
		setErrorManager(LogNames.getErrorManager());
		open(generation(0), append);
	}

	/**
	 * The file of a generation, e.g. "logs/system2.log" for generation 2 of "logs/system%g.log".
	 */
	File generation(int gen) {
		String name;
		if (pattern.indexOf("%g") >= 0) {
			// Every "%g" in the pattern is replaced.
			name = pattern.replace("%g", Integer.toString(gen));
		} else if (count > 1) {
			// For example "logs/a.log" with count 3 gives "logs/a.log.2" for generation 2. With
			// count 1 the name is always the pattern itself.
			name = pattern + "." + gen;
		} else {
			name = pattern;
		}
		return new File(name);
	}

	private void open(File file, boolean append) throws IOException {
		// The absolute file is used so a bare name like "system0.log" still has a parent folder.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The size is read before opening, because opening without append empties the file. The
		// counter starts at that size, so the limit covers the whole file.
		long length = append && file.exists() ? file.length() : 0;
		FileOutputStream fout = new FileOutputStream(file, append);
		meter = new CountingOutputStream(this, new BufferedOutputStream(fout), (int) length);
		writer = createWriter(meter);
		// the head comes from the formatter in use when the first record is written
		headPending = length == 0;
	}

	private Writer createWriter(CountingOutputStream out) {
		String encoding = getEncoding();
		if (encoding != null) {
			try {
				return new OutputStreamWriter(out, encoding);
			} catch (UnsupportedEncodingException e) {
				// falls back to the default encoding below
			}
		}
		// This uses the platform default encoding.
		return new OutputStreamWriter(out);
	}

	private void writeText(String text) {
		if (text == null || text.length() == 0 || writer == null) {
			return;
		}
		try {
			writer.write(text);
		} catch (IOException e) {
			reportError(null, e, ErrorManager.WRITE_FAILURE);
		}
	}

	@Override
	public synchronized void setFormatter(Formatter newFormatter) {
		super.setFormatter(newFormatter);
	}

	/**
	 * Formats and writes one record and flushes it, then rotates when the limit is reached.
	 */
	@Override
	public synchronized void publish(LogRecord record) {
		if (writer == null || !isLoggable(record)) {
			return;
		}
		String text;
		try {
			// Formatting happens before the head. A record that fails to format writes nothing and
			// leaves the head pending.
			text = getFormatter().format(record);
		} catch (Exception e) {
			reportError(null, e, ErrorManager.FORMAT_FAILURE);
			return;
		}
		if (headPending) {
			// The flag is cleared first, so a head that fails to write is not tried again.
			headPending = false;
			writeText(getFormatter().getHead(this));
		}
		writeText(text);
		// The writer buffers encoded bytes. Flushing pushes them through the counting stream
		// before its count is checked.
		flush();
		// The check comes after the write, so a file can pass the limit by up to one record.
		if (limit > 0 && meter.count >= limit) {
			rotate();
		}
	}

	/**
	 * Closes generation 0, moves every file up one generation and opens a new generation 0.
	 */
	private synchronized void rotate() {
		// Closing first writes the tail into the file that is about to become generation 1.
		closeWriter();
		// Files move from the top down, so each target is free before it is filled, and the file
		// of generation count-1 is deleted. With count 1 nothing moves, and generation 0 is
		// reopened empty.
		for (int gen = count - 2; gen >= 0; gen--) {
			File from = generation(gen);
			if (from.exists()) {
				File to = generation(gen + 1);
				// The existing target is deleted first, because on some platforms renameTo fails
				// onto an existing file.
				to.delete();
				from.renameTo(to);
			}
		}
		// Store positions move only after the files have moved, and are saved at once so they
		// match the files on disk.
		if (store != null) {
			store.incrementCount(category);
			store.saveToFile();
		}
		try {
			open(generation(0), false);
		} catch (IOException e) {
			// With no writer, publish drops every later record.
			writer = null;
			reportError(null, e, ErrorManager.OPEN_FAILURE);
		}
	}

	/**
	 * Flushes the written records to the file.
	 */
	void doFlush() {
		if (writer == null) {
			return;
		}
		try {
			writer.flush();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.FLUSH_FAILURE);
		}
	}

	@Override
	@SuppressWarnings({"unchecked", "removal"})
	public synchronized void flush() {
		AccessController.doPrivileged(new FlushTask(this));
	}

	private void closeWriter() {
		if (writer == null) {
			return;
		}
		// The tail is written before closing. A null writer makes a second close do nothing.
		writeText(getFormatter().getTail(this));
		try {
			writer.close();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.CLOSE_FAILURE);
		}
		writer = null;
	}

	/**
	 * Writes the formatter's tail and closes the file; later records are dropped.
	 */
	@Override
	public synchronized void close() {
		closeWriter();
	}

	/**
	 * Number of files kept.
	 */
	public int getCount() {
		return count;
	}
}
