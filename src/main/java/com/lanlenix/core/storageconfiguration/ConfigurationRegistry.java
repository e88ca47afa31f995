package com.lanlenix.core.storageconfiguration;

import com.lanlenix.core.common.CoreSettings;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SearchRuleStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the node's remote configuration: the file the entity store (SearchRuleStore) is held in.
 * The file is the system property com.lanlenix.core.configuration.remotefile, by default
 * data/RemoteConfiguration.xml below the working directory. Writing new content replaces the file
 * and makes the entity store read it again.
 */
public class ConfigurationRegistry {

	private static final CoreLogger log = new CoreLogger();

	private static final String defaultRemoteFile = CoreSettings.APP_ID + "/RemoteConfiguration.xml";

	private static ConfigurationRegistry instance = null;

	private boolean closed = false;

	private ConfigurationRegistry() {
	}

	/**
	 * This shares its lock with shutdown(), which locks on the class, so creating and clearing the
	 * instance never overlap.
	 */
	public static synchronized ConfigurationRegistry getInstance() {
		if (instance == null) {
			instance = new ConfigurationRegistry();
		}
		return instance;
	}

	/**
	 * The registry that holds the configuration now.
	 */
	public static ConfigurationRegistry getCurrent() {
		return getInstance();
	}

	/**
	 * The file the remote configuration is kept in.
	 */
	public static String getRootPath() {
		// The property is read on every call, so changing it moves the file for all later reads
		// and writes.
		return System.getProperty("com.lanlenix.core.configuration.remotefile", defaultRemoteFile);
	}

	/**
	 * Same as getRootPath().
	 */
	public static String getRemoteConfigurationFile() {
		return getRootPath();
	}

	/**
	 * The stored configuration, or null when there is none yet.
	 */
	public synchronized InputStream openConfigurationStream() {
		File file = new File(getRootPath());
		try {
			return file.isFile() ? new FileInputStream(file) : null;
		} catch (IOException e) {
			log.messageSink.warn("Cannot open {0}: {1}", new Object[] { file, e.getMessage() });
			return null;
		}
	}

	/**
	 * Copies the stored configuration to the writer.
	 *
	 * @return false if there is none or it could not be copied
	 */
	public synchronized boolean writeConfiguration(Writer writer) {
		InputStream in = openConfigurationStream();
		if (in == null)
			return false;
		try {
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			char[] buf = new char[8192];
			// read returns -1 at the end. With a non-empty buffer it never returns 0, so the loop
			// ends only there.
			for (int n; (n = reader.read(buf)) > 0;)
				writer.write(buf, 0, n);
			writer.flush();
			return true;
		} catch (IOException e) {
			log.messageSink.warn("Cannot copy configuration: {0}", e.getMessage());
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Replaces the stored configuration with the bytes and makes the entity store read it again.
	 * Refused after shutdown.
	 *
	 * @return false if the file could not be written
	 */
	public synchronized boolean writeConfiguration(byte[] bytes) {
		if (closed)
			return false;
		// The store is refreshed only after the new file is fully in place. A failed write leaves
		// the store as it was.
		if (!writeFile(new File(getRootPath()), bytes))
			return false;
		SearchRuleStore.refresh();
		return true;
	}

	/**
	 * Writes the bytes to a temporary file beside the target and renames it over the target, so a
	 * reader never sees half a file.
	 */
	public static boolean writeFile(File file, byte[] bytes) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory())
			parent.mkdirs();
		// The temporary file sits in the target's own folder, so the rename stays on one file
		// system.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				out.write(bytes);
			} finally {
				// The stream is closed before the rename, so every byte is written under the
				// temporary name first.
				out.close();
			}
			if (!tmp.renameTo(file)) {
				// On some platforms renameTo fails when the target exists. Deleting the target and
				// trying once more covers that.
				file.delete();
				if (!tmp.renameTo(file))
					throw new IOException("cannot rename " + tmp + " to " + file);
			}
			return true;
		} catch (IOException e) {
			log.messageSink.error("Cannot write {0}: {1}", new Object[] { file, e.getMessage() });
			// Only the partial temporary file is removed here.
			tmp.delete();
			return false;
		}
	}

	/**
	 * Reads a whole file; null when it is missing or unreadable.
	 */
	public static byte[] readFile(File file) {
		// An empty file gives a zero-length array, not null.
		if (!file.isFile())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.messageSink.error("Cannot read {0}: {1}", new Object[] { file, e.getMessage() });
			return null;
		}
	}

	/**
	 * Stops accepting new configuration; the next getInstance() starts a fresh registry.
	 */
	public void shutdown() {
		// This uses the same lock as getInstance(). A registry that is no longer the instance is
		// still closed, but the current one is left alone.
		synchronized (ConfigurationRegistry.class) {
			closed = true;
			if (instance == this)
				instance = null;
		}
	}
}
