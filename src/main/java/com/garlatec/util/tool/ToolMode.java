package com.garlatec.util.tool;

/**
 * How a command-line tool runs.
 */
public enum ToolMode {
	/**
	 * The only mode; ToolSession logs it and clears it at end.
	 */
	DEFAULT
}
