/*
 * Base for restore sessions: subclasses implement startRestore and restoreItems and call start to
 * record the reason, which becomes empty when null, before it is logged. Worker pacing comes from
 * two system properties, defaulting to a sleep of 100 and 300 items between sleeps.
 */
package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.controller.oath.backup.BackupSource;

import java.util.List;

public abstract class RestoreJob extends TokenSession
{
    private String reason;

    public RestoreJob()
    {
    }

    public abstract boolean startRestore(final BackupSource source);

    public abstract boolean restoreItems(final List<BackupEntry> items, final String chunkHashHex);

    protected void start(final String reason)
    {
        this.reason = reason;
        if (null == this.reason)
        {
            this.reason = "";
        }

        logger.messageSink.info("Starting OATH Restore job with reason ''{0}''", this.getReason());
    }

    /**
     * The number of items to be processed.
     * 
     * @param size
     */
    protected void setTotalItems(final int size)
    {
        // Takes an int, while BackupJob's version takes a long; both set the same totalItems
        // counter.
        totalItems.set(size);
    }

    @Override
    protected int getWorkerSleep()
    {
        return Integer.parseInt(System.getProperty("com.lanlenix.core.controller.oath.batch.restore.worker_sleep", "100"));
    }

    @Override
    protected int getItemsBeforeSleep()
    {
        return Integer.parseInt(System.getProperty("com.lanlenix.core.controller.oath.batch.restore.items_before_sleep", "300"));
    }

    /**
     * @return the reason
     */
    protected String getReason()
    {
        return reason;
    }

}
