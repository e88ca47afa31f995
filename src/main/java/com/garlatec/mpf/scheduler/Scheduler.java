package com.garlatec.mpf.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Runs the node's periodic tasks on daemon threads. shutdown() cancels them; a later schedule
 * starts a new pool.
 */
public final class Scheduler {

	private static final Logger logger = Logger.getLogger("com.garlatec.mpf.scheduler");

	private static final Scheduler instance = new Scheduler();

	private ScheduledExecutorService executor;

	private Scheduler() {
	}

	public static Scheduler getInstance() {
		return instance;
	}

	/**
	 * Runs the task every period ms after delay ms; a failing run is logged and the next one
	 * still happens.
	 */
	public synchronized ScheduledFuture<?> schedule(final Runnable task, long delay, long period) {
		if (executor == null) {
			// Created lazily, also after a shutdown. Daemon threads, so scheduled tasks never keep
			// the JVM alive.
			executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "Scheduler");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		// With a fixed delay, the next run starts period ms after the previous one ends, so runs
		// of one task never overlap. period must be positive. The catch is needed because an
		// uncaught exception would stop all further runs.
		return executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					logger.error("Scheduled task failed: " + task, e);
				}
			}
		}, delay, period, TimeUnit.MILLISECONDS);
	}

	public synchronized void shutdown() {
		if (executor != null) {
			// Interrupts running tasks and drops pending ones. The next schedule call builds a new
			// pool.
			executor.shutdownNow();
			executor = null;
		}
	}
}
