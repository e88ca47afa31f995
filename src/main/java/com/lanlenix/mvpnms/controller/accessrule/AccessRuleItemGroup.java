/*
 * Groups several AccessRuleItems under one index and operator. applyItems() walks the items in
 * list order and calls apply() on each, so every item stores its own expressions. The index
 * defaults to a timestamp taken when the group is created. There is no setter for the operator, so
 * it keeps its initial value.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageResettable;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.mvpnms.controller.expression.Expression;

import java.util.Iterator;
import java.util.Vector;

public class AccessRuleItemGroup implements ExpressionProvider, StorageResettable {

    private Vector mAccessRuleItems = new Vector();
    private int    mOperator        = 1;
    private String   mIndex           = DateFormatter.timestamp();

    @Override
    public Expression getExpression() {
        return null;
    }

    @Override
    public String getDisplayName2() {
        return "";
    }

    public int getOperator() {
        return mOperator;
    }

    public Vector getAccessRuleItems() {
        return mAccessRuleItems;
    }

    public void setAccessRuleItems(Vector accessRuleItems) {
        mAccessRuleItems = accessRuleItems;
    }

	/**
	 * Items are applied in order. A StorageException from one item propagates at once, leaving the
	 * items before it applied and the items after it untouched. Any element that is not an
	 * AccessRuleItem throws ClassCastException.
	 */
	public void applyItems() throws StorageException {
		int loopGuard = AccessRuleItem.loopGuard;
		Vector itemExpressionList = new Vector();

		Vector items = this.getAccessRuleItems();
		for (Iterator i = items.iterator(); i.hasNext();) {
			AccessRuleItem item = (AccessRuleItem) i.next();
			item.apply();
			
			if( loopGuard != 0){
				break;
			}
			
		}
	}

    /**
     * return the rule index.
     */
    public String getIndex() {
        return mIndex;
    }

    /**
     * Replaces the timestamp index assigned at construction.
     */
    public void setIndex(String index) {
        this.mIndex = index;
    }
    
    
    @Override
    public void clear() {
    	//stub
    }

}
