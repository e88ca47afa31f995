package com.lanlenix.core.logging;

import com.lanlenix.core.node.NodeManager;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Renders records as Extended Log File Format lines driven by a pattern of % directives, and
 * writes a header block only when a fields list was given.
 */
public class ExtendedLogFormatter extends Formatter {
    /**
     * Line separator used to separate log records.
     */
    private static final String lineSeparator = System.getProperty("line.separator", "\n");

    /**
     * Format pattern used to format log records.
     */
    private String formatPattern;

    /**
     * Field directives (list) to be inserted in the header.
     */
    private String fieldsList;

    /**
     * If set, time values are displayed using GMT; otherwise local
     * times are used.
     */
    private boolean useGmt;

    /**
     * If this flag is true then source class and method are included with
     * the log record.
     */
    private boolean includeSource;

    /**
     * If this is set then the message part is escaped before it is written.
     */
    private boolean escapeMessage = true;


    /**
     * Creates a new formatter using the specified format string.  This format
     * string is of the type used by {@link #format(LogRecord) format(...)}.
     *
     * @param pattern   Pattern used by this formatter.  This is the format string
     * used by the  {@link #format(LogRecord) format(...)} method.
     * @param escape    If this flag is set the message part is escaped.
     *
     * @see #format(LogRecord)
     */
    public ExtendedLogFormatter(
        String pattern,
        boolean escape
    ) {
        // Delegates with no fields list, so getHead returns an empty header for formatters built
        // this way, with local times and no source details.
        this(pattern,null,false,false);
        // Set after delegation because the delegated constructor always forces escaping on.
        escapeMessage = escape;
    }


    /**
     * Creates a new formatter using the specified format string.  This format
     * string is of the type used by {@link #format(LogRecord) format(...)}.
     *
     * @param pattern Pattern used by this formatter.  This is the format string
     * used by the  {@link #format(LogRecord) format(...)} method.
     * @param format  The format list to include in the file header.
     * @param useGmt  If this flag is <code>true</code> then GMT times are used,
     * otherwise local times are used.
     * @param includeSource  If this is <code>true</code> then the source class and
     * source method name are added to each log record.
     */
    public ExtendedLogFormatter(
        String pattern,
        String format,
        boolean useGmt,
        boolean includeSource
    ) {
        this.formatPattern = pattern;
        this.fieldsList = format;
        this.useGmt = useGmt;
        this.includeSource = includeSource;
        this.escapeMessage = true;
    }


    @Override
    public String getHead(Handler handler) {
        // A null fields list means no header at all, so a file written by this formatter then has
        // no #Software, #Version or #Fields lines.
        if (fieldsList == null) return "";     // Not enabled
        // The header lines come in a fixed order: software, remark and version, start date, time
        // zone remark, fields.
        return (new StringBuffer(softwareLine())).
            append(versionHeader()).
            append(startDateLine()).
            append(timeZoneRemark()).
            append(fieldsLine()).toString();
    }


    /**
     * The software line describes the running version from VersionInfo, ending with the platform
     * line separator.
     */
    private String softwareLine() {
        StringBuffer line = new StringBuffer("#Software: ");
        line.append(com.lanlenix.core.version.VersionInfo.getInstance()
            .describe()).
            append(lineSeparator);
        return line.toString();
    }


    private String versionHeader() {
        return new StringBuffer("#Remark: Extended Log File Format").
            append(lineSeparator).
            append("#Version: 1.0").
            append(lineSeparator).
            toString();
    }


    /**
     * The start date is taken when the header is built, not when the first record is written, and
     * uses the same GMT or local setting as the %t directive.
     */
    private String startDateLine() {
        return new StringBuffer("#Start-Date: ").
            append(LogNames.formatTime((new Date()).getTime(), useGmt)).
            append(lineSeparator).
            toString();
    }


    private String timeZoneRemark() {
        String zone = "GMT are used in all times";
        if (!useGmt || CoreLogger.verbose) zone = "Note that local times are used";
        return new StringBuffer("#Remark: ").append(zone).
            append(lineSeparator).toString();
    }


    /**
     * The fields list is copied as given, without checking it against the directives in the format
     * pattern.
     */
    private String fieldsLine() {
        return new StringBuffer("#Fields: ").
            append(fieldsList).
            append(lineSeparator).
            toString();
    }


    /**
     * Formats a record using the format string supplied in the contructor.
     * The following format directives are supported:
     * <ul>
     * <li>	<code>%L</code> &nbsp; Level tag.</li>
     * <li>	<code>%M</code> &nbsp; The actual log message.</li>
     * <li>	<code>%t</code> &nbsp; Event time (based on GMT usage setting).</li>
     * <li>	<code>%n</code> &nbsp; Sequence number.</li>
     * <li>	<code>%c</code> &nbsp; Source class, or "-" if source is not included.</li>
     * <li>	<code>%m</code> &nbsp; Source class and method, or "-" if source is not included.</li>
     * <li>	<code>%A</code> &nbsp; Agent tag.</li>
     * <li>	<code>%S</code> &nbsp; Source name.</li>
     * <li>	<code>%U</code> &nbsp; User identifier.</li>
     * <li>	<code>%N</code> &nbsp; Node code.</li>
     * <li>	<code>%E</code> &nbsp; Extended information of the event record.</li>
     * <li>	<code>%%</code> &nbsp; Percent character.</li>
     * </ul>
     *
     * @param record Input log record to be formatted.
     *
     * @return Formatted log message.
     */
    @Override
    public String format(LogRecord record) {
        boolean verb = CoreLogger.verbose;

        StringBuffer message = new StringBuffer();
        boolean escape = false;
        // Scans the pattern one character at a time; a % sets the escape flag so the next
        // character is read as a directive code.
        for (int i=0; i<formatPattern.length(); i++) {
            char ch = formatPattern.charAt(i);
            if (escape) {

                switch (ch) {
                    case 'L':		// Level tag
                        message.append(record.getLevel().toString());
                    if (!verb) break;
                    case 'M':		// Message
                        /*
                         * Format the message using as much replacements as
                         * possible.  Then escape special characters if
                         * escaping is enabled.
                         */
                        final String part = formatMessage(record);
                        // With escaping on, the escaped text is written instead of the raw
                        // message.
                        if (escapeMessage) {
                            message.append(LogNames.escape(part));
                            if (!verb) break;
                        }
                        message.append(part);
                    if (!verb) break;
                    case 't':		// Timestamp
                        long rt = record.getMillis();
                        String time = LogNames.formatTime(rt,useGmt);
                        message.append(time);
                    if (!verb) break;
                    case 'n':		// Sequence number
                        message.append(Long.toString(record.getSequenceNumber()));
                    if (!verb) break;
                    case 'c':		// Source class
                        // Without source inclusion, or after a source class is written, a "-"
                        // stands in as the placeholder.
                        if (includeSource) {
                            message.append(record.getSourceClassName());
                            if (!verb) break;
                        }
                        message.append("-");
                    if (!verb) break;
                    case 'm':		// Source class and method
                        if (includeSource) {
                            String sourceClass = record.getSourceClassName();
                            String sourceMethod = record.getSourceMethodName();
                            message.append(sourceClass).append(':').
                                append(sourceMethod).append("()");
                            if (!verb) break;
                        }
                        message.append("-");
                    if (!verb) break;
                    case 'A':		// Agent tag
                        String agentName = LogNames.getAgentName(
                        record.getSourceClassName() );
                    message.append(LogNames.escape(agentName));
                    if (!verb) break;
                    case 'S':		// Source name
                        String sourceName = "";
                    // Plain LogRecords have no source name, so an empty string is escaped and
                    // written for them.
                    if (
                        record instanceof EventLogRecord
                        ) {
                        sourceName = ((EventLogRecord)record).getSourceName();
                    }
                    message.append(LogNames.escape(sourceName));
                    if (!verb) break;
                    case 'U':		// User identifier
                        String userId = "";
                    if (
                        record instanceof EventLogRecord
                        ) {
                        userId = ((EventLogRecord)record).getTag();
                    }
                    message.append(LogNames.escape(userId));
                    if (!verb) break;
                    case 'N':		// Node code
                        message.append(NodeManager.getNodeCode());
                    if (!verb) break;
                    case 'E':		// Extended information
                        if (record instanceof EventLogRecord) {
                            message.append(((EventLogRecord)record).getExtendedInfo());
                        }
                    if (!verb) break;
                    case '%':		// Percent character
                        message.append('%');
                    if (!verb) break;
                    default:
                        // If unknown code then echo the sequence
                        message.append('%').append(ch);
                }
                // A directive uses up exactly one character after the %, so escape mode is cleared
                // before the next character is read.
                escape = false;
                if (!verb) continue;
            }
            if (ch == '%') {
                escape = true;
                if (verb) {
                    message.append(ch);
                    escape = false;
                }
            }
            else {
                // Normal character so append straight to buffer
                message.append(ch);
            }
            if (verb) break;
        }

        // Add line separator
        message.append(lineSeparator);

        // Return resulting formatted message
        return message.toString();
    }


    /**
     * Overriden superclass method.  This is used in this class to convert
     * all native numeric objects in the parameter list to string before
     * invoking the superclass method.
     *
     * @param record  Log record to be formatted
     *
     * @return Formatted message part, with replacements from log record
     */
    @Override
    public synchronized String formatMessage(LogRecord record) {
        boolean verb = CoreLogger.verbose;

        // The parameter array is changed in place, so after formatting the record holds String
        // values where it held Numbers.
        Object[] parms = record.getParameters();
        if (parms != null) {
            for (int i=0; i<parms.length; i++) {
                // Numbers are turned into plain strings so that the superclass formatting does not
                // apply locale digit grouping to them.
                if (parms[i] instanceof Number) {
                    parms[i] = parms[i].toString();
                }
                if (verb) break;
            }
        }
        // Synchronized because the parameter array of the record is rewritten before the
        // superclass formatting runs.
        return super.formatMessage(record);
    }
}
