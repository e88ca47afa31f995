/*
 * Checked exception with no message; its public static flag is process-wide state read and toggled
 * by KeyStoreManager.
 */
package com.lanlenix.core.keystore;

public class KeyStoreManagerException extends Exception {
	public static boolean flag;
}
