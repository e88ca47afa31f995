package com.lanlenix.core.controller.oath.backup;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * When the OATH tokens are backed up: whether scheduled backups run, every how many hours, and
 * how many backup files are kept.
 */
public class OATHBackupSchedulerSettings extends SuperStorageEntity {

    private static final long serialVersionUID = 8819503215290143786L;

    /**
     * Off by default. At the defaults, backups run every 24 hours and 7 files are kept, about one
     * week.
     */
    private boolean mEnabled = false;
    private int mIntervalHours = 24;
    private int mKeepCount = 7;

    /**
     * Stored under this name, which differs from the class name.
     */
    @Override
    public String getValue2() {
        return "BackupSchedulerSettings";
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public int getIntervalHours() {
        return mIntervalHours;
    }

    public void setIntervalHours(int intervalHours) {
        mIntervalHours = intervalHours;
    }

    public int getKeepCount() {
        return mKeepCount;
    }

    public void setKeepCount(int keepCount) {
        mKeepCount = keepCount;
    }
}
