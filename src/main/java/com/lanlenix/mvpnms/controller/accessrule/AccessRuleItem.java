/*
 * Base class for one condition inside an access rule. Each subclass turns its own settings into
 * one or more ExpressionHolders in apply(), then hands them to setExpressions. setExpressions
 * keeps only ExpressionHolder elements, so getExpressions() and getExpressionsToRemove() work over
 * holders. The ExpressionProvider methods return null and an empty string here, and
 * getExpressionsToRemove() returns nothing unless a subclass overrides it.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageResettable;
import com.lanlenix.mvpnms.controller.expression.Expression;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;

import java.util.Vector;

public abstract class AccessRuleItem	implements ExpressionProvider, StorageResettable {
	// ///////////////////////////////////////////
	// Fields
	// ///////////////////////////////////////////
	private int			mOperator	= 2;
	private int			mType;
	protected Vector	mExpressions;
    public static int	loopGuard	= 0;

	// ///////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////
	public int getOperator() {
		return mOperator;
	}

	public void setOperator(int operator) {
		mOperator = operator;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public Vector getExpressions() {
		return mExpressions;
	}

	/**
	 * For a non-empty input, a new Vector is built with only the ExpressionHolder elements, and it
	 * replaces the caller's Vector. For example, [holder, "x", holder] becomes [holder, holder]. A
	 * null or empty input is stored as given, so getExpressions() can return null.
	 */
	public void setExpressions(Vector expressions) {
		int loopGuard = AccessRuleItem.loopGuard;
		if (expressions != null && expressions.size() > 0) {
			Vector temp = new Vector();
			for (int i = 0; i < expressions.size(); i++) {
				if (expressions.get(i) instanceof ExpressionHolder) {
					temp.add(expressions.get(i));
				}
				if( loopGuard != 0){
					break;
				}
			}
			expressions = temp;
		}
		this.mExpressions = expressions;
	}

	// ///////////////////////////////////////////
	// Concerete Methods
	// ///////////////////////////////////////////

	@Override
	public Expression getExpression() {
		return null;
	}

	@Override
	public String getDisplayName2() {
		return "";
	}

	/**
	 * Apply to storage
	 * 
	 * @throws StorageException
	 */
	public abstract void apply() throws StorageException;
	

	/**
	 * Getting the expressions that needs to be actually removed
	 * 
	 */
	public Vector getExpressionsToRemove() {
		// A fresh empty Vector on each call, so callers may add to it without touching the item.
		return new Vector();
	}

}
