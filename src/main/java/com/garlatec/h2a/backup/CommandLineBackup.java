package com.garlatec.h2a.backup;

import com.garlatec.h2a.mgtserver.tools.ToolRequest;
import com.garlatec.util.ConsoleStreams;
import com.garlatec.util.audit.AuditException;
import com.garlatec.util.exceptions.ApplicationException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A command-line backup tool. Options: -n/--name name, -d/--description text, -p/--path backup
 * directory, -e/--encrypt password (the archive is encrypted with it), -r/--restore-info text.
 */
public abstract class CommandLineBackup {

	/**
	 * Each row holds the short form, the long form and the key in the parsed map; for example -e
	 * puts its value under "password".
	 */
	private static final String[][] OPTIONS = { { "-n", "--name", "name" }, { "-d", "--description", "description" },
			{ "-p", "--path", "path" }, { "-e", "--encrypt", "password" }, { "-r", "--restore-info", "restoreInfo" } };

	private final ServerType serverType;
	private final Map<String, Object> arguments;

	protected CommandLineBackup(final ServerType serverType, final Map<String, Object> arguments) {
		this.serverType = serverType;
		this.arguments = arguments;
	}

	/**
	 * The backup task of the server.
	 */
	protected abstract BackupTask createBackup(String name, String description, String restoreInfo);

	/**
	 * The options given, by their long name without dashes.
	 *
	 * @throws ApplicationException for an unknown option or one without its value
	 */
	public static Map<String, Object> parseArguments(final String[] args, final ServerType serverType) throws ApplicationException {
		final Map<String, Object> parsed = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i++) {
			String key = null;
			for (String[] option : OPTIONS) {
				// Either form matches; the option's value is the next argument.
				if (option[0].equals(args[i]) || option[1].equals(args[i])) {
					key = option[2];
				}
			}
			if (key == null) {
				throw new ApplicationException("Unknown option " + args[i] + " for the " + serverType.getServerName() + " backup.");
			}
			// An option at the end with no value is refused rather than ignored.
			if (i + 1 >= args.length) {
				throw new ApplicationException("Option " + args[i] + " needs a value.");
			}
			// Skips past the value; a repeated option keeps its last value.
			parsed.put(key, args[++i]);
		}
		return parsed;
	}

	/**
	 * Refuses the request unless this process may read and write the named files of the server's
	 * data directory (the caller runs as the server's owner).
	 */
	public void checkAccess(final ToolRequest request, final String identity, final String[] args, final String[] files)
			throws ApplicationException {
		for (String name : files) {
			// Names are taken relative to the directory of the server's configuration file.
			final File file = new File(serverType.getConfigurationFile().getParentFile(), name);
			if (!file.canRead() || !file.canWrite()) {
				throw new ApplicationException("Access denied for " + request + " of " + identity + ": cannot access " + file + ".");
			}
		}
	}

	/**
	 * Makes the backup the options describe and reports it on the console.
	 */
	public void execute() throws ApplicationException, AuditException {
		// Options not given arrive as null.
		final BackupTask task = createBackup((String) arguments.get("name"), (String) arguments.get("description"),
				(String) arguments.get("restoreInfo"));
		task.getContext().setConfigurationFile(serverType.getConfigurationFile().getAbsolutePath());
		// A null path means the context's backup directory.
		task.setBackupPath((String) arguments.get("path"));
		// Without -e the password stays null and the archive is a plain zip.
		task.getEncryption().setPassword((String) arguments.get("password"));
		// A new flag that nothing else holds, so a command-line backup is never interrupted.
		final BackupInfo backup = task.create(new AtomicBoolean());
		ConsoleStreams.out.println("Backup " + backup.getName() + " created in " + task.getBackupDir() + ".");
	}
}
