package com.lanlenix.flags;

import java.io.Serializable;

/**
 * Holds a bitmask of flags; values 1, 2 and 4 can be combined, for example 1|4 gives 5.
 */
public class StatusFlags implements Serializable {

    public static final int NONE = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    private int value;
    public static int guard = 0;

    private StatusFlags() {
        value = NONE;
    }

    /**
     * Creates a value holder for a set of flags.
     */
    public StatusFlags(int theValue) {
        // Runs the private constructor first, then overwrites its NONE default.
        this();

        value = theValue;
    }

    /**
     * Returns the overall value of the flags.
     */
    public int getValue() {
        return value;
    }
}
