package com.garlatec.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipArchiveTest {

	@Test
	void extractsEveryFileEntryBelowTheTarget(@TempDir Path dir) throws Exception {
		final File zip = dir.resolve("upgrade.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Only this directory entry exists, so extract has to create lib/a itself.
			out.putNextEntry(new ZipEntry("lib/"));
			out.putNextEntry(new ZipEntry("lib/a/b.txt"));
			out.write("payload".getBytes(StandardCharsets.UTF_8));
			// An entry with no data must extract as an empty file.
			out.putNextEntry(new ZipEntry("top.txt"));
		}
		final File target = dir.resolve("root").toFile();
		final ZipArchive archive = new ZipArchive(zip);
		final Enumeration<? extends ZipEntry> entries = archive.entries();
		while (entries.hasMoreElements()) {
			final ZipEntry entry = entries.nextElement();
			// Directory entries are skipped. Extraction creates the parents it needs.
			if (!entry.isDirectory()) {
				archive.extract(entry, target);
			}
		}
		archive.close();
		assertEquals("payload", Files.readString(target.toPath().resolve("lib/a/b.txt")));
		assertEquals(0, Files.size(target.toPath().resolve("top.txt")));
	}
}
