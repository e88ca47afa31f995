/*
 * Holds one static lookup table that describes every expression term. Each row ties an entry of
 * TermConstants.termNames to either a getter name or a holder class, then adds flag strings,
 * optional value lists and a numeric limit, all stored as text. There is no logic here. Readers
 * pick values by column position, so the column order is the contract every consumer depends on,
 * and flags and numbers must be parsed from text, for example with Boolean.parseBoolean and
 * Integer.parseInt.
 */
package com.lanlenix.mvpnms.controller.expression.term;

/**
 * Carries only the shared table and no instance state. The 33 rows name each termNames index from
 * 0 to 32 exactly once, but not in index order: the rows for 29 and 30 come before 27 and 28. A
 * row's position in termTable is therefore not its termNames index, and a lookup must compare
 * column 0.
 */
public class TermDefinitions
{
	/**
	 * Each row has ten strings. Column 0 is the term name and column 1 a getter name. Column 2 is
	 * a fully qualified holder class: empty for every row with a real getter, and filled for every
	 * row whose getter is getNothing. Columns 3, 4, 5 and 8 hold true or false as text. Columns 6
	 * and 7 are parallel comma lists of labels and quoted values, and column 9 is 0 or
	 * Integer.MAX_VALUE as text. In the weekday row the lists pair by position, so Monday is '1'
	 * and Sunday is '7'. The date and time rows give two-element ranges such as 0900,1700.
	 */
	public static String termTable[][] =
	{
		{
			TermConstants.termNames[0], "getSessionUserId", "", "true", "true", "false", "", "", "false", String.valueOf(Integer.MAX_VALUE)
		}
		,
		{
			TermConstants.termNames[1], "getSessionLastRequestedResource", "", "true", "true", "false", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[2], "getSessionAccessChannel", "", "true", "true", "true", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[3], "getSessionUserDistinguishName", "", "true", "true", "false", "", "", "false", String.valueOf(Integer.MAX_VALUE)
		}
		,
		{
			TermConstants.termNames[4], "getSessionUserConnectionKey", "", "true", "true", "false", "", "", "false", String.valueOf(Integer.MAX_VALUE)
		}
		,
		{
			TermConstants.termNames[5], "getSessionUserReferenceKey", "", "true", "true", "false", "", "", "false", String.valueOf(Integer.MAX_VALUE)
		}
		,
		{
			TermConstants.termNames[6], "getSessionIsAuthenticatedWithAnyMechanism", "", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[7], "getNothing", "com.lanlenix.mvpnms.controller.termholder.UserPropertyHolder", "true", "true", "false", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[8], "getNothing", "com.lanlenix.mvpnms.controller.termholder.LDAPLookupHolder", "true", "true", "false", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[9], "getNothing", "com.lanlenix.mvpnms.controller.termholder.ValueLookupHolder", "true", "true", "false", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[10], "getAuthorizationResourceURI", "", "true", "true", "false", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[11], "getAuthorizationResourceIsExactURIMatch", "", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[12], "getAuthorizationResourceIsMembershipRequired", "", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[13], "getAuthorizationRequestResourceURI", "", "true", "true", "false", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[14], "getAuthorizationRequestAccessChannel", "", "true", "true", "true", "", "", "false", String.valueOf(Integer.MAX_VALUE)
		}
		,
		{
			TermConstants.termNames[15], "getNothing", "com.lanlenix.mvpnms.controller.termholder.AgentHolder", "true", "true", "false", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[16], "getNothing", "com.lanlenix.mvpnms.controller.termholder.ScriptHolder", "true", "true", "false", "", "", "false", String.valueOf(Integer.MAX_VALUE)
		}
		,
		{
			TermConstants.termNames[17], "getDate", "", "true", "true", "false", "20030101,20031231", "\'20030101\',\'20031231\'", "false", "0"
		}
		,
		{
			TermConstants.termNames[18], "getTime", "", "true", "true", "false", "0900,1700", "\'0900\',\'1700\'", "false", "0"
		}
		,
		{
			TermConstants.termNames[19], "getWeekday", "", "true", "true", "true", "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday", "\'1\',\'2\',\'3\',\'4\',\'5\',\'6\',\'7\'", "false", "0"
		}
		,
		{
			TermConstants.termNames[20], "getNothing", "com.lanlenix.mvpnms.controller.termholder.AuthenticationHolder", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[21], "getNothing", "com.lanlenix.mvpnms.controller.termholder.UserGroupHolder", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[22], "getNothing", "com.lanlenix.mvpnms.controller.termholder.UserLocationHolder", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[23], "getTrue", "", "false", "true", "false", "", "", "false", String.valueOf(Integer.MAX_VALUE)
		}
		,
		{
			TermConstants.termNames[24], "getFalse", "", "false", "true", "false", "", "", "false", String.valueOf(Integer.MAX_VALUE)
		}
		,
		{
			TermConstants.termNames[25], "getSessionNumberOfAuthentications", "", "true", "true", "false", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[26], "getNothing", "com.lanlenix.mvpnms.controller.termholder.EpsLookupHolder", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[29], "getNothing", "com.lanlenix.mvpnms.controller.termholder.AssessHolder", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[30], "getNothing", "com.lanlenix.mvpnms.controller.termholder.AbolishHolder", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[27], "getNothing", "com.lanlenix.mvpnms.controller.termholder.DeviceHolder", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[28], "getNothing", "com.lanlenix.mvpnms.controller.termholder.IPRangeHolder", "true", "true", "false", "", "", "true", "0"
		}
		,
		{
			TermConstants.termNames[31], "getNothing", "com.lanlenix.mvpnms.controller.termholder.UserDataHolder", "true", "true", "false", "", "", "false", "0"
		}
		,
		{
			TermConstants.termNames[32], "getNothing", "com.lanlenix.mvpnms.controller.termholder.SAMLServiceProviderHolder", "false", "true", "false", "", "", "false", "0"
		}
	};
}
