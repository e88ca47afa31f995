package com.lanlenix.core.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.logging.DelegatingLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.LogSink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EventLoopTest {

	@AfterEach
	void dropTheSink() {
		// the shared logger keeps its delegate: drop the instance, so later loggers queue again
		// until a real delegate (LoggingService) is attached
		DelegatingLogger.setInstance(null);
	}

	@Test
	void nodeStatusLoopLogsAProbe() throws Exception {
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		DelegatingLogger.getInstance().attachDelegate(new LogSink() {
			@Override
			public void publish(EventLogRecord record) {
				messages.add(record.getMessage());
			}

			@Override
			public boolean isEnabled() {
				return true;
			}
		});

		EventLoop loop = new EventLoop();
		loop.start();
		// a stop request wakes the waiting loop, which probes once more before it exits
		for (int i = 0; i < 500 && loop.getState() != Thread.State.TIMED_WAITING
			&& loop.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(10);
		}
		loop.requestStop();
		loop.join(30000);

		assertTrue(messages.contains("Available Memory {0} MB."), messages.toString());
		assertTrue(messages.contains("Available Disc Space: {0} GB."), messages.toString());
	}
}
