/*
 * Loads one shared message bundle through the system class loader at class initialization.
 */
package com.lanlenix.core.report.chart;

import com.lanlenix.administrator.a.PackageIdentity;

public class MessageBundle {
	public static com.lanlenix.core.util.MessageBundle messages = com.lanlenix.core.util.MessageBundle.getBundle(ClassLoader.getSystemClassLoader(), PackageIdentity.PACKAGE_NAME);
}
