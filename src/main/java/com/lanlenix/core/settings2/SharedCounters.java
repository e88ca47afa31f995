/*
 * Holds one public static int counter, starting at zero.
 */
package com.lanlenix.core.settings2;

public abstract class SharedCounters {
	
	public static int counter = 0;
}
