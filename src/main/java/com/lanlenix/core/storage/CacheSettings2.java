/*
 * Reads cache size and lifetime numbers from the global Configuration, building each property name
 * from a fixed prefix plus a caller key and falling back to a caller default.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.config.Configuration;

public class CacheSettings2 {

    public final static String sizePrefix = "com.lanlenix.core.cache.size.";
    public final static String lifetimePrefix = "com.lanlenix.core.cache.lifetime.";

    public final static int defaultSize = 1000;


    /**
     * For example, key "entity" reads com.lanlenix.core.cache.size.entity. Values that are missing
     * or not numeric yield defaultValue.
     */
    public static synchronized int getSize(String key, int defaultValue) {

        String val = Configuration.getInstance().getString(sizePrefix + key,
                "" + defaultValue);
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Works like getSize but uses the lifetime prefix and parses a long. The default is passed in
     * as its decimal string, so a missing key parses back to the same value.
     */
    public static synchronized long getLifetime(String key, long defaultValue) {

        String val = Configuration.getInstance().getString(lifetimePrefix + key,
                "" + defaultValue);
        try {
            return Long.parseLong(val);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

}
