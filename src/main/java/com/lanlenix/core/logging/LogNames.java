package com.lanlenix.core.logging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.ErrorManager;

/**
 * Names and time formats shared by the logging classes: the logger and file name of each log
 * category (the LogSink category chars), the node type names used for per-node log folders, and
 * the "yyyy-MM-dd HH:mm:ss" time stamps that start every log line.
 */
public class LogNames {

    /** Prefix of the java.util.logging logger of every category. */
    private static final String LOGGER_PREFIX = "com.lanlenix.log.";

    /** Length of a time stamp written by formatTime, e.g. "2024-05-21 12:34:56". */
    public static final int TIME_LENGTH = 19;

    /**
     * The pattern gives 19 characters, the value of TIME_LENGTH. parseTime cuts exactly that many
     * characters off a line, so changing one needs changing the other.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * One instance serves every handler that asks for it.
     */
    private static final ErrorManager errorManager = new LoggingErrorManager();

    private LogNames() {
    }

    /**
     * Returns the name of a category, which is both its log file base name and its display name;
     * for example 0x10 gives "system". An unknown char gives its number.
     */
    public static String getLogTypeName(char category) {
        switch (category) {
            case LogSink.CATEGORY_SYSTEM:
                return "system";
            case LogSink.CATEGORY_MAIN:
                return "main";
            case LogSink.CATEGORY_SESSION:
                return "session";
            case LogSink.CATEGORY_ACCESS:
                return "access";
            case LogSink.CATEGORY_DEBUG:
                return "debug";
            case LogSink.CATEGORY_EVENT:
                return "event";
            case LogSink.CATEGORY_FUNCTION:
                return "function";
            case LogSink.CATEGORY_TRACE:
                return "trace";
            default:
                // An unknown char gives its decimal code, so 'A' gives "65".
                return Integer.toString(category);
        }
    }

    /** Same as getLogTypeName. */
    public static String typeName(char category) {
        return getLogTypeName(category);
    }

    /** File base name of a category: logs/system0.log has the base name "system". */
    public static String getFileName(char category) {
        return getLogTypeName(category);
    }

    /**
     * Name of the logger that carries the records of a category on the local node, for example
     * "com.lanlenix.log.system".
     */
    public static String getBaseLoggerName(char category) {
        return LOGGER_PREFIX + getLogTypeName(category);
    }

    /** Same as getBaseLoggerName: the logger name set on records of the category. */
    public static String getLoggerName(char category) {
        return getBaseLoggerName(category);
    }

    /** Same as getBaseLoggerName. */
    public static String nameFor(char category) {
        return getBaseLoggerName(category);
    }

    /**
     * Name of a node type, used in the per-node log folder "id.name": 1 policy, 2 agent,
     * 3 access point, 4 authentication, 5 administration.
     */
    public static String getNodeTypeName(int type) {
        switch (type) {
            case 1:
                return "policy";
            case 2:
                return "agent";
            case 3:
                return "accesspoint";
            case 4:
                return "authentication";
            case 5:
                return "administration";
            default:
                // An unknown type 7 gives "node7".
                return "node" + type;
        }
    }

    /**
     * Agent tag of a record: the simple name of its source class, or "" without a source class.
     */
    public static String getAgentName(String sourceClassName) {
        if (sourceClassName == null) {
            return "";
        }
        // Without a dot lastIndexOf gives -1, so the whole name is kept; "a.b.C" gives "C".
        int dot = sourceClassName.lastIndexOf('.');
        return sourceClassName.substring(dot + 1);
    }

    /**
     * Makes a value safe for one field of a log line: null or "" becomes "-", and backslash,
     * CR, LF and tab are written as \\, \r, \n and \t, so a record always stays on one line.
     */
    public static String escape(String value) {
        if (value == null || value.length() == 0) {
            return "-";
        }
        // The buffer is made only at the first char that needs escaping. Text without such a char
        // is returned as it is.
        StringBuffer sb = null;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String rep = null;
            switch (c) {
                case '\\':
                    rep = "\\\\";
                    break;
                case '\n':
                    rep = "\\n";
                    break;
                case '\r':
                    rep = "\\r";
                    break;
                case '\t':
                    rep = "\\t";
                    break;
                default:
                    break;
            }
            if (rep != null && sb == null) {
                sb = new StringBuffer(value.length() + 16);
                // The chars before i were passed over unchanged, so they are copied in before the
                // first replacement.
                sb.append(value, 0, i);
            }
            if (sb != null) {
                if (rep != null) {
                    sb.append(rep);
                } else {
                    sb.append(c);
                }
            }
        }
        return sb == null ? value : sb.toString();
    }

    /** Local time as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long millis) {
        return formatTime(millis, false);
    }

    /** Time as "yyyy-MM-dd HH:mm:ss", in GMT or in local time. */
    public static String formatTime(long millis, boolean useGmt) {
        // Each call makes a new format, because SimpleDateFormat keeps state between calls and
        // cannot be shared by threads unsynchronized.
        return createFormat(TIME_PATTERN, useGmt).format(new Date(millis));
    }

    /** Time with milliseconds as "yyyy-MM-dd'T'HH:mm:ss.SSS", in GMT or in local time. */
    public static String formatTimestamp(long millis, boolean useGmt) {
        return createFormat(TIMESTAMP_PATTERN, useGmt).format(new Date(millis));
    }

    /**
     * Parses a local "yyyy-MM-dd HH:mm:ss" time stamp as written by formatTime.
     *
     * @throws NumberFormatException if the text is not such a time stamp
     */
    public static long parseTimestamp(String text) {
        // The exact length check also rejects trailing text, which DateFormat.parse would
        // otherwise ignore.
        if (text == null || text.length() != TIME_LENGTH) {
            throw new NumberFormatException("Not a time stamp: " + text);
        }
        // Always local time. A stamp written with useGmt set is read back as local time.
        SimpleDateFormat format = createFormat(TIME_PATTERN, false);
        // Non-lenient, so "2024-13-40 25:00:00" is rejected instead of rolling over into a later
        // date.
        format.setLenient(false);
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            // Callers catch one unchecked exception type for both the length and the parse
            // failure.
            throw new NumberFormatException("Not a time stamp: " + text);
        }
    }

    /**
     * Parses the time stamp at the start of a log line.
     *
     * @throws NumberFormatException if the line does not start with a time stamp
     */
    public static long parseTime(String line) {
        if (line == null || line.length() < TIME_LENGTH) {
            throw new NumberFormatException("No time stamp in: " + line);
        }
        return parseTimestamp(line.substring(0, TIME_LENGTH));
    }

    /**
     * Splits a comma separated list into its trimmed, non-empty items; for example
     * "logs/a%g.log, 3, 1000" gives three items. Null gives an empty array.
     */
    public static String[] splitList(String list) {
        List items = new ArrayList();
        if (list != null) {
            // StringTokenizer skips empty tokens, and blank items are dropped after the trim. So
            // "a,,b" gives two items and " , " gives none.
            StringTokenizer tokens = new StringTokenizer(list, ",");
            while (tokens.hasMoreTokens()) {
                String item = tokens.nextToken().trim();
                if (item.length() > 0) {
                    items.add(item);
                }
            }
        }
        return (String[]) items.toArray(new String[items.size()]);
    }

    /** The error manager shared by the log handlers. */
    public static ErrorManager getErrorManager() {
        return errorManager;
    }

    private static SimpleDateFormat createFormat(String pattern, boolean useGmt) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (useGmt) {
            // Without useGmt the format keeps the JVM's default time zone.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return format;
    }
}
