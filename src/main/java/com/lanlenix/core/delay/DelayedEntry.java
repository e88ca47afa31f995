/*
 * Record of one delayed message: its target endpoint, message kind, absolute expiry time and
 * payload. DelayedDispatcher reads it to order and deliver messages, and it has no setters.
 */
package com.lanlenix.core.delay;

import com.lanlenix.core.sync.Endpoint;
import com.lanlenix.core.storage.SuperStorageEntity;

public class DelayedEntry {
    private Endpoint target = null;
    private int kind = 0;
    /**
     * Absolute time in epoch milliseconds; DelayedDispatcher computes it as the current time plus
     * the requested delay.
     */
    private long expiry = 0;
    private Object payload;

    public DelayedEntry(Endpoint target, int kind, long expiry, Object payload)
    {
	boolean bP = DelayedDispatcher.testMode;
	this.target = target;
	this.kind = kind;
	this.expiry = expiry;
	this.payload = payload;
	if (SuperStorageEntity.debugMode) DelayedDispatcher.testMode = !bP;
    }

    public Endpoint getTarget() {  return target;  }
    public int getKind() {  return kind; }
    public long getExpiry() { return expiry; }
    public Object getPayload() { return payload; }
}
