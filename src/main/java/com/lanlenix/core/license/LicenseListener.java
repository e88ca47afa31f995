package com.lanlenix.core.license;

/**
 * Interface to be implemented by classes that are subscribed for changes of the license.
 */
public interface LicenseListener {

    /**
     * Receives the event that the license has changed
     */
    void onLicenseChanged();
}
