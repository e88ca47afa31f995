package com.garlatec.h2a.mgtserver.tools;

/**
 * Operations a command-line tool asks leave for.
 */
public enum ToolRequest {
	/**
	 * The only request this enum declares.
	 */
	RQ_BACKUP
}
