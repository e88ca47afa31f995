package com.garlatec.h2a.backup;

import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.util.audit.AuditException;
import com.garlatec.util.base.BaseException;
import com.garlatec.util.env.PathList;
import com.garlatec.util.exceptions.ApplicationException;
import com.garlatec.util.file.LocalFile;
import com.garlatec.util.io.FileUtils;
import com.garlatec.util.paths.PathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Creates or restores one backup of a server. create() runs initialize() (which sets backupRoot
 * and backupDir) and doCreate(); the subclass's doCreate calls createArchive, which writes the
 * files of getBackupFiles() and those of the path list not excluded into the zip archive
 * "backup.zip" in the backup directory, encrypted when a password is set.
 */
public abstract class BackupTask {

	/** The archive's file name in the backup directory. */
	public static final String ARCHIVE_NAME = "backup.zip";

	/**
	 * Built from the settings given to the constructor; its backup directory is the one isExcluded
	 * keeps out of archives.
	 */
	protected final BackupContext context;

	/** Where the backup goes; null means the context's backup directory. */
	protected String backupPath;

	protected File backupRoot;

	protected File backupDir;

	/**
	 * Has no password by default, so archives are plain zips unless setPassword is called before
	 * create.
	 */
	protected final BackupEncryption encryption = new BackupEncryption();

	private final BackupInfo backup;
	private final PathList pathList;
	private final String restoreInfo;

	protected BackupTask(final BackupInfo backup, final BackupSettings settings, final PathList pathList, final String restoreInfo) {
		this.backup = backup;
		this.context = new BackupContext(settings);
		this.pathList = pathList;
		this.restoreInfo = restoreInfo;
	}

	protected abstract BackupInfo newBackup(String name, long creationDate, long periodStart);

	protected abstract BackupInfo newBackup(String name, long creationDate, long length, StorableId id);

	protected abstract boolean isIncremental();

	protected abstract void initialize() throws ApplicationException;

	protected abstract List<BackupEntry> getBackupFiles();

	protected abstract BackupInfo doCreate(AtomicBoolean interrupted) throws AuditException, ApplicationException;

	protected abstract void writeHeader(OutputStream out, AtomicBoolean interrupted);

	protected abstract void restoreFile(LocalFile local, BackupEntry backupFile) throws ApplicationException, IOException;

	protected abstract void applyRestore() throws ApplicationException;

	protected abstract InputStream openStream(int backupId);

	protected abstract File getBackupDir();

	protected abstract boolean isLocking();

	public final BackupContext getContext() {
		return context;
	}

	public final void setBackupPath(final String backupPath) {
		this.backupPath = backupPath;
	}

	public final BackupEncryption getEncryption() {
		return encryption;
	}

	public final String getRestoreInfo() {
		return restoreInfo;
	}

	/**
	 * Makes the backup.
	 */
	public final BackupInfo create(final AtomicBoolean interrupted) throws ApplicationException, AuditException {
		// initialize must run first: it sets backupRoot and backupDir, which doCreate relies on.
		initialize();
		return doCreate(interrupted);
	}

	/**
	 * The backup's name, or "backup_" and the current time when it has none.
	 */
	protected String getBackupName() {
		// An empty name counts as none. The generated name has one-second resolution, so two
		// backups started in the same second get the same name.
		if (backup.getName() != null && backup.getName().length() > 0) {
			return backup.getName();
		}
		return "backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	/**
	 * Paths under the context's backup directory are never backed up.
	 */
	public boolean isExcluded(final String filePath) {
		// The trailing separator keeps a sibling such as /x/backups2 from matching the directory
		// /x/backups.
		return filePath.startsWith(context.getBackupDirectory().getAbsolutePath() + File.separator);
	}

	protected static File ensureDirectory(final File directory) throws BaseException {
		// isDirectory is checked again after a failed mkdirs, because another process may have
		// created the directory in the meantime.
		if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
			throw new BaseException("Failed to create directory " + directory);
		}
		return directory;
	}

	/**
	 * Adds the files of directory to list, named by their path relative to root, behind prefix
	 * when one is given; subdirectories are walked when recursive.
	 */
	protected static void addFiles(final File directory, final List<BackupEntry> list, final String root, final String prefix,
			final boolean recursive) {
		final File[] files = directory.listFiles();
		// listFiles returns null for a non-directory or on an I/O error; such a directory adds
		// nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					// root and prefix are passed on unchanged, so nested files are still named
					// relative to the original root.
					addFiles(file, list, root, prefix, true);
				}
			} else {
				list.add(new BackupEntry(file, entryName(file, root, prefix)));
			}
		}
	}

	private static String entryName(final File file, final String root, final String prefix) {
		String name = file.getAbsolutePath();
		final String base = new File(root).getAbsolutePath();
		// Only paths below root are shortened; any other file keeps its absolute path as its name.
		// Example: root /opt/sg, file /opt/sg/data/a.txt and prefix conf give conf/data/a.txt.
		if (name.startsWith(base + File.separator)) {
			name = name.substring(base.length() + 1);
		}
		// Zip entry names use '/' on every platform.
		name = name.replace(File.separatorChar, '/');
		return prefix != null ? prefix + "/" + name : name;
	}

	/**
	 * Writes the archive into getBackupDir() and returns the new backup. Stops early, deleting the
	 * partial archive, when interrupted is set.
	 */
	protected BackupInfo createArchive(final AtomicBoolean interrupted) throws IOException, ApplicationException {
		// A copy, so that the path-list files can be added without changing the list the subclass
		// returned.
		final List<BackupEntry> entries = new ArrayList<BackupEntry>(getBackupFiles());
		// Names already taken. A path-list file whose name repeats one from getBackupFiles is
		// skipped, since ZipOutputStream throws on a duplicate entry.
		final Set<String> names = new HashSet<String>();
		for (BackupEntry entry : entries) {
			names.add(entry.getName());
		}
		final String root = PathResolver.resolve("${SG_ROOT_DIR}");
		for (File file : pathList.getFiles()) {
			// Only regular files are added; directories in the path list are not walked.
			if (file.isFile() && !isExcluded(file.getAbsolutePath())) {
				final String name = entryName(file, root, null);
				if (names.add(name)) {
					entries.add(new BackupEntry(file, name));
				}
			}
		}
		final File archive = new File(getBackupDir(), ARCHIVE_NAME);
		// Taken before writing starts, so the creation date marks the start of the backup.
		final long now = System.currentTimeMillis();
		// Closing zip also closes the cipher stream, which writes the GCM tag. The archive's
		// length is therefore read only after this block.
		try (OutputStream file = new FileOutputStream(archive);
				ZipOutputStream zip = new ZipOutputStream(encryption.encrypt(file))) {
			writeHeader(zip, interrupted);
			for (BackupEntry entry : entries) {
				// Checked only between entries; a file already being copied is finished first.
				if (interrupted.get()) {
					break;
				}
				zip.putNextEntry(new ZipEntry(entry.getName()));
				try (InputStream in = new FileInputStream(entry.getFile())) {
					FileUtils.copy(in, zip);
				}
				zip.closeEntry();
			}
		}
		// The archive is already closed here, so it can be deleted; an interrupted archive is
		// never returned.
		if (interrupted.get()) {
			FileUtils.delete(archive);
			throw new ApplicationException("Backup creation interrupted.");
		}
		// The length is the file's size on disk, which includes the 32-byte header when the
		// archive is encrypted.
		return newBackup(getBackupName(), now, archive.length(), new StorableId(archive.getAbsolutePath()));
	}

	/**
	 * Copies the restored file of backupFile onto local, unless local exists and overwrite is not
	 * set.
	 */
	protected void extractFile(final LocalFile local, final BackupEntry backupFile, final boolean overwrite) throws IOException {
		final File target = local.getFile();
		// An existing file is kept unless overwrite is set; a missing target is always written.
		if (target.exists() && !overwrite) {
			return;
		}
		// The restored file's directories may not exist yet, so they are created first.
		FileUtils.createDirectories(target.getAbsoluteFile().getParentFile());
		try (InputStream in = new FileInputStream(backupFile.getFile()); OutputStream out = new FileOutputStream(target)) {
			FileUtils.copy(in, out);
		}
	}

	/**
	 * Restores the archive of the backup directory under root: each entry is unpacked into a
	 * temporary file and handed to restoreFile with its place below ${SG_ROOT_DIR}.
	 */
	protected void restoreFrom(final String root) throws ApplicationException {
		// Only the last name of the backup directory is used and looked up under root, so a backup
		// moved under another root is still found.
		final File archive = new File(new File(root, getBackupDir().getName()), ARCHIVE_NAME);
		final String home = PathResolver.resolve("${SG_ROOT_DIR}");
		File temp = null;
		try (InputStream file = new FileInputStream(archive); ZipInputStream zip = new ZipInputStream(encryption.decrypt(file))) {
			temp = FileUtils.createTempDirectory("restore", null, "");
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				final File target = new File(home, entry.getName());
				// An entry whose name leaves ${SG_ROOT_DIR} is refused before anything is written
				// for it. For example, ../x normalizes to a path outside home.
				if (!target.toPath().toAbsolutePath().normalize().startsWith(new File(home).toPath().toAbsolutePath().normalize())) {
					throw new ApplicationException("Invalid entry " + entry.getName() + " in the backup " + archive);
				}
				// Entries are flattened into the single temp directory, keeping only the base name
				// behind a hash prefix.
				final File unpacked = new File(temp, Integer.toString(entry.hashCode()) + "_" + new File(entry.getName()).getName());
				try (OutputStream out = new FileOutputStream(unpacked)) {
					// Copies only the current entry, because ZipInputStream reports end of stream
					// at the end of each entry.
					FileUtils.copy(zip, out);
				}
				// The subclass decides whether and how the unpacked file reaches target, the
				// entry's place below home.
				restoreFile(new LocalFile(target), new BackupEntry(unpacked, entry.getName()));
			}
		} catch (IOException e) {
			throw new ApplicationException(e, "Failed to restore the backup " + archive);
		} finally {
			// temp is null when the archive could not be opened. A failure to remove it is logged
			// rather than thrown, so it never hides the restore's own result.
			if (temp != null) {
				try {
					FileUtils.delete(temp);
				} catch (IOException e) {
					com.garlatec.h2a.util.logging.Loggers.backupLogger.warn("Failed to remove temporary restore directory", e);
				}
			}
		}
	}
}
