package com.garlatec.util.tool;

import com.garlatec.h2a.util.RuntimeMode;
import com.garlatec.util.log.LoggerFactory;

import org.apache.log4j.Logger;

/**
 * The run of a command-line tool in this process: start() puts the process in tool mode, end()
 * logs the outcome and leaves the mode the process had before.
 */
public final class ToolSession {

	private static final Logger logger = LoggerFactory.getLogger("com.garlatec.util.tool");

	private static ToolMode mode;
	private static RuntimeMode previous;

	private ToolSession() {
	}

	public static synchronized void start(final ToolMode toolMode) {
		mode = toolMode;
		// Saved so end() can put the process back in its earlier mode.
		previous = RuntimeMode.getCurrent();
		RuntimeMode.setCurrent(RuntimeMode.TOOL);
		logger.info("Tool session started (" + toolMode + ")");
	}

	public static synchronized void end(final boolean success) {
		// A null mode means no session is open, so end without start does nothing.
		if (mode == null) {
			return;
		}
		logger.info("Tool session ended " + (success ? "successfully" : "with errors"));
		RuntimeMode.setCurrent(previous);
		mode = null;
		previous = null;
	}
}
