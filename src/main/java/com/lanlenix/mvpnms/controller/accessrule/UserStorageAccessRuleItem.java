/*
 * Access rule item that ties a rule to one user storage connection. apply builds text comparing
 * the user-storage term with the connection name, wraps it in an ExpressionHolder stamped with the
 * current timestamp and marked with the user-storage type, saves it through ExpressionManager and
 * installs it as the item's only expression. getExpressionsToRemove later returns those held
 * expressions that carry an id. A connection must be set with setUserStorage before apply is
 * called.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.Connection;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.mvpnms.controller.context.TermManager;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.expression.term.Operators;
import com.lanlenix.mvpnms.controller.expression.term.Term;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;

import java.util.Iterator;
import java.util.Vector;

/**
 * <p>An UserStorageAccessRuleItem will generate specific access rule item for user storage</p>
 *
 * <p>This item generates an expression comparing the user storage term
 * with the name of the configured user storage connection</p>
 */
public class UserStorageAccessRuleItem extends AccessRuleItem {


    private transient Vector mOrgExpressions = null;
    private Connection mUserStorage;

    public UserStorageAccessRuleItem() {
    }

    public Connection getUserStorage() {
        return mUserStorage;
    }

    public void setUserStorage(Connection userStorage) {
        mUserStorage = userStorage;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void apply() throws StorageException {
        final Vector expressions = new Vector();
        try {
            // Create the user storage expression
            ExpressionHolder userStorageExpression = new ExpressionHolder(
                  DateFormatter.currentTimestamp(), buildExpressionText());
            userStorageExpression.setVisibleType(ExpressionHolder.TYPE_USER_STORAGE);
            ExpressionManager.getInstance().save(userStorageExpression);
            expressions.add(userStorageExpression);

            // AccessRuleItem.apply
            super.setExpressions(expressions);
        }
        catch (final StorageException se) {
            // The error is printed and rethrown unchanged, so callers still receive the
            // StorageException.
            se.printStackTrace();
            throw se;
        }
    }

    private String buildExpressionText() throws StorageException {
        // Produces ([user storage term] <operator> ["connection name"])
        final Term termUserStorage = TermManager.getInstance().getTerm().findTerm(TermConstants.termNames[TermConstants.USER_CONNECTION_KEY]);
        TermManager.getInstance().getTerm().findTerm(TermConstants.termNames[TermConstants.AGENT]);
        final String op = Operators.CODE_OPERATORS[Operators.EQUAL];

        // For a connection named Sales this yields ([term name]op["Sales"]), where the term name
        // comes from TermManager and op from Operators. mUserStorage must be non-null, or the
        // getName call throws.
        return "([" + termUserStorage.getName() + "]" +
            op +
            "[\"" + mUserStorage.getName() + "\"])";
    }

    /**
     * @inheritDoc
     */
    @Override
    public Vector getExpressionsToRemove() {
        final Vector expressions = new Vector();
        // Entries that are not ExpressionHolder objects, or whose id is null, are skipped. The
        // result is a new vector, not the item's own list.
        if (getExpressions() != null) {
            for (Iterator i = getExpressions().iterator(); i.hasNext();) {
                final Object object = i.next();
                if (object instanceof ExpressionHolder) {
                    final ExpressionHolder expression =
                        (ExpressionHolder) object;
                    if (expression.getId() != null)
                        expressions.add(expression);
                }
            }
        }
        return expressions;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void clear() {
    }
}
