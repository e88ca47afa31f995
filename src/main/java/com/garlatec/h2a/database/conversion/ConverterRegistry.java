package com.garlatec.h2a.database.conversion;

import com.garlatec.h2a.log.logserver.DataDirectory;
import com.garlatec.h2a.mgtserver.DBVersion;
import com.garlatec.h2a.mgtserver.errors.UpgradeException;
import com.garlatec.util.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * The converters of a database, oldest first, and the upgrade that runs them. The version the
 * data has reached is kept in the file dbversion in the server's data directory; an upgrade runs
 * the converters of the later versions, in order, and records each version once its converter has
 * run. With no version recorded, every converter runs. The converters of this server work on
 * files, so no JDBC connection is open: they are handed null.
 */
public abstract class ConverterRegistry {

	private static final Logger logger = LoggerFactory.getLogger("com.garlatec.h2a.database.conversion");

	/**
	 * Name of the file holding the database version, in the data directory.
	 */
	public static final String VERSION_FILE = "dbversion";

	protected ConverterRegistry() throws UpgradeException {
	}

	/**
	 * The converters, oldest first.
	 */
	protected abstract Class<? extends Converter>[] getConverters();

	/**
	 * The versions of getConverters(), oldest first.
	 */
	protected abstract DBVersion[] getVersions();

	/**
	 * One version per converter, in the same order.
	 */
	protected static DBVersion[] buildVersions(final Class<? extends Converter>[] converters) {
		// Each version is parsed from its converter's class name. A name without three numbers
		// throws IllegalArgumentException.
		final DBVersion[] versions = new DBVersion[converters.length];
		for (int i = 0; i < converters.length; i++) {
			versions[i] = new DBVersion(converters[i]);
		}
		return versions;
	}

	/**
	 * The file that records the database version.
	 */
	public static File getVersionFile() {
		return new File(DataDirectory.AUTH_SERVER.getPath(true), VERSION_FILE);
	}

	/**
	 * The recorded database version, or null when none is recorded yet.
	 */
	public static DBVersion getCurrentVersion() throws UpgradeException {
		final File file = getVersionFile();
		if (!file.isFile()) {
			return null;
		}
		try {
			// parse trims the text, so a trailing newline is accepted. A non-numeric part throws
			// NumberFormatException, which is an IllegalArgumentException and is wrapped here.
			return DBVersion.valueOf(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException | IllegalArgumentException e) {
			throw new UpgradeException("Cannot read the database version in " + file, e);
		}
	}

	/**
	 * Runs, oldest first, the converters whose version is later than the recorded one, recording
	 * each version reached.
	 *
	 * @return the number of converters run
	 * @throws UpgradeException when a converter does not follow the one before it (then nothing is
	 *         converted), or fails
	 */
	protected static int runConversions(final DBVersion[] versions) throws UpgradeException {
		// Every converter is created and the chain checked before any conversion runs, so a broken
		// chain fails with nothing converted.
		final Converter[] converters = new Converter[versions.length];
		for (int i = 0; i < versions.length; i++) {
			try {
				converters[i] = versions[i].getConverter().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new UpgradeException("Cannot create the converter to version " + versions[i], e);
			}
			// The first converter must name no previous one; each later one must name the
			// converter just before it in the array.
			final Class<? extends Converter> expected = i == 0 ? null : versions[i - 1].getConverter();
			if (converters[i].getPrevious() != expected) {
				throw new UpgradeException("Converter " + versions[i].getConverter().getName() + " does not follow "
						+ (expected == null ? "no converter" : expected.getName()));
			}
		}
		// Read only after the chain check, so a version file that cannot be read also fails before
		// anything is converted.
		final DBVersion current = getCurrentVersion();
		// Starts as null. Each converter's return value is handed to the next one.
		Connection connection = null;
		int count = 0;
		for (int i = 0; i < versions.length; i++) {
			final DBVersion version = versions[i];
			// Versions at or below the recorded one are skipped. Only the numbers are compared, so
			// a version read from the file matches one built from a converter.
			if (current != null && version.compareTo(current) <= 0) {
				continue;
			}
			logger.info("Converting the database to version " + version);
			try {
				connection = converters[i].convert(connection);
			} catch (UpgradeException e) {
				// Passed on unchanged so its own message is kept; any other failure is wrapped
				// with the target version.
				throw e;
			} catch (Exception e) {
				throw new UpgradeException("Conversion to version " + version + " failed", e);
			}
			// Written after each step. If a later step fails, the file keeps the last version
			// reached, and the next run starts after it.
			writeVersion(version);
			count++;
		}
		return count;
	}

	private static void writeVersion(final DBVersion version) throws UpgradeException {
		final File file = getVersionFile();
		try {
			// Replaces the whole file with the bare text, e.g. "53.2.1". The version of the step
			// just run is the one recorded.
			Files.write(file.toPath(), version.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UpgradeException("Cannot record the database version in " + file, e);
		}
	}
}
