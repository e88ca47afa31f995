/*
 * Callback type with one no-argument reload method, held by CacheInvalidationManager.
 */
package com.lanlenix.mvpnms.controller;

public interface ConfigurationSubscriber {
    public void reload();
}
