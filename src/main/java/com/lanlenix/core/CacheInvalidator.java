/*
 * Routes cache-eviction notices between packets and listeners through one shared instance.
 * Incoming packets reach map, which passes the evicted key to the listener registered under the
 * class name the packet gives. When no listener matches, map forwards the whole packet to the
 * registered job callbacks. invalidate works the other way, writing a listener's class name and a
 * key into the store handle.
 */
package com.lanlenix.core;

import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Enumeration;
import java.util.Hashtable;

public class CacheInvalidator implements com.lanlenix.core.linkcontrol.Mapper {
	private static CacheInvalidator instance;

	/**
	 * Both tables are keyed by class name, so registering a second object of the same class
	 * replaces the first.
	 */
	private Hashtable subscribers = new Hashtable();
	private Hashtable jobCallbacks = new Hashtable();
	/**
	 * Handle from PacketRouter.createHandle; invalidateSubscriber writes class-name and key
	 * mappings into it.
	 */
	private com.lanlenix.core.linkcontrol.LcpCommands store = com.lanlenix.core.linkcontrol.PacketRouter.createHandle();

	private static final CoreLogger logger = new CoreLogger();

	public static boolean debug;

	private CacheInvalidator() {
		com.lanlenix.core.linkcontrol.JobHandler.setInvalidationCallback(this);
	}

	public static synchronized CacheInvalidator getInstance() {
		if (instance == null)
			instance = new CacheInvalidator();
		return instance;
	}

	public void registerJobCallback(com.lanlenix.core.linkcontrol.Mapper callback) {
		// The assert keeps the trace call out of runs without assertions enabled, which works only
		// because trace returns a boolean.
		assert logger.trace("new job callback subscriber: " + callback.getClass().getName());
		jobCallbacks.put(callback.getClass().getName(), callback);
	}

	public void registerSubscriber(com.lanlenix.core.cache.KeyEvictionListener subscriber) {
		assert logger.trace("new subscriber: " + subscriber.getClass());
		subscribers.put(subscriber.getClass().getName(), subscriber);
	}

	@Override
	public Object map(Object notify) {
		boolean debug = CacheInvalidator.debug;
		Packet pack = (Packet) notify;
		// A packet without attribute 45 is ignored. With it, the single key/value pair inside
		// gives the listener's class name and the evicted key.
		LcpOption invalidateOpt = pack.getAttribute(45);

		if (invalidateOpt != null) {
			KeyValuePair notifyInfo = invalidateOpt.getOneValueAttribute();

			assert logger.trace("received invalidator: " + notifyInfo.getKey() + " with key: " + notifyInfo.getValue());
			com.lanlenix.core.cache.KeyEvictionListener subscriber = (com.lanlenix.core.cache.KeyEvictionListener) subscribers.get(notifyInfo.getKey().toString());

			if (subscriber != null)
				subscriber.onEvicted(notifyInfo.getValue().toString());
			else {
				assert logger.trace("could not find subscriber " + notifyInfo.getKey());

				// no local subscriber: hand the packet to the job callbacks
				Enumeration callbacks = jobCallbacks.elements();

				while (callbacks.hasMoreElements()) {
					((com.lanlenix.core.linkcontrol.Mapper) callbacks.nextElement()).map(notify);
					// With debug set, only the first callback in the table's enumeration order
					// receives the packet.
					if (debug)
						break;
				}

				return null;
			}
		}

		return null;
	}

	public void invalidateSubscriber(com.lanlenix.core.cache.KeyEvictionListener subscriber,
			String key) {
		store.addMapping(subscriber.getClass().getName(), key);
	}

	public void invalidate(String subscriberKey, String evictedKey) {
		boolean debug = CacheInvalidator.debug;
		// subscriberKey is the subscriber's class name, under which registerSubscriber stored it.
		com.lanlenix.core.cache.KeyEvictionListener handle = (com.lanlenix.core.cache.KeyEvictionListener) subscribers.get(subscriberKey);

		if (handle != null) {
			invalidateSubscriber(handle, evictedKey);
			// A missing listener is logged at debug level; a found one returns here unless debug
			// is set.
			if (!debug)
				return;
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
		logger.debug("invalidate failed", "could not find subscriber with key " + subscriberKey);
	}

	public static synchronized void reset() {
		// Forgets the instance, and the registered listeners and callbacks go with it. The next
		// getInstance builds a fresh instance, which registers itself with JobHandler again.
		if (instance != null)
			instance = null;
	}
}
