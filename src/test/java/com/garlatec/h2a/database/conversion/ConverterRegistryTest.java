package com.garlatec.h2a.database.conversion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.h2a.mgtserver.DBVersion;
import com.garlatec.h2a.mgtserver.errors.UpgradeException;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The upgrade refuses converters that do not follow each other, before converting anything.
 */
class ConverterRegistryTest {

	/**
	 * Static because the registry builds the converters from their classes. It is never reset, so
	 * it only shows that no conversion ran in this class's lifetime.
	 */
	static boolean converted;

	public static final class Convert_1_0_0 extends AbstractConverter {
		public Convert_1_0_0() {
			super(true);
		}

		public Connection convert(Connection connection) {
			converted = true;
			return connection;
		}
	}

	/** Claims to follow no converter, though it comes second. */
	public static final class Convert_2_0_0 extends AbstractConverter {
		public Convert_2_0_0() {
			super(true);
		}

		public Connection convert(Connection connection) {
			return connection;
		}
	}

	@Test
	void refusesABrokenChain(@TempDir Path root) throws Exception {
		// SG_ROOT_DIR is JVM-wide and other tests read it, so it is restored in the finally block,
		// or cleared if it was unset.
		String saved = System.getProperty("SG_ROOT_DIR");
		System.setProperty("SG_ROOT_DIR", root.toString());
		try {
			root.resolve("data/dataauthserver").toFile().mkdirs();
			@SuppressWarnings("unchecked")
			DBVersion[] versions = ConverterRegistry.buildVersions(new Class[] { Convert_1_0_0.class, Convert_2_0_0.class });
			UpgradeException refused = assertThrows(UpgradeException.class, () -> ConverterRegistry.runConversions(versions));
			assertTrue(refused.getMessage().contains("does not follow"), refused.getMessage());
			// The chain is checked before any converter runs, so Convert_1_0_0, although first and
			// valid, must not have run.
			assertFalse(converted);
			// A refused chain records no current version.
			assertNull(ConverterRegistry.getCurrentVersion());
		} finally {
			if (saved == null) {
				System.clearProperty("SG_ROOT_DIR");
			} else {
				System.setProperty("SG_ROOT_DIR", saved);
			}
		}
	}
}
