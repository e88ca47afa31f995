package com.garlatec.mpf.component;

import com.garlatec.mpf.plugin.ServicePlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Loads the node's plugins and starts and stops components. A component is started by calling
 * onStartup on every loaded plugin that implements it; waitForStartup lets other threads wait for
 * that to finish.
 */
public final class ComponentManager {

	private static final Logger logger = Logger.getLogger("com.garlatec.mpf.component");

	private static final List<ServicePlugin> plugins = new ArrayList<ServicePlugin>();

	private static final List<Class<? extends Component>> started = new ArrayList<Class<? extends Component>>();

	private ComponentManager() {
	}

	/**
	 * Loads the plugins registered for the given component id. A registered plugin that cannot be
	 * loaded is logged and skipped.
	 */
	public static synchronized List<ServicePlugin> load(int componentId) {
		// Each load replaces the plugins of an earlier load.
		plugins.clear();
		Iterator<ServicePlugin> iterator = ServiceLoader.load(ServicePlugin.class).iterator();
		// hasNext and next can both throw ServiceConfigurationError for a bad registration.
		// Catching inside the loop skips that entry and goes on with the rest.
		while (true) {
			try {
				if (!iterator.hasNext()) {
					break;
				}
				ServicePlugin plugin = iterator.next();
				if (plugin.getComponentId() == componentId) {
					plugins.add(plugin);
				}
			} catch (ServiceConfigurationError e) {
				logger.error("Failed to load a plugin: " + e.getMessage());
			}
		}
		// Returns a copy, so callers cannot change the loaded list.
		return new ArrayList<ServicePlugin>(plugins);
	}

	public static synchronized List<ServicePlugin> getPlugins() {
		return new ArrayList<ServicePlugin>(plugins);
	}

	/**
	 * Starts the plugins implementing the component, in load order; the first failure is thrown
	 * and leaves the component not started.
	 */
	public static void start(Class<? extends Component> componentClass) throws Exception {
		// onStartup runs without the lock, so other threads can start components or wait while
		// plugins start.
		for (ServicePlugin plugin : getPlugins()) {
			if (componentClass.isInstance(plugin)) {
				// An exception here skips the remaining plugins and leaves the component unmarked.
				plugin.onStartup(componentClass);
			}
		}
		synchronized (ComponentManager.class) {
			// Starting a component twice records it only once.
			if (!started.contains(componentClass)) {
				started.add(componentClass);
			}
			// Wakes the threads blocked in waitForStartup.
			ComponentManager.class.notifyAll();
		}
		logger.info("Started component " + componentClass.getName());
	}

	/**
	 * Waits up to timeout ms for the component to be started; true once it is.
	 */
	public static synchronized boolean waitForStartup(Class<? extends Component> componentClass, long timeout) {
		// The deadline is fixed up front, so spurious wake-ups and notifications for other
		// components only shorten the remaining wait.
		long end = System.currentTimeMillis() + timeout;
		while (!started.contains(componentClass)) {
			long left = end - System.currentTimeMillis();
			// A zero or negative timeout returns false at once unless the component is already
			// started. This check also keeps wait from getting 0, which would wait with no limit.
			if (left <= 0) {
				return false;
			}
			try {
				ComponentManager.class.wait(left);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/**
	 * Shuts down the started components, last started first.
	 */
	public static void stopAll() {
		List<Class<? extends Component>> components;
		synchronized (ComponentManager.class) {
			// Works on a copy, so plugins shut down without the lock held.
			components = new ArrayList<Class<? extends Component>>(started);
			started.clear();
		}
		Set<ServicePlugin> done = new HashSet<ServicePlugin>();
		// Reverse order, so a component stops before the ones started ahead of it.
		for (int i = components.size() - 1; i >= 0; i--) {
			for (ServicePlugin plugin : getPlugins()) {
				// done makes a plugin implementing several components shut down only once, for the
				// latest started of them.
				if (components.get(i).isInstance(plugin) && done.add(plugin)) {
					try {
						plugin.onShutdown(components.get(i));
					} catch (RuntimeException e) {
						logger.error("Plugin failed to shut down: " + plugin, e);
					}
				}
			}
		}
	}
}
