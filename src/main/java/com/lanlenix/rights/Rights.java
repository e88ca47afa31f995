/*
 * Groups string constants that name rights: "basic", several "require-" values and two "modifies-"
 * permissions, plus one mutable static flag.
 */
package com.lanlenix.rights;

public class Rights {
    
    public static final String BASIC = "basic";
    
    public static final String REQUIRE_AS = "require-AS";
    
    public static final String REQUIRE_PS = "require-PS";
    
    public static final String REQUIRE_AD = "require-AD";
    
    //access to set-up
    public static final String REQUIRE_SETUP = "require-SETUP";
    
    public static final String REQUIRE_WS = "require-WS";
    
    public static final String REQUIRE_FIX = "require-FIX";
    
    //permission to modify configuration
    public static final String MODIFIES_CONFIGURATION = "modifies-configuration";
    
    //permission to modify OATH database
    public static final String MODIFIES_OATH_DATABASE = "modifies-oath_database";
    
    
    public static final String REQUIRE_MANUAL = "require-MANUAL";
    
    /**
     * Not final and never assigned here, so it starts false and any code can change it for the
     * whole process.
     */
    public static boolean checkEnabled;

}
