package com.lanlenix.core.util;

/**
 * Repeatedly overwrites the start of the current console line until interrupted.
 */
class EraserThread extends Thread {

	private boolean stopped = false;

	final ConsolePrinter parent;

	EraserThread(ConsolePrinter parent) {
		this.parent = parent;
	}

	public void run() {
		try {
			// Keeps blanking the line every millisecond, which hides typed characters.
			while (!stopped) {
				ConsolePrinter.getOutput(parent).print("\r  \r");
				Thread.sleep(1);
			}
		} catch (Exception ex) {
			// Just terminate
		}
	}

	/**
	 * Sets a flag instead of interrupting the thread. The loop ends within about one sleep, and a
	 * final erase is written here.
	 */
	public void interrupt() {
		stopped = true;
		ConsolePrinter.getOutput(parent).print("\r  \r");
	}
}
