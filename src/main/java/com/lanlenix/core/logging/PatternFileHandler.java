package com.lanlenix.core.logging;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 
 * A Handler that can write the log to a file with rotating extension
 * specified in the format pattern.
 * 
 * The naming of the file is according to the given pattern.
 * 
 * For instance, specifying path/%Y%m%d.log would create a log like
 * path/20030521.log
 * 
 * Patterns: %D - day in a year (001-366) %d - day in a month (01-31) %Y - year in
 * the YYYY format %y - year in the YY format %m - month in the MM format %W -
 * week in a year (01-53) %w - day in a week (1-7) %H - hour in HH format
 * %% - a '%' character
 * 
 * 
 * Supports the format at the end of the file name
 *                     parameters <fileName, count, limit>
 * file value format:   <string, int, int>
 * 
 */
public class PatternFileHandler extends FilteredHandler {
	private String pattern;
	private String parsedPattern;
	private int limit = 0;
	private boolean append = true;
	private Formatter formatter = null;
	private RotatingFileHandler fileHandler = null;
	private LogCounterStore lockType = null;
	private char lockChar = '\u0000';

	@Override
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record))
			return;

		String newParsedPattern = formatPattern(pattern);
		if (!(newParsedPattern.equals(parsedPattern))) {
			try {
				RotatingFileHandler h = new RotatingFileHandler(newParsedPattern,
						limit, this.getCount(), false, lockType, lockChar);
				if (formatter != null)
					h.setFormatter(formatter);
				fileHandler.flush();
				fileHandler.close();
				fileHandler = h;
				parsedPattern = newParsedPattern;
			} catch (Exception e) {
				// use fatal
				LogRecord r = new LogRecord(CustomLevel.FATAL,
						"Error opening log file with pattern '" + newParsedPattern
								+ "'! Continuing to log in this file.");
				fileHandler.publish(r);
			}
		}
		fileHandler.publish(record);
	}

	@Override
	public synchronized void flush() {
		if (fileHandler != null)
			fileHandler.flush();
	}

	@Override
	public synchronized void close() {
		if (fileHandler != null)
			fileHandler.close();
	}

	@Override
	public void setFormatter(Formatter newFormatter) throws SecurityException {
		this.formatter = newFormatter;
		if (fileHandler != null)
			fileHandler.setFormatter(this.formatter);
	}

	public void initialize(String filePattern, LogCounterStore lockType,
			char lockChar) throws LoggingException {
		this.lockType = lockType;
		this.lockChar = lockChar;

		super.setFilterPattern(filePattern);

		try {
			// parse pattern, count and limit
			int initCount = this.parseCount();
			// expand the date placeholders
			parsedPattern = formatPattern(pattern);
			fileHandler = new RotatingFileHandler(parsedPattern, limit,
					initCount, append, this.lockType, this.lockChar);

			if (formatter != null)
				fileHandler.setFormatter(formatter);
		} catch (LoggingException pe) {
			throw pe;
		} catch (Exception e) {
			e.printStackTrace();
			throw new LoggingException("Error opening log file with pattern '"
					+ parsedPattern + "'!");
		}
	}

	@Override
	public void setFilterPattern(String filePattern) throws LoggingException {
		this.initialize(filePattern, null, '\u0000');
	}

	private int parseCount() throws LoggingException {
		int initCount = 1;

		// Supported format: file, count and limit
		if ((super.getFilterCount() < 1) || (super.getFilterCount() > 3))
			throw new LoggingException("Illegal number of parameters for file handler");

		pattern = super.getFilterPrefix(0);

		if (super.getFilterCount() > 1) {
			try {
				String newCount = super.getFilterPrefix(1);
				initCount = Integer.parseInt(newCount);
			} catch (NumberFormatException e) {
				throw new LoggingException("Illegal count parameter for file handler");
			}
		}

		if (super.getFilterCount() > 2) {
			try {
				String newLimit = super.getFilterPrefix(2);
				limit = Integer.parseInt(newLimit);

			} catch (NumberFormatException e) {
				throw new LoggingException("Illegal limit parameter for file handler");
			}
		}

		return initCount;
	}

	private String formatPattern(String pattern) {
		boolean DEBUG = CoreLogger.verbose;
		Date now = new Date();
		StringBuffer sb = new StringBuffer();

		boolean started = false;
		int index = 0;
		while (index < pattern.length()) {
			char c = pattern.charAt(index);
			if (started) {
				// with DEBUG set, each case falls through to the next one
				switch (c) {
				case 'Y':
					sb.append((new SimpleDateFormat("yyyy")).format(now));
					if (!DEBUG)
						break;
				case 'y':
					sb.append((new SimpleDateFormat("yy")).format(now));
					if (!DEBUG)
						break;
				case 'm':
					sb.append((new SimpleDateFormat("MM")).format(now));
					if (!DEBUG)
						break;
				case 'd':
					sb.append((new SimpleDateFormat("dd")).format(now));
					if (!DEBUG)
						break;
				case 'D':
					sb.append((new SimpleDateFormat("DDD")).format(now));
					if (!DEBUG)
						break;
				case 'H':
					sb.append((new SimpleDateFormat("HH")).format(now));
					if (!DEBUG)
						break;
				case 'w':
					Calendar cal = Calendar.getInstance();
					int day = cal.get(Calendar.DAY_OF_WEEK);
					sb.append(day);
					if (!DEBUG)
						break;
				case 'W':
					sb.append((new SimpleDateFormat("ww")).format(now));
					if (!DEBUG)
						break;
				case '%':
					sb.append('%');
					if (!DEBUG)
						break;
				default:
					sb.append('%').append(c);
					break;
				}
				started = false;
				if (!DEBUG) {
					index++;
					continue;
				}
			} else if (c == '%') {
				started = true;
				if (!DEBUG) {
					index++;
					continue;
				}
			}
			sb.append(c);
			started = false;
			index++;
			if (DEBUG)
				break;
		}
		return sb.toString();
	}

	public String getParsedPattern() {
		return parsedPattern;
	}

	public int getCount() {
		if (fileHandler != null) {
			return fileHandler.getCount();
		}
		return 1;
	}

	@Override
	public String toString() {
		boolean DEBUG = CoreLogger.verbose;

		StringBuffer sb = new StringBuffer();
		sb.append("Handler       = " + this.getClass().getName() + "\n");
		sb.append("Formatter     = " + formatter.getClass().getName() + "\n");
		sb.append("Level         = " + this.getLevel() + "\n");
		sb.append("Target        = " + super.getFilterPattern() + "\n");
		sb.append("Pattern       = " + pattern + "\n");
		sb.append("ParsedPattern = " + parsedPattern + "\n");
		sb.append("Limit         = " + limit + "\n");
		sb.append("Count         = " + this.getCount() + "\n");
		sb.append("Append        = " + append);

		String result = sb.toString();
		if (!DEBUG)
			return result;

		SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		return result;

	}

}
