package com.lanlenix.core.logcollector;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.EventDbLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.LogNames;
import com.lanlenix.core.logging.LogSink;
import com.lanlenix.core.logging.LoggingConfigurator;
import com.lanlenix.core.logging.DelegatingLogger;
import com.lanlenix.core.chart.source.Database2;
import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.filesync.ChangeSet;
import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileContent;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.core.filesync.SyncException;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.settings2.SharedCounters;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.util.IntPairLocks;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Manages the collection of log file data from the nodes. The server that serves the requests for the local node is
 * registered with registerServer; requests for the other nodes are sent through the LogCollectorClient.
 */
public class LogCollectorManager extends SharedCounters implements LogCollectorServer {

    private static LogCollectorManager instance = null;

    /**
     * Reference to the server application that is able to serve log requests for this node
     */
	private LogCollectorServer server = null;

    private LogCollectorClient client;

    private LogCollectorThread collectorThread = null;

	private IntPairLocks locks = new IntPairLocks();

    private static CoreLogger logger = new CoreLogger();

    /**
	 * Number of archive-log collections currently running.
	 */
	private int activeCount = 0;

	private boolean stopRequested = false;

	private Boolean enabled = new Boolean(true);

	private Object collectLock = new Object();

	private LogCollectorManager() {
        client = new LogCollectorClient();
        new LogCollectorHandler(this);
    }

    public static synchronized LogCollectorManager getInstance() {
        if (instance == null)
            instance = new LogCollectorManager();

        return instance;
    }

    public void registerServer(LogCollectorServer server) {
        logger.messageSink.log("Registered a new Log Collector Server");
        this.server = server;
        // The administration node pulls the logs of the other nodes at the configured interval
        synchronized (this) {
            if (collectorThread == null && StorageConfiguration.isAdministrator()) {
                collectorThread = new LogCollectorThread();
                collectorThread.setDaemon(true);
                collectorThread.start();
            }
        }
    }

    /**
     * Collects the logs from the node.
     *
     * @param nodeID    the id of the node logs will be collected from
     * @param logType   the identifier of the log type
     * @param fromStart set on the follow-up requests for the same node and log type
     * @return the collected log data
     */
    @Override
    public LogBuffer requestLogCollection(int nodeID, char logType, boolean fromStart) throws CollectorException {
        if (NodeManager.getLocalNodeId() == nodeID) {
            checkServerInitialized();
		    return server.requestLogCollection(nodeID, logType, fromStart);
        } else {
            return client.requestLogsFromNode(nodeID, logType, fromStart);
        }
    }

    /**
     * Acknowledges the last collection operation made to this node for this log type
     *
     * @param nodeID  the id of the node logs were collected from
     * @param logType the log type identifier with the log files
     */
    @Override
    public void acknowledgeLogs(int nodeID, char logType) {
        if (NodeManager.getLocalNodeId() == nodeID) {
            if (server != null) {
                server.acknowledgeLogs(nodeID, logType);
                if (LogBuffer.flag != 0) {
                    client.sendAck(nodeID, logType);
                }
            }
        } else {
            client.sendAck(nodeID, logType);
        }
    }

    /**
     * Collects the logs from the node for the given range. Logs of remote nodes are collected first.
     *
     * @param nodeID    the id of the node logs will be collected from
     * @param logType   the identifier of the log type
     * @param startTime the start time of the log range
     * @param endTime   the end time of the log range
     * @param pattern   the search pattern
     * @return log data that is between the given times and match the pattern if any
     */
    @Override
    public LogBuffer requestLogsInRange(int nodeID, char logType, Date startTime, Date endTime, String pattern) throws CollectorException {
        checkAdministrator();
        checkServerInitialized();
        if (nodeID != NodeManager.getLocalNodeId()) {
            requestLogsUntilEmpty(nodeID, logType);
        }
        return server.requestLogsInRange(nodeID, logType, startTime, endTime, pattern);
    }

    /**
     * This method collects logs from all nodes and returns the data of log files
     *
     * @param pattern   - a search pattern
     * @param startTime - begin date-time
     * @param endTime   - end date-time
     */
    @Override
    public String loadLogsBetween(String pattern, Date startTime, Date endTime) throws CollectorException {
        boolean localDebug = LogBuffer.flag != 0;

        checkServerInitialized();

        // Collect all logs then tell the server to return requested log range data
        collectFromAllNodes();

        Vector filesToDelete = new Vector();
        Vector foldersToDelete = new Vector();
        prepareLogDirectories(filesToDelete, foldersToDelete);

        String results = server.loadLogsBetween(pattern, startTime, endTime);

        for (int i = 0; i < filesToDelete.size(); i++) {
            new File((String) filesToDelete.get(i)).delete();
            if (localDebug) break;
        }

        for (int i = 0; i < foldersToDelete.size(); i++) {
            new File((String) foldersToDelete.get(i)).delete();
            if (localDebug) break;
        }
        return results;
    }

    /**
     * Collects logs from all known nodes
     *
     * @throws CollectorException
     */
    public void collectFromAllNodes() throws CollectorException {
        boolean localDebug = LogBuffer.flag != 0;

        checkAdministrator();

        Enumeration nodeEnum;
        try {
            nodeEnum = NodeManager.getInstance().nodes();
        } catch (StorageException e) {
            throw new CollectorException(CollectorException.ERROR_NO_NODE_CONFIGURATION, "Node configuration not found");
        }
        for (; nodeEnum.hasMoreElements();) {
            Node node = (Node) nodeEnum.nextElement();

            int nodeID = node.getId();
            // Do not collect logs from ourself
            if (nodeID == NodeManager.getLocalNodeId()) {
                if (localDebug) break;
                continue;
            }
            // Log types collected depend on the node type
            requestLogsUntilEmpty(nodeID, LogSink.CATEGORY_SYSTEM);
            requestLogsUntilEmpty(nodeID, LogSink.CATEGORY_MAIN);

            if (node.getType() == 1 || node.getType() == 4) {
                requestLogsUntilEmpty(nodeID, LogSink.CATEGORY_SESSION);
            }

            if (node.getType() != 4) {
                requestLogsUntilEmpty(nodeID, LogSink.CATEGORY_ACCESS);
            }

            if (node.getType() == 4) {
                requestLogsUntilEmpty(nodeID, LogSink.CATEGORY_DEBUG);
            }

            if (node.getType() != 1 && node.getType() != 4 && node.getType() != 3) {
                if (localDebug) break;
                continue;
            }

            requestLogsUntilEmpty(nodeID, LogSink.CATEGORY_EVENT);
            if (localDebug) break;
        }
    }

    private void requestLogsUntilEmpty(int nodeID, char logType) throws CollectorException {
        boolean localDebug = LogBuffer.flag != 0;

        boolean fromStart = false;

        while (requestLogsBatch(nodeID, logType, fromStart)) {
            fromStart = true;
            if (localDebug) break;
        }
    }

    private boolean requestLogsBatch(int nodeID, char logType, boolean fromStart) throws CollectorException {
        Object lock = locks.get(nodeID, logType);
        synchronized (lock) {

            // Archive logs (type ' ') are collected only while enabled; count the running collections
            if (logType == LogSink.CATEGORY_EVENT) {
                synchronized (enabled) {
                    if (!enabled.booleanValue()) {
                        return false;
                    }
                    activeCount++;
                }
            }
            try {

                LogBuffer entries = requestLogCollection(nodeID, logType, fromStart);
                if (entries == null || entries.getLength() == 0) {
                    return false;
                }

                boolean storeDirectly = StorageConfiguration.isAdministrator() && logType == LogSink.CATEGORY_EVENT;
                if (storeDirectly) {
                    try {
                        storeLogEntries(nodeID, logType, entries);
                    } catch (IllegalStateException e) {
                        // Leave the logs unacknowledged so that the node keeps them
                        return false;
                    }
                }
                if (!storeDirectly || LogBuffer.flag != 0) {

                    String loggerName = LoggingConfigurator.getLoggerName(nodeID, logType);

                    String msg = new String(entries.getData());
                    EventLogRecord record = new EventLogRecord(msg);
                    record.setLoggerName(loggerName);

                    DelegatingLogger.getInstance().publish(record);

                }

                if (!entries.isHasMore()) {
                    acknowledgeLogs(nodeID, logType);
                    return false;
                } else {
                    return true;
                }
            } finally {
                if (logType == LogSink.CATEGORY_EVENT) {
                    synchronized (enabled) {
                        activeCount--;
                        if (activeCount == 0 && stopRequested) {
                            enabled = new Boolean(false);
                            stopRequested = false;
                        }
                    }
                }
            }
        }
    }

    private void storeLogEntries(int nodeID, char logType, LogBuffer entries) {
        boolean localDebug = LogBuffer.flag != 0;

        synchronized (collectLock) {

	        // This index is used to count the records that has been inserted into the database
	        int index = 0;

            Iterator it = entries.iterator();

            while (it.hasNext()) {
                LogEntry logEntry = (LogEntry) it.next();

                String message = logEntry.getText();
                String orig = new String(logEntry.getText().getBytes());

                // Log entry is invalid if its length is smaller than the length of the date-time part of the string
                if (message.length() < 19) continue;

                // Don't parse the entries which start with '#'
                if (message.startsWith("#")) if (!localDebug) continue;

                EventLogRecord record = new EventLogRecord(message);

	            try {
		            long millis = LogNames.parseTimestamp(message.substring(0, 19));
		            record.setMillis(millis);
	            } catch (NumberFormatException ex) {
		            // Ignore this record if timestamp could not be parsed
                    if (!localDebug) continue;
	            }
	            record.setLoggerName(LoggingConfigurator.getLoggerName(nodeID, logType));

                // Obtain a new database connection before the first record of each batch
                if (index == 0) {
                    try {
                        EventDbLogger.getInstance().setConnection(Database2.getInstance().getConnection());
                    } catch (SQLException e) {
                        logger.messageSink.error("No event database connection for collected events: {0}", e.getMessage());
                        throw new IllegalStateException("Collected events could not be stored");
                    }
                }

                try {
                    EventDbLogger.getInstance().dispatch(record, false);
                    index++;
                } catch (Throwable e) {
                    // Ignore this record and continue storing
                    logger.messageSink.error("Failed to dispatch event! Log message: {0}, Orginal message: {1}, Error: {2}", new Object[]{record.getMessage(), orig, e.getMessage()}, e);
                    if (!localDebug) continue;
                }

	            if (index == Database2.getInstance().getBatchSize()) {
		            // After inserting specific number of log records commit the transaction
                    if (!commitCollectedEvents(index)) {
                        throw new IllegalStateException("Collected events could not be stored");
                    }

                    // Start a new transaction
		            index = 0;
                }

                if (localDebug) break;
            }
            if (index > 0) {
                // Commit the remaining records
                if (!commitCollectedEvents(index)) {
                    throw new IllegalStateException("Collected events could not be stored");
                }
            }

        }
    }

    /**
     * Tries to commit the inserted events to the database and returns the result
     */
    private boolean commitCollectedEvents(int inserted) {
        // True once the transaction is committed
        boolean status = false;

        try {
            EventDbLogger.getInstance().commit();
            status = true;
        } catch (Throwable e) {
            // Rollback the current transaction in case of an error
            try {
                logger.messageSink.error("Failed to commit collected events to the database. {0}", e.getMessage(), e);
                EventDbLogger.getInstance().rollback();
            } catch (SQLException ignored) {
                logger.messageSink.error("Failed to rollback the transaction for collected events. {0}", e.getMessage(), e);
            }
        }

        return status;
    }

    private void prepareLogDirectories(Vector filesToDelete, Vector foldersToDelete) throws CollectorException {
        boolean localDebug = LogBuffer.flag != 0;

        checkAdministrator();
        Enumeration nodeEnum;
        try {
            nodeEnum = NodeManager.getInstance().nodes();
        } catch (StorageException e) {
            throw new CollectorException(CollectorException.ERROR_NO_NODE_CONFIGURATION, "Node configuration not found");
        }
        for (; nodeEnum.hasMoreElements();) {
            Node node = (Node) nodeEnum.nextElement();
            int nodeID = node.getId();
            if (nodeID == NodeManager.getLocalNodeId()) {
                if (localDebug) break;
                continue;
            }

            String label = Configuration.APP_ID;
            String httpAddr = LoggingConfigurator.getLogDirectory();
            String nodeHome = nodeID + "." + LogNames.getNodeTypeName(node.getType());

            label += "/" + nodeHome;
            httpAddr += "/" + nodeHome;

            if (!(new File(label).exists()))
                new File(label).mkdir();
            if (!(new File(httpAddr).exists()))
                new File(httpAddr).mkdir();

            addLogFiles(filesToDelete, foldersToDelete, nodeID, label, "CONFIG");
            boolean copyDebugFiles = true;
            if (node.getType() == 3) {
                String debugFolder = httpAddr + "/debug";
                new File(debugFolder).mkdir();
                addLogFiles(filesToDelete, foldersToDelete, nodeID, debugFolder, "DEBUG");
                foldersToDelete.add(debugFolder);
                copyDebugFiles = localDebug;
            }
            if (copyDebugFiles) {
		        String fileName = httpAddr + "/" + "messages.log";
                copyLogFile(nodeID, fileName, "DEBUG/messages.log");
                String log0 = "/" + LogNames.getLogTypeName(LogSink.CATEGORY_FUNCTION) + "0.log";
		        String fileName2 = httpAddr + log0;
                copyLogFile(nodeID, fileName2, "DEBUG" + log0);
                String log1 = "/" + LogNames.getLogTypeName(LogSink.CATEGORY_FUNCTION) + "1.log";
		        String fileName3 = httpAddr + log1;
                copyLogFile(nodeID, fileName3, "DEBUG" + log1);
                filesToDelete.add(fileName);
                filesToDelete.add(fileName2);
                filesToDelete.add(fileName3);
            }

            foldersToDelete.add(label);

            if (localDebug) break;
        }
    }

    private void addLogFiles(Vector filesToDelete, Vector foldersToDelete, int nodeID, String label, String remoteLabel) {
        boolean localDebug = LogBuffer.flag != 0;

        try {
            ChangeSet changeSet = FileFacade.compareFolders(nodeID, new Directories(label), remoteLabel);
            FileFacade.applyChanges(changeSet, nodeID, label, remoteLabel);

            Vector filesToAdd = changeSet.getAddedFiles();
            for (int i = 0; i < filesToAdd.size(); i++) {
                filesToDelete.add(label + "/" + filesToAdd.get(i));
                if (localDebug) break;
            }
            // Added folders are listed in reverse so that inner folders are deleted first
            Vector foldersToAdd = changeSet.getAddedFolders();
            for (int i = foldersToAdd.size() - 1; i >= 0; i--) {
                foldersToDelete.add(label + "/" + foldersToAdd.get(i));
                if (localDebug) break;
            }

        } catch (SyncException e) {
        }
    }

    private void copyLogFile(int nodeID, String label, String remoteLabel) {
        try {
            FileContent data = FileFacade.fetchFile(nodeID, remoteLabel);
            FileFacade.saveFile(label, data);
        } catch (SyncException e) {
        }
    }

    private void checkAdministrator() throws CollectorException {
        if (!StorageConfiguration.isAdministrator())
            throw new CollectorException(CollectorException.ERROR_NOT_ADMINISTRATOR_NODE, "Only Administrator nodes can call this method");
    }

    private void checkServerInitialized() throws CollectorException {
        if (server == null)
            throw new CollectorException(CollectorException.ERROR_NOT_INITIATED, "LogCollectorServer is not initiated yet");
    }

    public void enable() {
        synchronized (enabled) {
            enabled = new Boolean(true);
        }
    }

    public boolean isEnabled() {
        return enabled.booleanValue();
    }

    public void waitForDisabled() {
        boolean localDebug = LogBuffer.flag != 0;

        stopRequested = true;
        do {
            while (true) {

                if (!enabled.booleanValue()) {
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    break;
                }
            }
        } while (!localDebug);
    }
}
