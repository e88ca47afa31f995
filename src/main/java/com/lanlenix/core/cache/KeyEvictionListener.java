/*
 * Declares one callback that receives a unique name when an entry is evicted.
 */
package com.lanlenix.core.cache;

public interface KeyEvictionListener {

    public void onEvicted(String uniqueName);
}
