package com.lanlenix.core.logcollector;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.GlobalLoggingSettings;
import com.lanlenix.core.logging.LogCounterStore;
import com.lanlenix.core.logging.LogNames;
import com.lanlenix.core.logging.LogSink;
import com.lanlenix.core.logging.LoggingConfigurator;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Serves log requests from the log files of this node.
 * <p>
 * Collection reads the rotating local files "logs/name%g.log" of a log type. The read position of
 * each type is kept in the LogCounterStore as a generation (int) and a byte offset (long): the
 * counts are the position reached by the last request, the snapshots the acknowledged position,
 * which is saved in logs/internal.dat. RotatingFileHandler moves both up one generation when the
 * files rotate.
 * <p>
 * Range queries read the files of a node (the local files, or the node's folder "id.typename" in
 * the log directory), and keep the lines whose time stamp lies in the range and that contain the
 * pattern.
 */
public class ComponentListener implements LogCollectorServer {

    private static CoreLogger logger = new CoreLogger();

    /**
     * Whole file names of a log type: "name.log", "name0.log"... and dated "name-20240521.log".
     */
    private static final String FILE_NAME_TAIL = "(\\d*|-\\d+)\\.log";

    private final LogCounterStore counters = LogCounterStore.getInstance();

    public ComponentListener() {
    }

    /**
     * Returns the lines written since the acknowledged position, or since the position reached by
     * the last request when fromStart is set, up to the collector size limit. Only whole lines are
     * returned; hasMore is set when the limit cut the data. Null when there is nothing new.
     */
    @Override
    public synchronized LogBuffer requestLogCollection(int nodeID, char logType, boolean fromStart)
            throws CollectorException {
        int generation;
        long offset;
        if (fromStart) {
            generation = counters.getIntCount(logType);
            offset = counters.getLongCount(logType);
        } else {
            generation = counters.getIntSnapshot(logType);
            offset = counters.getLongSnapshot(logType);
        }
        // The limit counts bytes of whole lines, so with a limit of 1000 bytes a request returns
        // at most 1000.
        int budget = loadSettings().getMaxSynchCollectorSize();
        LogBuffer buffer = new LogBuffer(Math.min(budget, 20000));
        boolean hasMore = false;

        while (true) {
            File file = localFile(logType, generation);
            long length = file.isFile() ? file.length() : 0;
            if (length < offset) {
                // the file was started anew
                offset = 0;
            }
            if (length > offset) {
                int room = budget - buffer.getLength();
                // The limit is used up while data is still left.
                if (room <= 0) {
                    hasMore = true;
                    break;
                }
                byte[] chunk = readChunk(file, offset, room);
                int end = lastLineEnd(chunk);
                // A shorter chunk than asked for reached the end of the file, and a rotated file
                // no longer grows, so its last unterminated line is kept.
                if (chunk.length < room && generation > 0) {
                    // the rest of a rotated file
                    end = chunk.length;
                } else if (end < 0) {
                    // a line longer than the limit is split; a line still being written to
                    // generation 0 waits for the next request
                    end = chunk.length >= room ? chunk.length : 0;
                }
                appendLines(buffer, chunk, end);
                offset += end;
                // Reading stops in the first file that is not fully read, so the saved position
                // points into it.
                if (offset < length) {
                    // hasMore is set only when the limit cut the data, not when an unfinished line
                    // is held back.
                    hasMore = chunk.length >= room;
                    break;
                }
            }
            // Generation 0 is the file still being written; the walk never goes below it.
            if (generation == 0) {
                break;
            }
            // this generation is read (or gone): go on with the next newer one
            generation--;
            offset = 0;
        }

        // Only the counts move here; the snapshot moves on acknowledgeLogs, so an unacknowledged
        // request can be read again from the snapshot.
        counters.setIntCount(logType, generation);
        counters.setLongCount(logType, offset);
        // Null also when the only new data is an unfinished line; the position is saved all the
        // same.
        if (buffer.getLength() == 0) {
            return null;
        }
        buffer.setHasMore(hasMore);
        return buffer;
    }

    /**
     * Makes the position reached by the last request the acknowledged one and saves it.
     */
    @Override
    public synchronized void acknowledgeLogs(int nodeID, char logType) {
        // The snapshot is taken before saving, so the file holds the new acknowledged position.
        counters.snapshotIntCount(logType);
        counters.snapshotLongCount(logType);
        counters.saveToFile();
        logger.messageSink.debug("Acknowledged {0} logs at {1}", new Object[] {
                LogNames.typeName(logType), counters.toString()});
    }

    /**
     * Returns the lines of one log type of a node whose time lies between the two times and that
     * contain the pattern (all lines when it is null or empty), ordered by time, up to the viewed
     * collector size; hasMore is set when lines were left out for size.
     */
    @Override
    public LogBuffer requestLogsInRange(int nodeID, char logType, Date startTime, Date endTime,
            String pattern) throws CollectorException {
        List files = new ArrayList();
        PatternFileFilter filter = new PatternFileFilter(this,
                LogNames.getFileName(logType) + FILE_NAME_TAIL);
        // Local files are added only for this node's own id; node folders are added for any id.
        if (nodeID == NodeManager.getLocalNodeId()) {
            addFiles(files, new File(LogSink.LOG_DIRECTORY), filter);
        }
        File[] nodeFolders = nodeFolders(nodeID);
        for (int i = 0; i < nodeFolders.length; i++) {
            addFiles(files, nodeFolders[i], filter);
        }
        List entries = selectEntries(files, startTime, endTime, pattern);

        int budget = loadSettings().getMaxViewedCollectorSize();
        LogBuffer buffer = new LogBuffer(20000);
        for (Iterator it = entries.iterator(); it.hasNext();) {
            LogEntry entry = (LogEntry) it.next();
            // Each entry needs one byte more than its size; the first entry that does not fit ends
            // the list, so no later, smaller entry leaves a gap in time.
            if (buffer.getLength() + entry.getSize() + 1 > budget) {
                buffer.setHasMore(true);
                break;
            }
            buffer.appendEntry(entry);
        }
        return buffer;
    }

    /**
     * Returns the lines of every log file in the log directory and its node folders whose time
     * lies between the two times and that contain the pattern, ordered by time, one per line.
     */
    @Override
    public String loadLogsBetween(String pattern, Date startTime, Date endTime)
            throws CollectorException {
        List files = new ArrayList();
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() || file.getName().endsWith(".log");
            }
        };
        // Depth 3 reads files in the directory and in two levels of folders below it.
        addTree(files, new File(LoggingConfigurator.getLogDirectory()), filter, 3);
        File local = new File(LogSink.LOG_DIRECTORY);
        // The local folder is read apart only when it is another directory; the contains check in
        // addTree also skips files already listed.
        if (!local.getAbsoluteFile().equals(
                new File(LoggingConfigurator.getLogDirectory()).getAbsoluteFile())) {
            addTree(files, local, filter, 1);
        }
        List entries = selectEntries(files, startTime, endTime, pattern);
        StringBuffer sb = new StringBuffer();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            sb.append(it.next().toString());
        }
        return sb.toString();
    }

    /**
     * Generation file of a log type in the local log folder, e.g. logs/system0.log.
     */
    private static File localFile(char logType, int generation) {
        return new File(LogSink.LOG_DIRECTORY + '/' + LogNames.getFileName(logType) + generation
                + ".log");
    }

    /**
     * Folders "id.typename" of the node in the log directory.
     */
    private static File[] nodeFolders(final int nodeID) {
        File[] folders = new File(LoggingConfigurator.getLogDirectory()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The dot after the id keeps node 1 from matching the folder "12.system".
                return file.isDirectory() && file.getName().startsWith(nodeID + ".");
            }
        });
        return folders == null ? new File[0] : folders;
    }

    private static void addFiles(List files, File folder, FileFilter filter) {
        File[] found = folder.listFiles(filter);
        if (found != null) {
            // Sorting by name gives a fixed order; the final order is set by the time sort.
            Arrays.sort(found);
            files.addAll(Arrays.asList(found));
        }
    }

    private static void addTree(List files, File folder, FileFilter filter, int depth) {
        File[] found = folder.listFiles(filter);
        if (found == null) {
            return;
        }
        Arrays.sort(found);
        for (int i = 0; i < found.length; i++) {
            if (found[i].isDirectory()) {
                if (depth > 1) {
                    addTree(files, found[i], filter, depth - 1);
                }
            } else if (!files.contains(found[i])) {
                files.add(found[i]);
            }
        }
    }

    /**
     * Reads the lines of the files and keeps those with a time stamp in [start, end] that contain
     * the pattern, sorted by time.
     */
    private static List selectEntries(List files, Date startTime, Date endTime, String pattern)
            throws CollectorException {
        List entries = new ArrayList();
        for (Iterator it = files.iterator(); it.hasNext();) {
            File file = (File) it.next();
            byte[] data;
            try {
                // The whole file, up to Integer.MAX_VALUE bytes, is read into memory.
                data = readChunk(file, 0, (int) Math.min(file.length(), Integer.MAX_VALUE));
            } catch (CollectorException e) {
                logger.messageSink.warning(e.getMessage());
                continue;
            }
            Iterator lines = new LogBuffer(data).iterator();
            while (lines.hasNext()) {
                LogEntry entry = (LogEntry) lines.next();
                Date time = entry.getTimestamp();
                // A line without a time stamp cannot be placed in the range and is left out.
                if (time == null) {
                    continue;
                }
                // A null bound leaves that end open; both bounds are inclusive.
                if (startTime != null && time.before(startTime)) {
                    continue;
                }
                if (endTime != null && time.after(endTime)) {
                    continue;
                }
                if (pattern != null && pattern.length() > 0
                        && entry.getText().indexOf(pattern) < 0) {
                    continue;
                }
                entries.add(entry);
            }
        }
        Collections.sort(entries);
        return entries;
    }

    private static byte[] readChunk(File file, long offset, int max) throws CollectorException {
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                long available = in.length() - offset;
                // An offset past the end gives an empty array instead of a negative size.
                int size = (int) Math.max(0, Math.min(available, max));
                byte[] data = new byte[size];
                in.seek(offset);
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new CollectorException(CollectorException.ERROR_LOG_FILE_UNREADABLE,
                    "Could not read log file " + file + ": " + e.getMessage());
        }
    }

    /**
     * Length up to and including the last newline, or -1 without one.
     */
    private static int lastLineEnd(byte[] chunk) {
        for (int i = chunk.length - 1; i >= 0; i--) {
            if (chunk[i] == '\n') {
                // For "a\nb" this gives 2.
                return i + 1;
            }
        }
        return -1;
    }

    private static void appendLines(LogBuffer buffer, byte[] chunk, int end) {
        Iterator lines = new LogBuffer(chunk, end).iterator();
        while (lines.hasNext()) {
            buffer.appendEntry((LogEntry) lines.next());
        }
    }

    private static GlobalLoggingSettings loadSettings() {
        GlobalLoggingSettings settings = new GlobalLoggingSettings();
        try {
            settings.save();
        } catch (StorageException e) {
            // the defaults stay in use
        }
        return settings;
    }
}
