package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.controller.oath.backup.BackupSource;
import com.lanlenix.core.controller.oath.sync.RestoreRequest;

import java.io.IOException;
import java.util.List;

/**
 * Restore job of the core: sends the entries of a backup to an Authentication Service node and
 * collects the results it reports for them.
 */
public class DefaultTokenStore extends RestoreJob
{
    private final NodeBinding binding = new NodeBinding();

    private boolean initiated = false;

    @Override
    public boolean startRestore(final BackupSource source)
    {
        List<BackupEntry> entries;
        try
        {
            // A read failure is logged and the job is not started.
            entries = source.read();
        }
        catch (IOException e)
        {
            logger.messageSink.warn("Failed to read the OATH backup {0}. Error: {1}", new Object[] { source.getReason(), e.getMessage() });
            return false;
        }
        if (!restoreItems(entries, source.getReason()))
        {
            return false;
        }
        // Started only once the node has accepted the restore.
        start();
        return true;
    }

    @Override
    public boolean restoreItems(final List<BackupEntry> items, final String reason)
    {
        super.start(reason);
        // The total is the number of entries sent, which isFinished compares against.
        setTotalItems(items.size());
        try
        {
            initiated = RestoreRequest.getInstance().initiateRestore(items, binding, getReason());
            // Needs both the node's acceptance and a valid binding.
            return initiated && binding.isValid();
        }
        catch (Exception e)
        {
            logger.messageSink.warn("Failed to initialize the restore {0} of the OATH database. Error: {1}", new Object[] { getReason(), e.getMessage() });
        }
        return false;
    }

    @Override
    protected int processResults()
    {
        // There is nothing to fetch before the restore was initiated.
        if (!initiated)
        {
            return 0;
        }
        try
        {
            List<ImportEntry> results = RestoreRequest.getInstance().fetchResults(binding);
            for (ImportEntry entry : results)
            {
                processEntry(entry);
            }
            return results.size();
        }
        catch (Exception e)
        {
            logger.messageSink.warn("Failed to get restore results for job {0} from server. Message: {1}", new Object[] { getReason(), e.getMessage() });
            return 0;
        }
    }

    /**
     * Finished once a result came back for every entry sent, or when finish was called.
     */
    @Override
    protected boolean isFinished()
    {
        // Sums the results of every outcome. An empty backup counts as finished at once, since 0
        // >= 0.
        long handled = 0;
        for (Outcome outcome : Outcome.values())
        {
            handled += countResults(outcome);
        }
        return super.isFinished() || handled >= totalItems.get();
    }
}
