package com.lanlenix.core.logcollector;

import java.util.Date;

/**
 * Collection side of the log collector; requests for one node and log type are served in batches
 * until no data or no more flag is left.
 */
public interface LogCollectorServer {
    /**
     * Collects the logs from the node.
     *
     * @param nodeID    the id of the node logs will be collected from
     * @param logType   the identifier of the log type
     * @param fromStart set on the follow-up requests for the same node and log type
     * @return the collected log data
     */
    public LogBuffer requestLogCollection(int nodeID, char logType, boolean fromStart) throws CollectorException;

    /**
     * Acknowledges the last collection operation made to this node for this log type
     *
     * @param nodeID  the id of the node logs were collected from
     * @param logType the log type identifier with the log files
     */
    public void acknowledgeLogs(int nodeID, char logType);

    /**
     * Collects the logs from the node for the given range.
     *
     * @param nodeID    the id of the node logs will be collected from
     * @param logType   the identifier of the log type
     * @param startTime the start time of the log range
     * @param endTime   the end time of the log range
     * @param pattern   the search pattern
     * @return log data that is between the given times and match the pattern if any
     */
    public LogBuffer requestLogsInRange(int nodeID, char logType, Date startTime, Date endTime, String pattern) throws CollectorException;

    /**
     * Returns the log data between the two times that matches the pattern, as one string.
     */
    public String loadLogsBetween(String pattern, Date startTime, Date endTime) throws CollectorException;
}
