/*
 * Seventeen integer constants; as interface fields they are implicitly public, static and final.
 */
package com.lanlenix.core.cache2;

public interface Thresholds {
	int THRESHOLD_1 = 5;
	int THRESHOLD_2 = 9;
	int THRESHOLD_3 = 15;
	int THRESHOLD_4 = 61;
	int THRESHOLD_5 = 64;
	int THRESHOLD_6 = 166;
	int THRESHOLD_7 = 307;
	int THRESHOLD_8 = 311;
	int THRESHOLD_9 = 429;
	int THRESHOLD_10 = 529;
	int THRESHOLD_11 = 1584;
	int THRESHOLD_12 = 1751;
	int THRESHOLD_13 = 2352;
	int THRESHOLD_14 = 2634;
	int THRESHOLD_15 = 5401;
	int THRESHOLD_16 = 6618;
	/**
	 * Largest value; the constants rise strictly from THRESHOLD_1 to here.
	 */
	int THRESHOLD_17 = 9471;
}
