/*
 * Runs an OATH backup through BackupRequest. startBackup stores the target, runs BackupJob.start,
 * then asks BackupRequest to initiate the backup with the job's NodeBinding and takes the returned
 * number as the item total. processResults then fetches entries for that binding, writes each one
 * to the target and counts it, stopping at a failed entry and at a partial one. sendBatch and
 * validateBackupChunk do no work here.
 */
package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.controller.oath.backup.BackupTarget;
import com.lanlenix.core.controller.oath.sync.BackupRequest;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.storage.StorageException;

import java.io.IOException;
import java.util.List;

public class OathBackupJob extends BackupJob
{

    /**
     * Passed to initiateBackup and then checked with isValid, so startBackup succeeds only if a
     * node and an index are set on it by then; every later fetch uses it.
     */
    private NodeBinding binding = new NodeBinding();

    private BackupTarget backupWriter;

    private boolean hasPartial = false;

    @Override
    protected void end()
    {
        logger.messageSink.info("Ending OATH backup job ''{0}''", this.getReason());
    }

    /**
     * Reports finished until a partial entry is seen; hasPartial is never reset, so from then on
     * this always returns false.
     */
    @Override
    protected boolean isFinished()
    {
        return !hasPartial;
    }

    @Override
    protected boolean isPaused()
    {
        return false;
    }

    @Override
    protected void cleanup()
    {
    }

    @Override
    protected int processResults() throws BackupException
    {
        int numProcessed = 0;

        try
        {
            BackupRequest backupRequestor = BackupRequest.getInstance();
            List<BackupEntry> backupEntries = backupRequestor.fetchResults(binding);
            for (BackupEntry backupEntry : backupEntries)
            {
                // A failed entry stops the session and ends the loop; entries before it are
                // already written and counted.
                if (backupEntry.isFailed())
                {
                    logger.messageSink.error("Operation failed at Authentication Service: {0}", backupEntry.getValue());
                    super.stop();
                    break;
                }

                // A partial entry is not processed, written or counted, and the rest of the list
                // is skipped.
                if (backupEntry.isPartial())
                {
                    hasPartial = true;
                    break;
                }

                processEntry(backupEntry);

                try
                {
                    // An IOException here is rethrown as BackupException, so unlike fetch errors a
                    // write error reaches the caller.
                    backupWriter.write(backupEntry);
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                    throw new BackupException("Failed to store backup data to backup file.", ioe);
                }

                ++numProcessed;
            }
        }
        catch (LcpException lcpe)
        {
            lcpe.printStackTrace();
            logger.messageSink.warn("Failed to get backup results for job {0} from server. Message: {1}", new Object[]{getReason(), lcpe.getMessage()});
            // Fetch failures return 0 instead of throwing, so the call reports no items processed.
            return 0;
        }
        catch (StorageException se)
        {
            se.printStackTrace();
            logger.messageSink.warn("Failed to get backup results for job {0} from server. Message: {1}", new Object[]{getReason(), se.getMessage()});
            return 0;
        }

        return numProcessed;
    }

    @Override
    protected int sendBatch()
    {
        // Nothing to do.
        return 0;
    }

    @Override
    public boolean startBackup(BackupTarget backupTarget, Priority priority)
    {
        try
        {
            this.backupWriter = backupTarget;

            if (!super.start(backupTarget.getReason(), priority))
            {
                return false;
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        try
        {
            BackupRequest backupRequestor = BackupRequest.getInstance();

            // The count from initiateBackup becomes the total item count; the priority is sent as
            // its ordinal.
            setTotalItems(backupRequestor.initiateBackup(binding, backupTarget.getReason(), priority.ordinal()));

            return binding.isValid();
        }
        catch (Exception e)
        {
            // Any exception while initiating is logged and the method returns false.
            e.printStackTrace();
            logger.messageSink.warn("Failed to initialize the backup {0} of the OATH database. Error: {1}", new Object[]{getReason(), e.getMessage()});
        }

        return false;
    }

    @Override
    public boolean validateBackupChunk(String chunk, int checksum)
    {
        // Nothing to do.
        return true;
    }
}
