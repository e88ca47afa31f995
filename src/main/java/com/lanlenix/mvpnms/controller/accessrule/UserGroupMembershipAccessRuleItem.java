package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.expression.term.Operators;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;
import com.lanlenix.mvpnms.controller.termholder.UserPropertyHolder;

import java.util.Iterator;
import java.util.Vector;

/**
 * Access rule item granting users that are members of one of the listed groups, read from the
 * user's "memberof" property: ([User Property.memberof] in [{group1,group2}]).
 */
public class UserGroupMembershipAccessRuleItem extends AccessRuleItem {

	/** the user property holding the groups of the user */
	public static final String MEMBER_OF = "memberof";

	/**
	 * Group names are joined into the expression text exactly as stored; the parser splits the set
	 * at every comma and ends it at the first ']'.
	 */
	private Vector mGroups = new Vector();

	public Vector getGroups() {
		return mGroups;
	}

	public void setGroups(Vector groups) {
		mGroups = groups;
	}

	/**
	 * Makes sure the memberof property term exists, then saves the membership expression as the
	 * only expression of this item.
	 */
	@Override
	public void apply() throws StorageException {
		// The memberof term holder is created only on the first apply; later applies find and
		// reuse it.
		if (TermHolderManager.getInstance().findHolder(MEMBER_OF) == null) {
			UserPropertyHolder holder = new UserPropertyHolder(MEMBER_OF, MEMBER_OF);
			holder.setLookupName(TermConstants.termNames[TermConstants.USER_PROPERTY]);
			TermHolderManager.getInstance().storeHolder(holder, true);
		}
		// The holder is named by the current timestamp, so each apply saves a new expression
		// instead of overwriting the earlier one.
		ExpressionHolder expHolder = new ExpressionHolder(DateFormatter.currentTimestamp(), getExpressionString());
		expHolder.setVisibleType(ExpressionHolder.TYPE_USER_GROUP);
		ExpressionManager.getInstance().save(expHolder);
		Vector expressions = new Vector();
		expressions.add(expHolder);
		super.setExpressions(expressions);
	}

	public String getExpressionString() {
		StringBuffer set = new StringBuffer();
		for (Iterator it = mGroups.iterator(); it.hasNext(); ) {
			if (set.length() > 0)
				set.append(',');
			set.append(it.next());
		}
		// Groups {admins,staff} give "([" + user-property term name + "memberof]" + IN code +
		// "[{admins,staff}])". With no groups the set is "[{}]", which IN never matches.
		return "([" + TermConstants.termNames[TermConstants.USER_PROPERTY] + MEMBER_OF + "]"
				+ Operators.CODE_OPERATORS[Operators.IN] + "[{" + set + "}])";
	}

	@Override
	public Vector getExpressionsToRemove() {
		Vector expToRemove = new Vector();
		if (getExpressions() != null) {
			for (Iterator it = getExpressions().iterator(); it.hasNext(); ) {
				ExpressionHolder exp = (ExpressionHolder) it.next();
				// Only expressions that carry an id are returned; one that has no id has nothing
				// to remove.
				if (exp.getId() != null)
					expToRemove.add(exp);
			}
		}
		return expToRemove;
	}

	@Override
	public void clear() {
	}
}
