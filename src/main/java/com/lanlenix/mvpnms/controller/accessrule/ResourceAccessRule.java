/*
 * Models an access rule as a vector of AccessRuleItemGroup objects plus an integer operator, and
 * turns those groups into expression lists. loadExpressions drops groups that have no items,
 * applies the remaining groups and then computes a filtered result. getExpressionsToRemove runs
 * the same filter with the old flag set. Both compare the current groups against a snapshot kept
 * in a transient field, so the results depend on when snapshotIfNeeded or clearExpressions last
 * captured the groups.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageResettable;
import com.lanlenix.mvpnms.controller.expression.Expression;

import java.util.Iterator;
import java.util.Vector;

/**
 * <p>A ResourceAccessRule contains the list of AccessRuleGroup and an operator
 * to specify how each group is related to another</p>
 */
public class ResourceAccessRule implements AccessRule, StorageResettable {
    public static final int[] DEFAULT_ITEM_TYPES = {1};

    private Vector mAccessRuleItemGroups = new Vector();

    /**
     * Snapshot of the groups that computeExpressions compares against. It is null until one is
     * taken and, being transient, is null again after deserialization.
     */
    private transient Vector mOldAccessRuleItemGroups = null;

    private int mOperator = 2;
    /**
     * Takes a snapshot of the current item groups only if none was taken yet
     */
    public void snapshotIfNeeded() {
        if (mOldAccessRuleItemGroups == null)
          clearExpressions();
    }

    /**
     * Takes a snapshot of the current item groups
     */
    @Override
    public void clearExpressions() {
        // Replaces any earlier snapshot unconditionally, whereas snapshotIfNeeded keeps an
        // existing one.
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

    public ResourceAccessRule() {
    }

    /**
     * @inheritDoc
     */
    @Override
    public Vector loadExpressions() throws StorageException {
        // Clean up not configured items
        final Vector accessRuleItemGroups = getAccessRuleItemGroups();
        // Empty groups are collected first and removed after the loop, so the indexes stay valid
        // while iterating.
        final Vector toRemove = new Vector();
        for (int i = 0; i < accessRuleItemGroups.size(); i++) {
            final AccessRuleItemGroup group = (AccessRuleItemGroup) accessRuleItemGroups.get(i);
            if ((group.getAccessRuleItems() == null) ||
                (group.getAccessRuleItems().size() == 0)) {
                toRemove.add(accessRuleItemGroups.get(i));
                continue;
            }
            // Only groups with at least one item reach applyItems.
            group.applyItems();
        }
        mAccessRuleItemGroups.removeAll(toRemove);

        // Computed after pruning, so the removed empty groups no longer add to the current groups
        // or expressions.
        return computeExpressions(false);
    }

    @Override
    public Vector getExpressionsToRemove() {
        return computeExpressions(true);
  }

  private Vector computeExpressions(boolean old) {
        // The snapshot may still be null here if none was taken; getExpressions supplies the
        // current flattened list, and old selects which side the filter works on.
        return AccessRuleExpressions.filterExpressionsToRemove(mOldAccessRuleItemGroups, mAccessRuleItemGroups, getExpressions(), old);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Vector getExpressions() {
        final Vector expressions = new Vector();

        for (Iterator i = getAccessRuleItemGroups().iterator(); i.hasNext(); ) {
            final AccessRuleItemGroup group = (AccessRuleItemGroup) i.next();
            // Only each item's expression list is null-checked here. A group's item list is
            // iterated directly, which relies on groups with a null list having been pruned, as
            // loadExpressions does.
            for (Iterator j = group.getAccessRuleItems().iterator(); j.hasNext(); ) {
                final AccessRuleItem item = (AccessRuleItem) j.next();
                if (item.getExpressions() != null)
                    expressions.addAll(item.getExpressions());
            }
        }

        return expressions;
    }


    @Override
    public void clear() {
    }



}
