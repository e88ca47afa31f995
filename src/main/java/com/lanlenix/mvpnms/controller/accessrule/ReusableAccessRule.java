/*
 * Named, storable access rule built from AccessRuleItemGroup objects and an operator, which can
 * also represent a public rule or an any-authentication rule. Its name is the storage entity name,
 * and equality compares storage keys ignoring case. getExpressions yields a single public or
 * any-authentication expression when the matching flag is set, and otherwise the flattened item
 * expressions. loadExpressions prunes empty groups, applies the rest and filters the result
 * against a snapshot of the groups. persist and store take that snapshot after saving, but only
 * when none exists yet.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.expression.Expression;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;

import java.util.Iterator;
import java.util.Vector;

/**
 * <p>A ReusableAccessRule contains the list of AccessRuleGroup and an operator
 * to specify how each group is related to another</p>
 */
public class ReusableAccessRule extends SuperStorageEntity implements AccessRule {
    private Vector mAccessRuleItemGroups = new Vector();
    /**
     * Transient snapshot of the groups that computeExpressions compares against; it is null until
     * first taken, including after deserialization.
     */
    private transient Vector mOldAccessRuleItemGroups = null;
    private boolean mPublic = false;
    private int mOperator = 2;

    public static final int[] DEFAULT_ITEM_TYPES = {1};

    public static final int[] EMPTY_INT_ARRAY = new int[0];

    /**
     * Takes a snapshot of the current item groups only if none was taken yet
     */
    public void snapshotIfNeeded() {
        if (mOldAccessRuleItemGroups == null)
          clearExpressions();
    }

    /**
     * Takes a snapshot of the current item groups if none was taken yet
     */
    @Override
    public void clearExpressions() {
        // Unlike the same method in ResourceAccessRule, an existing snapshot is kept. After a
        // later persist or store, the snapshot therefore still holds the groups as they were when
        // it was first taken.
        if (mOldAccessRuleItemGroups == null)
            mOldAccessRuleItemGroups = AccessRuleExpressions.copyAccessRuleItemGroups(mAccessRuleItemGroups);
    }

    @Override
    public Expression getExpression() {
        // Not used: always null
        return null;
    }

    @Override
    public String getDisplayName() {
        // Not used: always empty
        return "";
    }

    @Override
    public String getDisplayName2() {
        return getDisplayName();
    }

    @Override
    public Vector getAccessRuleItemGroups() {
        return mAccessRuleItemGroups;
    }

    @Override
    public void setAccessRuleItemGroups(Vector accessRuleItemGroups) {
        mAccessRuleItemGroups = accessRuleItemGroups;
    }

    @Override
    public int getOperator() {
        return mOperator;
    }

    @Override
    public void setOperator(int operator) {
        mOperator = operator;
    }

    public String getName() {
        // The rule name is stored as the storage entity name, so setName and getName go through
        // the superclass.
        return getEntityName();
    }

    public void setName(String name) {
        setEntityName(name);
    }



    public ReusableAccessRule() {
    }

    /**
     * @inheritDoc
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * @inheritDoc
     */
    @Override
    public Vector loadExpressions() throws StorageException {
        // Clean up not configured items
        final Vector accessRuleItemGroups = getAccessRuleItemGroups();
        final Vector toRemove = new Vector();
        // Groups with a null or empty item list are gathered here and removed after the loop.
        // Every other group has applyItems called before expressions are computed.
        for (int i = 0; i < accessRuleItemGroups.size(); i++) {
            final AccessRuleItemGroup group = (AccessRuleItemGroup) accessRuleItemGroups.get(i);
            if ((group.getAccessRuleItems() == null) ||
                (group.getAccessRuleItems().size() == 0)) {
                toRemove.add(accessRuleItemGroups.get(i));
                continue;
            }
            group.applyItems();
        }
        mAccessRuleItemGroups.removeAll(toRemove);

        return computeExpressions(false);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean equals(Object object) {
        // Any SuperStorageEntity with the same key, ignoring case, counts as equal, even an
        // instance of another class.
        if (object instanceof SuperStorageEntity &&
            ((SuperStorageEntity)object).getKey().equalsIgnoreCase(getKey()))
            return true;
        else
            return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Vector getExpressions() {
        final Vector expressions = new Vector();

        // The public flag takes priority over any-authentication. Either flag replaces all group
        // expressions with one expression.
        if (isPublic())
            expressions.add(ExpressionManager.getInstance().getPublicExpression());
        else if (isAnyAuthentication())
            expressions.add(AccessRuleExpressions.buildAnyAuthenticationExpression());
        else {
            for (Iterator i = getAccessRuleItemGroups().iterator(); i.hasNext(); ) {
                final AccessRuleItemGroup group = (AccessRuleItemGroup) i.next();
                for (Iterator j = group.getAccessRuleItems().iterator(); j.hasNext(); ) {
                    final AccessRuleItem item = (AccessRuleItem) j.next();
                    if (item.getExpressions() != null)
                        expressions.addAll(item.getExpressions());
                }
            }
        }

        return expressions;
    }

    public static ReusableAccessRule createPublic()
      throws StorageException {
        final ReusableAccessRule rule = new ReusableAccessRule();
        // The name is set before the save attempt, so both the save and any fallback persist use
        // this entity name.
        rule.setName("Public");
        try {
            rule.save();
        }
        catch (final StorageException se) {
            // Only error code 3 is handled: the rule is flagged public and persisted instead. Any
            // other error is printed and rethrown.
            if (se.getErrorCode() == 3) {
                rule.mPublic = true;
                rule.persist();
            }
            else {
                se.printStackTrace();
                throw se;
            }
        }
        // The returned rule has the public flag set only when the first save failed with code 3.
        return rule;
    }

    public static ReusableAccessRule createAnyAuthentication()
      throws StorageException {
        final ReusableAccessRule rule = new ReusableAccessRule();
        rule.setName("Any Authentication");
        try {
            rule.save();
        }
        catch (final StorageException se) {
            // Mirrors createPublic: only error code 3 sets the any-authentication flag and
            // triggers persist.
            if (se.getErrorCode() == 3) {
                rule.mAnyAuthentication = true;
                rule.persist();
            }
            else {
                se.printStackTrace();
                throw se;
            }
        }
        return rule;
    }

    public boolean isPublic() {
        return mPublic;
    }

    /**
     * Like mPublic, this flag has no setter; within this class, only createAnyAuthentication
     * assigns it.
     */
    private boolean mAnyAuthentication = false;

    public boolean isAnyAuthentication() {
        return mAnyAuthentication;
    }

    @Override
    public Vector getExpressionsToRemove() {
        return computeExpressions(true);
    }

    private Vector computeExpressions(boolean old) {
        // getExpressions is evaluated here, so a public or any-authentication rule passes its
        // single flag expression to the filter rather than its group expressions.
        return AccessRuleExpressions.filterExpressionsToRemove(mOldAccessRuleItemGroups, mAccessRuleItemGroups, getExpressions(), old);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void persist() throws StorageException {
        // The snapshot is taken only after the superclass call returns, so a failing persist
        // throws before any snapshot is made.
        super.persist();
        clearExpressions();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void store(String name) throws StorageException {
        // Same order as persist: store first, then snapshot only if none exists.
        super.store(name);
        clearExpressions();
    }
}
