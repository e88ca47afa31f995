package com.lanlenix.core.controller.oath.backup;

import com.lanlenix.core.controller.oath.jobs.BackupEntry;

import java.io.IOException;
import java.util.List;

/**
 * Where a restore job reads the entries of a backup from.
 */
public interface BackupSource
{
    /**
     * @return the reason (name) of the backup
     */
    String getReason();

    /**
     * @return the entries of the backup, in the order they were written
     */
    List<BackupEntry> read() throws IOException;
}
