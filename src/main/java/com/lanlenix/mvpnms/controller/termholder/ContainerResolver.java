package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.context.TermManager;
import com.lanlenix.mvpnms.controller.expression.term.Term;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Splits a holder's configured text into literal parts and term symbols ("cn=[User
 * Session.User Identification],ou=x"), and evaluates such a list for a request.
 */
public class ContainerResolver {

	/**
	 * The container for pText: Strings for the literal parts and Terms for the bracketed symbols,
	 * taken from pSymbols (symbol name to Term) or else from the term table. An unknown symbol is
	 * kept as text.
	 */
	public static ValueContainer resolve(String pText, String pOwner, Hashtable pSymbols) {
		Vector parts = new Vector();
		if (pText == null) {
			// Null text gives an empty container, not null.
			return new ValueContainer(pOwner, parts);
		}
		int pos = 0;
		while (pos < pText.length()) {
			int open = pText.indexOf('[', pos);
			// The close is searched from the open: "a[b]c" gives "a", term b, "c".
			int close = open < 0 ? -1 : pText.indexOf(']', open);
			// No bracket, or an open bracket without a close, ends the scan; the rest is literal
			// text.
			if (open < 0 || close < 0) {
				parts.add(pText.substring(pos));
				break;
			}
			if (open > pos) {
				parts.add(pText.substring(pos, open));
			}
			// Brackets do not nest: "[a[b]" gives the symbol "a[b".
			String symbol = pText.substring(open + 1, close);
			Object term = pSymbols == null ? null : pSymbols.get(symbol);
			// A mapping that is not a Term falls back to the term table.
			if (!(term instanceof Term)) {
				term = TermManager.getInstance().getTerm().findByName(symbol);
			}
			// An unknown symbol stays as text with its brackets, e.g. "[x]".
			parts.add(term != null ? term : pText.substring(open, close + 1));
			pos = close + 1;
		}
		return new ValueContainer(pOwner, parts);
	}

	/**
	 * The parts of pValueList joined, each term replaced by its value for the request (nothing
	 * when it has none).
	 */
	public static String resolveValue(AuthorizationRequest pRequest, Vector pValueList) {
		StringBuffer sb = new StringBuffer();
		if (pValueList == null) {
			return sb.toString();
		}
		for (int i = 0; i < pValueList.size(); i++) {
			Object part = pValueList.get(i);
			if (part instanceof Term) {
				// Terms are evaluated for each call, with the request as the only argument.
				Object v = ((Term) part).getValue(new Object[] { pRequest });
				if (v != null) {
					sb.append(v);
				}
			} else {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
