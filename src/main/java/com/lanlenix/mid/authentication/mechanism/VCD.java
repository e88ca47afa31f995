package com.lanlenix.mid.authentication.mechanism;

/**
 * The static flag PasswordPolicyEnforcer's loops read; nothing sets it, so they run to the end.
 */
class VCD {
	/**
	 * A static boolean starts as false, and this class never assigns it.
	 */
	static boolean COVERITY;
}
