package com.lanlenix.core.filesync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoriesTest {

	@TempDir
	Path tmp;

	private File file(String path, long modified) throws IOException {
		File f = tmp.resolve(path).toFile();
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), path.getBytes());
		f.setLastModified(modified);
		return f;
	}

	private static List<String> paths(List entries) {
		List<String> result = new ArrayList<String>();
		for (Object e : entries) {
			result.add(((FileEntry) e).getPath());
		}
		return result;
	}

	@Test
	void snapshotsGiveWhatTheClientLacksHasTooMuchOfAndHasOlder() throws IOException {
		long t = 1700000000000L;
		// server: a/x.txt, a/b/, changed.txt, same.txt
		file("server/a/x.txt", t);
		tmp.resolve("server/a/b").toFile().mkdirs();
		file("server/changed.txt", t + 5000);
		file("server/same.txt", t + 300);
		// client: changed.txt (older), same.txt (same second), old.txt, gone/
		file("client/changed.txt", t);
		file("client/same.txt", t);
		file("client/old.txt", t);
		tmp.resolve("client/gone").toFile().mkdirs();

		Directories server = new Directories(tmp.resolve("server").toString());
		Directories client = new Directories(tmp.resolve("client").toString());

		assertEquals(List.of("a", "a/b"), paths(server.foldersMissingFrom(client)));
		assertEquals(List.of("gone"), paths(client.foldersMissingFrom(server)));
		assertEquals(List.of("a/x.txt"), paths(server.filesMissingFrom(client)));
		assertEquals(List.of("old.txt"), paths(client.filesMissingFrom(server)));
		assertEquals(List.of("changed.txt"), paths(server.filesChangedFrom(client)));

		Directories named = new Directories(tmp.resolve("server").toString(), new String[] { "same.txt", "missing.txt" });
		assertEquals(List.of("same.txt"), paths(named.getEntries()));
	}
}
