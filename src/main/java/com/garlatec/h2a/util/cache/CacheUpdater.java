package com.garlatec.h2a.util.cache;

import com.garlatec.h2a.util.NodeSettings;
import com.garlatec.mpf.scheduler.Scheduler;

import java.util.concurrent.ScheduledFuture;

/**
 * Empties the element cache every CACHE_REFRESH_INTERVAL ms while resumed, so elements are read
 * again from the management server.
 */
public final class CacheUpdater {

	private static final CacheUpdater instance = new CacheUpdater();

	private ScheduledFuture<?> task;

	private CacheUpdater() {
	}

	public static CacheUpdater getInstance() {
		return instance;
	}

	public synchronized void resume() {
		if (task == null) {
			// The interval is read once on resume, so a changed setting applies only after the
			// next suspend and resume. The first clear comes one interval after resuming.
			long interval = NodeSettings.CACHE_REFRESH_INTERVAL.intValue();
			task = Scheduler.getInstance().schedule(new Runnable() {
				public void run() {
					ElementCache.getInstance().clear();
				}
			}, interval, interval);
		}
	}

	public synchronized void suspend() {
		if (task != null) {
			// false lets a clear that is already running finish.
			task.cancel(false);
			task = null;
		}
	}
}
