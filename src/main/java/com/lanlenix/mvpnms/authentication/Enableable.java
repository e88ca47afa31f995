package com.lanlenix.mvpnms.authentication;

/**
 * Interface implemented by everything that can be enabled/disabled.
 */
public interface Enableable
{
    /**
     * This method will check status of the module implementing Enableable
     * and return whether it is enabled or not.
     *
     * @return boolean true if it is enabled.
     */
    public boolean isEnabled();
}
