package com.lanlenix.mvpnms.authentication.pki;

import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.sync.Endpoint;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer of the PKI threads: sends an event with a payload to an endpoint after a delay.
 * Events still pending when the scheduler is stopped are dropped.
 */
class EventScheduler extends Channel2 {

	/**
	 * A daemon timer, so pending events do not keep the JVM alive.
	 */
	private Timer timer = new Timer("PKIEventScheduler", true);
	private boolean running = true;

	/**
	 * @return the current time in ms, the base of all delays.
	 */
	long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Sends <code>eventType</code> with <code>payload</code> to <code>target</code> in
	 * <code>delay</code> ms (at once if the delay is not positive).
	 */
	synchronized void schedule(final Endpoint target, long delay, final int eventType, final Object payload) {
		// After stop the timer is cancelled, and scheduling on it would throw
		// IllegalStateException; the event is dropped instead. A negative delay is clamped to 0
		// for the same reason.
		if (!running) {
			return;
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				send(target, eventType, payload);
			}
		}, Math.max(0L, delay));
	}

	synchronized boolean isRunning() {
		return running;
	}

	synchronized void stop() {
		running = false;
		timer.cancel();
	}
}
