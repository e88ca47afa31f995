package com.lanlenix.core.logging;

import com.lanlenix.core.storage.StorageResettable;

import java.util.logging.Level;

/**
 * Log settings of one category on one node: the level written to the log file, the level sent to
 * the system event log (OFF sends nothing), the source prefix filter, and how the files rotate.
 * Local files ("logs/name%g.log") rotate by size over localCount files of localLimit bytes; the
 * central copies on the administration node rotate by size (centralCount, centralLimit), by date,
 * or not at all.
 */
public class LogSettings implements StorageResettable {
	/**
	 * By default INFO and above go to the file and nothing goes to the event log.
	 */
	private Level mFileLogLevel = Level.INFO;
	private Level mEventLogLevel = Level.OFF;
	private String mFilter = null;
	/**
	 * Local files default to 5 of 1000000 bytes, about 5,000,000 bytes per category.
	 */
	private int mLocalCount = 5;
	private int mLocalLimit = 1000000;
	/**
	 * Central files default to 10 of 10000000 bytes, about 100,000,000 bytes.
	 */
	private int mCentralCount = 10;
	private int mCentralLimit = 10000000;
	/**
	 * By default files rotate by size and not by date.
	 */
	private boolean mFileSizeRotationEnabled = true;
	private boolean mDateRotationEnabled = false;

	public Level getFileLogLevel() {
		return mFileLogLevel;
	}

	public void setFileLogLevel(Level fileLogLevel) {
		this.mFileLogLevel = fileLogLevel;
	}

	public Level getEventLogLevel() {
		return mEventLogLevel;
	}

	public void setEventLogLevel(Level eventLogLevel) {
		this.mEventLogLevel = eventLogLevel;
	}

	/**
	 * Comma separated "Class:method()" prefixes; a leading '!' excludes. Null passes all.
	 */
	public String getFilter() {
		return mFilter;
	}

	public void setFilter(String filter) {
		this.mFilter = filter;
	}

	public int getLocalCount() {
		return mLocalCount;
	}

	public void setLocalCount(int localCount) {
		this.mLocalCount = localCount;
	}

	public int getLocalLimit() {
		return mLocalLimit;
	}

	public void setLocalLimit(int localLimit) {
		this.mLocalLimit = localLimit;
	}

	public int getCentralCount() {
		return mCentralCount;
	}

	public void setCentralCount(int centralCount) {
		this.mCentralCount = centralCount;
	}

	public int getCentralLimit() {
		return mCentralLimit;
	}

	public void setCentralLimit(int centralLimit) {
		this.mCentralLimit = centralLimit;
	}

	public boolean isFileSizeRotationEnabled() {
		return mFileSizeRotationEnabled;
	}

	public void setFileSizeRotationEnabled(boolean fileSizeRotationEnabled) {
		this.mFileSizeRotationEnabled = fileSizeRotationEnabled;
	}

	public boolean isDateRotationEnabled() {
		return mDateRotationEnabled;
	}

	public void setDateRotationEnabled(boolean dateRotationEnabled) {
		this.mDateRotationEnabled = dateRotationEnabled;
	}

	@Override
	public Object clone() {
		// Always builds a plain LogSettings, so a subclass must override clone to keep its type
		// and its own fields.
		return copyTo(new LogSettings());
	}

	/**
	 * Copies every field declared here into the given settings and returns them.
	 */
	protected LogSettings copyTo(LogSettings settings) {
		// Levels and strings are immutable and the rest are primitives, so the copy shares nothing
		// it could change. A new field must be added here too.
		settings.setFileLogLevel(getFileLogLevel());
		settings.setEventLogLevel(getEventLogLevel());
		settings.setFilter(getFilter());
		settings.setLocalCount(getLocalCount());
		settings.setLocalLimit(getLocalLimit());
		settings.setCentralCount(getCentralCount());
		settings.setCentralLimit(getCentralLimit());
		settings.setFileSizeRotationEnabled(isFileSizeRotationEnabled());
		settings.setDateRotationEnabled(isDateRotationEnabled());
		return settings;
	}

	/**
	 * Left empty, like APInternalLogSettings: a storage reset keeps the settings.
	 */
	@Override
	public void clear() {
		// do nothing
	}
}
