package com.garlatec.util.settings;

/**
 * Marks a class whose static fields are named settings.
 */
public interface SettingsHolder {
}
