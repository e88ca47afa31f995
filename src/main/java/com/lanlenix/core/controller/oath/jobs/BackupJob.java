/*
 * Base for backup sessions: start records the reason and priority and calls prepare before
 * logging, and the stored priority later selects how long the worker sleeps and how many items it
 * handles between sleeps. Each of those values is read from a system property with a per-priority
 * default. Subclasses implement startBackup and chunk validation and report the item total through
 * setTotalItems.
 */
package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.controller.oath.backup.BackupTarget;

public abstract class BackupJob extends TokenSession
{
    private Priority priority;

    private String reason;

    protected boolean start(final String reason, final Priority priority)
    {
        this.priority = priority;
        this.reason = reason;

        // A null reason becomes an empty string, so the log line and getReason never show null.
        if (null == this.reason)
        {
            this.reason = "";
        }

        this.prepare();

        logger.messageSink.info("Starting OATH backup job with reason ''{0}''", getReason());
        return true;
    }

    public abstract boolean startBackup(final BackupTarget backupTarget, final Priority priority);

    public abstract boolean validateBackupChunk(final String chunk, int checksum);

    /**
     * The number of items to be processed.
     * 
     * @param size
     */
    protected void setTotalItems(final long size)
    {
        totalItems.set(size);
    }

    @Override
    protected int getWorkerSleep()
    {
        // priority is only set by start, so calling this earlier makes the switch on a null enum
        // throw NullPointerException.
        switch (priority)
        {
        case HIGH:
            // With no property set, HIGH sleeps 10, NORMAL 100 and LOW 500; an unparsable property
            // value throws NumberFormatException.
            return Integer.parseInt(System.getProperty("com.lanlenix.core.controller.oath.batch.backup.worker_sleep.high", "10"));
        case LOW:
            return Integer.parseInt(System.getProperty("com.lanlenix.core.controller.oath.batch.backup.worker_sleep.low", "500"));
        case NORMAL:
        default:
            return Integer.parseInt(System.getProperty("com.lanlenix.core.controller.oath.batch.backup.worker_sleep.normal", "100"));
        }
    }

    @Override
    protected int getItemsBeforeSleep()
    {
        // Defaults are 500, 200 and 50 items for HIGH, NORMAL and LOW, so higher priority works
        // longer between shorter sleeps.
        switch (priority)
        {
        case HIGH:
            return Integer.parseInt(System.getProperty("com.lanlenix.core.controller.oath.batch.backup.items_before_sleep.high", "500"));
        case LOW:
            return Integer.parseInt(System.getProperty("com.lanlenix.core.controller.oath.batch.backup.items_before_sleep.low", "50"));
        case NORMAL:
        default:
            return Integer.parseInt(System.getProperty("com.lanlenix.core.controller.oath.batch.backup.items_before_sleep.normal", "200"));
        }
    }

    /**
     * @return the reason
     */
    protected String getReason()
    {
        return reason;
    }

}
