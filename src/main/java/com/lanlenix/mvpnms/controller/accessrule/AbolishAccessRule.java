package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.context.TermManager;
import com.lanlenix.mvpnms.controller.expression.ExpressionException;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.expression.term.Operators;
import com.lanlenix.mvpnms.controller.expression.term.Term;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;
import com.lanlenix.mvpnms.controller.termholder.AbolishHolder;

import java.util.Vector;

/**
 * Access rule item that holds the abolish expression.
 */
public class AbolishAccessRule extends AccessRuleItem {

    private CoreLogger mLogger = new CoreLogger();

    /**
     * 
     * Save the abolishment rule expresssion and the matching Abolishment Term
     * holder
     */
    @Override
    public void apply() {

        // Now, try to retrieve from the storage the rule. If it is not there,
        // an exception is thrown and then we need to create a new one.
        ExpressionHolder existingHolder = null;
        // Error code 3 is used both for a missing holder and for a stored expression that fails
        // validation, so both cases go down the same rebuild path.
        try {
            existingHolder = ExpressionManager.getInstance().getHolder(AbolishHolder.abolishmentRuleName);
            // We want to make sure we have a validation exception if the
            // stored expression of the holder is not valid
            try {
                // If the stored expression fails validation, it is turned into a code 3
                // StorageException so the outer handler rebuilds the holder.
                ExpressionManager.getInstance().validate(existingHolder.getExpressionString());
            } catch (ExpressionException eEx) {
                // mark as abolish holder not saved
                throw new StorageException("", 3); 
            }
        } catch (StorageException se) {

            // if the rule is missing or its expression is not valid, we need
            // to re-create and persist the holder
            if (se.getErrorCode() == 3) {
                // When the holder was found but its expression was invalid, existingHolder is not
                // null here, so buildHolder rewrites that same holder instead of creating a new
                // one.
                existingHolder = buildHolder(existingHolder);
            }
            // Any other error code returns before setExpressions, leaving the item's expressions
            // as they were. A nonzero loopGuard also returns here, even though the holder may
            // already have been rebuilt and persisted.
            if (se.getErrorCode() != 3 || AccessRuleItem.loopGuard != 0) {
                // if there has been an error just warn and return
                mLogger.messageSink.warn("Could not load Abolish expression: {0}", se.getMessage());
                return;
            }
        }

        // finally, add the holder to the parent container set for future
        // reference
        Vector expressList = new Vector();
        // The list always holds exactly one holder. setExpressions keeps it because it is an
        // ExpressionHolder.
        expressList.add(existingHolder);
        setExpressions(expressList);

    }

	/**
	 * Returns the holder with a freshly composed expression. Storage failures along the way are
	 * only logged, so the returned holder may not be persisted.
	 */
	private ExpressionHolder buildHolder(ExpressionHolder existingHolder) {
		// do we have to create it new, or we just have to re-create a
		// broken expression rule?
		if (existingHolder == null) {
		    existingHolder = new ExpressionHolder(AbolishHolder.abolishmentRuleName);
		}

		// First, save abolish rule holder if we can
		AbolishHolder aHolder = new AbolishHolder();
		try {
		    // A code 3 error from save is taken to mean the object has to be persisted instead;
		    // any other save error is dropped without a log.
		    aHolder.save();
		} catch (StorageException se) {

		    // on this error code, persist the object again
		    if (se.getErrorCode() == 3) {
		        try {
		            aHolder.persist();
		        } catch (StorageException se1) {
		            mLogger.messageSink.warn("Can't create Abolish term, {0}", se1.getMessage());
		        }
		    }
		}

		// Second a complete abolishment rule expression is composed as
		// ([abolish term'holder']operator[true term])
		// 1) retrieve the Abolish term by name
		Term abolishTerm = null;
		// If either term lookup fails, the term stays null and composing the expression below
		// throws NullPointerException.
		try {
		    abolishTerm = TermManager.getInstance().getTerm()
		            .findTerm(TermConstants.TERM_NAMES[TermConstants.ABOLISHMENT]);
		} catch (Exception se) {
		    mLogger.messageSink.warn("Can't find Abolish term, {0}", se.getMessage());
		}

		// 2) retrieve the True term by name
		Term trueTerm = null;
		try {
		    trueTerm = TermManager.getInstance().getTerm().findTerm(TermConstants.TERM_NAMES[TermConstants.BOOLEAN_TRUE]);
		} catch (Exception se) {
		    mLogger.messageSink.warn("Can't find the TRUE term, {0}", se.getMessage());
		}

		// 3) compose the expression with aHolder and the true term
		String eString = "(["
		        + abolishTerm.getName() + "'" + aHolder.getName() + "']"
		        + Operators.CODE_OPERATORS[Operators.EQUAL]
		        + "[" + trueTerm.getName() + "])";
		// The expression has the form "([abolishTerm'holderName']operator[trueTerm])".
		existingHolder.setExpressionString(eString);
		try {
		    existingHolder.persist();
		} catch (StorageException se) {
		    mLogger.messageSink.warn("Can't store Abolish expression, {0}", se.getMessage());
		}
		return existingHolder;
	}

    @Override
    public void clear() {
        //stub
    }
}
