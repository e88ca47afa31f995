/*
 * Per-item result; PendingQueue keeps a count for each value.
 */
package com.lanlenix.core.controller.oath.jobs;

public enum Outcome
{
    SUCCESS, FAIL, NOT_KNOWN;
}
