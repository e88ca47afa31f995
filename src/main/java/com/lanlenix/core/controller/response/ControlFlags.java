package com.lanlenix.core.controller.response;

/**
 * Holds a static flag left by obfuscation; it stays 0 and nothing sets it.
 */
public class ControlFlags {

    /**
     * Not final, so any class may write it; it defaults to 0.
     */
    public static int mode;
}
