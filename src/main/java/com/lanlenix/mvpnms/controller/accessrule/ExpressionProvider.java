/*
 * Supplies an Expression and a second display name string from any object that implements it, such
 * as AccessRule.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.mvpnms.controller.expression.Expression;

/**
 * <code>ExpressionProvider</code> defines expression provider interface.
 */
public interface ExpressionProvider
{
	public Expression getExpression();

	public String getDisplayName2();
}
