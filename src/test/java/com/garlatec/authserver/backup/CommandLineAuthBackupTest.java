package com.garlatec.authserver.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.h2a.backup.BackupEncryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opends.messages.Message;
import org.opends.server.types.DirectoryEnvironmentConfig;
import org.opends.server.util.EmbeddedUtils;

class CommandLineAuthBackupTest {

	@TempDir
	Path root;

	@BeforeEach
	void install() throws IOException {
		// This is the data tree the tool backs up. It is laid out under the temp root that runTool
		// hands to the child as SG_ROOT_DIR.
		write("data/AuthenticationServerConfiguration.txt", "IP_ADDRESS=127.0.0.1\n");
		write("data/certificates/SgAuthServer.crt", "certificate\n");
		write("data/dataauthserver/ds/config/config.ldif", String.join("\n",
				"dn: cn=LDAP Connection Handler,cn=Connection Handlers,cn=config",
				"ds-cfg-listen-address: 127.0.0.1",
				"ds-cfg-listen-port: 20201",
				"",
				"dn: ds-cfg-backend-id=userRoot,cn=Backends,cn=config",
				"ds-cfg-backend-id: userRoot",
				"ds-cfg-base-dn: dc=garlatec,dc=com",
				"ds-cfg-db-directory: db",
				""));
		// The dump assertion below looks for the carol entry from this file.
		write("data/dataauthserver/ds/db/userRoot/userRoot.ldif", String.join("\n",
				"dn: dc=garlatec,dc=com", "objectClass: top", "objectClass: domain", "dc: garlatec", "",
				"dn: uid=carol,dc=garlatec,dc=com", "objectClass: top", "objectClass: account", "uid: carol", ""));
	}

	@Test
	void backupHoldsDataFolderAndDirectoryDump() throws Exception {
		// the directory runs in the server's process, not in the tool's
		DirectoryEnvironmentConfig environment = new DirectoryEnvironmentConfig();
		environment.setServerRoot(root.resolve("data/dataauthserver/ds").toFile());
		environment.setConfigFile(root.resolve("data/dataauthserver/ds/config/config.ldif").toFile());
		// The directory is started in the test JVM and stopped in finally, so a failing tool run
		// leaves no server behind for the next test.
		EmbeddedUtils.startServer(environment);
		try {
			assertEquals(0, runTool("-n", "nightly", "-p", root.resolve("out").toString()));
		} finally {
			EmbeddedUtils.stopServer(getClass().getName(), Message.raw("Test done"));
		}

		// Without -e the archive goes to <name>_zip; with -e it goes to <name>_enc.
		Map<String, String> entries = read(root.resolve("out/nightly_zip/backup.zip").toFile(), null);
		assertTrue(entries.containsKey("data/AuthenticationServerConfiguration.txt"), entries.keySet().toString());
		assertTrue(entries.containsKey("data/certificates/SgAuthServer.crt"));
		String dump = entries.entrySet().stream().filter(e -> e.getKey().startsWith("opendj_backup/userRoot-"))
				.map(Map.Entry::getValue).findFirst().orElse("");
		assertTrue(dump.contains("uid=carol,dc=garlatec,dc=com"), entries.keySet().toString());
		// The tool must remove its creation lock from the output folder once the backup is done.
		assertFalse(new File(root.resolve("out").toFile(), "backup_creation.lock").exists());
	}

	@Test
	void encryptedBackupNeedsItsPassword() throws Exception {
		assertEquals(0, runTool("start", "-n", "weekly", "-p", root.resolve("out").toString(), "-e", "s3cret-pw"));

		File archive = root.resolve("out/weekly_enc/backup.zip").toFile();
		assertTrue(read(archive, "s3cret-pw").containsKey("data/AuthenticationServerConfiguration.txt"));
		assertThrows(IOException.class, () -> read(archive, "wrong-pw"));
		// Reading the encrypted archive as a plain zip yields no entries rather than an exception.
		assertTrue(read(archive, null).isEmpty());
	}

	@Test
	void neverInitialisedServerExits150() throws Exception {
		// No directory is running and none is started, so the tool exits with 150 and writes no
		// archive.
		assertEquals(150, runTool("-n", "none", "-p", root.resolve("out").toString()));
		assertFalse(root.resolve("out/none_zip/backup.zip").toFile().exists());
	}

	@Test
	void backupBeingCreatedElsewhereRefusesAnother() throws Exception {
		// A lock under backups makes the tool exit with 100, even though -p points elsewhere. The
		// refused run must leave that lock in place.
		write("backups/backup_creation.lock", "");
		assertEquals(100, runTool("start", "-n", "second", "-p", root.resolve("out").toString()));
		assertFalse(root.resolve("out/second_zip/backup.zip").toFile().exists());
		assertTrue(root.resolve("backups/backup_creation.lock").toFile().exists());
	}

	private int runTool(String... args) throws Exception {
		// The child gets this test's classpath and has both SG_ROOT_DIR and its temp dir set to
		// the root, so everything it writes stays in the per-test folder.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-DSG_ROOT_DIR=" + root, "-Djava.io.tmpdir=" + root,
				BackupToolRunner.class.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(root.resolve("tool.log").toFile()).start();
		// A hung tool fails the test after 120 seconds, so exitValue is only read from a process
		// that has ended. Output goes to tool.log for inspection.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return p.exitValue();
	}

	/**
	 * The archive's entries and their text; a plain zip when password is null.
	 */
	private static Map<String, String> read(File archive, String password) throws IOException {
		BackupEncryption encryption = new BackupEncryption();
		encryption.setPassword(password);
		Map<String, String> entries = new HashMap<>();
		try (InputStream file = new FileInputStream(archive); ZipInputStream zip = new ZipInputStream(encryption.decrypt(file))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				zip.transferTo(out);
				// Every entry is decoded as UTF-8, which fits the text files written in install.
				entries.put(entry.getName(), out.toString(StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	private void write(String path, String text) throws IOException {
		Path file = root.resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}
}
