package com.lanlenix.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging facade: builds EventLogRecords for the given level and hands them
 * to the shared DelegatingLogger.
 */

public class CoreLogger {

	public  LevelLogger     messageSink     = new LevelLogger(this);

	public  LevelLogger     log             = messageSink;

	public  MainLogger      fileSink        = new MainLogger(this);

	public  MainLogger      audit           = fileSink;

	public  InfoLogger2      sessionSink        = new InfoLogger2(this);
	
	public  InfoLogger      eventSink     = new InfoLogger(this);

	public SystemLogger listSink = new SystemLogger(this);

	public  LogDispatcher   errorSink   = new LogDispatcher(this);
	
	public  WarningLogger  consoleSink  = new WarningLogger(this);
	
	
	private String sourceClassName;
	DelegatingLogger  dispatcher;
	
	Logger logger = Logger.getLogger("com.lanlenix.core.logging");
	
	
	private int sourceDepth;
	/**
	 * Read from a system property when the class instance is created, with 5000 used when the
	 * property is unset.
	 */
	private int maxPacketSize = Integer.getInteger("com.lanlenix.core.logging.maxPacketSize", 5000).intValue();

	public CoreLogger() {
		this(0);
	}

	/**
	 * The depth moves the stack frame used to find the caller. For example, depth 1 reads trace[3]
	 * instead of trace[2].
	 */
	public CoreLogger(int depth) {
		this.dispatcher = DelegatingLogger.getInstance();
		this.sourceClassName = null;
		this.sourceDepth = depth;
	}

	public CoreLogger(Object obj) {
		this(obj.getClass().getName());
	}

	public CoreLogger(String className) {
		this.dispatcher = DelegatingLogger.getInstance();
		this.sourceClassName = className;
		this.sourceDepth = 0;
	}

	/**
	 * Joins the id and the message with ": " only when both are present. For example, ("A","b")
	 * gives "A: b", and two nulls give "".
	 */
	private String joinMessage(String msgid, String msg) {
		StringBuffer buf = new StringBuffer();
		if (msgid != null)
			buf.append(msgid);
		if (msgid != null && msg != null)
			buf.append(": ");
		if (msg != null)
			buf.append(msg);
		return buf.toString();
	}

	/**
	 * Log a FATAL level message.
	 * 
	 * @param cat
	 *            Message identifier which might act as a unique identifier for
	 *            this message.
	 * @param msg
	 *            The message that is to be logged.
	 */
	public void debug(String cat, String msg) {
		createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.FATAL,
				null, null, joinMessage(cat, msg), null, false, 0, null);
		if (isLoggable()) {
			createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL,
					null, null, joinMessage(cat, msg), null, true, 0, null);
		}
	}

	/**
	 * Log a FATAL level message.
	 * 

	 * @param cat
	 *            Message identifier which might act as a unique identifier for
	 *            this message.
	 * @param msg
	 *            The message that is to be logged.
	 * @param thrown
	 *            The Throwable from which the stack trace is extracted.
	 */
	public void error(String cat, String msg, Throwable thrown) {
		// Unlike the other methods, this record is also passed to the java.util.logging logger.
		EventLogRecord pkgRecord = createRecord(LogSink.CATEGORY_SYSTEM,
				CustomLevel.FATAL, null, null,joinMessage(cat, msg),  null, false, 0, thrown);
		logger.log(pkgRecord);
		if (isLoggable()) {
			createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.FATAL,
					null, null,  joinMessage(cat, msg), null, true, 0, thrown);
		}
	}

	/**
	 * Log a WARNING level message.
	 * 

	 * @param cat
	 *            Message identifier which might act as a unique identifier for
	 *            this message.
	 * @param msg
	 *            The message that is to be logged.
	 */
	public void warn(String cat, String msg) {

		createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.WARNING,
				null, null, joinMessage(cat, msg), null, false, 0, null);
		if (isLoggable()) {
			createRecord(LogSink.CATEGORY_FUNCTION,
					CustomLevel.WARNING, null, null,
					joinMessage(cat, msg), null, true, 0, null);
		}
	}

	/**
	 * Log a INFO level message.
	 * 

	 * @param cat
	 *            Message identifier which might act as a unique identifier for
	 *            this message.
	 * @param msg
	 *            The message that is to be logged.
	 */
	public void info(String cat, String msg) {
		createRecord(LogSink.CATEGORY_SYSTEM, CustomLevel.INFO,
				null, null, joinMessage(cat, msg), null, false, 0, null);
		if (isLoggable()) {
			createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.INFO,
					null, null,joinMessage(cat, msg), null, true, 0, null);
		}
	}

	/**
	 * This logs at debug level and always returns true.
	 */
	public boolean trace(String msg) {
		if (isLoggable()) {
			createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.DEBUG,
					null, null, msg, null, true, 0, null);
		}
		return true;
	}

	/**
	 * This logs at trace level, the same as traceMessage, and always returns true.
	 */
	public boolean debugMessage(String msg) {
		if (isLoggable()) {
			createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.TRACE,
					null, null, msg, null, true, 0, null);
		}
		return true;
	}
	
	public boolean traceMessage(String msg) {
		if (isLoggable()) {
			createRecord(LogSink.CATEGORY_FUNCTION, CustomLevel.TRACE,
					null, null, msg, null, true, 0, null);
		}
		return true;
	}

	/**
	 * Every record built here is published through the dispatcher. The category char chooses the
	 * logger name.
	 */
	EventLogRecord createRecord(
			char category, Level priority, String msgid, String srclog,
			String msg, Object[] args, boolean compact, int eventID,
			Throwable thrown) {

		EventLogRecord record = new EventLogRecord(priority, msg);
		record.setLoggerName(LogNames.getLoggerName(category));

		record.setTag(msgid);
		record.setSourceName(srclog);
		record.setEventCode(eventID);
		record.setParameters(args);
		if (compact) {
			// fill in the caller's method and class from the stack
			StackTraceElement[] trace = new Exception().getStackTrace();
			record.setSourceMethodName(trace[sourceDepth + 2].getMethodName());
			if (sourceClassName == null)
				record.setSourceClassName(trace[sourceDepth + 2].getClassName());
			else
				record.setSourceClassName(sourceClassName);
		}
		

		record.setThrown(thrown);
		dispatcher.publish(record);
		return record;
	}

	public boolean isLoggable() {
		return dispatcher.isEnabled();
	}

	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	public static boolean verbose = false;
}
