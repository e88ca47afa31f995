/*
 * Turns an invalidate call for a key into a sendInvalidation on the CacheInvalidationManager
 * singleton, addressed to the CacheForwarder given at construction.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.mvpnms.controller.CacheInvalidationManager;

public class ResourceInvalidator {
    private CacheForwarder target;
    
    public ResourceInvalidator(CacheForwarder target) {
        this.target = target;
    }
    
    public void invalidate(String key) {
        CacheInvalidationManager.getInstance().sendInvalidation(target, key);
    }
}
