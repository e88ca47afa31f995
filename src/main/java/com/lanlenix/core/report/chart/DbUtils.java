package com.lanlenix.core.report.chart;

import com.lanlenix.core.chart.source.Database2;

import java.io.File;

/**
 * Helpers for building SQL text and summing chart values.
 */
public class DbUtils {
	private DbUtils() {
	}

	/**
	 * Doubles single quotes so the text fits inside a quoted SQL literal; null stays null.
	 */
	public static String escapeQuotes(String text) {
		// e.g. O'Brien becomes O''Brien; no other character is changed.
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * The largest value, or 0 for an empty or null array.
	 */
	public static int maxValue(int[] values) {
		// Starting at 0 means an all-negative array such as {-1, -1} also gives 0.
		int max = 0;
		if (values != null) {
			for (int v : values) {
				if (v > max)
					max = v;
			}
		}
		return max;
	}

	/**
	 * Sum of the values above zero; empty intervals are stored as -1 and do not count.
	 */
	public static int sumPositive(int[] values) {
		int sum = 0;
		if (values != null) {
			for (int v : values) {
				if (v > 0)
					sum += v;
			}
		}
		return sum;
	}

	/**
	 * Size in MB of the files of a local HSQLDB file database, 0 for other databases.
	 */
	public static int getDatabaseSizeMb() {
		String url = System.getProperty(Database2.URL_PROPERTY, "");
		if (!url.startsWith("jdbc:hsqldb:file:"))
			return 0;
		// e.g. "jdbc:hsqldb:file:data/stats;shutdown=true" gives the base data/stats. A relative
		// path is resolved against the working directory.
		File base = new File(url.substring("jdbc:hsqldb:file:".length()).split(";")[0]);
		File dir = base.getAbsoluteFile().getParentFile();
		long bytes = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Every file in the folder whose name starts with the base name counts, such as
				// stats.script and stats.log.
				if (f.getName().startsWith(base.getName()))
					bytes += f.length();
			}
		}
		// Integer division rounds down: 1.9 MB gives 1.
		return (int) (bytes / (1024 * 1024));
	}
}
