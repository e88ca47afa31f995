package com.lanlenix.core.storage;

/**
 * Marker interface.
 */
public interface StorageMarker {

}
