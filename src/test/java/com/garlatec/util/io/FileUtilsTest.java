package com.garlatec.util.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

	@Test
	void cleanDirectoryKeepsTheDirectoryAndDeleteIsRecursive(@TempDir Path dir) throws Exception {
		final File data = dir.resolve("data").toFile();
		Files.createDirectories(dir.resolve("data/keys/sub"));
		Files.writeString(dir.resolve("data/keys/sub/k.keys"), "k");
		Files.writeString(dir.resolve("data/conf.db"), "c");

		// Nested directories and files go, but data itself must remain, empty.
		FileUtils.cleanDirectory(data, false);
		assertTrue(data.isDirectory());
		assertArrayEquals(new String[0], data.list());

		Files.createDirectories(dir.resolve("db/x"));
		FileUtils.delete(dir.resolve("db").toFile());
		// Deleting a path that does not exist must not throw.
		FileUtils.delete(dir.resolve("missing").toFile());
		assertFalse(Files.exists(dir.resolve("db")));
	}
}
