/*
 * Turns per-category and day-count requests into date ranges and passes each call on to the single
 * LogCollectorManager instance. The fetch methods choose a log category and ask for one node's
 * logs in a range, and the load methods work out whole-day bounds before loading the logs of all
 * nodes.
 */
package com.lanlenix.core.logcollector;

import com.lanlenix.core.logging.LogSink;
import com.lanlenix.core.util.DateFormatter;

import java.util.Date;

public class LogCollectorFacade {

    private LogCollectorManager collector;

    public LogCollectorFacade() {
        // getInstance returns one shared manager, so every facade works with the same collector
        // state.
        collector = LogCollectorManager.getInstance();
    }

    public LogBuffer fetchSystemLogs(int nodeID, Date startDate, Date endDate, String pattern) throws CollectorException {
        return fetchLogs(nodeID, LogSink.CATEGORY_SYSTEM, startDate, endDate, pattern);
    }

    public LogBuffer fetchMainLogs(int nodeID, Date startDate, Date endDate, String pattern) throws CollectorException {
        return fetchLogs(nodeID, LogSink.CATEGORY_MAIN, startDate, endDate, pattern);
    }

    public LogBuffer fetchSessionLogs(int nodeID, Date startDate, Date endDate, String pattern) throws CollectorException {
        return fetchLogs(nodeID, LogSink.CATEGORY_SESSION, startDate, endDate, pattern);
    }

    public LogBuffer fetchAccessLogs(int nodeID, Date startDate, Date endDate, String pattern) throws CollectorException {
        return fetchLogs(nodeID, LogSink.CATEGORY_ACCESS, startDate, endDate, pattern);
    }

    public LogBuffer fetchDebugLogs(int nodeID, Date startDate, Date endDate, String pattern) throws CollectorException {
        return fetchLogs(nodeID, LogSink.CATEGORY_DEBUG, startDate, endDate, pattern);
    }

    private LogBuffer fetchLogs(int nodeID, char logType, Date startDate, Date endDate, String pattern) throws CollectorException {
        return collector.requestLogsInRange(nodeID, logType, startDate, endDate, pattern);
    }

    /**
     * This method collects logs from all nodes and returns the data of log files
     *
     * @param pattern - a search pattern
     * @param dataRange - the number of days to load
     */
    public String loadLogsDaysAgo(String pattern, int dataRange) throws CollectorException {
        // Example: dataRange 3 gives start 2 and end 3, so loadLogsForRange starts two days ago
        // and ends two days later, which is today.
        int endDaysCount = dataRange;
        int startDaysCount = dataRange - 1;
        return loadLogsForRange(pattern, startDaysCount, endDaysCount);
    }

    public String loadLogsForRange(String pattern, int startDaysCount, int endDaysCount) throws CollectorException {
        Date startDate = DateFormatter.addDays(new Date(), -startDaysCount);
        Date endDate;
        // If endDaysCount is zero or negative, or LogBuffer.flag is nonzero, control falls through
        // to the lines below, where the range ends on the current day.
        if (endDaysCount > 0) {
            // The end is counted from the start date, not from now, so endDaysCount is a number of
            // days that includes the start day.
            endDate = DateFormatter.addDays(startDate, endDaysCount - 1);
            if (LogBuffer.flag == 0) {
                // Both bounds are widened to whole days, from 00:00:00 on the first day to
                // 23:59:59 on the last.
                startDate = DateFormatter.setTime(startDate, 0, 0, 0);
                endDate = DateFormatter.setTime(endDate, 23, 59, 59);
                return loadLogsBetween(pattern, startDate, endDate);
            }
        }
        endDate = new Date();
        startDate = DateFormatter.setTime(startDate, 0, 0, 0);
        endDate = DateFormatter.setTime(endDate, 23, 59, 59);
        return loadLogsBetween(pattern, startDate, endDate);
    }

    public String loadLogsBetween(String pattern, Date startTime, Date endTime) throws CollectorException {
        return collector.loadLogsBetween(pattern, startTime, endTime);
    }
}
