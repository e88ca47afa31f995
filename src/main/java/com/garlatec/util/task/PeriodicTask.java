package com.garlatec.util.task;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A task run every period ms once started, on its own timer thread (a daemon thread when daemon
 * is set). getStartTime() is when the task was made.
 */
public abstract class PeriodicTask implements Runnable {

	private final long period;
	private final boolean daemon;
	private final long startTime = System.currentTimeMillis();
	private Timer timer;

	protected PeriodicTask(final long period, final boolean daemon) {
		this.period = period;
		this.daemon = daemon;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final long now() {
		return System.currentTimeMillis();
	}

	public synchronized void start() {
		if (timer != null) {
			return;
		}
		// A Timer cannot be reused after cancel, so each start after stop makes a new one.
		timer = new Timer(getClass().getSimpleName(), daemon);
		// The first run comes one period after start; delayed runs are caught up; an exception
		// thrown by run ends the timer thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				PeriodicTask.this.run();
			}
		}, period, period);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
