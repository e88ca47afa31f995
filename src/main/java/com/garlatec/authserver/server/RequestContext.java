package com.garlatec.authserver.server;

import java.net.InetAddress;

/**
 * What is known of the authentication request the current thread handles: the method name, the
 * client's address, the user name and whether the request came from inside the server rather
 * than over RADIUS. Each value is bound to the thread until cleared.
 */
public final class RequestContext {

	/**
	 * Each thread sees only its own values. A pooled thread still holds them for its next request
	 * unless the matching clear method runs, so pair every set with a clear.
	 */
	private static final ThreadLocal<String> methodName = new ThreadLocal<String>();
	private static final ThreadLocal<InetAddress> clientAddress = new ThreadLocal<InetAddress>();
	private static final ThreadLocal<String> userName = new ThreadLocal<String>();
	private static final ThreadLocal<Boolean> localRequest = new ThreadLocal<Boolean>();

	private RequestContext() {
	}

	public static void setMethodName(String name) {
		methodName.set(name);
	}

	public static void setClientAddress(InetAddress address) {
		clientAddress.set(address);
	}

	public static void setUserName(String name) {
		userName.set(name);
	}

	public static void setLocalRequest(boolean local) {
		// Stored boxed. A thread that never set it holds null rather than false.
		localRequest.set(Boolean.valueOf(local));
	}

	public static void clearMethod() {
		methodName.remove();
	}

	public static void clearAddress() {
		clientAddress.remove();
	}

	public static void clearUser() {
		userName.remove();
	}

	public static void clearLocalRequest() {
		localRequest.remove();
	}
}
