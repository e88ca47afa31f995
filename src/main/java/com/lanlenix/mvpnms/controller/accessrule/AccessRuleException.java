package com.lanlenix.mvpnms.controller.accessrule;

/**
 * <code>AccessRuleException</code> defines access rule exception.
 */
public class AccessRuleException extends Exception
{
	/**
	 * Carries only a message, with no cause.
	 */
	public AccessRuleException(String message)
	{
		super(message);
	}
}
