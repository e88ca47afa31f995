package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.StorageException;

import java.util.Vector;

/**
 * <code>AccessRule</code> defines access rule interface.
 */
public interface AccessRule extends ExpressionProvider
{
	public static final int SINGLE_PASS = 1;
	public static final int OPERATOR_OR = 2;

	/**
	 * Holds AccessRuleItemGroup entries; may be null or empty, and callers treat both the same.
	 */
	public String getDisplayName();

	public Vector getAccessRuleItemGroups();

	public void setAccessRuleItemGroups(Vector groups);

	/**
	 * Either SINGLE_PASS or OPERATOR_OR; it joins this rule's groups.
	 */
	public int getOperator();

	public void setOperator(int operator);

	/**
	 * Loads the expressions of this access rule.
	 *
	 * @throws StorageException if loading from storage fails.
	 */
	public Vector loadExpressions() throws StorageException;

	/**
	 * Gets list of expressions currently associated with this access rule.
	 */
	public Vector getExpressions();

	/**
	 * Gets list of expressions to remove.
	 */
	public Vector getExpressionsToRemove();

	/**
	 * Clear all expressions.
	 */
	public void clearExpressions();
}
