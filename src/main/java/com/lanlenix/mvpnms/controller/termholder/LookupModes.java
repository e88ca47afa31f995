package com.lanlenix.mvpnms.controller.termholder;

/**
 * Mode constants used by the term holders.
 */
public class LookupModes {

    /**
     * Equal to Integer.MAX_VALUE, the same number used as the fixed timeout in UserLocationHolder.
     */
    public static final int UNLIMITED = 2147483647;
    
    public static final int MODE_NONE = 0;

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;
    
}
