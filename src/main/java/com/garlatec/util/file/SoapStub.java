package com.garlatec.util.file;

import java.io.File;

/**
 * A held lock: the lock file that marks a backup creation or restore in progress.
 */
public final class SoapStub {

	private final File lockFile;

	public SoapStub(final File lockFile) {
		this.lockFile = lockFile;
	}

	public File getLockFile() {
		return lockFile;
	}

	public String getLockPath() {
		// A relative lock file is resolved against the working directory.
		return lockFile.getAbsolutePath();
	}
}
