package com.lanlenix.core.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanlenix.core.logcollector.ComponentListener;
import com.lanlenix.core.logcollector.LogBuffer;
import com.lanlenix.core.node.NodeManager;

import java.io.File;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RotatingFileHandlerTest {

	// the access category, which no test configures through LoggingService
	private static final char TYPE = LogSink.CATEGORY_ACCESS;

	private final LogCounterStore counters = LogCounterStore.getInstance();

	@BeforeEach
	void clean() {
		for (int i = 0; i < 3; i++) {
			new File("logs/access" + i + ".log").delete();
		}
		// Both counters and their snapshots start at zero, so no acknowledged position carries
		// over from an earlier test.
		counters.setIntCount(TYPE, 0);
		counters.snapshotIntCount(TYPE);
		counters.setLongCount(TYPE, 0);
		counters.snapshotLongCount(TYPE);
	}

	/** "time message" lines with the record's own time. */
	private static RotatingFileHandler handler(int limit) throws Exception {
		// Keeps 3 files, appends, and rotates once a file would pass limit bytes.
		RotatingFileHandler h = new RotatingFileHandler("logs/access%g.log", limit, 3, true,
				LogCounterStore.getInstance(), TYPE);
		h.setFormatter(new Formatter() {
			@Override
			public String format(LogRecord record) {
				return LogNames.formatTime(record.getMillis()) + " " + record.getMessage() + "\n";
			}
		});
		return h;
	}

	private static void write(RotatingFileHandler h, String msg, long millis) {
		LogRecord r = new LogRecord(Level.INFO, msg);
		r.setMillis(millis);
		h.publish(r);
	}

	@Test
	void collectionResumesAfterAcknowledgedLinesAcrossRotation() throws Exception {
		ComponentListener server = new ComponentListener();
		int node = NodeManager.getLocalNodeId();
		long now = System.currentTimeMillis();
		// each line is 27 bytes, so the files rotate after every second line
		RotatingFileHandler h = handler(50);
		write(h, "line-1", now);
		assertEquals("line-1\n", tails(server.requestLogCollection(node, TYPE, false)));
		// not acknowledged: the same line comes again
		assertEquals("line-1\n", tails(server.requestLogCollection(node, TYPE, false)));
		server.acknowledgeLogs(node, TYPE);

		write(h, "line-2", now);
		write(h, "line-3", now);
		write(h, "line-4", now);
		h.close();
		// line-1 and line-2 now sit in access2.log, line-3 and line-4 in access1.log
		assertEquals("line-2\nline-3\nline-4\n", tails(server.requestLogCollection(node, TYPE, false)));
		server.acknowledgeLogs(node, TYPE);
		// With everything acknowledged the result is null, not an empty buffer.
		assertNull(server.requestLogCollection(node, TYPE, false));
	}

	@Test
	void rangeKeepsLinesInTimeThatMatchThePattern() throws Exception {
		ComponentListener server = new ComponentListener();
		long t = LogNames.parseTimestamp("2024-05-21 12:00:00");
		RotatingFileHandler h = handler(0);
		// Lines are written out of time order. The result comes back in time order, with the start
		// time included and lines two hours away left out.
		write(h, "late match", t + 7200000);
		write(h, "early match", t - 7200000);
		write(h, "in range match", t + 60000);
		write(h, "in range other", t);
		write(h, "first match", t);
		h.close();

		LogBuffer result = server.requestLogsInRange(NodeManager.getLocalNodeId(), TYPE,
				new Date(t), new Date(t + 3600000), "match");
		// "in range other" is in the time window but does not contain the pattern.
		assertEquals("first match\nin range match\n", tails(result));
		assertFalse(result.isHasMore());
	}

	/** The messages of the returned lines, without their time stamps. */
	private static String tails(LogBuffer buffer) {
		StringBuffer sb = new StringBuffer();
		for (String line : buffer.toString().split("\n")) {
			// Cuts off the time stamp and the space after it. An empty buffer still yields one
			// empty line, where substring throws, so this only suits non-empty results.
			sb.append(line.substring(LogNames.TIME_LENGTH + 1)).append('\n');
		}
		return sb.toString();
	}
}
