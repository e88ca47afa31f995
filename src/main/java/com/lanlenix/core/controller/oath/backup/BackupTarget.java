package com.lanlenix.core.controller.oath.backup;

import com.lanlenix.core.controller.oath.jobs.BackupEntry;

import java.io.IOException;

/**
 * Where a backup job writes the entries it receives.
 */
public interface BackupTarget
{
    /**
     * @return the reason (name) of the backup
     */
    String getReason();

    /**
     * Called once per entry, in the order the job receives them.
     */
    void write(BackupEntry entry) throws IOException;
}
