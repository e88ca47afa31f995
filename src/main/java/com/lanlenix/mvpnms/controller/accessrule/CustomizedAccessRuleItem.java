package com.lanlenix.mvpnms.controller.accessrule;

import java.util.Vector;

/**
 * Access rule item whose expressions are set directly instead of being
 * generated from its own fields.
 */
public class CustomizedAccessRuleItem extends AccessRuleItem {
	
	/**
	 * The customized rules are the inherited expression list itself, so reading or setting one
	 * changes the other.
	 */
	public Vector getCustomizedAccessRules() {
		return super.getExpressions();
	}

	public void setCustomizedAccessRules(Vector customizedAccessRules) {
		super.setExpressions(customizedAccessRules);
	}

	/**
	 * Left empty because the expressions are supplied through the setter and nothing here needs to
	 * be generated.
	 */
	@Override
	public void apply() {
	}

	@Override
	public void clear() {
	}

}
