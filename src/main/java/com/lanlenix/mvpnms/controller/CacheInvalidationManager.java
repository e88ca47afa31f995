/*
 * Holds one shared table from listener class names to KeyEvictionListener objects and evicts cache
 * keys through them. invalidate evicts locally. dispatchInvalidation hands a listener's class name
 * and a key to the LcpCommands handle. map receives packets through the callback registered with
 * CacheInvalidator, reads option 45 as a name and key pair, and evicts with notification. Local
 * eviction always runs through invalidateSubscriber, which first clears the ResourceManager cache
 * for four resource-related listener types.
 */
package com.lanlenix.mvpnms.controller;

import com.lanlenix.core.CacheInvalidator;
import com.lanlenix.core.cache.KeyEvictionListener;
import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.linkcontrol.LcpCommands;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Mapper;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.authentication.certificates.CaCertificateCache;
import com.lanlenix.mvpnms.controller.expression.CacheDelegate;
import com.lanlenix.mvpnms.controller.resource.CacheForwarder;
import com.lanlenix.mvpnms.controller.resource.ResourceCacheInvalidator;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;
import com.lanlenix.mvpnms.controller.sso.SSODomainManager;
import com.lanlenix.mvpnms.controller.termholder.CacheWrapper;

import java.util.HashSet;
import java.util.Hashtable;

public class CacheInvalidationManager implements Mapper {
    private static CoreLogger logger = new CoreLogger();
    /**
     * Keyed by each listener's getClass().getName(), so registering a second instance of the same
     * class replaces the first.
     */
    private Hashtable subscribers;
    private static CacheInvalidationManager instance;
    private LcpCommands commands;
    /**
     * Holds class names whose packet-driven evictions also clear PacketRouter handle state. They
     * are compared with the name carried in the packet.
     */
    private HashSet notifyingSubscribers;
    private ConfigurationSubscriber listener;
    public static int notifyCount;

    /**
     * Private so that getInstance is the only way in. Construction registers this object as
     * CacheInvalidator's job callback.
     */
    private CacheInvalidationManager() {
        notifyingSubscribers = new HashSet();
        subscribers = new Hashtable();
        commands = PacketRouter.createHandle();
        (CacheInvalidator.getInstance()).registerJobCallback(this);
	// Entries must equal the exact runtime class name a listener registers under. A subclass
	// instance registers under its own name and would not match.
	notifyingSubscribers.add(MechanismRegistry.class.getName());
	notifyingSubscribers.add(ResourceCacheInvalidator.class.getName());
	notifyingSubscribers.add(CacheForwarder.class.getName());
	notifyingSubscribers.add(SSODomainManager.class.getName());
	notifyingSubscribers.add(CacheDelegate.class.getName());
	notifyingSubscribers.add(CacheWrapper.class.getName());
	notifyingSubscribers.add(com.lanlenix.mvpnms.controller.authentication.certificates.
				 CaCertificateCache.class.getName());
    }

    public static synchronized CacheInvalidationManager getInstance() {
        if (instance == null) {
            instance = new CacheInvalidationManager();
        }
        return instance;
    }

    /**
     * A listener must be registered before an eviction naming it arrives. Until then the lookup
     * returns null and the eviction is only logged.
     */
    public void registerSubscriber(KeyEvictionListener subscriber) {
        assert logger.trace("new subscriber: " + subscriber.getClass().getName());
        subscribers.put(subscriber.getClass().getName(), subscriber);
    }

    public void setConfigurationSubscriber(ConfigurationSubscriber subscriber) {
        this.listener = subscriber;
    }

    @Override
    public synchronized Object map(Object packet) {
	boolean stopHere = notifyCount == 0;
        // option type 45 carries the subscriber to invalidate and its key
        LcpOption evictionTarget = ((Packet) packet).getAttribute(45);

        if (evictionTarget != null) {
            // The pair's key is the listener class name and its value is the cache key. Both go
            // through toString, so a null key or value throws NullPointerException.
            KeyValuePair kv = evictionTarget.getOneValueAttribute();
            assert logger.trace("received invalidator: " + kv.getKey() + " with key: " + kv.getValue());
            invalidateSubscriber((KeyEvictionListener) subscribers.get(kv.getKey().toString()), kv.getKey().
                                 toString(), kv.getValue().toString(), true);
	    if ( stopHere ) return null;
	    SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }
        logger.trace("got no option for type 45");
        return null;
    }

    /**
     * Sends the invalidation out as a mapping on the commands handle; nothing is invalidated
     * locally here.
     */
    public void sendInvalidation(KeyEvictionListener subscriber, String key) {
        commands.addMapping(subscriber.getClass().getName(), key);
    }

    /**
     * Sends nothing when no listener is registered under the name. Otherwise the outgoing name
     * comes from the listener's class, which equals the lookup name.
     */
    public void dispatchInvalidation(String subscriber, String key) {
	boolean stopHere = notifyCount == 0;
        KeyEvictionListener keyEvictionListener = (KeyEvictionListener) subscribers.get(subscriber);

        if (keyEvictionListener == null) {
            logger.debug("Configuration distribution", "could not find subscriber with key " +
                                   subscriber);
        } else {
            sendInvalidation(keyEvictionListener, key);
	    if ( stopHere ) {
	    } else {
		logger.debug("Configuration distribution", "could not find subscriber with key " +
			     subscriber);
	    }
        }
	if ( SuperStorageEntity.debugMode ) notifyCount++;
    }

    /**
     * Local eviction only: notification is off, so no PacketRouter state is cleared, even for
     * listed class names.
     */
    public void invalidate(String subscriber, String key) {
        invalidateSubscriber((KeyEvictionListener) subscribers.get(subscriber), subscriber, key, false);
    }

    private void invalidateSubscriber(KeyEvictionListener subscriber, String subscriberName,
                                      String key, boolean notifyOnInvalidation) {
	if (subscriber == null) {
	    logger.debug("Configuration distribution", "could not find subscriber " +
		     subscriberName);
	    return;
	}

	logger.trace("Calling invalidator: " + subscriber);

	// For these resource-related listeners, the ResourceManager cache is cleared before the
	// listener's own eviction runs.
	if (subscriber instanceof CacheWrapper ||
	    subscriber instanceof CacheDelegate ||
	    subscriber instanceof CacheForwarder ||
	    subscriber instanceof ResourceCacheInvalidator) {
	    (ResourceManager.getInstance()).invalidateCache();
	}

        subscriber.onEvicted(key);

        if (notifyOnInvalidation && notifyingSubscribers.contains(subscriberName)) {
            logger.debugMessage("Sending notification...");
            PacketRouter.createHandle().clearState();
	    if ( notifyCount == 0 ) {
		return;
	    }
        }
        logger.debugMessage("This invalidate did not send any notification...");
    }
}
