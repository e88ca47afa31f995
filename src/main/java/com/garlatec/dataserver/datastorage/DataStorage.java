package com.garlatec.dataserver.datastorage;

import com.garlatec.h2a.log.logserver.DataDirectory;
import com.garlatec.util.storage.StorageException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores one serialized object per file. Objects that are Externalizable write their own
 * versioned layout.
 */
public final class DataStorage {

	private DataStorage() {
	}

	/**
	 * The directory of the authentication server's data files, ${SG_ROOT_DIR}/data/dataauthserver
	 * resolved.
	 */
	public static String getStorageDirectory() {
		return DataDirectory.AUTH_SERVER.getPath(true);
	}

	/**
	 * @throws StorageException when the file is missing, unreadable or holds no valid object
	 */
	public static Serializable read(final String path) throws StorageException {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			return (Serializable) in.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			throw new StorageException("Failed to read [" + path + "]: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the object to a temporary file next to path, then renames it over path, so a failed
	 * write leaves the former content in place.
	 */
	public static void write(final Serializable object, final String path) throws StorageException {
		final File file = new File(path);
		final File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		final File temp = new File(file.getAbsolutePath() + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
			out.writeObject(object);
		} catch (IOException e) {
			temp.delete();
			throw new StorageException("Failed to write [" + path + "]: " + e.getMessage(), e);
		}
		file.delete();
		if (!temp.renameTo(file)) {
			throw new StorageException("Failed to write [" + path + "]: cannot rename " + temp);
		}
	}

	/**
	 * Removes the file; a missing file is not an error.
	 */
	public static void delete(final String path) {
		new File(path).delete();
	}
}
