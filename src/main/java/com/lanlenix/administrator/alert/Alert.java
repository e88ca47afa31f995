package com.lanlenix.administrator.alert;

/**
 * Alert state shared by the alert configurations.
 */
public class Alert {
    /**
     * One flag for the whole process, read and set directly by callers.
     */
    public static boolean executionState;
}
