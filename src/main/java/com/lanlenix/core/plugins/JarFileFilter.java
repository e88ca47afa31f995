package com.lanlenix.core.plugins;

import java.io.File;
import java.io.FileFilter;

/**
 *	Filters out (does not accept) *.jar files which are already found
 *	and loaded to the plugin list.
 */
class JarFileFilter implements FileFilter {

	//------------------------------------------------------------
    final PluginManager owner;
	/**
	 * The owner supplies the timestamps of jars already loaded.
	 */
	JarFileFilter(PluginManager owner) {this.owner = owner; }
	//------------------------------------------------------------

	/**
	 *	@return	True
	 *			when the file is *.jar type and is not already
	 *			being in the list of loaded jar files.
	 *
	 *			OR
	 *
	 *			when the file is *.jar type and timestamp of the
	 *			file has changed.
	 *
	 *			False in all other cases, do not accept.
	 */
	@Override
	public boolean accept(File file) {

		String fname;
		Long timestamp;
		
		if (file.isDirectory())
			return false;
		
		// Lower-cased so ".JAR" is accepted too.
		fname = file.getName().toLowerCase();
		if (!fname.endsWith(".jar"))
			return false;

		// Keyed by absolute path, so the same jar reached by another path counts as new.
		timestamp = owner.fileTimestamps.get(file.getAbsolutePath());

		if (timestamp == null) // not loaded yet
			return true;

		// Long is unboxed here; any difference in time, earlier or later, counts as changed.
		if (timestamp == file.lastModified())
			return false;
		
		return true;
	}
}
