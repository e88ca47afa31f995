package com.lanlenix.mvpnms.controller.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.mvpnms.controller.accessrule.DateTimeAccessRuleItem;
import com.lanlenix.mvpnms.controller.accessrule.UserGroupMembershipAccessRuleItem;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.authorization.RequestAttributes;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;
import com.lanlenix.mvpnms.controller.termholder.UserPropertyHolder;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class ExpressionManagerTest {

	private static boolean eval(Expression e, AuthorizationRequest r) throws Exception {
		// A fresh Vector for each evaluation, so no state is shared between evaluations.
		return e.evaluate(new AuthorizedExpression(r), new Vector());
	}

	private static AuthorizationRequest member(String group) {
		RequestAttributes a = new RequestAttributes();
		a.putAttribute("memberof", group.getBytes());
		// Only the memberof attribute matters; the session is null.
		return new AuthorizationRequest("http://web:80/x", 0, null, a);
	}

	@Test
	void dateTimeRuleParsesPrintsBackAndHolds() throws Exception {
		DateTimeAccessRuleItem item = new DateTimeAccessRuleItem();
		item.setTimeType(true);
		// The window spans the whole day on all seven days, so the rule is meant to hold whenever
		// the test runs.
		item.setFromTime("00:00");
		item.setToTime("23:59");
		item.setDayType(true);
		item.setAllowMonday(true); item.setAllowTuesday(true); item.setAllowWednesday(true);
		item.setAllowThursday(true); item.setAllowFriday(true); item.setAllowSaturday(true); item.setAllowSunday(true);
		String text = item.getExpressionString();
		Expression e = ExpressionManager.getInstance().parse(text);
		assertEquals(text, e.toString());
		// Null attributes: the date and time rule reads none.
		assertTrue(eval(e, new AuthorizationRequest("u", 0, null, null)));
	}

	@Test
	void groupRuleIsTrueOnlyForMembers() throws Exception {
		UserGroupMembershipAccessRuleItem item = new UserGroupMembershipAccessRuleItem();
		item.setGroups(new Vector(java.util.Arrays.asList("staff", "admins")));
		// Without this holder the group rule's term is unknown, and parsing throws, as the last
		// test shows for an unknown term.
		UserPropertyHolder h = new UserPropertyHolder("memberof", "memberof");
		h.setLookupName(TermConstants.termNames[TermConstants.USER_PROPERTY]);
		TermHolderManager.getInstance().addHolder(h, false);
		String text = item.getExpressionString();
		Expression e = ExpressionManager.getInstance().parse(text);
		assertEquals(text, e.toString());
		// Membership in either of the two groups is enough.
		assertTrue(eval(e, member("admins")));
		assertFalse(eval(e, member("guests")));
	}

	@Test
	void notAndIfPrintBackAndEvaluate() throws Exception {
		String text = "NOT(IF ([Boolean.True]) THEN ([Boolean.False]) ELSE ([Boolean.True]))";
		Expression e = ExpressionManager.getInstance().parse(text);
		assertEquals(text, e.toString());
		assertTrue(eval(e, new AuthorizationRequest("u", 0, null, null)));
		// The left comparison is false, as the last assertion shows, so the | is true only because
		// the right side holds.
		String cmp = "(['5']>=['10'])|(['abc']bw['AB'])";
		Expression c = ExpressionManager.getInstance().parse(cmp);
		assertEquals(cmp, c.toString());
		// A null request is enough, because only constant terms are used.
		assertTrue(eval(c, null));
		// '5' >= '10' is false, so the values compare as numbers; compared as text, '5' would come
		// after '10'.
		assertFalse(eval(ExpressionManager.getInstance().parse("['5']>=['10']"), null));
	}

	@Test
	void negatedTermIsInvertedOnce() throws Exception {
		AuthorizationRequest r = new AuthorizationRequest("u", 0, null, null);
		assertFalse(eval(ExpressionManager.getInstance().parse("NOT [Boolean.True]"), r));
		assertTrue(eval(ExpressionManager.getInstance().parse("NOT [Boolean.False]"), r));
	}

	@Test
	void malformedTextsAreRejected() {
		// In order: an unclosed parenthesis, an unknown term, and an IF without THEN.
		assertThrows(ExpressionException.class, () -> ExpressionManager.getInstance().parse("(([Date and Time.Time]>=['800'])"));
		assertThrows(ExpressionException.class, () -> ExpressionManager.getInstance().parse("[No Such.Term]"));
		assertThrows(ExpressionException.class, () -> ExpressionManager.getInstance().parse("(IF [Boolean.True] [Boolean.False])"));
	}
}
