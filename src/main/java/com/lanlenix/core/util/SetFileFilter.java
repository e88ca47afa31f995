/*
 * Accepts files whose names end in .set, ignoring case.
 */
package com.lanlenix.core.util;

import java.io.File;
import java.io.FileFilter;

class SetFileFilter implements FileFilter {

	public boolean accept(File p) {
		return (p.getName().toLowerCase().endsWith(".set"));
	}
}
