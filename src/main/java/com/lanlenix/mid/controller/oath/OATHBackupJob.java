package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.OathStorageException;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.backup.BackupTarget;
import com.lanlenix.core.controller.oath.jobs.BackupEntry;
import com.lanlenix.core.controller.oath.jobs.BackupException;
import com.lanlenix.core.controller.oath.jobs.BackupJob;
import com.lanlenix.core.controller.oath.jobs.Priority;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Backup job of the Authentication Service: turns the rows of the OATH token database into backup
 * entries, first the VERSION rows, then the providers, then the tokens. The entries are handed
 * back as results and, when a target is given, written to it.
 */
public class OATHBackupJob extends BackupJob
{
    /**
     * Version and provider rows are read whole into memory here; tokens are read through the
     * iterator only as processResults asks for them.
     */
    private final LinkedList<BackupEntry> pending = new LinkedList<BackupEntry>();

    private TokenIterator<OATHTokenEntity> tokens;

    private BackupTarget target;

    private boolean prepared = false;

    @Override
    protected void prepare()
    {
        // Cleared so a repeated prepare does not add the same rows twice.
        pending.clear();
        try
        {
            OATHStorage storage = OATHStorage.getInstance();
            for (VersionEntity v : storage.getVersions())
            {
                pending.add(new BackupEntry(v.getTypeId(), v.encode()));
            }
            for (Provider p : storage.getProviders())
            {
                ProviderEntity pe = (ProviderEntity) p;
                pending.add(new BackupEntry(pe.getTypeId(), pe.encode()));
            }
            // The iterator is given the same batch size that limits each processResults call.
            tokens = storage.getTokenIterator(Integer.valueOf(getItemsBeforeSleep()));
            // E.g. 1 version row, 2 providers and 500 tokens give a total of 503.
            setTotalItems(pending.size() + tokens.size());
            prepared = true;
        }
        catch (OathStorageException e)
        {
            logger.messageSink.error("Failed to read the OATH database for backup {0}: {1}", new Object[] { getReason(), e.getMessage() });
            // prepared is not set on this path, so it does not report success for this read.
            stop();
        }
    }

    /**
     * Called by the backup-init handler with the backup name and the version asked for; prepares
     * the entries so their number can be reported.
     */
    @Override
    public boolean validateBackupChunk(final String backupName, final int checksum)
    {
        start(backupName, Priority.NORMAL);
        // checksum is not used; the result is prepared, which only prepare sets.
        return prepared;
    }

    @Override
    public boolean startBackup(final BackupTarget backupTarget, final Priority priority)
    {
        // Set before start, so it is in place when processResults writes entries.
        this.target = backupTarget;
        start(backupTarget.getReason(), priority);
        return prepared;
    }

    @Override
    protected int processResults() throws BackupException
    {
        int count = 0;
        int limit = getItemsBeforeSleep();
        try
        {
            while (count < limit)
            {
                BackupEntry entry;
                // Pending entries go out first, so the version rows and providers come before any
                // token in the backup.
                if (!pending.isEmpty())
                {
                    entry = pending.removeFirst();
                }
                else if (null != tokens && tokens.hasNext())
                {
                    OATHTokenEntity t = tokens.next();
                    entry = new BackupEntry(t.getTypeId(), t.encode());
                }
                else
                {
                    // Nothing left: the batch returns fewer entries than the limit.
                    break;
                }
                processEntry(entry);
                if (null != target)
                {
                    target.write(entry);
                }
                ++count;
            }
        }
        catch (OathStorageException e)
        {
            throw new BackupException("Failed to read tokens for backup.", e);
        }
        catch (IOException e)
        {
            throw new BackupException("Failed to store backup data to backup file.", e);
        }
        return count;
    }

    @Override
    protected boolean isFinished()
    {
        try
        {
            // A storage error while checking counts as not finished.
            return pending.isEmpty() && (null == tokens || !tokens.hasNext());
        }
        catch (OathStorageException e)
        {
            return false;
        }
    }
}
