package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.controller.expression.Expression;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.expression.term.Operators;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static helper methods for building, filtering, and copying expressions
 * associated with abstractAccessRule structures.
 */
public class AccessRuleExpressions {
	private static final CoreLogger logger = new CoreLogger();
	/**
	 * Converts an operator integer constant to its string representation.
	 *
	 * @param operator The operator constant ({@link AccessRule#SINGLE_PASS} or
	 *          {@link AccessRule#OPERATOR_OR}).
	 * @return The operator string, or null if unknown.
	 */
	private static String toOperatorString(int operator)
	{
		// Only the two operator constants of AccessRule map to a string; any other value yields
		// null, which string concatenation turns into the text "null" inside the built expression.
		switch(operator)
		{
			case AccessRule.SINGLE_PASS: return Operators.CODE_OPERATORS [Operators.AND];
			case AccessRule.OPERATOR_OR: return Operators.CODE_OPERATORS [Operators.OR];
			default: return null;
		}
	}
	/**
	 * Builds the root expression string for a set of abstractAccessRule entries.
	 * <p>
	 * This is equivalent to calling {@link #buildExpressionString(Vector, boolean)},
	 * with <b>includePublicDescriptor</b> set to <b>true</b>.
	 *
	 * @param v Vector of access rules
	 * @return expression string representing the input access rules.
	 */
	public static String buildExpression(Vector v)
	{
		return AccessRuleExpressions.buildExpressionString(v, true);
	}

	/**
	 * Builds the root expression string for a set of abstractAccessRule entries,
	 * returning the public expression if the rules are public only.
	 *
	 * @param v Vector of access rules
	 * @return expression string representing the input access rules.
	 */
	public static String buildPublicExpression(Vector v)
	{
		return AccessRuleExpressions.buildExpressionString(v, false);
	}

	/**
	 * The rule vector is changed in place: the first public reusable rule and the first "Any
	 * Authentication" rule are removed from it, so callers see a shorter vector afterwards.
	 */
	private static String buildExpressionString(Vector v, boolean includePublicDescriptor)
	{
		AccessRule abstractAccessRule = null;
		AccessRuleItemGroup group;
		AccessRuleItem item;
		ExpressionHolder holder;
		// If no rule carries any expression, the deny expression wins before any public or "Any
		// Authentication" handling is tried.
		Expression expression=buildEmptyExpression(v);
		if(expression!=null){
			logger.messageSink.info("Access rules had no expressions at all.");
			return expression.toString();
		}

		// See if the access rule is public
		if (!includePublicDescriptor)
		{
			// Only the public-only variant may return the public expression; the other variant
			// goes on to build the full string.
			expression = buildPublicOnlyExpression(v);
			if (expression!=null)
			{
				logger.messageSink.info("Access rule public only.");
				return expression.toString();
			}
		}

		String returnExpr = "";
		// See if v contains a reference to the reusable public access rule
		int publicAccessRuleIndex = -1;
		// Only the first public reusable rule is found and removed; later public rules stay in the
		// vector and are joined like any other rule.
		for (int index=0;index<v.size();index++)
		{
			if ((v.get(index) instanceof ReusableAccessRule))
			{
				if (((ReusableAccessRule)v.get(index)).isPublic())
				{
					publicAccessRuleIndex = index;
					break;
				}
			}
		}

		if (publicAccessRuleIndex > -1)
		{
			v.remove(publicAccessRuleIndex);
		}

		// See if we have "Any Authentication" rule in place
		String anyAuthenticationExpr = "";
		int anyAuthRuleIndex = -1;
		for(int i = 0; i < v.size(); ++i)
		{
			if(v.get(i) instanceof ReusableAccessRule)
			{
				if(((ReusableAccessRule)v.get(i)).isAnyAuthentication())
				{
					anyAuthenticationExpr = anyAuthenticationExpr + buildAnyAuthenticationExpression().toString();
					anyAuthRuleIndex = i;
					break;
				}
			}
		}
		// The removal comes after the loop has stopped, so no index is skipped while scanning.
		if(anyAuthRuleIndex > -1) { v.remove(anyAuthRuleIndex); }
		returnExpr = anyAuthenticationExpr;

		// Construct the recursive expressions
		int accessRuleLoopIndex = 1;
		int groupLoopIndex, itemLoopIndex, expLoopIndex;
		String groupExprString, itemExprString, expString;
		// Nesting is rule, then group, then item, then expression. Each level is wrapped in
		// parentheses and joined with the operator of its parent, for example ('a'|'b')&('c') for
		// one item group.
		for(Iterator citer = v.iterator(); citer.hasNext(); ) // Loop over access rules
		{
			abstractAccessRule = (AccessRule)citer.next();
			// A rule with no groups adds nothing.
			if (abstractAccessRule.getAccessRuleItemGroups() == null || abstractAccessRule.getAccessRuleItemGroups().size() == 0) {
				continue;
			}

			logger.messageSink.debug("abstractAccessRule #{0}: groups {1}", new Object [] { new Integer(accessRuleLoopIndex), new Integer(abstractAccessRule.getAccessRuleItemGroups().size()) });

			groupLoopIndex = 1;
			groupExprString = "(";
			for(Iterator giter = abstractAccessRule.getAccessRuleItemGroups().iterator(); giter.hasNext(); ) // Loop over groups
			{
				group = (AccessRuleItemGroup)giter.next();
				if (group.getAccessRuleItems() == null || group.getAccessRuleItems().size() == 0) {
					continue;
				}

				logger.messageSink.debug("group #{0}: items {1}", new Object [] { new Integer(groupLoopIndex), new Integer(group.getAccessRuleItems().size()) });

				itemExprString = "(";
				itemLoopIndex = 1;
				for(Iterator iiter = group.getAccessRuleItems().iterator(); iiter.hasNext(); ) // Loop over items
				{
					item = (AccessRuleItem)iiter.next();
					if (item.getExpressions() == null) {
						continue;
					}

					logger.messageSink.debug("item #{0}: expressions {1}", new Object [] { new Integer(itemLoopIndex), new Integer(item.getExpressions().size()) });

					expLoopIndex = 1;
					expString = "(";
					for(Iterator eiter = item.getExpressions().iterator(); eiter.hasNext(); ) // Loop over exps
					{
						holder = (ExpressionHolder)eiter.next();
						// Add the expression
						expString = expString + "\'" + holder.getName() + "\'";
						// No separator is written after the last element, so a list of n
						// expressions gets n-1 operators.
						if(expLoopIndex < item.getExpressions().size()) { expString = expString + toOperatorString(item.getOperator()); }
						++expLoopIndex;
					}
					expString = expString + ")";
					// Separators are written only between written parts, so a skipped item adds none.
					if(itemExprString.length() > 1) { itemExprString = itemExprString + toOperatorString(group.getOperator()); }
					itemExprString = itemExprString + expString;
					++itemLoopIndex;
				}

				logger.messageSink.debug("itemExprString {0}", itemExprString );

				itemExprString = itemExprString + ")";
				if(groupExprString.length() > 1) { groupExprString = groupExprString + toOperatorString(abstractAccessRule.getOperator()); }
				groupExprString = groupExprString + itemExprString;
				++groupLoopIndex;
			}

			groupExprString = groupExprString + ")";

			logger.messageSink.debug("groupExprString {0}", groupExprString );

			// Rules are always joined with the SINGLE_PASS operator, whatever operator each rule
			// holds, written only between parts.
			if(returnExpr.length() > 0) { returnExpr = returnExpr + toOperatorString(AccessRule.SINGLE_PASS); }
			returnExpr = returnExpr + groupExprString;

			logger.messageSink.debug("rootExprString {0}", returnExpr);

			++accessRuleLoopIndex;
		}

		return returnExpr;

	}

	/**
	 * Returns null if at least one expression is included in the access rules.
	 * Otherwise, returns an expression that denies access.
	 *
	 * @param accessRules the access rules to analyze.
	 */
	private static Expression buildEmptyExpression(Vector accessRules)
	{
		// A null vector, or a rule whose getExpressions() returns null, throws here; an empty
		// vector yields the deny expression.
		for (AccessRule accessRule: (Vector<AccessRule>)accessRules){
			if( accessRule.getExpressions().size() >0 ){
				return null;
			}
		}
		return ExpressionManager.getInstance().getDenyExpression();
	}
	private static Expression buildPublicOnlyExpression(Vector accessRules){
		ReusableAccessRule publicAccess = null;
		boolean isCompositeRule = false;
		// Any rule that has groups makes the set composite and ends the scan, so a public rule
		// listed after it is never seen.
		for (AccessRule accessRule: (Vector<AccessRule>)accessRules){
			if(accessRule.getAccessRuleItemGroups()!=null && accessRule.getAccessRuleItemGroups().size()>0) {
				isCompositeRule = true;
				break;
			}
			// A public rule that is also "Any Authentication" does not count as public-only.
			if( accessRule instanceof ReusableAccessRule &&
					((ReusableAccessRule) accessRule).isPublic()
					&& !((ReusableAccessRule)accessRule).isAnyAuthentication()) {
				publicAccess = (ReusableAccessRule)accessRule;

			}
		}
		if(publicAccess!=null && !isCompositeRule ){
			return ExpressionManager.getInstance().getPublicExpression();
		}
		return null;
	}

	/**
	 * Builds expression string for access rule "Any Authentication mechanism"
	 * For instance: (expr1 | expr2 | expr3)
	 */
	public static Expression buildAnyAuthenticationExpression() {
		try {
			// Get loaded AuthenticationMechanisms
			String returnExpr = "(";

			Collection<AuthenticationMechanism> authenticationMechanisms = MechanismRegistry.getInstance().getCachedMechanisms();

			for(AuthenticationMechanism mechanism : authenticationMechanisms) {
				// Inactive mechanisms and the three named classes are left out of the OR list.
				if(!mechanism.isActive()) continue;
				if( "com.lanlenix.mvpnms.authentication.ep.AbolishMethod".equals(mechanism.getClassName()) ) continue;
				if( "com.lanlenix.mvpnms.authentication.ep.AssessMethod".equals(mechanism.getClassName()) ) continue;
				if( "com.lanlenix.mvpnms.authentication.identity.saml.SAMLAuthenticationMethod".equals(mechanism.getClassName()) ) continue;
				// Fetch "simple" expression
				ExpressionHolder simpleExpression = ExpressionManager.getInstance().getSimpleExpression(mechanism.getId());

				// Each simple expression is followed by "|"; the last one is cut off below.
				returnExpr += simpleExpression.getExpressionString() + "|";
			}

			// A length of 1 means only "(" was written, so no mechanism qualified.
			if(returnExpr.length() == 1) {
				logger.messageSink.error("There are no active authentication methods. Access rule \'Any Authentication\' will deny access.");
				return ExpressionManager.getInstance().getDenyExpression();
			}
			else {
				returnExpr = returnExpr.substring(0, returnExpr.length()-1) + ")";
			}

			return ExpressionManager.getInstance().parse(returnExpr);
		}
		catch(Exception e) {
			logger.messageSink.error("Failed to build \'Any Authentication\' expression, {0}", e.getMessage());
			e.printStackTrace();
		}

		return ExpressionManager.getInstance().getDenyExpression();
	}

	/**
	 * Returns a copy of the specified item groups.
	 *
	 * @param v the Vector of access rule item groups to copy.
	 * @return Vector containing <code>AccessRuleItemGroup</code> objects
	 */
	public static Vector copyAccessRuleItemGroups(Vector v)
	{

		// Only the item list is rebuilt; the group operator and other group fields keep the
		// defaults of a new AccessRuleItemGroup.
		Vector r = new Vector();
		if (v != null)
		{
			for (Iterator iterator = v.iterator(); iterator.hasNext(); ) // Loop over groups
			{
				AccessRuleItemGroup copiedGroup = new AccessRuleItemGroup();
				Vector copiedItems = new Vector();
				AccessRuleItemGroup g = (AccessRuleItemGroup) iterator.next();
				for (Iterator jiterator = g.getAccessRuleItems().iterator(); jiterator.hasNext(); ) // Loop over items
				{
					try
					{
						AccessRuleItem i = (AccessRuleItem) jiterator.next();
						// A fresh instance of the same class is made, and only its expression list
						// is carried over as a new Vector. The holders themselves are shared with
						// the source. Items whose class cannot be instantiated are left out of the
						// copy.
						AccessRuleItem t = (AccessRuleItem) i.getClass().newInstance();
						if (i.getExpressions() != null)
						{
							t.setExpressions(new Vector(i.getExpressions()));
						}
						copiedItems.add(t);
					} catch (InstantiationException e)
					{
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
				}
				copiedGroup.setAccessRuleItems(copiedItems);
				r.add(copiedGroup);
			}
		}
		return r;
	}

	/**
	 * Filters and returns expressions that should be removed.
	 *
	 * @return vector containing expressions to remove
	 */
	public static Vector filterExpressionsToRemove(Vector currentGroups, Vector cleanGroups, Vector selExpressions, boolean bClean)
	{
		Vector expressionsToRemove = new Vector();

		if (currentGroups != null)
		{
			for (Iterator groupIter = currentGroups.iterator(); groupIter.hasNext(); ) // Loop over groups
			{
				AccessRuleItemGroup agroup = (AccessRuleItemGroup) groupIter.next();

				for (Iterator iter = agroup.getAccessRuleItems().iterator(); iter.hasNext(); ) // Loop over items
				{
					AccessRuleItem item = (AccessRuleItem) iter.next();
					// The list starts with every pending removal from all current items. Items
					// whose removal list is null throw here.
					expressionsToRemove.addAll(item.getExpressionsToRemove());
				}

			}
		}

		// When not cleaning, selected expressions are kept by dropping them from the removal list
		// by name; when cleaning, the clean groups are emptied instead.
		if (!bClean)
		{
			// Filter expressions to remove
			for (Iterator expressionIter = selExpressions.iterator(); expressionIter.hasNext(); )
			{
				Object selectedObject = expressionIter.next();
				if (selectedObject instanceof ExpressionHolder)
				{
					ExpressionHolder selExpr = (ExpressionHolder) selectedObject;
					if (selExpr.getName() != null)
					{
						// The loop walks a copy so that removing from expressionsToRemove does not
						// break the iterator.
						Vector clone = new Vector(expressionsToRemove);
						for (Iterator removeIter = clone.iterator(); removeIter.hasNext(); )
						{
							ExpressionHolder rmexpr = (ExpressionHolder) removeIter.next();
							if (rmexpr.getName().equals(selExpr.getName()))
							{
								expressionsToRemove.remove(rmexpr);
							}
							else if (rmexpr.getFriendlyName().equalsIgnoreCase("OK") ||
									rmexpr.getFriendlyName().equalsIgnoreCase("Denied"))
							{
								expressionsToRemove.remove(rmexpr);
							}
						}
					}
				}
			}
		}
		else
		{
			if(cleanGroups!=null) {
			for (Iterator citer = cleanGroups.iterator(); citer.hasNext(); )
			{
				AccessRuleItemGroup g = (AccessRuleItemGroup) citer.next();
				for (Iterator iter = g.getAccessRuleItems().iterator(); iter.hasNext(); )
				{
					AccessRuleItem i = (AccessRuleItem) iter.next();
					// Cleaning empties the expressions of the clean groups in place and leaves the
					// removal list unfiltered.
					i.setExpressions(new Vector());
				}
			}
			}
		}

		return expressionsToRemove;
	}
}
