/*
 * Defines named int values for session states, client kinds, numbers 256 to 263 labelled as ports,
 * server kinds and a long run of numbered groups, with no state, methods or required call order.
 * Every field of an interface is implicitly public, static and final, and each here is set from a
 * literal, so each is a compile-time constant. javac copies such constants into every class file
 * that reads them, so after a value changes, callers show the new value only once they are
 * recompiled. A class reaches the names unqualified by implementing the interface or through a
 * static import. Values repeat across blocks, for example 1 is SESSIONSTATUS_UNDEFINED, CLNT_NONE,
 * SRVR_WEB and a member of many groups, so a bare int never shows which block it came from.
 */
package com.lanlenix.core.auth;

/**
 * Diese Klasse nimmt statische Konstanten auf.
 * 
 */
public interface CoreConstants {

	// -------------------------------------------------------------------------------------------------------------------
	// EXIT-CODES FÜR SESSION
	// -------------------------------------------------------------------------------------------------------------------
	public static final int SESSIONSTATUS_UNDEFINED = 1;
	/**
	 * With SESSIONSTATUS_UNDEFINED above, the session codes fill 1 to 11 with no gap. An int field
	 * that was never assigned reads 0 and matches none of them, and a range test of 1 to 11
	 * accepts exactly this set. Being compile-time constants, the names can serve as switch case
	 * labels. Adding a label from another block with an equal value, such as CLNT_NONE, which is
	 * also 1, stops the switch from compiling with a duplicate-label error.
	 */
	public static final int SESSIONSTATUS_FAILED = 2;
	public static final int SESSIONSTATUS_TIMEDOUT = 3;
	public static final int SESSIONSTATUS_OK = 4;
	public static final int SESSIONSTATUS_CLOSING = 5;
	public static final int SESSIONSTATUS_CONNECTING = 6;
	/**
	 * SESSIONSTATUS_RUNNING (7) sits numerically above SESSIONSTATUS_OK (4), so compare these
	 * codes for equality with the names; nothing shown here gives meaning to their numeric order.
	 */
	public static final int SESSIONSTATUS_RUNNING = 7;
	public static final int SESSIONSTATUS_IDLE = 8;
	public static final int SESSIONSTATUS_PAUSED = 9;
	public static final int SESSIONSTATUS_LOGIN = 10;
	/**
	 * Highest session code; a lookup table indexed directly by these codes needs 12 slots, with
	 * slot 0 left unused.
	 */
	public static final int SESSIONSTATUS_ERROR = 11;

	// -------------------------------------------------------------------------------------------------------------------
	// Clienttypen
	// -------------------------------------------------------------------------------------------------------------------
	public static final int CLNT_NONE = 1;
	/**
	 * With CLNT_NONE = 1 above, client kinds take 1 to 5 and then jump to 9. The values 6, 7, 8
	 * and the default 0 match no name, and a test such as value >= CLNT_NONE && value <=
	 * CLNT_INTER leaves out CLNT_USA.
	 */
	public static final int CLNT_DESKTOP = 2;
	public static final int CLNT_WAN = 3;
	public static final int CLNT_INTRA = 4;
	public static final int CLNT_INTER = 5;
	/**
	 * CLNT_USA equals SRVR_GATEWAY (9) below, so comparing a client kind with a server kind
	 * compiles and can report a match.
	 */
	public static final int CLNT_USA = 9;
	
	// Ports
	public static final int PORT_CLNT_DESKTOP		= 256;
	/**
	 * With PORT_CLNT_DESKTOP = 256 above, the client entries are the consecutive run 256 to 260.
	 * For example, PORT_CLNT_INTRA is PORT_CLNT_DESKTOP + 3, and the sender and receiver entries
	 * get separate numbers, 257 and 258.
	 */
	public static final int PORT_CLNT_WAN_SENDER	= 257;
	public static final int PORT_CLNT_WAN_RECEIVER	= 258;
	public static final int PORT_CLNT_INTRA			= 259;
	public static final int PORT_CLNT_INTER			= 260;
	
	/**
	 * The server entries continue the same run at 261 and 262 and then 263 below, so all eight
	 * PORT_ values from 256 to 263 are distinct. Any new entry given a number in that range would
	 * equal an existing one.
	 */
	public static final int PORT_SRVR_WEBSERVER = 261;
	public static final int PORT_SRVR_READER_CONNECTOR = 262;

	/**
	 * Last entry of the unbroken 256 to 263 run; the next unused number after it is 264.
	 */
	public static final int PORT_SRVR_UPDATEER = 263;

	// -------------------------------------------------------------------------------------------------------------------
	// Weitere Wertegruppen; jede Gruppe ist nummeriert, jede Konstante nach ihrem Wert benannt
	// -------------------------------------------------------------------------------------------------------------------
	public static final int GROUP004_VALUE_MINUS_2 = -2;
	/**
	 * Together with GROUP004_VALUE_MINUS_2 above, this group runs from -2 to 6 without a gap, nine
	 * values in all. A bounds check must start at -2, not 0. To index an array of length 9 by
	 * these values, add 2: -2 maps to slot 0 and 6 to slot 8.
	 */
	public static final int GROUP004_VALUE_MINUS_1 = -1;
	public static final int GROUP004_VALUE_0 = 0;
	public static final int GROUP004_VALUE_1 = 1;
	public static final int GROUP004_VALUE_2 = 2;
	public static final int GROUP004_VALUE_3 = 3;
	public static final int GROUP004_VALUE_4 = 4;
	public static final int GROUP004_VALUE_5 = 5;
	public static final int GROUP004_VALUE_6 = 6;

	/**
	 * GROUP005 holds 0 to 3, so an int field left at Java's default 0 already reads as
	 * GROUP005_VALUE_0. All four values fit in two bits, since 3 is binary 11.
	 */
	public static final int GROUP005_VALUE_0 = 0;
	public static final int GROUP005_VALUE_1 = 1;
	public static final int GROUP005_VALUE_2 = 2;
	public static final int GROUP005_VALUE_3 = 3;

	/**
	 * GROUP006 has a single member, 0, which is also the default of any unassigned int field, so a
	 * field holding it cannot be told apart from one never set.
	 */
	public static final int GROUP006_VALUE_0 = 0;

	/**
	 * GROUP007 spans -1 to 4, six values. An array indexed by them needs an offset of 1, so -1
	 * maps to slot 0 and 4 to slot 5.
	 */
	public static final int GROUP007_VALUE_MINUS_1 = -1;
	public static final int GROUP007_VALUE_0 = 0;
	public static final int GROUP007_VALUE_1 = 1;
	public static final int GROUP007_VALUE_2 = 2;
	public static final int GROUP007_VALUE_3 = 3;
	public static final int GROUP007_VALUE_4 = 4;

	/**
	 * GROUP008 is 0, 1 and 2 with no gap; 0 is also the default of an unassigned int.
	 */
	public static final int GROUP008_VALUE_0 = 0;
	public static final int GROUP008_VALUE_1 = 1;
	public static final int GROUP008_VALUE_2 = 2;

	/**
	 * GROUP009 covers every value from 0 to 15, exactly the range of four bits. So value & 0xF
	 * leaves any member unchanged, and a table of length 16 has one slot per member.
	 */
	public static final int GROUP009_VALUE_0 = 0;
	public static final int GROUP009_VALUE_1 = 1;
	public static final int GROUP009_VALUE_2 = 2;
	public static final int GROUP009_VALUE_3 = 3;
	public static final int GROUP009_VALUE_4 = 4;
	public static final int GROUP009_VALUE_5 = 5;
	public static final int GROUP009_VALUE_6 = 6;
	public static final int GROUP009_VALUE_7 = 7;
	public static final int GROUP009_VALUE_8 = 8;
	public static final int GROUP009_VALUE_9 = 9;
	public static final int GROUP009_VALUE_10 = 10;
	public static final int GROUP009_VALUE_11 = 11;
	public static final int GROUP009_VALUE_12 = 12;
	public static final int GROUP009_VALUE_13 = 13;
	public static final int GROUP009_VALUE_14 = 14;
	/**
	 * Top of GROUP009; 15 is binary 1111, the largest four-bit number, so a sixteenth member would
	 * need a fifth bit.
	 */
	public static final int GROUP009_VALUE_15 = 15;

	// -------------------------------------------------------------------------------------------------------------------
	// Servertypen
	// -------------------------------------------------------------------------------------------------------------------
	public static final int SRVR_WEB = 1;
	public static final int SRVR_FILE = 2;
	public static final int SRVR_INTERNET = 3;
	public static final int SRVR_INTRANET = 7;
	public static final int SRVR_READERCONNECTOR = 8;
	public static final int SRVR_GATEWAY = 9;
	public static final int SRVR_BACKEND = 10;
	public static final int SRVR_ARIS2ARIS = 11;
	public static final int SRVR_BASISHANDLER = 12;
	public static final int SRVR_CLIENT = 13;
	public static final int SRVR_NEWS = 14;
	public static final int SRVR_FTPEL = 15;

	/**
	 * GROUP011 is 0 to 3 plus an outlier, 100. A range test of 0 to 3 excludes GROUP011_VALUE_100,
	 * and a table indexed by these values would need 101 slots rather than 5.
	 */
	public static final int GROUP011_VALUE_0 = 0;
	public static final int GROUP011_VALUE_1 = 1;
	public static final int GROUP011_VALUE_2 = 2;
	public static final int GROUP011_VALUE_3 = 3;
	public static final int GROUP011_VALUE_100 = 100;

	/**
	 * GROUP012 runs 1 to 18 without gaps and has no member for 0, so an unassigned int field
	 * matches none of its names. Subtracting 1 maps the group onto array slots 0 to 17.
	 */
	public static final int GROUP012_VALUE_1 = 1;
	public static final int GROUP012_VALUE_2 = 2;
	public static final int GROUP012_VALUE_3 = 3;
	public static final int GROUP012_VALUE_4 = 4;
	public static final int GROUP012_VALUE_5 = 5;
	public static final int GROUP012_VALUE_6 = 6;
	public static final int GROUP012_VALUE_7 = 7;
	public static final int GROUP012_VALUE_8 = 8;
	public static final int GROUP012_VALUE_9 = 9;
	public static final int GROUP012_VALUE_10 = 10;
	public static final int GROUP012_VALUE_11 = 11;
	public static final int GROUP012_VALUE_12 = 12;
	public static final int GROUP012_VALUE_13 = 13;
	public static final int GROUP012_VALUE_14 = 14;
	public static final int GROUP012_VALUE_15 = 15;
	public static final int GROUP012_VALUE_16 = 16;
	public static final int GROUP012_VALUE_17 = 17;
	public static final int GROUP012_VALUE_18 = 18;

	/**
	 * GROUP013 is the pair 0 and 1; an unassigned int reads as GROUP013_VALUE_0.
	 */
	public static final int GROUP013_VALUE_0 = 0;
	public static final int GROUP013_VALUE_1 = 1;

	/**
	 * GROUP014 holds 1 to 12 with no gap. GROUP140 further down has the same twelve values, and
	 * since both are plain ints, code mixing the two sets of names compiles and compares equal.
	 */
	public static final int GROUP014_VALUE_1 = 1;
	public static final int GROUP014_VALUE_2 = 2;
	public static final int GROUP014_VALUE_3 = 3;
	public static final int GROUP014_VALUE_4 = 4;
	public static final int GROUP014_VALUE_5 = 5;
	public static final int GROUP014_VALUE_6 = 6;
	public static final int GROUP014_VALUE_7 = 7;
	public static final int GROUP014_VALUE_8 = 8;
	public static final int GROUP014_VALUE_9 = 9;
	public static final int GROUP014_VALUE_10 = 10;
	public static final int GROUP014_VALUE_11 = 11;
	public static final int GROUP014_VALUE_12 = 12;

	/**
	 * GROUP015 holds 1 to 15, every non-zero four-bit value. 0 belongs to none of its names, so
	 * value & 0xF of a member is never 0.
	 */
	public static final int GROUP015_VALUE_1 = 1;
	public static final int GROUP015_VALUE_2 = 2;
	public static final int GROUP015_VALUE_3 = 3;
	public static final int GROUP015_VALUE_4 = 4;
	public static final int GROUP015_VALUE_5 = 5;
	public static final int GROUP015_VALUE_6 = 6;
	public static final int GROUP015_VALUE_7 = 7;
	public static final int GROUP015_VALUE_8 = 8;
	public static final int GROUP015_VALUE_9 = 9;
	public static final int GROUP015_VALUE_10 = 10;
	public static final int GROUP015_VALUE_11 = 11;
	public static final int GROUP015_VALUE_12 = 12;
	public static final int GROUP015_VALUE_13 = 13;
	public static final int GROUP015_VALUE_14 = 14;
	public static final int GROUP015_VALUE_15 = 15;

	/**
	 * GROUP016 holds only powers of two, 1, 2 and 4, each on a bit of its own, so they can be
	 * joined with | and tested with &. For example, 1 | 4 gives 5, and 5 & GROUP016_VALUE_2 is 0,
	 * showing that bit is clear.
	 */
	public static final int GROUP016_VALUE_1 = 1;
	public static final int GROUP016_VALUE_2 = 2;
	public static final int GROUP016_VALUE_4 = 4;

	/**
	 * GROUP017 is 0 and 1, the same pair as GROUP013; the names differ but the ints are
	 * interchangeable to the compiler.
	 */
	public static final int GROUP017_VALUE_0 = 0;
	public static final int GROUP017_VALUE_1 = 1;

	/**
	 * GROUP018 is 1, 2, 3, 7 and 8. The values 4 to 6 and the default 0 have no name, so a loop
	 * from 1 to 8 meets three numbers outside the group.
	 */
	public static final int GROUP018_VALUE_1 = 1;
	public static final int GROUP018_VALUE_2 = 2;
	public static final int GROUP018_VALUE_3 = 3;
	public static final int GROUP018_VALUE_7 = 7;
	public static final int GROUP018_VALUE_8 = 8;

	public static final int GROUP019_VALUE_0 = 0;
	public static final int GROUP019_VALUE_1 = 1;

	/**
	 * GROUP020 is 0, 1 and 2 with no gap.
	 */
	public static final int GROUP020_VALUE_0 = 0;
	public static final int GROUP020_VALUE_1 = 1;
	public static final int GROUP020_VALUE_2 = 2;

	public static final int GROUP021_VALUE_0 = 0;
	public static final int GROUP021_VALUE_1 = 1;

	/**
	 * GROUP022 is 1 to 3 and, unlike the 0-based groups around it, has no member equal to an
	 * unassigned int.
	 */
	public static final int GROUP022_VALUE_1 = 1;
	public static final int GROUP022_VALUE_2 = 2;
	public static final int GROUP022_VALUE_3 = 3;

	public static final int GROUP023_VALUE_0 = 0;
	public static final int GROUP023_VALUE_1 = 1;

	/**
	 * GROUP024 is 0, 1, 2, 4 and 5; 3 has no name, so a loop from 0 to 5 meets one value outside
	 * the group.
	 */
	public static final int GROUP024_VALUE_0 = 0;
	public static final int GROUP024_VALUE_1 = 1;
	public static final int GROUP024_VALUE_2 = 2;
	public static final int GROUP024_VALUE_4 = 4;
	public static final int GROUP024_VALUE_5 = 5;

	public static final int GROUP025_VALUE_0 = 0;
	public static final int GROUP025_VALUE_1 = 1;

	public static final int GROUP026_VALUE_0 = 0;
	public static final int GROUP026_VALUE_1 = 1;

	public static final int GROUP027_VALUE_0 = 0;
	public static final int GROUP027_VALUE_1 = 1;

	/**
	 * GROUP028 is 0, 1 and 2.
	 */
	public static final int GROUP028_VALUE_0 = 0;
	public static final int GROUP028_VALUE_1 = 1;
	public static final int GROUP028_VALUE_2 = 2;

	/**
	 * GROUP029 and GROUP030 below both hold 0 to 3, the same four values under different names.
	 */
	public static final int GROUP029_VALUE_0 = 0;
	public static final int GROUP029_VALUE_1 = 1;
	public static final int GROUP029_VALUE_2 = 2;
	public static final int GROUP029_VALUE_3 = 3;

	public static final int GROUP030_VALUE_0 = 0;
	public static final int GROUP030_VALUE_1 = 1;
	public static final int GROUP030_VALUE_2 = 2;
	public static final int GROUP030_VALUE_3 = 3;

	/**
	 * GROUP031 is 0 to 2.
	 */
	public static final int GROUP031_VALUE_0 = 0;
	public static final int GROUP031_VALUE_1 = 1;
	public static final int GROUP031_VALUE_2 = 2;

	public static final int GROUP032_VALUE_0 = 0;
	public static final int GROUP032_VALUE_1 = 1;

	public static final int GROUP033_VALUE_0 = 0;
	public static final int GROUP033_VALUE_1 = 1;

	/**
	 * GROUP034 covers 0 to 43 without a gap, 44 values, so the values can index an array of length
	 * 44 directly. The top value, 43, fits in six bits, whose maximum is 63.
	 */
	public static final int GROUP034_VALUE_0 = 0;
	public static final int GROUP034_VALUE_1 = 1;
	public static final int GROUP034_VALUE_2 = 2;
	public static final int GROUP034_VALUE_3 = 3;
	public static final int GROUP034_VALUE_4 = 4;
	public static final int GROUP034_VALUE_5 = 5;
	public static final int GROUP034_VALUE_6 = 6;
	public static final int GROUP034_VALUE_7 = 7;
	public static final int GROUP034_VALUE_8 = 8;
	public static final int GROUP034_VALUE_9 = 9;
	public static final int GROUP034_VALUE_10 = 10;
	public static final int GROUP034_VALUE_11 = 11;
	public static final int GROUP034_VALUE_12 = 12;
	public static final int GROUP034_VALUE_13 = 13;
	public static final int GROUP034_VALUE_14 = 14;
	public static final int GROUP034_VALUE_15 = 15;
	public static final int GROUP034_VALUE_16 = 16;
	public static final int GROUP034_VALUE_17 = 17;
	public static final int GROUP034_VALUE_18 = 18;
	public static final int GROUP034_VALUE_19 = 19;
	public static final int GROUP034_VALUE_20 = 20;
	public static final int GROUP034_VALUE_21 = 21;
	public static final int GROUP034_VALUE_22 = 22;
	public static final int GROUP034_VALUE_23 = 23;
	public static final int GROUP034_VALUE_24 = 24;
	public static final int GROUP034_VALUE_25 = 25;
	public static final int GROUP034_VALUE_26 = 26;
	public static final int GROUP034_VALUE_27 = 27;
	public static final int GROUP034_VALUE_28 = 28;
	public static final int GROUP034_VALUE_29 = 29;
	public static final int GROUP034_VALUE_30 = 30;
	public static final int GROUP034_VALUE_31 = 31;
	public static final int GROUP034_VALUE_32 = 32;
	public static final int GROUP034_VALUE_33 = 33;
	public static final int GROUP034_VALUE_34 = 34;
	public static final int GROUP034_VALUE_35 = 35;
	public static final int GROUP034_VALUE_36 = 36;
	public static final int GROUP034_VALUE_37 = 37;
	public static final int GROUP034_VALUE_38 = 38;
	public static final int GROUP034_VALUE_39 = 39;
	public static final int GROUP034_VALUE_40 = 40;
	public static final int GROUP034_VALUE_41 = 41;
	public static final int GROUP034_VALUE_42 = 42;
	/**
	 * Highest member of GROUP034; a table sized GROUP034_VALUE_43 + 1 holds every member.
	 */
	public static final int GROUP034_VALUE_43 = 43;

	/**
	 * GROUP035 starts at 1, so 0 and every value above 2 lie outside it.
	 */
	public static final int GROUP035_VALUE_1 = 1;
	public static final int GROUP035_VALUE_2 = 2;

	public static final int GROUP036_VALUE_0 = 0;
	public static final int GROUP036_VALUE_1 = 1;

	/**
	 * GROUP037 has only 0, equal to the default of any unassigned int field.
	 */
	public static final int GROUP037_VALUE_0 = 0;

	public static final int GROUP038_VALUE_0 = 0;
	public static final int GROUP038_VALUE_1 = 1;

	/**
	 * GROUP039 has only 1; the default 0 and every other value lie outside it.
	 */
	public static final int GROUP039_VALUE_1 = 1;

	public static final int GROUP040_VALUE_0 = 0;
	public static final int GROUP040_VALUE_1 = 1;

	public static final int GROUP041_VALUE_0 = 0;
	public static final int GROUP041_VALUE_1 = 1;

	/**
	 * GROUP042, GROUP043 and GROUP044 below each hold 0 to 2, three identical value sets with
	 * separate names.
	 */
	public static final int GROUP042_VALUE_0 = 0;
	public static final int GROUP042_VALUE_1 = 1;
	public static final int GROUP042_VALUE_2 = 2;

	public static final int GROUP043_VALUE_0 = 0;
	public static final int GROUP043_VALUE_1 = 1;
	public static final int GROUP043_VALUE_2 = 2;

	public static final int GROUP044_VALUE_0 = 0;
	public static final int GROUP044_VALUE_1 = 1;
	public static final int GROUP044_VALUE_2 = 2;

	public static final int GROUP045_VALUE_0 = 0;
	public static final int GROUP045_VALUE_1 = 1;

	public static final int GROUP046_VALUE_0 = 0;
	public static final int GROUP046_VALUE_1 = 1;

	/**
	 * GROUP047 is 0 to 2.
	 */
	public static final int GROUP047_VALUE_0 = 0;
	public static final int GROUP047_VALUE_1 = 1;
	public static final int GROUP047_VALUE_2 = 2;

	public static final int GROUP048_VALUE_0 = 0;
	public static final int GROUP048_VALUE_1 = 1;

	public static final int GROUP049_VALUE_0 = 0;
	public static final int GROUP049_VALUE_1 = 1;

	public static final int GROUP050_VALUE_0 = 0;
	public static final int GROUP050_VALUE_1 = 1;

	/**
	 * GROUP051 is 1 and 2 rather than 0 and 1. A test value != 0 is therefore true for both
	 * members, and 0 names neither.
	 */
	public static final int GROUP051_VALUE_1 = 1;
	public static final int GROUP051_VALUE_2 = 2;

	public static final int GROUP052_VALUE_0 = 0;
	public static final int GROUP052_VALUE_1 = 1;

	public static final int GROUP053_VALUE_0 = 0;
	public static final int GROUP053_VALUE_1 = 1;

	public static final int GROUP054_VALUE_0 = 0;
	public static final int GROUP054_VALUE_1 = 1;

	public static final int GROUP055_VALUE_0 = 0;
	public static final int GROUP055_VALUE_1 = 1;

	public static final int GROUP056_VALUE_0 = 0;
	public static final int GROUP056_VALUE_1 = 1;

	/**
	 * GROUP057 lists 62 values in clusters: 1 to 7, 10 to 12, 20 to 33, 35, 40 to 54, 60 to 68,
	 * 100 to 102, 120 and 150 to 152, then single entries 160, 170, 180, 185, 190 and 195. Because
	 * of the gaps, a loop or range check over 1 to 195 meets numbers such as 8, 34 or 55 that
	 * belong to no name, so membership must be tested against the listed constants.
	 */
	public static final int GROUP057_VALUE_1 = 1;
	public static final int GROUP057_VALUE_2 = 2;
	public static final int GROUP057_VALUE_3 = 3;
	public static final int GROUP057_VALUE_4 = 4;
	public static final int GROUP057_VALUE_5 = 5;
	public static final int GROUP057_VALUE_6 = 6;
	public static final int GROUP057_VALUE_7 = 7;
	public static final int GROUP057_VALUE_10 = 10;
	public static final int GROUP057_VALUE_11 = 11;
	public static final int GROUP057_VALUE_12 = 12;
	public static final int GROUP057_VALUE_20 = 20;
	public static final int GROUP057_VALUE_21 = 21;
	public static final int GROUP057_VALUE_22 = 22;
	public static final int GROUP057_VALUE_23 = 23;
	public static final int GROUP057_VALUE_24 = 24;
	public static final int GROUP057_VALUE_25 = 25;
	public static final int GROUP057_VALUE_26 = 26;
	public static final int GROUP057_VALUE_27 = 27;
	public static final int GROUP057_VALUE_28 = 28;
	public static final int GROUP057_VALUE_29 = 29;
	public static final int GROUP057_VALUE_30 = 30;
	public static final int GROUP057_VALUE_31 = 31;
	public static final int GROUP057_VALUE_32 = 32;
	public static final int GROUP057_VALUE_33 = 33;
	/**
	 * 35 stands alone between the 20 to 33 run and the 40 to 54 run; 34 and 36 to 39 are not
	 * members.
	 */
	public static final int GROUP057_VALUE_35 = 35;
	public static final int GROUP057_VALUE_40 = 40;
	public static final int GROUP057_VALUE_41 = 41;
	public static final int GROUP057_VALUE_42 = 42;
	public static final int GROUP057_VALUE_43 = 43;
	public static final int GROUP057_VALUE_44 = 44;
	public static final int GROUP057_VALUE_45 = 45;
	public static final int GROUP057_VALUE_46 = 46;
	public static final int GROUP057_VALUE_47 = 47;
	public static final int GROUP057_VALUE_48 = 48;
	public static final int GROUP057_VALUE_49 = 49;
	public static final int GROUP057_VALUE_50 = 50;
	public static final int GROUP057_VALUE_51 = 51;
	public static final int GROUP057_VALUE_52 = 52;
	public static final int GROUP057_VALUE_53 = 53;
	public static final int GROUP057_VALUE_54 = 54;
	public static final int GROUP057_VALUE_60 = 60;
	public static final int GROUP057_VALUE_61 = 61;
	public static final int GROUP057_VALUE_62 = 62;
	public static final int GROUP057_VALUE_63 = 63;
	public static final int GROUP057_VALUE_64 = 64;
	public static final int GROUP057_VALUE_65 = 65;
	public static final int GROUP057_VALUE_66 = 66;
	public static final int GROUP057_VALUE_67 = 67;
	public static final int GROUP057_VALUE_68 = 68;
	/**
	 * From here the group thins out: 100 to 102, 120, and 150 to 152 are the last multi-value
	 * stretches before the single entries.
	 */
	public static final int GROUP057_VALUE_100 = 100;
	public static final int GROUP057_VALUE_101 = 101;
	public static final int GROUP057_VALUE_102 = 102;
	public static final int GROUP057_VALUE_120 = 120;
	public static final int GROUP057_VALUE_150 = 150;
	public static final int GROUP057_VALUE_151 = 151;
	public static final int GROUP057_VALUE_152 = 152;
	/**
	 * The tail steps by 10 from 160 to 180 and then by 5 up to 195, the largest member of
	 * GROUP057.
	 */
	public static final int GROUP057_VALUE_160 = 160;
	public static final int GROUP057_VALUE_170 = 170;
	public static final int GROUP057_VALUE_180 = 180;
	public static final int GROUP057_VALUE_185 = 185;
	public static final int GROUP057_VALUE_190 = 190;
	public static final int GROUP057_VALUE_195 = 195;

	/**
	 * GROUP058 holds 42 values: 0, 1, 2, 10, 30 to 32, 40 to 46, 50, 60 to 77, 80 to 83 and 90 to
	 * 94. Numbers such as 3 to 9, 47 to 49 or anything above 94 fall outside it, and since 0 is a
	 * member, an unassigned int reads as GROUP058_VALUE_0.
	 */
	public static final int GROUP058_VALUE_0 = 0;
	public static final int GROUP058_VALUE_1 = 1;
	public static final int GROUP058_VALUE_2 = 2;
	public static final int GROUP058_VALUE_10 = 10;
	public static final int GROUP058_VALUE_30 = 30;
	public static final int GROUP058_VALUE_31 = 31;
	public static final int GROUP058_VALUE_32 = 32;
	public static final int GROUP058_VALUE_40 = 40;
	public static final int GROUP058_VALUE_41 = 41;
	public static final int GROUP058_VALUE_42 = 42;
	public static final int GROUP058_VALUE_43 = 43;
	public static final int GROUP058_VALUE_44 = 44;
	public static final int GROUP058_VALUE_45 = 45;
	public static final int GROUP058_VALUE_46 = 46;
	public static final int GROUP058_VALUE_50 = 50;
	/**
	 * The 60 to 77 stretch, 18 values, is the longest unbroken run in GROUP058.
	 */
	public static final int GROUP058_VALUE_60 = 60;
	public static final int GROUP058_VALUE_61 = 61;
	public static final int GROUP058_VALUE_62 = 62;
	public static final int GROUP058_VALUE_63 = 63;
	public static final int GROUP058_VALUE_64 = 64;
	public static final int GROUP058_VALUE_65 = 65;
	public static final int GROUP058_VALUE_66 = 66;
	public static final int GROUP058_VALUE_67 = 67;
	public static final int GROUP058_VALUE_68 = 68;
	public static final int GROUP058_VALUE_69 = 69;
	public static final int GROUP058_VALUE_70 = 70;
	public static final int GROUP058_VALUE_71 = 71;
	public static final int GROUP058_VALUE_72 = 72;
	public static final int GROUP058_VALUE_73 = 73;
	public static final int GROUP058_VALUE_74 = 74;
	public static final int GROUP058_VALUE_75 = 75;
	public static final int GROUP058_VALUE_76 = 76;
	public static final int GROUP058_VALUE_77 = 77;
	public static final int GROUP058_VALUE_80 = 80;
	public static final int GROUP058_VALUE_81 = 81;
	public static final int GROUP058_VALUE_82 = 82;
	public static final int GROUP058_VALUE_83 = 83;
	public static final int GROUP058_VALUE_90 = 90;
	public static final int GROUP058_VALUE_91 = 91;
	public static final int GROUP058_VALUE_92 = 92;
	public static final int GROUP058_VALUE_93 = 93;
	public static final int GROUP058_VALUE_94 = 94;

	/**
	 * GROUP059 is 0 to 6 plus 17; a table indexed by value would need 18 slots, 10 of them with no
	 * name.
	 */
	public static final int GROUP059_VALUE_0 = 0;
	public static final int GROUP059_VALUE_1 = 1;
	public static final int GROUP059_VALUE_2 = 2;
	public static final int GROUP059_VALUE_3 = 3;
	public static final int GROUP059_VALUE_4 = 4;
	public static final int GROUP059_VALUE_5 = 5;
	public static final int GROUP059_VALUE_6 = 6;
	public static final int GROUP059_VALUE_17 = 17;

	public static final int GROUP060_VALUE_0 = 0;
	public static final int GROUP060_VALUE_1 = 1;

	/**
	 * GROUP061 is 0 to 2.
	 */
	public static final int GROUP061_VALUE_0 = 0;
	public static final int GROUP061_VALUE_1 = 1;
	public static final int GROUP061_VALUE_2 = 2;

	public static final int GROUP062_VALUE_0 = 0;
	public static final int GROUP062_VALUE_1 = 1;

	/**
	 * GROUP063 is 0, 1, 2, 3 and 6; 4 and 5 have no name.
	 */
	public static final int GROUP063_VALUE_0 = 0;
	public static final int GROUP063_VALUE_1 = 1;
	public static final int GROUP063_VALUE_2 = 2;
	public static final int GROUP063_VALUE_3 = 3;
	public static final int GROUP063_VALUE_6 = 6;

	public static final int GROUP064_VALUE_0 = 0;
	public static final int GROUP064_VALUE_1 = 1;

	/**
	 * GROUP065 is 0 to 4 and 6, leaving 5 nameless. It differs from GROUP063 above only by also
	 * holding 4.
	 */
	public static final int GROUP065_VALUE_0 = 0;
	public static final int GROUP065_VALUE_1 = 1;
	public static final int GROUP065_VALUE_2 = 2;
	public static final int GROUP065_VALUE_3 = 3;
	public static final int GROUP065_VALUE_4 = 4;
	public static final int GROUP065_VALUE_6 = 6;

	public static final int GROUP066_VALUE_0 = 0;
	public static final int GROUP066_VALUE_1 = 1;

	public static final int GROUP067_VALUE_0 = 0;
	public static final int GROUP067_VALUE_1 = 1;

	public static final int GROUP068_VALUE_0 = 0;
	public static final int GROUP068_VALUE_1 = 1;

	public static final int GROUP069_VALUE_0 = 0;
	public static final int GROUP069_VALUE_1 = 1;

	/**
	 * GROUP070 is 0 to 2.
	 */
	public static final int GROUP070_VALUE_0 = 0;
	public static final int GROUP070_VALUE_1 = 1;
	public static final int GROUP070_VALUE_2 = 2;

	/**
	 * GROUP071 and GROUP072 below both hold 0 to 3.
	 */
	public static final int GROUP071_VALUE_0 = 0;
	public static final int GROUP071_VALUE_1 = 1;
	public static final int GROUP071_VALUE_2 = 2;
	public static final int GROUP071_VALUE_3 = 3;

	public static final int GROUP072_VALUE_0 = 0;
	public static final int GROUP072_VALUE_1 = 1;
	public static final int GROUP072_VALUE_2 = 2;
	public static final int GROUP072_VALUE_3 = 3;

	/**
	 * GROUP073 is 0 to 2.
	 */
	public static final int GROUP073_VALUE_0 = 0;
	public static final int GROUP073_VALUE_1 = 1;
	public static final int GROUP073_VALUE_2 = 2;

	public static final int GROUP074_VALUE_0 = 0;
	public static final int GROUP074_VALUE_1 = 1;

	/**
	 * GROUP075 covers 0 to 64 except 44, 64 values in all. The top member, 64, needs a seventh
	 * bit, so masking with 0x3F would turn GROUP075_VALUE_64 into 0, the same as GROUP075_VALUE_0.
	 */
	public static final int GROUP075_VALUE_0 = 0;
	public static final int GROUP075_VALUE_1 = 1;
	public static final int GROUP075_VALUE_2 = 2;
	public static final int GROUP075_VALUE_3 = 3;
	public static final int GROUP075_VALUE_4 = 4;
	public static final int GROUP075_VALUE_5 = 5;
	public static final int GROUP075_VALUE_6 = 6;
	public static final int GROUP075_VALUE_7 = 7;
	public static final int GROUP075_VALUE_8 = 8;
	public static final int GROUP075_VALUE_9 = 9;
	public static final int GROUP075_VALUE_10 = 10;
	public static final int GROUP075_VALUE_11 = 11;
	public static final int GROUP075_VALUE_12 = 12;
	public static final int GROUP075_VALUE_13 = 13;
	public static final int GROUP075_VALUE_14 = 14;
	public static final int GROUP075_VALUE_15 = 15;
	public static final int GROUP075_VALUE_16 = 16;
	public static final int GROUP075_VALUE_17 = 17;
	public static final int GROUP075_VALUE_18 = 18;
	public static final int GROUP075_VALUE_19 = 19;
	public static final int GROUP075_VALUE_20 = 20;
	public static final int GROUP075_VALUE_21 = 21;
	public static final int GROUP075_VALUE_22 = 22;
	public static final int GROUP075_VALUE_23 = 23;
	public static final int GROUP075_VALUE_24 = 24;
	public static final int GROUP075_VALUE_25 = 25;
	public static final int GROUP075_VALUE_26 = 26;
	public static final int GROUP075_VALUE_27 = 27;
	public static final int GROUP075_VALUE_28 = 28;
	public static final int GROUP075_VALUE_29 = 29;
	public static final int GROUP075_VALUE_30 = 30;
	public static final int GROUP075_VALUE_31 = 31;
	public static final int GROUP075_VALUE_32 = 32;
	public static final int GROUP075_VALUE_33 = 33;
	public static final int GROUP075_VALUE_34 = 34;
	public static final int GROUP075_VALUE_35 = 35;
	public static final int GROUP075_VALUE_36 = 36;
	public static final int GROUP075_VALUE_37 = 37;
	public static final int GROUP075_VALUE_38 = 38;
	public static final int GROUP075_VALUE_39 = 39;
	public static final int GROUP075_VALUE_40 = 40;
	public static final int GROUP075_VALUE_41 = 41;
	public static final int GROUP075_VALUE_42 = 42;
	/**
	 * 44 has no member here; the run restarts at 45, so a loop from 0 to 64 meets exactly one
	 * nameless value.
	 */
	public static final int GROUP075_VALUE_43 = 43;
	public static final int GROUP075_VALUE_45 = 45;
	public static final int GROUP075_VALUE_46 = 46;
	public static final int GROUP075_VALUE_47 = 47;
	public static final int GROUP075_VALUE_48 = 48;
	public static final int GROUP075_VALUE_49 = 49;
	public static final int GROUP075_VALUE_50 = 50;
	public static final int GROUP075_VALUE_51 = 51;
	public static final int GROUP075_VALUE_52 = 52;
	public static final int GROUP075_VALUE_53 = 53;
	public static final int GROUP075_VALUE_54 = 54;
	public static final int GROUP075_VALUE_55 = 55;
	public static final int GROUP075_VALUE_56 = 56;
	public static final int GROUP075_VALUE_57 = 57;
	public static final int GROUP075_VALUE_58 = 58;
	public static final int GROUP075_VALUE_59 = 59;
	public static final int GROUP075_VALUE_60 = 60;
	public static final int GROUP075_VALUE_61 = 61;
	public static final int GROUP075_VALUE_62 = 62;
	public static final int GROUP075_VALUE_63 = 63;
	public static final int GROUP075_VALUE_64 = 64;

	/**
	 * GROUP076 is 1 and 2.
	 */
	public static final int GROUP076_VALUE_1 = 1;
	public static final int GROUP076_VALUE_2 = 2;

	public static final int GROUP077_VALUE_0 = 0;
	public static final int GROUP077_VALUE_1 = 1;

	/**
	 * GROUP078 and GROUP079 below each consist of the single value 1.
	 */
	public static final int GROUP078_VALUE_1 = 1;

	public static final int GROUP079_VALUE_1 = 1;

	public static final int GROUP080_VALUE_0 = 0;
	public static final int GROUP080_VALUE_1 = 1;

	/**
	 * GROUP081, GROUP082 and GROUP083 below each hold 0 to 2.
	 */
	public static final int GROUP081_VALUE_0 = 0;
	public static final int GROUP081_VALUE_1 = 1;
	public static final int GROUP081_VALUE_2 = 2;

	public static final int GROUP082_VALUE_0 = 0;
	public static final int GROUP082_VALUE_1 = 1;
	public static final int GROUP082_VALUE_2 = 2;

	public static final int GROUP083_VALUE_0 = 0;
	public static final int GROUP083_VALUE_1 = 1;
	public static final int GROUP083_VALUE_2 = 2;

	/**
	 * GROUP084 is 0 and 1023. 1023 is 2 to the 10th minus 1, ten one-bits, so value &
	 * GROUP084_VALUE_1023 keeps the low ten bits: 1500 & 1023 gives 476.
	 */
	public static final int GROUP084_VALUE_0 = 0;
	public static final int GROUP084_VALUE_1023 = 1023;

	public static final int GROUP085_VALUE_0 = 0;
	public static final int GROUP085_VALUE_1 = 1;

	public static final int GROUP086_VALUE_0 = 0;
	public static final int GROUP086_VALUE_1 = 1;

	/**
	 * GROUP087 is 0 to 2.
	 */
	public static final int GROUP087_VALUE_0 = 0;
	public static final int GROUP087_VALUE_1 = 1;
	public static final int GROUP087_VALUE_2 = 2;

	public static final int GROUP088_VALUE_0 = 0;
	public static final int GROUP088_VALUE_1 = 1;

	public static final int GROUP089_VALUE_0 = 0;
	public static final int GROUP089_VALUE_1 = 1;

	public static final int GROUP090_VALUE_0 = 0;
	public static final int GROUP090_VALUE_1 = 1;

	public static final int GROUP091_VALUE_0 = 0;
	public static final int GROUP091_VALUE_1 = 1;

	/**
	 * GROUP092 is 1 and 2; 0 is outside it.
	 */
	public static final int GROUP092_VALUE_1 = 1;
	public static final int GROUP092_VALUE_2 = 2;

	public static final int GROUP093_VALUE_0 = 0;
	public static final int GROUP093_VALUE_1 = 1;

	public static final int GROUP094_VALUE_0 = 0;
	public static final int GROUP094_VALUE_1 = 1;

	public static final int GROUP095_VALUE_0 = 0;
	public static final int GROUP095_VALUE_1 = 1;

	public static final int GROUP096_VALUE_0 = 0;
	public static final int GROUP096_VALUE_1 = 1;

	public static final int GROUP097_VALUE_0 = 0;
	public static final int GROUP097_VALUE_1 = 1;

	public static final int GROUP098_VALUE_0 = 0;
	public static final int GROUP098_VALUE_1 = 1;

	public static final int GROUP099_VALUE_0 = 0;
	public static final int GROUP099_VALUE_1 = 1;

	/**
	 * GROUP100 is 1, 2, 3 and 7; 0 and 4 to 6 have no name.
	 */
	public static final int GROUP100_VALUE_1 = 1;
	public static final int GROUP100_VALUE_2 = 2;
	public static final int GROUP100_VALUE_3 = 3;
	public static final int GROUP100_VALUE_7 = 7;

	/**
	 * GROUP101 is 0 to 4 with no gap.
	 */
	public static final int GROUP101_VALUE_0 = 0;
	public static final int GROUP101_VALUE_1 = 1;
	public static final int GROUP101_VALUE_2 = 2;
	public static final int GROUP101_VALUE_3 = 3;
	public static final int GROUP101_VALUE_4 = 4;

	/**
	 * GROUP102 holds 20 values in three bands: 1 and 2, then 50 to 56, then 150 to 160. The third
	 * band begins exactly 100 above the second and runs four values further, so 157 to 160 have no
	 * counterpart below.
	 */
	public static final int GROUP102_VALUE_1 = 1;
	public static final int GROUP102_VALUE_2 = 2;
	public static final int GROUP102_VALUE_50 = 50;
	public static final int GROUP102_VALUE_51 = 51;
	public static final int GROUP102_VALUE_52 = 52;
	public static final int GROUP102_VALUE_53 = 53;
	public static final int GROUP102_VALUE_54 = 54;
	public static final int GROUP102_VALUE_55 = 55;
	public static final int GROUP102_VALUE_56 = 56;
	public static final int GROUP102_VALUE_150 = 150;
	public static final int GROUP102_VALUE_151 = 151;
	public static final int GROUP102_VALUE_152 = 152;
	public static final int GROUP102_VALUE_153 = 153;
	public static final int GROUP102_VALUE_154 = 154;
	public static final int GROUP102_VALUE_155 = 155;
	public static final int GROUP102_VALUE_156 = 156;
	public static final int GROUP102_VALUE_157 = 157;
	public static final int GROUP102_VALUE_158 = 158;
	public static final int GROUP102_VALUE_159 = 159;
	public static final int GROUP102_VALUE_160 = 160;

	/**
	 * GROUP103 covers 0 to 7, the full range of three bits, so value & 7 leaves each member
	 * unchanged.
	 */
	public static final int GROUP103_VALUE_0 = 0;
	public static final int GROUP103_VALUE_1 = 1;
	public static final int GROUP103_VALUE_2 = 2;
	public static final int GROUP103_VALUE_3 = 3;
	public static final int GROUP103_VALUE_4 = 4;
	public static final int GROUP103_VALUE_5 = 5;
	public static final int GROUP103_VALUE_6 = 6;
	public static final int GROUP103_VALUE_7 = 7;

	/**
	 * GROUP104 holds 35 values in two runs, 0 to 12 and 100 to 121. 13 to 99 are not members, and
	 * 0 means an unassigned int reads as GROUP104_VALUE_0.
	 */
	public static final int GROUP104_VALUE_0 = 0;
	public static final int GROUP104_VALUE_1 = 1;
	public static final int GROUP104_VALUE_2 = 2;
	public static final int GROUP104_VALUE_3 = 3;
	public static final int GROUP104_VALUE_4 = 4;
	public static final int GROUP104_VALUE_5 = 5;
	public static final int GROUP104_VALUE_6 = 6;
	public static final int GROUP104_VALUE_7 = 7;
	public static final int GROUP104_VALUE_8 = 8;
	public static final int GROUP104_VALUE_9 = 9;
	public static final int GROUP104_VALUE_10 = 10;
	public static final int GROUP104_VALUE_11 = 11;
	public static final int GROUP104_VALUE_12 = 12;
	/**
	 * Second run of GROUP104; subtracting 100 maps it onto 0 to 21.
	 */
	public static final int GROUP104_VALUE_100 = 100;
	public static final int GROUP104_VALUE_101 = 101;
	public static final int GROUP104_VALUE_102 = 102;
	public static final int GROUP104_VALUE_103 = 103;
	public static final int GROUP104_VALUE_104 = 104;
	public static final int GROUP104_VALUE_105 = 105;
	public static final int GROUP104_VALUE_106 = 106;
	public static final int GROUP104_VALUE_107 = 107;
	public static final int GROUP104_VALUE_108 = 108;
	public static final int GROUP104_VALUE_109 = 109;
	public static final int GROUP104_VALUE_110 = 110;
	public static final int GROUP104_VALUE_111 = 111;
	public static final int GROUP104_VALUE_112 = 112;
	public static final int GROUP104_VALUE_113 = 113;
	public static final int GROUP104_VALUE_114 = 114;
	public static final int GROUP104_VALUE_115 = 115;
	public static final int GROUP104_VALUE_116 = 116;
	public static final int GROUP104_VALUE_117 = 117;
	public static final int GROUP104_VALUE_118 = 118;
	public static final int GROUP104_VALUE_119 = 119;
	public static final int GROUP104_VALUE_120 = 120;
	public static final int GROUP104_VALUE_121 = 121;

	/**
	 * GROUP105 and GROUP106 below are both the pair 0 and 1.
	 */
	public static final int GROUP105_VALUE_0 = 0;
	public static final int GROUP105_VALUE_1 = 1;

	public static final int GROUP106_VALUE_0 = 0;
	public static final int GROUP106_VALUE_1 = 1;

	/**
	 * GROUP107 is 0 plus the powers of two 1 to 16, bits 0 to 4, so the non-zero members can be
	 * joined with |. ORing all of them gives 31, 2 | 8 gives 10, and 10 & GROUP107_VALUE_4 is 0.
	 * ORing in GROUP107_VALUE_0 changes nothing.
	 */
	public static final int GROUP107_VALUE_0 = 0;
	public static final int GROUP107_VALUE_1 = 1;
	public static final int GROUP107_VALUE_2 = 2;
	public static final int GROUP107_VALUE_4 = 4;
	public static final int GROUP107_VALUE_8 = 8;
	public static final int GROUP107_VALUE_16 = 16;

	/**
	 * GROUP108 holds 0, multiples of 32 from 32 to 224, which are 1 to 7 shifted left by 5 (224 is
	 * 7 << 5), and 1024, 2048 and 3072, which are 1 to 3 shifted left by 10. The two bands use
	 * disjoint bits, so one value from each can be ORed into one int and read back: 96 | 2048
	 * gives 2144, (2144 >> 5) & 7 is 3 and (2144 >> 10) & 3 is 2.
	 */
	public static final int GROUP108_VALUE_0 = 0;
	public static final int GROUP108_VALUE_32 = 32;
	public static final int GROUP108_VALUE_64 = 64;
	public static final int GROUP108_VALUE_96 = 96;
	/**
	 * From 128 upward these members exceed the byte range, so a cast to byte goes negative: (byte)
	 * 160 is -96, and (byte) 1024 is 0.
	 */
	public static final int GROUP108_VALUE_128 = 128;
	public static final int GROUP108_VALUE_160 = 160;
	public static final int GROUP108_VALUE_192 = 192;
	public static final int GROUP108_VALUE_224 = 224;
	public static final int GROUP108_VALUE_1024 = 1024;
	public static final int GROUP108_VALUE_2048 = 2048;
	public static final int GROUP108_VALUE_3072 = 3072;

	/**
	 * GROUP109 is 0, 1 and 9; 2 to 8 have no name.
	 */
	public static final int GROUP109_VALUE_0 = 0;
	public static final int GROUP109_VALUE_1 = 1;
	public static final int GROUP109_VALUE_9 = 9;

	/**
	 * GROUP110 is 0 to 2.
	 */
	public static final int GROUP110_VALUE_0 = 0;
	public static final int GROUP110_VALUE_1 = 1;
	public static final int GROUP110_VALUE_2 = 2;

	public static final int GROUP111_VALUE_1 = 1;
	public static final int GROUP111_VALUE_2 = 2;

	/**
	 * GROUP112 holds only even numbers, 2, 4 and 6; dividing by 2 maps them to 1 to 3, and 0 is
	 * not a member.
	 */
	public static final int GROUP112_VALUE_2 = 2;
	public static final int GROUP112_VALUE_4 = 4;
	public static final int GROUP112_VALUE_6 = 6;

	/**
	 * GROUP113 is 1 to 4 and GROUP114 below is 1 to 5; neither includes 0.
	 */
	public static final int GROUP113_VALUE_1 = 1;
	public static final int GROUP113_VALUE_2 = 2;
	public static final int GROUP113_VALUE_3 = 3;
	public static final int GROUP113_VALUE_4 = 4;

	public static final int GROUP114_VALUE_1 = 1;
	public static final int GROUP114_VALUE_2 = 2;
	public static final int GROUP114_VALUE_3 = 3;
	public static final int GROUP114_VALUE_4 = 4;
	public static final int GROUP114_VALUE_5 = 5;

	/**
	 * GROUP115 is 4, 5, 6 and 13. Its smallest member is 4, so 0 to 3 and 7 to 12 fall outside it.
	 */
	public static final int GROUP115_VALUE_4 = 4;
	public static final int GROUP115_VALUE_5 = 5;
	public static final int GROUP115_VALUE_6 = 6;
	public static final int GROUP115_VALUE_13 = 13;

	/**
	 * GROUP116 is 1 to 4, the same values as GROUP113.
	 */
	public static final int GROUP116_VALUE_1 = 1;
	public static final int GROUP116_VALUE_2 = 2;
	public static final int GROUP116_VALUE_3 = 3;
	public static final int GROUP116_VALUE_4 = 4;

	/**
	 * GROUP117 runs 1 to 53 without a gap. A table indexed by value needs 54 slots with slot 0
	 * unused, or value - 1 maps the group onto 0 to 52.
	 */
	public static final int GROUP117_VALUE_1 = 1;
	public static final int GROUP117_VALUE_2 = 2;
	public static final int GROUP117_VALUE_3 = 3;
	public static final int GROUP117_VALUE_4 = 4;
	public static final int GROUP117_VALUE_5 = 5;
	public static final int GROUP117_VALUE_6 = 6;
	public static final int GROUP117_VALUE_7 = 7;
	public static final int GROUP117_VALUE_8 = 8;
	public static final int GROUP117_VALUE_9 = 9;
	public static final int GROUP117_VALUE_10 = 10;
	public static final int GROUP117_VALUE_11 = 11;
	public static final int GROUP117_VALUE_12 = 12;
	public static final int GROUP117_VALUE_13 = 13;
	public static final int GROUP117_VALUE_14 = 14;
	public static final int GROUP117_VALUE_15 = 15;
	public static final int GROUP117_VALUE_16 = 16;
	public static final int GROUP117_VALUE_17 = 17;
	public static final int GROUP117_VALUE_18 = 18;
	public static final int GROUP117_VALUE_19 = 19;
	public static final int GROUP117_VALUE_20 = 20;
	public static final int GROUP117_VALUE_21 = 21;
	public static final int GROUP117_VALUE_22 = 22;
	public static final int GROUP117_VALUE_23 = 23;
	public static final int GROUP117_VALUE_24 = 24;
	public static final int GROUP117_VALUE_25 = 25;
	public static final int GROUP117_VALUE_26 = 26;
	public static final int GROUP117_VALUE_27 = 27;
	public static final int GROUP117_VALUE_28 = 28;
	public static final int GROUP117_VALUE_29 = 29;
	public static final int GROUP117_VALUE_30 = 30;
	public static final int GROUP117_VALUE_31 = 31;
	public static final int GROUP117_VALUE_32 = 32;
	public static final int GROUP117_VALUE_33 = 33;
	public static final int GROUP117_VALUE_34 = 34;
	public static final int GROUP117_VALUE_35 = 35;
	public static final int GROUP117_VALUE_36 = 36;
	public static final int GROUP117_VALUE_37 = 37;
	public static final int GROUP117_VALUE_38 = 38;
	public static final int GROUP117_VALUE_39 = 39;
	public static final int GROUP117_VALUE_40 = 40;
	public static final int GROUP117_VALUE_41 = 41;
	public static final int GROUP117_VALUE_42 = 42;
	public static final int GROUP117_VALUE_43 = 43;
	public static final int GROUP117_VALUE_44 = 44;
	public static final int GROUP117_VALUE_45 = 45;
	public static final int GROUP117_VALUE_46 = 46;
	public static final int GROUP117_VALUE_47 = 47;
	public static final int GROUP117_VALUE_48 = 48;
	public static final int GROUP117_VALUE_49 = 49;
	public static final int GROUP117_VALUE_50 = 50;
	public static final int GROUP117_VALUE_51 = 51;
	public static final int GROUP117_VALUE_52 = 52;
	public static final int GROUP117_VALUE_53 = 53;

	/**
	 * GROUP118 holds 105 values: 0 to 3, 6 to 66, 71 to 104, 119 to 122, 191 and 192. 4, 5, 67 to
	 * 70, 105 to 118 and 123 to 190 have no name, so a membership test needs the constants
	 * themselves, not a range.
	 */
	public static final int GROUP118_VALUE_0 = 0;
	public static final int GROUP118_VALUE_1 = 1;
	public static final int GROUP118_VALUE_2 = 2;
	public static final int GROUP118_VALUE_3 = 3;
	public static final int GROUP118_VALUE_6 = 6;
	public static final int GROUP118_VALUE_7 = 7;
	public static final int GROUP118_VALUE_8 = 8;
	public static final int GROUP118_VALUE_9 = 9;
	public static final int GROUP118_VALUE_10 = 10;
	public static final int GROUP118_VALUE_11 = 11;
	public static final int GROUP118_VALUE_12 = 12;
	public static final int GROUP118_VALUE_13 = 13;
	public static final int GROUP118_VALUE_14 = 14;
	public static final int GROUP118_VALUE_15 = 15;
	public static final int GROUP118_VALUE_16 = 16;
	public static final int GROUP118_VALUE_17 = 17;
	public static final int GROUP118_VALUE_18 = 18;
	public static final int GROUP118_VALUE_19 = 19;
	public static final int GROUP118_VALUE_20 = 20;
	public static final int GROUP118_VALUE_21 = 21;
	public static final int GROUP118_VALUE_22 = 22;
	public static final int GROUP118_VALUE_23 = 23;
	public static final int GROUP118_VALUE_24 = 24;
	public static final int GROUP118_VALUE_25 = 25;
	public static final int GROUP118_VALUE_26 = 26;
	public static final int GROUP118_VALUE_27 = 27;
	public static final int GROUP118_VALUE_28 = 28;
	public static final int GROUP118_VALUE_29 = 29;
	public static final int GROUP118_VALUE_30 = 30;
	public static final int GROUP118_VALUE_31 = 31;
	public static final int GROUP118_VALUE_32 = 32;
	public static final int GROUP118_VALUE_33 = 33;
	public static final int GROUP118_VALUE_34 = 34;
	public static final int GROUP118_VALUE_35 = 35;
	public static final int GROUP118_VALUE_36 = 36;
	public static final int GROUP118_VALUE_37 = 37;
	public static final int GROUP118_VALUE_38 = 38;
	public static final int GROUP118_VALUE_39 = 39;
	public static final int GROUP118_VALUE_40 = 40;
	public static final int GROUP118_VALUE_41 = 41;
	public static final int GROUP118_VALUE_42 = 42;
	public static final int GROUP118_VALUE_43 = 43;
	public static final int GROUP118_VALUE_44 = 44;
	public static final int GROUP118_VALUE_45 = 45;
	public static final int GROUP118_VALUE_46 = 46;
	public static final int GROUP118_VALUE_47 = 47;
	public static final int GROUP118_VALUE_48 = 48;
	public static final int GROUP118_VALUE_49 = 49;
	public static final int GROUP118_VALUE_50 = 50;
	public static final int GROUP118_VALUE_51 = 51;
	public static final int GROUP118_VALUE_52 = 52;
	public static final int GROUP118_VALUE_53 = 53;
	public static final int GROUP118_VALUE_54 = 54;
	public static final int GROUP118_VALUE_55 = 55;
	public static final int GROUP118_VALUE_56 = 56;
	public static final int GROUP118_VALUE_57 = 57;
	public static final int GROUP118_VALUE_58 = 58;
	public static final int GROUP118_VALUE_59 = 59;
	public static final int GROUP118_VALUE_60 = 60;
	public static final int GROUP118_VALUE_61 = 61;
	public static final int GROUP118_VALUE_62 = 62;
	public static final int GROUP118_VALUE_63 = 63;
	public static final int GROUP118_VALUE_64 = 64;
	public static final int GROUP118_VALUE_65 = 65;
	public static final int GROUP118_VALUE_66 = 66;
	/**
	 * After 66 the run restarts at 71; 67 to 70 are not members of GROUP118.
	 */
	public static final int GROUP118_VALUE_71 = 71;
	public static final int GROUP118_VALUE_72 = 72;
	public static final int GROUP118_VALUE_73 = 73;
	public static final int GROUP118_VALUE_74 = 74;
	public static final int GROUP118_VALUE_75 = 75;
	public static final int GROUP118_VALUE_76 = 76;
	public static final int GROUP118_VALUE_77 = 77;
	public static final int GROUP118_VALUE_78 = 78;
	public static final int GROUP118_VALUE_79 = 79;
	public static final int GROUP118_VALUE_80 = 80;
	public static final int GROUP118_VALUE_81 = 81;
	public static final int GROUP118_VALUE_82 = 82;
	public static final int GROUP118_VALUE_83 = 83;
	public static final int GROUP118_VALUE_84 = 84;
	public static final int GROUP118_VALUE_85 = 85;
	public static final int GROUP118_VALUE_86 = 86;
	public static final int GROUP118_VALUE_87 = 87;
	public static final int GROUP118_VALUE_88 = 88;
	public static final int GROUP118_VALUE_89 = 89;
	public static final int GROUP118_VALUE_90 = 90;
	public static final int GROUP118_VALUE_91 = 91;
	public static final int GROUP118_VALUE_92 = 92;
	public static final int GROUP118_VALUE_93 = 93;
	public static final int GROUP118_VALUE_94 = 94;
	public static final int GROUP118_VALUE_95 = 95;
	public static final int GROUP118_VALUE_96 = 96;
	public static final int GROUP118_VALUE_97 = 97;
	public static final int GROUP118_VALUE_98 = 98;
	public static final int GROUP118_VALUE_99 = 99;
	public static final int GROUP118_VALUE_100 = 100;
	public static final int GROUP118_VALUE_101 = 101;
	public static final int GROUP118_VALUE_102 = 102;
	public static final int GROUP118_VALUE_103 = 103;
	public static final int GROUP118_VALUE_104 = 104;
	/**
	 * The 119 to 122 run is the last stretch under 128, the limit of a signed byte.
	 */
	public static final int GROUP118_VALUE_119 = 119;
	public static final int GROUP118_VALUE_120 = 120;
	public static final int GROUP118_VALUE_121 = 121;
	public static final int GROUP118_VALUE_122 = 122;
	/**
	 * 191 and 192 lie above 127, so stored in a Java byte they become -65 and -64.
	 */
	public static final int GROUP118_VALUE_191 = 191;
	public static final int GROUP118_VALUE_192 = 192;

	/**
	 * GROUP119 holds 66 values: 1 to 20, 22, 23, 25 to 39, 42, 44 and 45, then 1001 to 1023 and
	 * 1025 to 1027. 21, 24, 40, 41, 43, 1024 and everything from 46 to 1000 are outside it.
	 */
	public static final int GROUP119_VALUE_1 = 1;
	public static final int GROUP119_VALUE_2 = 2;
	public static final int GROUP119_VALUE_3 = 3;
	public static final int GROUP119_VALUE_4 = 4;
	public static final int GROUP119_VALUE_5 = 5;
	public static final int GROUP119_VALUE_6 = 6;
	public static final int GROUP119_VALUE_7 = 7;
	public static final int GROUP119_VALUE_8 = 8;
	public static final int GROUP119_VALUE_9 = 9;
	public static final int GROUP119_VALUE_10 = 10;
	public static final int GROUP119_VALUE_11 = 11;
	public static final int GROUP119_VALUE_12 = 12;
	public static final int GROUP119_VALUE_13 = 13;
	public static final int GROUP119_VALUE_14 = 14;
	public static final int GROUP119_VALUE_15 = 15;
	public static final int GROUP119_VALUE_16 = 16;
	public static final int GROUP119_VALUE_17 = 17;
	public static final int GROUP119_VALUE_18 = 18;
	public static final int GROUP119_VALUE_19 = 19;
	public static final int GROUP119_VALUE_20 = 20;
	/**
	 * 21 is skipped here and 24 two entries later, so the low band has two holes between 20 and
	 * 25.
	 */
	public static final int GROUP119_VALUE_22 = 22;
	public static final int GROUP119_VALUE_23 = 23;
	public static final int GROUP119_VALUE_25 = 25;
	public static final int GROUP119_VALUE_26 = 26;
	public static final int GROUP119_VALUE_27 = 27;
	public static final int GROUP119_VALUE_28 = 28;
	public static final int GROUP119_VALUE_29 = 29;
	public static final int GROUP119_VALUE_30 = 30;
	public static final int GROUP119_VALUE_31 = 31;
	public static final int GROUP119_VALUE_32 = 32;
	public static final int GROUP119_VALUE_33 = 33;
	public static final int GROUP119_VALUE_34 = 34;
	public static final int GROUP119_VALUE_35 = 35;
	public static final int GROUP119_VALUE_36 = 36;
	public static final int GROUP119_VALUE_37 = 37;
	public static final int GROUP119_VALUE_38 = 38;
	public static final int GROUP119_VALUE_39 = 39;
	public static final int GROUP119_VALUE_42 = 42;
	public static final int GROUP119_VALUE_44 = 44;
	public static final int GROUP119_VALUE_45 = 45;
	/**
	 * Subtracting 1000 from the high band gives 1 to 23 and 25 to 27. That follows the low band's
	 * start but not exactly, since here 21 is present and only 24 is skipped.
	 */
	public static final int GROUP119_VALUE_1001 = 1001;
	public static final int GROUP119_VALUE_1002 = 1002;
	public static final int GROUP119_VALUE_1003 = 1003;
	public static final int GROUP119_VALUE_1004 = 1004;
	public static final int GROUP119_VALUE_1005 = 1005;
	public static final int GROUP119_VALUE_1006 = 1006;
	public static final int GROUP119_VALUE_1007 = 1007;
	public static final int GROUP119_VALUE_1008 = 1008;
	public static final int GROUP119_VALUE_1009 = 1009;
	public static final int GROUP119_VALUE_1010 = 1010;
	public static final int GROUP119_VALUE_1011 = 1011;
	public static final int GROUP119_VALUE_1012 = 1012;
	public static final int GROUP119_VALUE_1013 = 1013;
	public static final int GROUP119_VALUE_1014 = 1014;
	public static final int GROUP119_VALUE_1015 = 1015;
	public static final int GROUP119_VALUE_1016 = 1016;
	public static final int GROUP119_VALUE_1017 = 1017;
	public static final int GROUP119_VALUE_1018 = 1018;
	public static final int GROUP119_VALUE_1019 = 1019;
	public static final int GROUP119_VALUE_1020 = 1020;
	public static final int GROUP119_VALUE_1021 = 1021;
	public static final int GROUP119_VALUE_1022 = 1022;
	public static final int GROUP119_VALUE_1023 = 1023;
	/**
	 * 1024 itself has no member; the high band resumes at 1025 and ends at 1027.
	 */
	public static final int GROUP119_VALUE_1025 = 1025;
	public static final int GROUP119_VALUE_1026 = 1026;
	public static final int GROUP119_VALUE_1027 = 1027;

	/**
	 * GROUP120 runs 1 to 22 without a gap.
	 */
	public static final int GROUP120_VALUE_1 = 1;
	public static final int GROUP120_VALUE_2 = 2;
	public static final int GROUP120_VALUE_3 = 3;
	public static final int GROUP120_VALUE_4 = 4;
	public static final int GROUP120_VALUE_5 = 5;
	public static final int GROUP120_VALUE_6 = 6;
	public static final int GROUP120_VALUE_7 = 7;
	public static final int GROUP120_VALUE_8 = 8;
	public static final int GROUP120_VALUE_9 = 9;
	public static final int GROUP120_VALUE_10 = 10;
	public static final int GROUP120_VALUE_11 = 11;
	public static final int GROUP120_VALUE_12 = 12;
	public static final int GROUP120_VALUE_13 = 13;
	public static final int GROUP120_VALUE_14 = 14;
	public static final int GROUP120_VALUE_15 = 15;
	public static final int GROUP120_VALUE_16 = 16;
	public static final int GROUP120_VALUE_17 = 17;
	public static final int GROUP120_VALUE_18 = 18;
	public static final int GROUP120_VALUE_19 = 19;
	public static final int GROUP120_VALUE_20 = 20;
	public static final int GROUP120_VALUE_21 = 21;
	public static final int GROUP120_VALUE_22 = 22;

	/**
	 * GROUP121 through GROUP124 below each hold exactly 1 to 54, four identical sets of 54 values,
	 * so the compiler cannot tell a value of one group from the same value of another.
	 */
	public static final int GROUP121_VALUE_1 = 1;
	public static final int GROUP121_VALUE_2 = 2;
	public static final int GROUP121_VALUE_3 = 3;
	public static final int GROUP121_VALUE_4 = 4;
	public static final int GROUP121_VALUE_5 = 5;
	public static final int GROUP121_VALUE_6 = 6;
	public static final int GROUP121_VALUE_7 = 7;
	public static final int GROUP121_VALUE_8 = 8;
	public static final int GROUP121_VALUE_9 = 9;
	public static final int GROUP121_VALUE_10 = 10;
	public static final int GROUP121_VALUE_11 = 11;
	public static final int GROUP121_VALUE_12 = 12;
	public static final int GROUP121_VALUE_13 = 13;
	public static final int GROUP121_VALUE_14 = 14;
	public static final int GROUP121_VALUE_15 = 15;
	public static final int GROUP121_VALUE_16 = 16;
	public static final int GROUP121_VALUE_17 = 17;
	public static final int GROUP121_VALUE_18 = 18;
	public static final int GROUP121_VALUE_19 = 19;
	public static final int GROUP121_VALUE_20 = 20;
	public static final int GROUP121_VALUE_21 = 21;
	public static final int GROUP121_VALUE_22 = 22;
	public static final int GROUP121_VALUE_23 = 23;
	public static final int GROUP121_VALUE_24 = 24;
	public static final int GROUP121_VALUE_25 = 25;
	public static final int GROUP121_VALUE_26 = 26;
	public static final int GROUP121_VALUE_27 = 27;
	public static final int GROUP121_VALUE_28 = 28;
	public static final int GROUP121_VALUE_29 = 29;
	public static final int GROUP121_VALUE_30 = 30;
	public static final int GROUP121_VALUE_31 = 31;
	public static final int GROUP121_VALUE_32 = 32;
	public static final int GROUP121_VALUE_33 = 33;
	public static final int GROUP121_VALUE_34 = 34;
	public static final int GROUP121_VALUE_35 = 35;
	public static final int GROUP121_VALUE_36 = 36;
	public static final int GROUP121_VALUE_37 = 37;
	public static final int GROUP121_VALUE_38 = 38;
	public static final int GROUP121_VALUE_39 = 39;
	public static final int GROUP121_VALUE_40 = 40;
	public static final int GROUP121_VALUE_41 = 41;
	public static final int GROUP121_VALUE_42 = 42;
	public static final int GROUP121_VALUE_43 = 43;
	public static final int GROUP121_VALUE_44 = 44;
	public static final int GROUP121_VALUE_45 = 45;
	public static final int GROUP121_VALUE_46 = 46;
	public static final int GROUP121_VALUE_47 = 47;
	public static final int GROUP121_VALUE_48 = 48;
	public static final int GROUP121_VALUE_49 = 49;
	public static final int GROUP121_VALUE_50 = 50;
	public static final int GROUP121_VALUE_51 = 51;
	public static final int GROUP121_VALUE_52 = 52;
	public static final int GROUP121_VALUE_53 = 53;
	public static final int GROUP121_VALUE_54 = 54;

	public static final int GROUP122_VALUE_1 = 1;
	public static final int GROUP122_VALUE_2 = 2;
	public static final int GROUP122_VALUE_3 = 3;
	public static final int GROUP122_VALUE_4 = 4;
	public static final int GROUP122_VALUE_5 = 5;
	public static final int GROUP122_VALUE_6 = 6;
	public static final int GROUP122_VALUE_7 = 7;
	public static final int GROUP122_VALUE_8 = 8;
	public static final int GROUP122_VALUE_9 = 9;
	public static final int GROUP122_VALUE_10 = 10;
	public static final int GROUP122_VALUE_11 = 11;
	public static final int GROUP122_VALUE_12 = 12;
	public static final int GROUP122_VALUE_13 = 13;
	public static final int GROUP122_VALUE_14 = 14;
	public static final int GROUP122_VALUE_15 = 15;
	public static final int GROUP122_VALUE_16 = 16;
	public static final int GROUP122_VALUE_17 = 17;
	public static final int GROUP122_VALUE_18 = 18;
	public static final int GROUP122_VALUE_19 = 19;
	public static final int GROUP122_VALUE_20 = 20;
	public static final int GROUP122_VALUE_21 = 21;
	public static final int GROUP122_VALUE_22 = 22;
	public static final int GROUP122_VALUE_23 = 23;
	public static final int GROUP122_VALUE_24 = 24;
	public static final int GROUP122_VALUE_25 = 25;
	public static final int GROUP122_VALUE_26 = 26;
	public static final int GROUP122_VALUE_27 = 27;
	public static final int GROUP122_VALUE_28 = 28;
	public static final int GROUP122_VALUE_29 = 29;
	public static final int GROUP122_VALUE_30 = 30;
	public static final int GROUP122_VALUE_31 = 31;
	public static final int GROUP122_VALUE_32 = 32;
	public static final int GROUP122_VALUE_33 = 33;
	public static final int GROUP122_VALUE_34 = 34;
	public static final int GROUP122_VALUE_35 = 35;
	public static final int GROUP122_VALUE_36 = 36;
	public static final int GROUP122_VALUE_37 = 37;
	public static final int GROUP122_VALUE_38 = 38;
	public static final int GROUP122_VALUE_39 = 39;
	public static final int GROUP122_VALUE_40 = 40;
	public static final int GROUP122_VALUE_41 = 41;
	public static final int GROUP122_VALUE_42 = 42;
	public static final int GROUP122_VALUE_43 = 43;
	public static final int GROUP122_VALUE_44 = 44;
	public static final int GROUP122_VALUE_45 = 45;
	public static final int GROUP122_VALUE_46 = 46;
	public static final int GROUP122_VALUE_47 = 47;
	public static final int GROUP122_VALUE_48 = 48;
	public static final int GROUP122_VALUE_49 = 49;
	public static final int GROUP122_VALUE_50 = 50;
	public static final int GROUP122_VALUE_51 = 51;
	public static final int GROUP122_VALUE_52 = 52;
	public static final int GROUP122_VALUE_53 = 53;
	public static final int GROUP122_VALUE_54 = 54;

	public static final int GROUP123_VALUE_1 = 1;
	public static final int GROUP123_VALUE_2 = 2;
	public static final int GROUP123_VALUE_3 = 3;
	public static final int GROUP123_VALUE_4 = 4;
	public static final int GROUP123_VALUE_5 = 5;
	public static final int GROUP123_VALUE_6 = 6;
	public static final int GROUP123_VALUE_7 = 7;
	public static final int GROUP123_VALUE_8 = 8;
	public static final int GROUP123_VALUE_9 = 9;
	public static final int GROUP123_VALUE_10 = 10;
	public static final int GROUP123_VALUE_11 = 11;
	public static final int GROUP123_VALUE_12 = 12;
	public static final int GROUP123_VALUE_13 = 13;
	public static final int GROUP123_VALUE_14 = 14;
	public static final int GROUP123_VALUE_15 = 15;
	public static final int GROUP123_VALUE_16 = 16;
	public static final int GROUP123_VALUE_17 = 17;
	public static final int GROUP123_VALUE_18 = 18;
	public static final int GROUP123_VALUE_19 = 19;
	public static final int GROUP123_VALUE_20 = 20;
	public static final int GROUP123_VALUE_21 = 21;
	public static final int GROUP123_VALUE_22 = 22;
	public static final int GROUP123_VALUE_23 = 23;
	public static final int GROUP123_VALUE_24 = 24;
	public static final int GROUP123_VALUE_25 = 25;
	public static final int GROUP123_VALUE_26 = 26;
	public static final int GROUP123_VALUE_27 = 27;
	public static final int GROUP123_VALUE_28 = 28;
	public static final int GROUP123_VALUE_29 = 29;
	public static final int GROUP123_VALUE_30 = 30;
	public static final int GROUP123_VALUE_31 = 31;
	public static final int GROUP123_VALUE_32 = 32;
	public static final int GROUP123_VALUE_33 = 33;
	public static final int GROUP123_VALUE_34 = 34;
	public static final int GROUP123_VALUE_35 = 35;
	public static final int GROUP123_VALUE_36 = 36;
	public static final int GROUP123_VALUE_37 = 37;
	public static final int GROUP123_VALUE_38 = 38;
	public static final int GROUP123_VALUE_39 = 39;
	public static final int GROUP123_VALUE_40 = 40;
	public static final int GROUP123_VALUE_41 = 41;
	public static final int GROUP123_VALUE_42 = 42;
	public static final int GROUP123_VALUE_43 = 43;
	public static final int GROUP123_VALUE_44 = 44;
	public static final int GROUP123_VALUE_45 = 45;
	public static final int GROUP123_VALUE_46 = 46;
	public static final int GROUP123_VALUE_47 = 47;
	public static final int GROUP123_VALUE_48 = 48;
	public static final int GROUP123_VALUE_49 = 49;
	public static final int GROUP123_VALUE_50 = 50;
	public static final int GROUP123_VALUE_51 = 51;
	public static final int GROUP123_VALUE_52 = 52;
	public static final int GROUP123_VALUE_53 = 53;
	public static final int GROUP123_VALUE_54 = 54;

	public static final int GROUP124_VALUE_1 = 1;
	public static final int GROUP124_VALUE_2 = 2;
	public static final int GROUP124_VALUE_3 = 3;
	public static final int GROUP124_VALUE_4 = 4;
	public static final int GROUP124_VALUE_5 = 5;
	public static final int GROUP124_VALUE_6 = 6;
	public static final int GROUP124_VALUE_7 = 7;
	public static final int GROUP124_VALUE_8 = 8;
	public static final int GROUP124_VALUE_9 = 9;
	public static final int GROUP124_VALUE_10 = 10;
	public static final int GROUP124_VALUE_11 = 11;
	public static final int GROUP124_VALUE_12 = 12;
	public static final int GROUP124_VALUE_13 = 13;
	public static final int GROUP124_VALUE_14 = 14;
	public static final int GROUP124_VALUE_15 = 15;
	public static final int GROUP124_VALUE_16 = 16;
	public static final int GROUP124_VALUE_17 = 17;
	public static final int GROUP124_VALUE_18 = 18;
	public static final int GROUP124_VALUE_19 = 19;
	public static final int GROUP124_VALUE_20 = 20;
	public static final int GROUP124_VALUE_21 = 21;
	public static final int GROUP124_VALUE_22 = 22;
	public static final int GROUP124_VALUE_23 = 23;
	public static final int GROUP124_VALUE_24 = 24;
	public static final int GROUP124_VALUE_25 = 25;
	public static final int GROUP124_VALUE_26 = 26;
	public static final int GROUP124_VALUE_27 = 27;
	public static final int GROUP124_VALUE_28 = 28;
	public static final int GROUP124_VALUE_29 = 29;
	public static final int GROUP124_VALUE_30 = 30;
	public static final int GROUP124_VALUE_31 = 31;
	public static final int GROUP124_VALUE_32 = 32;
	public static final int GROUP124_VALUE_33 = 33;
	public static final int GROUP124_VALUE_34 = 34;
	public static final int GROUP124_VALUE_35 = 35;
	public static final int GROUP124_VALUE_36 = 36;
	public static final int GROUP124_VALUE_37 = 37;
	public static final int GROUP124_VALUE_38 = 38;
	public static final int GROUP124_VALUE_39 = 39;
	public static final int GROUP124_VALUE_40 = 40;
	public static final int GROUP124_VALUE_41 = 41;
	public static final int GROUP124_VALUE_42 = 42;
	public static final int GROUP124_VALUE_43 = 43;
	public static final int GROUP124_VALUE_44 = 44;
	public static final int GROUP124_VALUE_45 = 45;
	public static final int GROUP124_VALUE_46 = 46;
	public static final int GROUP124_VALUE_47 = 47;
	public static final int GROUP124_VALUE_48 = 48;
	public static final int GROUP124_VALUE_49 = 49;
	public static final int GROUP124_VALUE_50 = 50;
	public static final int GROUP124_VALUE_51 = 51;
	public static final int GROUP124_VALUE_52 = 52;
	public static final int GROUP124_VALUE_53 = 53;
	public static final int GROUP124_VALUE_54 = 54;

	/**
	 * GROUP125 is 1 and 2.
	 */
	public static final int GROUP125_VALUE_1 = 1;
	public static final int GROUP125_VALUE_2 = 2;

	/**
	 * GROUP126 is 1 to 4.
	 */
	public static final int GROUP126_VALUE_1 = 1;
	public static final int GROUP126_VALUE_2 = 2;
	public static final int GROUP126_VALUE_3 = 3;
	public static final int GROUP126_VALUE_4 = 4;

	/**
	 * GROUP127 holds 1 to 35 except 32, 34 values; GROUP128 below has the same set. A loop from 1
	 * to 35 meets one nameless value, 32.
	 */
	public static final int GROUP127_VALUE_1 = 1;
	public static final int GROUP127_VALUE_2 = 2;
	public static final int GROUP127_VALUE_3 = 3;
	public static final int GROUP127_VALUE_4 = 4;
	public static final int GROUP127_VALUE_5 = 5;
	public static final int GROUP127_VALUE_6 = 6;
	public static final int GROUP127_VALUE_7 = 7;
	public static final int GROUP127_VALUE_8 = 8;
	public static final int GROUP127_VALUE_9 = 9;
	public static final int GROUP127_VALUE_10 = 10;
	public static final int GROUP127_VALUE_11 = 11;
	public static final int GROUP127_VALUE_12 = 12;
	public static final int GROUP127_VALUE_13 = 13;
	public static final int GROUP127_VALUE_14 = 14;
	public static final int GROUP127_VALUE_15 = 15;
	public static final int GROUP127_VALUE_16 = 16;
	public static final int GROUP127_VALUE_17 = 17;
	public static final int GROUP127_VALUE_18 = 18;
	public static final int GROUP127_VALUE_19 = 19;
	public static final int GROUP127_VALUE_20 = 20;
	public static final int GROUP127_VALUE_21 = 21;
	public static final int GROUP127_VALUE_22 = 22;
	public static final int GROUP127_VALUE_23 = 23;
	public static final int GROUP127_VALUE_24 = 24;
	public static final int GROUP127_VALUE_25 = 25;
	public static final int GROUP127_VALUE_26 = 26;
	public static final int GROUP127_VALUE_27 = 27;
	public static final int GROUP127_VALUE_28 = 28;
	public static final int GROUP127_VALUE_29 = 29;
	public static final int GROUP127_VALUE_30 = 30;
	public static final int GROUP127_VALUE_31 = 31;
	/**
	 * After 31 this group jumps to 33; 32 has no constant here.
	 */
	public static final int GROUP127_VALUE_33 = 33;
	public static final int GROUP127_VALUE_34 = 34;
	public static final int GROUP127_VALUE_35 = 35;

	public static final int GROUP128_VALUE_1 = 1;
	public static final int GROUP128_VALUE_2 = 2;
	public static final int GROUP128_VALUE_3 = 3;
	public static final int GROUP128_VALUE_4 = 4;
	public static final int GROUP128_VALUE_5 = 5;
	public static final int GROUP128_VALUE_6 = 6;
	public static final int GROUP128_VALUE_7 = 7;
	public static final int GROUP128_VALUE_8 = 8;
	public static final int GROUP128_VALUE_9 = 9;
	public static final int GROUP128_VALUE_10 = 10;
	public static final int GROUP128_VALUE_11 = 11;
	public static final int GROUP128_VALUE_12 = 12;
	public static final int GROUP128_VALUE_13 = 13;
	public static final int GROUP128_VALUE_14 = 14;
	public static final int GROUP128_VALUE_15 = 15;
	public static final int GROUP128_VALUE_16 = 16;
	public static final int GROUP128_VALUE_17 = 17;
	public static final int GROUP128_VALUE_18 = 18;
	public static final int GROUP128_VALUE_19 = 19;
	public static final int GROUP128_VALUE_20 = 20;
	public static final int GROUP128_VALUE_21 = 21;
	public static final int GROUP128_VALUE_22 = 22;
	public static final int GROUP128_VALUE_23 = 23;
	public static final int GROUP128_VALUE_24 = 24;
	public static final int GROUP128_VALUE_25 = 25;
	public static final int GROUP128_VALUE_26 = 26;
	public static final int GROUP128_VALUE_27 = 27;
	public static final int GROUP128_VALUE_28 = 28;
	public static final int GROUP128_VALUE_29 = 29;
	public static final int GROUP128_VALUE_30 = 30;
	public static final int GROUP128_VALUE_31 = 31;
	/**
	 * Same jump as in GROUP127: after 31 the next member of GROUP128 is 33.
	 */
	public static final int GROUP128_VALUE_33 = 33;
	public static final int GROUP128_VALUE_34 = 34;
	public static final int GROUP128_VALUE_35 = 35;

	/**
	 * GROUP129 runs 1 to 78 without a gap, and GROUP130 below repeats the same 78 values.
	 */
	public static final int GROUP129_VALUE_1 = 1;
	public static final int GROUP129_VALUE_2 = 2;
	public static final int GROUP129_VALUE_3 = 3;
	public static final int GROUP129_VALUE_4 = 4;
	public static final int GROUP129_VALUE_5 = 5;
	public static final int GROUP129_VALUE_6 = 6;
	public static final int GROUP129_VALUE_7 = 7;
	public static final int GROUP129_VALUE_8 = 8;
	public static final int GROUP129_VALUE_9 = 9;
	public static final int GROUP129_VALUE_10 = 10;
	public static final int GROUP129_VALUE_11 = 11;
	public static final int GROUP129_VALUE_12 = 12;
	public static final int GROUP129_VALUE_13 = 13;
	public static final int GROUP129_VALUE_14 = 14;
	public static final int GROUP129_VALUE_15 = 15;
	public static final int GROUP129_VALUE_16 = 16;
	public static final int GROUP129_VALUE_17 = 17;
	public static final int GROUP129_VALUE_18 = 18;
	public static final int GROUP129_VALUE_19 = 19;
	public static final int GROUP129_VALUE_20 = 20;
	public static final int GROUP129_VALUE_21 = 21;
	public static final int GROUP129_VALUE_22 = 22;
	public static final int GROUP129_VALUE_23 = 23;
	public static final int GROUP129_VALUE_24 = 24;
	public static final int GROUP129_VALUE_25 = 25;
	public static final int GROUP129_VALUE_26 = 26;
	public static final int GROUP129_VALUE_27 = 27;
	public static final int GROUP129_VALUE_28 = 28;
	public static final int GROUP129_VALUE_29 = 29;
	public static final int GROUP129_VALUE_30 = 30;
	public static final int GROUP129_VALUE_31 = 31;
	public static final int GROUP129_VALUE_32 = 32;
	public static final int GROUP129_VALUE_33 = 33;
	public static final int GROUP129_VALUE_34 = 34;
	public static final int GROUP129_VALUE_35 = 35;
	public static final int GROUP129_VALUE_36 = 36;
	public static final int GROUP129_VALUE_37 = 37;
	public static final int GROUP129_VALUE_38 = 38;
	public static final int GROUP129_VALUE_39 = 39;
	public static final int GROUP129_VALUE_40 = 40;
	public static final int GROUP129_VALUE_41 = 41;
	public static final int GROUP129_VALUE_42 = 42;
	public static final int GROUP129_VALUE_43 = 43;
	public static final int GROUP129_VALUE_44 = 44;
	public static final int GROUP129_VALUE_45 = 45;
	public static final int GROUP129_VALUE_46 = 46;
	public static final int GROUP129_VALUE_47 = 47;
	public static final int GROUP129_VALUE_48 = 48;
	public static final int GROUP129_VALUE_49 = 49;
	public static final int GROUP129_VALUE_50 = 50;
	public static final int GROUP129_VALUE_51 = 51;
	public static final int GROUP129_VALUE_52 = 52;
	public static final int GROUP129_VALUE_53 = 53;
	public static final int GROUP129_VALUE_54 = 54;
	public static final int GROUP129_VALUE_55 = 55;
	public static final int GROUP129_VALUE_56 = 56;
	public static final int GROUP129_VALUE_57 = 57;
	public static final int GROUP129_VALUE_58 = 58;
	public static final int GROUP129_VALUE_59 = 59;
	public static final int GROUP129_VALUE_60 = 60;
	public static final int GROUP129_VALUE_61 = 61;
	public static final int GROUP129_VALUE_62 = 62;
	public static final int GROUP129_VALUE_63 = 63;
	public static final int GROUP129_VALUE_64 = 64;
	public static final int GROUP129_VALUE_65 = 65;
	public static final int GROUP129_VALUE_66 = 66;
	public static final int GROUP129_VALUE_67 = 67;
	public static final int GROUP129_VALUE_68 = 68;
	public static final int GROUP129_VALUE_69 = 69;
	public static final int GROUP129_VALUE_70 = 70;
	public static final int GROUP129_VALUE_71 = 71;
	public static final int GROUP129_VALUE_72 = 72;
	public static final int GROUP129_VALUE_73 = 73;
	public static final int GROUP129_VALUE_74 = 74;
	public static final int GROUP129_VALUE_75 = 75;
	public static final int GROUP129_VALUE_76 = 76;
	public static final int GROUP129_VALUE_77 = 77;
	public static final int GROUP129_VALUE_78 = 78;

	public static final int GROUP130_VALUE_1 = 1;
	public static final int GROUP130_VALUE_2 = 2;
	public static final int GROUP130_VALUE_3 = 3;
	public static final int GROUP130_VALUE_4 = 4;
	public static final int GROUP130_VALUE_5 = 5;
	public static final int GROUP130_VALUE_6 = 6;
	public static final int GROUP130_VALUE_7 = 7;
	public static final int GROUP130_VALUE_8 = 8;
	public static final int GROUP130_VALUE_9 = 9;
	public static final int GROUP130_VALUE_10 = 10;
	public static final int GROUP130_VALUE_11 = 11;
	public static final int GROUP130_VALUE_12 = 12;
	public static final int GROUP130_VALUE_13 = 13;
	public static final int GROUP130_VALUE_14 = 14;
	public static final int GROUP130_VALUE_15 = 15;
	public static final int GROUP130_VALUE_16 = 16;
	public static final int GROUP130_VALUE_17 = 17;
	public static final int GROUP130_VALUE_18 = 18;
	public static final int GROUP130_VALUE_19 = 19;
	public static final int GROUP130_VALUE_20 = 20;
	public static final int GROUP130_VALUE_21 = 21;
	public static final int GROUP130_VALUE_22 = 22;
	public static final int GROUP130_VALUE_23 = 23;
	public static final int GROUP130_VALUE_24 = 24;
	public static final int GROUP130_VALUE_25 = 25;
	public static final int GROUP130_VALUE_26 = 26;
	public static final int GROUP130_VALUE_27 = 27;
	public static final int GROUP130_VALUE_28 = 28;
	public static final int GROUP130_VALUE_29 = 29;
	public static final int GROUP130_VALUE_30 = 30;
	public static final int GROUP130_VALUE_31 = 31;
	public static final int GROUP130_VALUE_32 = 32;
	public static final int GROUP130_VALUE_33 = 33;
	public static final int GROUP130_VALUE_34 = 34;
	public static final int GROUP130_VALUE_35 = 35;
	public static final int GROUP130_VALUE_36 = 36;
	public static final int GROUP130_VALUE_37 = 37;
	public static final int GROUP130_VALUE_38 = 38;
	public static final int GROUP130_VALUE_39 = 39;
	public static final int GROUP130_VALUE_40 = 40;
	public static final int GROUP130_VALUE_41 = 41;
	public static final int GROUP130_VALUE_42 = 42;
	public static final int GROUP130_VALUE_43 = 43;
	public static final int GROUP130_VALUE_44 = 44;
	public static final int GROUP130_VALUE_45 = 45;
	public static final int GROUP130_VALUE_46 = 46;
	public static final int GROUP130_VALUE_47 = 47;
	public static final int GROUP130_VALUE_48 = 48;
	public static final int GROUP130_VALUE_49 = 49;
	public static final int GROUP130_VALUE_50 = 50;
	public static final int GROUP130_VALUE_51 = 51;
	public static final int GROUP130_VALUE_52 = 52;
	public static final int GROUP130_VALUE_53 = 53;
	public static final int GROUP130_VALUE_54 = 54;
	public static final int GROUP130_VALUE_55 = 55;
	public static final int GROUP130_VALUE_56 = 56;
	public static final int GROUP130_VALUE_57 = 57;
	public static final int GROUP130_VALUE_58 = 58;
	public static final int GROUP130_VALUE_59 = 59;
	public static final int GROUP130_VALUE_60 = 60;
	public static final int GROUP130_VALUE_61 = 61;
	public static final int GROUP130_VALUE_62 = 62;
	public static final int GROUP130_VALUE_63 = 63;
	public static final int GROUP130_VALUE_64 = 64;
	public static final int GROUP130_VALUE_65 = 65;
	public static final int GROUP130_VALUE_66 = 66;
	public static final int GROUP130_VALUE_67 = 67;
	public static final int GROUP130_VALUE_68 = 68;
	public static final int GROUP130_VALUE_69 = 69;
	public static final int GROUP130_VALUE_70 = 70;
	public static final int GROUP130_VALUE_71 = 71;
	public static final int GROUP130_VALUE_72 = 72;
	public static final int GROUP130_VALUE_73 = 73;
	public static final int GROUP130_VALUE_74 = 74;
	public static final int GROUP130_VALUE_75 = 75;
	public static final int GROUP130_VALUE_76 = 76;
	public static final int GROUP130_VALUE_77 = 77;
	public static final int GROUP130_VALUE_78 = 78;

	/**
	 * GROUP131 is 1 to 14, the same values as GROUP139 further down.
	 */
	public static final int GROUP131_VALUE_1 = 1;
	public static final int GROUP131_VALUE_2 = 2;
	public static final int GROUP131_VALUE_3 = 3;
	public static final int GROUP131_VALUE_4 = 4;
	public static final int GROUP131_VALUE_5 = 5;
	public static final int GROUP131_VALUE_6 = 6;
	public static final int GROUP131_VALUE_7 = 7;
	public static final int GROUP131_VALUE_8 = 8;
	public static final int GROUP131_VALUE_9 = 9;
	public static final int GROUP131_VALUE_10 = 10;
	public static final int GROUP131_VALUE_11 = 11;
	public static final int GROUP131_VALUE_12 = 12;
	public static final int GROUP131_VALUE_13 = 13;
	public static final int GROUP131_VALUE_14 = 14;

	/**
	 * GROUP132 is 1 to 3, as are GROUP135, GROUP136 and GROUP138 below.
	 */
	public static final int GROUP132_VALUE_1 = 1;
	public static final int GROUP132_VALUE_2 = 2;
	public static final int GROUP132_VALUE_3 = 3;

	/**
	 * GROUP133 and GROUP134 below are both 1 and 2.
	 */
	public static final int GROUP133_VALUE_1 = 1;
	public static final int GROUP133_VALUE_2 = 2;

	public static final int GROUP134_VALUE_1 = 1;
	public static final int GROUP134_VALUE_2 = 2;

	public static final int GROUP135_VALUE_1 = 1;
	public static final int GROUP135_VALUE_2 = 2;
	public static final int GROUP135_VALUE_3 = 3;

	public static final int GROUP136_VALUE_1 = 1;
	public static final int GROUP136_VALUE_2 = 2;
	public static final int GROUP136_VALUE_3 = 3;

	/**
	 * GROUP137 runs 1 to 32. Five bits hold only 0 to 31, so the top member, 32, needs a sixth
	 * bit.
	 */
	public static final int GROUP137_VALUE_1 = 1;
	public static final int GROUP137_VALUE_2 = 2;
	public static final int GROUP137_VALUE_3 = 3;
	public static final int GROUP137_VALUE_4 = 4;
	public static final int GROUP137_VALUE_5 = 5;
	public static final int GROUP137_VALUE_6 = 6;
	public static final int GROUP137_VALUE_7 = 7;
	public static final int GROUP137_VALUE_8 = 8;
	public static final int GROUP137_VALUE_9 = 9;
	public static final int GROUP137_VALUE_10 = 10;
	public static final int GROUP137_VALUE_11 = 11;
	public static final int GROUP137_VALUE_12 = 12;
	public static final int GROUP137_VALUE_13 = 13;
	public static final int GROUP137_VALUE_14 = 14;
	public static final int GROUP137_VALUE_15 = 15;
	public static final int GROUP137_VALUE_16 = 16;
	public static final int GROUP137_VALUE_17 = 17;
	public static final int GROUP137_VALUE_18 = 18;
	public static final int GROUP137_VALUE_19 = 19;
	public static final int GROUP137_VALUE_20 = 20;
	public static final int GROUP137_VALUE_21 = 21;
	public static final int GROUP137_VALUE_22 = 22;
	public static final int GROUP137_VALUE_23 = 23;
	public static final int GROUP137_VALUE_24 = 24;
	public static final int GROUP137_VALUE_25 = 25;
	public static final int GROUP137_VALUE_26 = 26;
	public static final int GROUP137_VALUE_27 = 27;
	public static final int GROUP137_VALUE_28 = 28;
	public static final int GROUP137_VALUE_29 = 29;
	public static final int GROUP137_VALUE_30 = 30;
	public static final int GROUP137_VALUE_31 = 31;
	public static final int GROUP137_VALUE_32 = 32;

	public static final int GROUP138_VALUE_1 = 1;
	public static final int GROUP138_VALUE_2 = 2;
	public static final int GROUP138_VALUE_3 = 3;

	/**
	 * GROUP139 is 1 to 14.
	 */
	public static final int GROUP139_VALUE_1 = 1;
	public static final int GROUP139_VALUE_2 = 2;
	public static final int GROUP139_VALUE_3 = 3;
	public static final int GROUP139_VALUE_4 = 4;
	public static final int GROUP139_VALUE_5 = 5;
	public static final int GROUP139_VALUE_6 = 6;
	public static final int GROUP139_VALUE_7 = 7;
	public static final int GROUP139_VALUE_8 = 8;
	public static final int GROUP139_VALUE_9 = 9;
	public static final int GROUP139_VALUE_10 = 10;
	public static final int GROUP139_VALUE_11 = 11;
	public static final int GROUP139_VALUE_12 = 12;
	public static final int GROUP139_VALUE_13 = 13;
	public static final int GROUP139_VALUE_14 = 14;

	/**
	 * GROUP140 is 1 to 12, equal in values to GROUP014.
	 */
	public static final int GROUP140_VALUE_1 = 1;
	public static final int GROUP140_VALUE_2 = 2;
	public static final int GROUP140_VALUE_3 = 3;
	public static final int GROUP140_VALUE_4 = 4;
	public static final int GROUP140_VALUE_5 = 5;
	public static final int GROUP140_VALUE_6 = 6;
	public static final int GROUP140_VALUE_7 = 7;
	public static final int GROUP140_VALUE_8 = 8;
	public static final int GROUP140_VALUE_9 = 9;
	public static final int GROUP140_VALUE_10 = 10;
	public static final int GROUP140_VALUE_11 = 11;
	public static final int GROUP140_VALUE_12 = 12;

	/**
	 * GROUP141 is 1 to 5.
	 */
	public static final int GROUP141_VALUE_1 = 1;
	public static final int GROUP141_VALUE_2 = 2;
	public static final int GROUP141_VALUE_3 = 3;
	public static final int GROUP141_VALUE_4 = 4;
	public static final int GROUP141_VALUE_5 = 5;

	/**
	 * GROUP142 holds 18 values in four runs, 1 to 5, 7 to 9, 11 to 13 and 21 to 27. 6, 10 and 14
	 * to 20 have no name, so a loop from 1 to 27 meets nine values outside the group.
	 */
	public static final int GROUP142_VALUE_1 = 1;
	public static final int GROUP142_VALUE_2 = 2;
	public static final int GROUP142_VALUE_3 = 3;
	public static final int GROUP142_VALUE_4 = 4;
	public static final int GROUP142_VALUE_5 = 5;
	public static final int GROUP142_VALUE_7 = 7;
	public static final int GROUP142_VALUE_8 = 8;
	public static final int GROUP142_VALUE_9 = 9;
	public static final int GROUP142_VALUE_11 = 11;
	public static final int GROUP142_VALUE_12 = 12;
	public static final int GROUP142_VALUE_13 = 13;
	public static final int GROUP142_VALUE_21 = 21;
	public static final int GROUP142_VALUE_22 = 22;
	public static final int GROUP142_VALUE_23 = 23;
	public static final int GROUP142_VALUE_24 = 24;
	public static final int GROUP142_VALUE_25 = 25;
	public static final int GROUP142_VALUE_26 = 26;
	public static final int GROUP142_VALUE_27 = 27;

	public static final int GROUP143_VALUE_0 = 0;
	public static final int GROUP143_VALUE_1 = 1;

	/**
	 * GROUP144 is 0 to 2.
	 */
	public static final int GROUP144_VALUE_0 = 0;
	public static final int GROUP144_VALUE_1 = 1;
	public static final int GROUP144_VALUE_2 = 2;

	/**
	 * GROUP145 is 0 to 3.
	 */
	public static final int GROUP145_VALUE_0 = 0;
	public static final int GROUP145_VALUE_1 = 1;
	public static final int GROUP145_VALUE_2 = 2;
	public static final int GROUP145_VALUE_3 = 3;

	public static final int GROUP146_VALUE_1 = 1;
	public static final int GROUP146_VALUE_2 = 2;

	/**
	 * GROUP147 is 0 to 4.
	 */
	public static final int GROUP147_VALUE_0 = 0;
	public static final int GROUP147_VALUE_1 = 1;
	public static final int GROUP147_VALUE_2 = 2;
	public static final int GROUP147_VALUE_3 = 3;
	public static final int GROUP147_VALUE_4 = 4;

	/**
	 * GROUP148 is 0 to 2.
	 */
	public static final int GROUP148_VALUE_0 = 0;
	public static final int GROUP148_VALUE_1 = 1;
	public static final int GROUP148_VALUE_2 = 2;

	/**
	 * GROUP149 through GROUP153 below each hold 1 and 2, five identical pairs without a member for
	 * 0.
	 */
	public static final int GROUP149_VALUE_1 = 1;
	public static final int GROUP149_VALUE_2 = 2;

	public static final int GROUP150_VALUE_1 = 1;
	public static final int GROUP150_VALUE_2 = 2;

	public static final int GROUP151_VALUE_1 = 1;
	public static final int GROUP151_VALUE_2 = 2;

	public static final int GROUP152_VALUE_1 = 1;
	public static final int GROUP152_VALUE_2 = 2;

	public static final int GROUP153_VALUE_1 = 1;
	public static final int GROUP153_VALUE_2 = 2;

	/**
	 * GROUP154 is 0 to 4.
	 */
	public static final int GROUP154_VALUE_0 = 0;
	public static final int GROUP154_VALUE_1 = 1;
	public static final int GROUP154_VALUE_2 = 2;
	public static final int GROUP154_VALUE_3 = 3;
	public static final int GROUP154_VALUE_4 = 4;

	/**
	 * GROUP155 and GROUP156 below are both 1 and 2.
	 */
	public static final int GROUP155_VALUE_1 = 1;
	public static final int GROUP155_VALUE_2 = 2;

	public static final int GROUP156_VALUE_1 = 1;
	public static final int GROUP156_VALUE_2 = 2;

	// Bitwerte; der letzte Eintrag ist das höchste Bit (Integer.MIN_VALUE)
	public static final int GROUP157_VALUE_0 = 0;
	/**
	 * Counting GROUP157_VALUE_0 above, this group holds 0, the powers of two from 2 (bit 1) to
	 * 1024 (bit 10), and bit 31 alone. The value 1, bit 0, has no constant here. ORing every
	 * non-zero member gives 2046 | Integer.MIN_VALUE, which is -2147481602.
	 */
	public static final int GROUP157_VALUE_2 = 2;
	public static final int GROUP157_VALUE_4 = 4;
	public static final int GROUP157_VALUE_8 = 8;
	public static final int GROUP157_VALUE_16 = 16;
	public static final int GROUP157_VALUE_32 = 32;
	public static final int GROUP157_VALUE_64 = 64;
	public static final int GROUP157_VALUE_128 = 128;
	public static final int GROUP157_VALUE_256 = 256;
	public static final int GROUP157_VALUE_512 = 512;
	public static final int GROUP157_VALUE_1024 = 1024;
	/**
	 * As this is the sign bit, any int with it set is negative, so test it with (x &
	 * GROUP157_VALUE_MINUS_2147483648) != 0 rather than a sign comparison. Negating it or passing
	 * it to Math.abs returns the same value, because +2147483648 does not fit in an int.
	 */
	public static final int GROUP157_VALUE_MINUS_2147483648 = -2147483648;

	/**
	 * GROUP158 is 1 to 3.
	 */
	public static final int GROUP158_VALUE_1 = 1;
	public static final int GROUP158_VALUE_2 = 2;
	public static final int GROUP158_VALUE_3 = 3;

	/**
	 * GROUP159 is 1 to 8, the same values as GROUP161 below.
	 */
	public static final int GROUP159_VALUE_1 = 1;
	public static final int GROUP159_VALUE_2 = 2;
	public static final int GROUP159_VALUE_3 = 3;
	public static final int GROUP159_VALUE_4 = 4;
	public static final int GROUP159_VALUE_5 = 5;
	public static final int GROUP159_VALUE_6 = 6;
	public static final int GROUP159_VALUE_7 = 7;
	public static final int GROUP159_VALUE_8 = 8;

	/**
	 * GROUP160 is 1 to 3.
	 */
	public static final int GROUP160_VALUE_1 = 1;
	public static final int GROUP160_VALUE_2 = 2;
	public static final int GROUP160_VALUE_3 = 3;

	public static final int GROUP161_VALUE_1 = 1;
	public static final int GROUP161_VALUE_2 = 2;
	public static final int GROUP161_VALUE_3 = 3;
	public static final int GROUP161_VALUE_4 = 4;
	public static final int GROUP161_VALUE_5 = 5;
	public static final int GROUP161_VALUE_6 = 6;
	public static final int GROUP161_VALUE_7 = 7;
	public static final int GROUP161_VALUE_8 = 8;

	/**
	 * GROUP162 has the single member 1.
	 */
	public static final int GROUP162_VALUE_1 = 1;

	public static final int GROUP163_VALUE_0 = 0;
	public static final int GROUP163_VALUE_1 = 1;

	public static final int GROUP164_VALUE_0 = 0;
	public static final int GROUP164_VALUE_1 = 1;

	/**
	 * GROUP165 is 1 and 2; 0 is outside it.
	 */
	public static final int GROUP165_VALUE_1 = 1;
	public static final int GROUP165_VALUE_2 = 2;

	public static final int GROUP166_VALUE_0 = 0;
	public static final int GROUP166_VALUE_1 = 1;

	/**
	 * GROUP167 runs 0 to 34 without a gap, 35 values, so it indexes an array of length 35
	 * directly.
	 */
	public static final int GROUP167_VALUE_0 = 0;
	public static final int GROUP167_VALUE_1 = 1;
	public static final int GROUP167_VALUE_2 = 2;
	public static final int GROUP167_VALUE_3 = 3;
	public static final int GROUP167_VALUE_4 = 4;
	public static final int GROUP167_VALUE_5 = 5;
	public static final int GROUP167_VALUE_6 = 6;
	public static final int GROUP167_VALUE_7 = 7;
	public static final int GROUP167_VALUE_8 = 8;
	public static final int GROUP167_VALUE_9 = 9;
	public static final int GROUP167_VALUE_10 = 10;
	public static final int GROUP167_VALUE_11 = 11;
	public static final int GROUP167_VALUE_12 = 12;
	public static final int GROUP167_VALUE_13 = 13;
	public static final int GROUP167_VALUE_14 = 14;
	public static final int GROUP167_VALUE_15 = 15;
	public static final int GROUP167_VALUE_16 = 16;
	public static final int GROUP167_VALUE_17 = 17;
	public static final int GROUP167_VALUE_18 = 18;
	public static final int GROUP167_VALUE_19 = 19;
	public static final int GROUP167_VALUE_20 = 20;
	public static final int GROUP167_VALUE_21 = 21;
	public static final int GROUP167_VALUE_22 = 22;
	public static final int GROUP167_VALUE_23 = 23;
	public static final int GROUP167_VALUE_24 = 24;
	public static final int GROUP167_VALUE_25 = 25;
	public static final int GROUP167_VALUE_26 = 26;
	public static final int GROUP167_VALUE_27 = 27;
	public static final int GROUP167_VALUE_28 = 28;
	public static final int GROUP167_VALUE_29 = 29;
	public static final int GROUP167_VALUE_30 = 30;
	public static final int GROUP167_VALUE_31 = 31;
	public static final int GROUP167_VALUE_32 = 32;
	public static final int GROUP167_VALUE_33 = 33;
	public static final int GROUP167_VALUE_34 = 34;

	/**
	 * GROUP168, GROUP169 and GROUP170 below each hold 1 and 2.
	 */
	public static final int GROUP168_VALUE_1 = 1;
	public static final int GROUP168_VALUE_2 = 2;

	public static final int GROUP169_VALUE_1 = 1;
	public static final int GROUP169_VALUE_2 = 2;

	public static final int GROUP170_VALUE_1 = 1;
	public static final int GROUP170_VALUE_2 = 2;

	/**
	 * GROUP171 holds 57 scattered values from 0 to 127 with many holes, for example 4, 5, 8 to 15
	 * and 104 to 110. So a range check of 0 to 127 accepts far more than the group. Every member
	 * fits in a signed byte, since the largest equals Byte.MAX_VALUE.
	 */
	public static final int GROUP171_VALUE_0 = 0;
	public static final int GROUP171_VALUE_1 = 1;
	public static final int GROUP171_VALUE_2 = 2;
	public static final int GROUP171_VALUE_3 = 3;
	public static final int GROUP171_VALUE_6 = 6;
	public static final int GROUP171_VALUE_7 = 7;
	public static final int GROUP171_VALUE_16 = 16;
	public static final int GROUP171_VALUE_17 = 17;
	public static final int GROUP171_VALUE_18 = 18;
	public static final int GROUP171_VALUE_19 = 19;
	public static final int GROUP171_VALUE_21 = 21;
	public static final int GROUP171_VALUE_22 = 22;
	public static final int GROUP171_VALUE_26 = 26;
	public static final int GROUP171_VALUE_27 = 27;
	public static final int GROUP171_VALUE_28 = 28;
	public static final int GROUP171_VALUE_29 = 29;
	public static final int GROUP171_VALUE_30 = 30;
	public static final int GROUP171_VALUE_31 = 31;
	public static final int GROUP171_VALUE_34 = 34;
	public static final int GROUP171_VALUE_38 = 38;
	public static final int GROUP171_VALUE_41 = 41;
	public static final int GROUP171_VALUE_42 = 42;
	public static final int GROUP171_VALUE_43 = 43;
	public static final int GROUP171_VALUE_44 = 44;
	public static final int GROUP171_VALUE_45 = 45;
	public static final int GROUP171_VALUE_47 = 47;
	public static final int GROUP171_VALUE_49 = 49;
	public static final int GROUP171_VALUE_50 = 50;
	public static final int GROUP171_VALUE_52 = 52;
	public static final int GROUP171_VALUE_54 = 54;
	public static final int GROUP171_VALUE_57 = 57;
	public static final int GROUP171_VALUE_58 = 58;
	public static final int GROUP171_VALUE_63 = 63;
	public static final int GROUP171_VALUE_65 = 65;
	public static final int GROUP171_VALUE_66 = 66;
	public static final int GROUP171_VALUE_69 = 69;
	public static final int GROUP171_VALUE_70 = 70;
	public static final int GROUP171_VALUE_79 = 79;
	public static final int GROUP171_VALUE_81 = 81;
	public static final int GROUP171_VALUE_82 = 82;
	public static final int GROUP171_VALUE_83 = 83;
	public static final int GROUP171_VALUE_84 = 84;
	public static final int GROUP171_VALUE_85 = 85;
	public static final int GROUP171_VALUE_86 = 86;
	public static final int GROUP171_VALUE_88 = 88;
	public static final int GROUP171_VALUE_91 = 91;
	public static final int GROUP171_VALUE_95 = 95;
	public static final int GROUP171_VALUE_96 = 96;
	public static final int GROUP171_VALUE_97 = 97;
	public static final int GROUP171_VALUE_98 = 98;
	public static final int GROUP171_VALUE_99 = 99;
	/**
	 * The 95 to 103 stretch is the longest unbroken run in GROUP171, nine values.
	 */
	public static final int GROUP171_VALUE_100 = 100;
	public static final int GROUP171_VALUE_101 = 101;
	public static final int GROUP171_VALUE_102 = 102;
	public static final int GROUP171_VALUE_103 = 103;
	public static final int GROUP171_VALUE_111 = 111;
	/**
	 * 127 is the largest value a Java byte can hold; one more would wrap to -128 when cast to
	 * byte.
	 */
	public static final int GROUP171_VALUE_127 = 127;

	/**
	 * GROUP172 is 0 to 5, 7 and 10; 6, 8 and 9 have no name.
	 */
	public static final int GROUP172_VALUE_0 = 0;
	public static final int GROUP172_VALUE_1 = 1;
	public static final int GROUP172_VALUE_2 = 2;
	public static final int GROUP172_VALUE_3 = 3;
	public static final int GROUP172_VALUE_4 = 4;
	public static final int GROUP172_VALUE_5 = 5;
	public static final int GROUP172_VALUE_7 = 7;
	public static final int GROUP172_VALUE_10 = 10;

	/**
	 * GROUP173 is 1 to 6 and, unlike GROUP176 below, has no member 0.
	 */
	public static final int GROUP173_VALUE_1 = 1;
	public static final int GROUP173_VALUE_2 = 2;
	public static final int GROUP173_VALUE_3 = 3;
	public static final int GROUP173_VALUE_4 = 4;
	public static final int GROUP173_VALUE_5 = 5;
	public static final int GROUP173_VALUE_6 = 6;

	public static final int GROUP174_VALUE_0 = 0;
	public static final int GROUP174_VALUE_1 = 1;

	public static final int GROUP175_VALUE_1 = 1;
	public static final int GROUP175_VALUE_2 = 2;

	/**
	 * GROUP176 is 0 to 5 with no gap.
	 */
	public static final int GROUP176_VALUE_0 = 0;
	public static final int GROUP176_VALUE_1 = 1;
	public static final int GROUP176_VALUE_2 = 2;
	public static final int GROUP176_VALUE_3 = 3;
	public static final int GROUP176_VALUE_4 = 4;
	public static final int GROUP176_VALUE_5 = 5;

	public static final int GROUP177_VALUE_0 = 0;
	public static final int GROUP177_VALUE_1 = 1;

	public static final int GROUP178_VALUE_0 = 0;
	public static final int GROUP178_VALUE_1 = 1;

	/**
	 * GROUP179 is 1 and 2.
	 */
	public static final int GROUP179_VALUE_1 = 1;
	public static final int GROUP179_VALUE_2 = 2;

	/**
	 * GROUP180, the last group, is the pair 0 and 1; an unassigned int reads as GROUP180_VALUE_0.
	 */
	public static final int GROUP180_VALUE_0 = 0;
	public static final int GROUP180_VALUE_1 = 1;
}
