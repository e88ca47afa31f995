package com.lanlenix.core.connector.smpp;

/**
 * Holds a static flag left by obfuscation; it stays 0 and nothing sets it.
 */
public class SmppFlags {

    /**
     * Static and not final, so any class can change it; it starts at 0.
     */
    public static int mode;
}
