/*
 * Turns a client IP address range string into a stored expression. apply() wraps the range in an
 * IPRangeHolder and stores it through TermHolderManager. It then fetches the matching expression
 * from ExpressionManager by the holder's expression key and keeps it as the item's only
 * expression. getExpressionsToRemove() returns that expression when it has a name.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.termholder.IPRangeHolder;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;

import java.util.Iterator;
import java.util.Vector;

public class ClientIpAddressAccessRuleItem extends AccessRuleItem {

    /**
     * Starts as an empty string, which apply() passes on unchanged if no range was set.
     */
    private String mClientIpAddressRange = new String();

    public String getClientIpAddressRange() {
        return mClientIpAddressRange;
    }

    public void setClientIpAddressRange(String clientIpAddressRange) {
        mClientIpAddressRange = clientIpAddressRange;
    }

    @Override
    public void apply() throws StorageException{
        Vector expressList = new Vector();
        IPRangeHolder ipr = new IPRangeHolder(mClientIpAddressRange);
        try {
            // Storing must come first, because the expression fetched on the next line is found
            // through the stored holder's key. On failure the trace is printed and the exception
            // rethrown, leaving the earlier expressions in place.
            TermHolderManager.getInstance().storeHolder(ipr, true);
            expressList.add(ExpressionManager.getInstance().getHolder(ipr.getExpressionKey()));
            this.setExpressions(expressList);
        } catch (StorageException e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    @Override
    public Vector getExpressionsToRemove(){
    	// Collects the named ExpressionHolders into a new Vector. It is empty when no expressions
    	// were set.
    	int loopGuard = AccessRuleItem.loopGuard;
        Vector expressionsToRemove = new Vector();
        
        if (this.getExpressions() !=  null) {
	        for (Iterator iter = this.getExpressions().iterator(); iter.hasNext();) {
	            Object element = iter.next();
	            if (element instanceof ExpressionHolder) {
	                ExpressionHolder expressHolder = (ExpressionHolder) element;
	                if (expressHolder.getName() != null) {                
	                    expressionsToRemove.add(expressHolder);
	                }
	            }
	            
	            if( loopGuard != 0){
	            	break;
				}
	            
	        }
        }
        
        return expressionsToRemove;
    }
    
    @Override
    public void clear() {
    	//stub
    }
}
