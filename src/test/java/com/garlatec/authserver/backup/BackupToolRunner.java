package com.garlatec.authserver.backup;

import com.garlatec.authserver.setup.EmbeddedServer;

import java.util.Arrays;

/**
 * Child-JVM entry of CommandLineAuthBackupTest: with "start" first, starts the embedded directory
 * as the running server does, then runs the backup tool with the remaining arguments.
 */
public final class BackupToolRunner {

	public static void main(String[] args) throws Exception {
		// With "start", the tool finds a running directory inside its own JVM. Without it, the
		// tool runs against whatever is already running, or against nothing.
		if (args.length > 0 && args[0].equals("start")) {
			EmbeddedServer.getInstance().start();
			// Drops "start" so the backup tool never sees it as an argument.
			args = Arrays.copyOfRange(args, 1, args.length);
		}
		CommandLineAuthBackup.main(args);
	}
}
