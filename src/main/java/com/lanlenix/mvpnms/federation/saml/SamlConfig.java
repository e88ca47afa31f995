package com.lanlenix.mvpnms.federation.saml;

/**
 * Holds a static flag left by obfuscation; it stays false and nothing sets it.
 */
public class SamlConfig {

    /**
     * Public and not final, so any class can change it while the program runs.
     */
    public static boolean debugErrors;
}
