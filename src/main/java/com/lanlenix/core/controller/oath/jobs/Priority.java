package com.lanlenix.core.controller.oath.jobs;

/**
 * Priority of a backup job; its ordinal is sent to the Authentication Service.
 */
public enum Priority
{
    /**
     * The ordinal is what is sent, so reordering or inserting constants changes the values sent.
     */
    LOW, NORMAL, HIGH;
}
