package com.lanlenix.core.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Each line is built as "tag: source: message" followed by the platform line separator. Any null
 * part is left out.
 */
public class RecordFormatter extends Formatter {

	private static final String lineSeparator = System.getProperty(
			"line.separator", "\n");


	/**
	 * Format the given LogRecord.
	 * 
	 * @param record the log record to be formatted.
	 * @return the formatted log record
	 */
	public String format(LogRecord record) {
		String messg = formatMessage(record);
		String tag = null;
		String srclog = null;
		// Only EventLogRecord carries a tag and a source name, so plain records produce just the
		// message.
		if (record instanceof EventLogRecord) {
			tag = ((EventLogRecord) record).getTag();
			srclog = ((EventLogRecord) record).getSourceName();
		}
		StringBuffer buf = new StringBuffer();

		if (tag != null)
			buf.append(tag).append(": ");
		if (srclog != null)
			buf.append(srclog).append(": ");
		if (messg != null)
			buf.append(messg);
		buf.append(RecordFormatter.lineSeparator);

		return buf.toString();
	}
}
