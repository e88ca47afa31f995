/*
 * Wraps each log record's message in a Document element whose id is the record's source name and
 * whose timestamp comes from LogNames. The formatter adds no head or tail text around the output.
 */
package com.lanlenix.core.logging;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class XmlFormatter extends Formatter {

	/**
	 * Format the given LogRecord.
	 * 
	 * @param record the log record to be formatted.
	 * @return the formatted log record
	 */
	public String format(LogRecord record) {
		
		// Records that are not EventLogRecords get an empty id attribute.
		String sl = "";
		if(record instanceof EventLogRecord) {
			sl = ((EventLogRecord)record).getSourceName();
		}
		String timeStamp = LogNames.formatTimestamp(record.getMillis(), this.useGMT);
		String message = record.getMessage();
		// drop a leading XML declaration
		int pos = message.indexOf("?>");
		// Everything up to and including the first ?> is dropped, so a message starting with an
		// XML declaration is embedded without it. A ?> at index 0 is kept, because pos must exceed
		// zero.
		if(pos > 0) message = message.substring(pos+2, message.length());
		StringBuffer contents = new StringBuffer();
		contents.append("<Document");     
		contents.append(" id=\"" + sl + "\"");          
		contents.append(" timestamp=\"" + timeStamp + "\">" + lineSeparator);            		
		contents.append(message.trim() + lineSeparator);
		contents.append("</Document>" + lineSeparator);
		return contents.toString();
	}

	private boolean useGMT;
	private boolean prettyPrint;

	public XmlFormatter(boolean useGMT, boolean prettyPrint) {
		super();
		this.useGMT = useGMT;
		this.prettyPrint = prettyPrint;
	}
		
	public String getHead(Handler handler) {
		return "";
	}
	
	private static final String lineSeparator = System.getProperty("line.separator", "\n");
	
	public String getTail(Handler handler) {		
		return "";
	}

	
}
