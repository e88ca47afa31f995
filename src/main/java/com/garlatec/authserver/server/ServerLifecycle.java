package com.garlatec.authserver.server;

import com.garlatec.h2a.lifecycle.LifecycleManager;
import com.garlatec.h2a.mgtserver.EntityChangeEvent;
import com.garlatec.util.event.Event;
import com.garlatec.util.event.EventChannel;

/**
 * Runs the node's lifecycle once the management connection is resumed, and restarts it when the
 * management server reports a configuration entity created, deleted or modified.
 */
public final class ServerLifecycle {

    private static final ServerLifecycle instance = new ServerLifecycle();

    /**
     * The channel passes every EntityChangeEvent, whatever the entity or change type.
     */
    private final StateChangeListener changeListener = new StateChangeListener(this, new EventChannel() {
        public boolean accepts(final Event event) {
            return event instanceof EntityChangeEvent;
        }
    });

    private ServerLifecycle() {
    }

    public static ServerLifecycle getInstance() {
        return instance;
    }

    public synchronized void resume() {
        LifecycleManager.getInstance().resume();
        // Subscribes only after the lifecycle is running, so changes reported before that are not
        // received.
        changeListener.subscribe();
    }

    public synchronized void stop() {
        // Unsubscribes first, so no further change event starts a reload after the stop.
        changeListener.unsubscribe();
        LifecycleManager.getInstance().stop();
    }

    /**
     * Stops and starts the lifecycle again, so the listeners read the changed configuration.
     */
    static void reload(final ServerLifecycle owner) {
        // Uses the same lock as resume and stop, so a reload never interleaves with them.
        synchronized (owner) {
            LifecycleManager.getInstance().stop();
            LifecycleManager.getInstance().resume();
        }
    }
}
