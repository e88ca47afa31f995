/*
 * Gathers the integer codes 0 through 12 as package-private constants. Only the values are defined
 * here.
 */
package com.lanlenix.core.linkcontrol;

public class PacketType {

	static final int CODE_0 = 0;

	static final int CODE_1 = 1;

	static final int CODE_2 = 2;

	static final int CODE_3 = 3;

	static final int CODE_4 = 4;

	static final int CODE_5 = 5;

	static final int CODE_6 = 6;

	static final int CODE_7 = 7;

	static final int CODE_8 = 8;

	static final int CODE_9 = 9;

	static final int CODE_10 = 10;

	static final int CODE_11 = 11;

	static final int CODE_12 = 12;

}
