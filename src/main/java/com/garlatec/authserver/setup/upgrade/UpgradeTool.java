package com.garlatec.authserver.setup.upgrade;

import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.authserver.conf.AuthServerConfiguration;
import com.garlatec.util.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Upgrades the embedded directory server installation (AuthServerConfiguration.installDirectory)
 * with the files of a new build that DBConvert_53_4_0 extracted from /upgrade/upgrade.zip into
 * tmp/upgrade. The installed config/config.ldif is kept; the new build's base copies under
 * config/upgrade and its config/buildinfo replace the installed ones.
 */
public final class UpgradeTool {

	private final File installDir = new File(AuthServerConfiguration.installDirectory);
	private final File upgradeDir = new File(installDir, "tmp" + File.separator + "upgrade");

	/**
	 * True when the extracted build differs from the installed one (or none is installed).
	 */
	public boolean isRequired() {
		final String available = readBuild(upgradeDir);
		return available != null && !available.equals(readBuild(installDir));
	}

	/**
	 * Copies the extracted files into the installation.
	 *
	 * @return 0 on success, 1 when a file cannot be copied
	 */
	public int execute() {
		try {
			copy(upgradeDir, installDir);
			AuthServerLoggers.configurationLogger.info("Directory server upgraded to build " + readBuild(installDir));
			return 0;
		} catch (IOException e) {
			AuthServerLoggers.configurationLogger.error("Directory server upgrade failed", e);
			return 1;
		}
	}

	private static void copy(final File from, final File to) throws IOException {
		final File[] files = from.listFiles();
		if (files == null) {
			throw new IOException("Cannot read " + from);
		}
		FileUtils.createDirectories(to);
		for (File file : files) {
			final File target = new File(to, file.getName());
			if (file.isDirectory()) {
				copy(file, target);
			} else if (!(file.getName().equals("config.ldif") && target.exists())) {
				Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * The first line of config/buildinfo under the root, or null when there is none.
	 */
	private static String readBuild(final File root) {
		final File file = new File(root, "config" + File.separator + "buildinfo");
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			final String line = reader.readLine();
			return line == null ? null : line.trim();
		} catch (IOException e) {
			return null;
		}
	}
}
