package com.lanlenix.core.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record for the debug category: "time level class:method() message", followed by
 * the stack trace of a thrown exception.
 */
public class SystemFormatter extends Formatter {
	/**
	 * Falls back to "\n" when the property is unset.
	 */
	private static final String lineSeparator = System.getProperty("line.separator", "\n");

	private final boolean useGMT;

	public SystemFormatter(boolean useGMT) {
		super();
		this.useGMT = useGMT;
	}

	@Override
	public String format(LogRecord record) {
		StringBuffer sb = new StringBuffer();
		sb.append(LogNames.formatTime(record.getMillis(), useGMT));
		// getName gives the non-localized level name, such as "INFO".
		sb.append(' ').append(record.getLevel().getName());
		if (record.getSourceClassName() != null) {
			sb.append(' ').append(record.getSourceClassName());
			if (record.getSourceMethodName() != null) {
				sb.append(':').append(record.getSourceMethodName()).append("()");
			}
		}
		// The message is not escaped, so a message containing line breaks spans several lines.
		sb.append(' ').append(formatMessage(record));
		sb.append(lineSeparator);
		// The stack trace follows the line separator and takes lines of its own.
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			record.getThrown().printStackTrace(pw);
			pw.flush();
			sb.append(sw.toString());
		}
		return sb.toString();
	}
}
