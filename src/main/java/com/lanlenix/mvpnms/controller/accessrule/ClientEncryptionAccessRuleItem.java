/*
 * Turns a required client key length into a stored expression of the form agent encryption value
 * >= bits. apply() builds the text, wraps it in a timestamp-named ExpressionHolder marked as a
 * client-encryption type and saves it through ExpressionManager. That holder becomes the item's
 * only expression. getExpressionsToRemove() returns it again when it has a name.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.mvpnms.controller.context.TermManager;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.expression.term.Operators;
import com.lanlenix.mvpnms.controller.expression.term.Term;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;
import com.lanlenix.mvpnms.controller.termholder.AgentHolder;
import com.lanlenix.mvpnms.controller.termholder.BaseTermHolder;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;

import java.util.Iterator;
import java.util.Vector;

public class ClientEncryptionAccessRuleItem extends AccessRuleItem {

    public static final int MAX_KEY_BITS = 128;
    public static final int MIN_KEY_BITS = 56;
    
	/**
	 * New items require 128 bits unless setClientEncryption changes the value.
	 */
	private int	mClientEncryption	= MAX_KEY_BITS;
	

	public int getClientEncryption() {
		return mClientEncryption;
	}

	/**
	 * The value is taken as given. Nothing here checks it against MIN_KEY_BITS or MAX_KEY_BITS.
	 */
	public void setClientEncryption(int encryptionLevel) {
		this.mClientEncryption = encryptionLevel;
	}

	/**
	 * The holder is saved before setExpressions, so the item never refers to an unsaved holder. A
	 * StorageException is printed and rethrown, and the previous expressions are kept.
	 */
	@Override
	public void apply() throws StorageException{
		Vector expressList = new Vector();

		try {
			ExpressionHolder encHolder = new ExpressionHolder(
					DateFormatter.timestamp(), buildEncryptionExpression());
			encHolder.setVisibleType(ExpressionHolder.TYPE_CLIENT_ENCRYPTION);
			
			// saving the holder upfront.
			ExpressionManager.getInstance().save(encHolder);

			expressList.add(encHolder);

			this.setExpressions(expressList);

		} catch (StorageException se) {
			se.printStackTrace();
			throw se;
		}
	}

	/**
	 * Builds "([<agent term>'<encryption holder>']<GREATER_EQUAL code>['bits'])". With 56 bits the
	 * right operand is "['56']". The number is quoted as a single value, unlike the braced ID list
	 * of the access-point item.
	 */
	private String buildEncryptionExpression() throws StorageException {
		Term encryptionTerm = TermManager.getInstance().getTerm().findTerm(
				TermConstants.TERM_NAMES[TermConstants.AGENT]);

		// Looks up the agent holder registered under the name "encryption", whose name qualifies
		// the left operand.
		BaseTermHolder encHolder = TermHolderManager
				.getInstance().findHolder(AgentHolder.class, "encryption");

		TermManager.getInstance().getTerm().findTerm(
				TermConstants.TERM_NAMES[TermConstants.AGENT]);

		// again we rely on the integer indexes here.
		String operatorString = Operators.CODE_OPERATORS[Operators.GREATER_EQUAL];

		// the required key length
		String encKeyBits = String.valueOf(this.mClientEncryption);

		String encExpression = "(["
		        + encryptionTerm.getName() // term
				// name
				+ "'" 
				+ encHolder.getName() // holder
				// name
				+ "']" 
				+ operatorString
				+ "['" 
				+ encKeyBits
				+ "'])";

		return encExpression;

	}
	
    /**
     * Getting the expressions that needs to be actually removed
     */
    @Override
    public Vector getExpressionsToRemove(){
    	// Returns a new Vector of the held ExpressionHolders that have a non-null name. It is
    	// empty if apply() never set any expressions.
    	int loopGuard = AccessRuleItem.loopGuard;
        Vector expressionsToRemove = new Vector();
        
        if (this.getExpressions() != null) {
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
