package com.lanlenix.core.logcollector;

import com.lanlenix.core.util.DateFormatter;

import java.util.Vector;

/**
 * Collects the lines of one entry. Only the first line decides the closing tag that ends a
 * multi-line entry.
 */
class LogEntryParser {
    private Vector lines;

    private String closingTag;

    private String timestamp;

    LogEntryParser() {
        lines = new Vector();
    }

    public void addLine(String line) {
        lines.add(line);
        // only parse the first line, looking for a tag and a timestamp
        if (getLineCount() > 1) {
            return;
        }
        // parse the first line
        int tagBegin = line.indexOf('<');
        int tagEnd = line.indexOf('>');
        // both '<' and '>' must be present
        if (tagBegin < 0 || tagEnd < 0) {
            return;
        }
        // only begin tags are allowed
        if (tagEnd < tagBegin) {
            return;
        }
        // non-preceding tags are not allowed
        if (line.trim().charAt(0) != '<') {
            return;
        }
        // first find the tag name
        String tagContent = line.substring(tagBegin + 1, tagEnd);
        // The tag needs a space after its name. Without one, indexOf returns -1 and substring
        // throws.
        String tag = tagContent.substring(0, tagContent.indexOf(' '));
        // next, find the timestamp
        int timeBegin = tagContent.indexOf("timestamp=\"") + "timestamp=\"".length();
        int timeEnd = tagContent.indexOf('"', timeBegin);
        timestamp = tagContent.substring(timeBegin, timeEnd);
        // the closing tag matches the tag name
        closingTag = "</" + tag + ">";
    }

    public String getClosingTag() {
        return closingTag;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getLine(int line) {
        return (String) lines.get(line);
    }

    public int getLineCount() {
        return lines.size();
    }

    /**
     * A first line without an opening tag makes the entry complete after that one line.
     */
    public boolean isComplete() {
        if (closingTag == null) {
            return true;
        }
        return getLine(getLineCount() - 1).indexOf(closingTag) >= 0;
    }

    public LogEntry buildEntry() {
        // Continuation lines are joined with "<br>", so the entry stays a single text.
        StringBuffer buf = new StringBuffer(DateFormatter.format(getLine(0)));
        for (int i = 1; i < getLineCount(); ++i) {
            buf.append("<br>").append(DateFormatter.format(getLine(i)));
        }
        LogEntry res = new LogEntry(buf.toString());
        // When the first line has a tag, the timestamp comes from its attribute, not from the
        // joined text parsed in the constructor.
        if (timestamp != null) {
            res.parseTimestamp(timestamp);
        }
        return res;
    }

}
