package com.lanlenix.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

	@TempDir
	Path dir;

	private File write(String xml) throws Exception {
		// The file is written under a data subdirectory of the temporary directory.
		File file = dir.resolve("data").resolve("LocalConfiguration.xml").toFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	void fileValuesOverrideDefaults() throws Exception {
		File file = write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<com><lanlenix><core><id>4</id><queuesize>many</queuesize></core></lanlenix></com>");
		Configuration conf = new Configuration(file);
		assertEquals("4", conf.getText("com.lanlenix.core.id", "0"));
		assertEquals(4, conf.getInt("com.lanlenix.core.id", 0));
		// A key that is absent from the file returns the given default.
		assertEquals("1", conf.getString("com.lanlenix.core.database.required", "1"));
		// a value that is not a number gives the default
		assertEquals(400, conf.getInt("com.lanlenix.core.queuesize", 400));
	}

	@Test
	void setLocalReplacesValueAndWritesFile() throws Exception {
		File file = write("<com><lanlenix><core><database><shutdown>1</shutdown></database></core></lanlenix></com>");
		Configuration conf = new Configuration(file);
		conf.setLocal("com.lanlenix.core.database.shutdown", "0");
		// setLocal also adds a key the file did not have. Reading the file again proves both
		// values were written.
		conf.setLocal("com.lanlenix.version", "10");
		Configuration reread = new Configuration(file);
		assertEquals("0", reread.getText("com.lanlenix.core.database.shutdown", "1"));
		assertEquals("10", reread.getText("com.lanlenix.version", "0"));
	}

	@Test
	void missingFileGivesDefaults() {
		// A missing file does not throw, and every key returns its default.
		Configuration conf = new Configuration(dir.resolve("none.xml").toFile());
		assertEquals("0", conf.getText("com.lanlenix.core.id", "0"));
	}
}
