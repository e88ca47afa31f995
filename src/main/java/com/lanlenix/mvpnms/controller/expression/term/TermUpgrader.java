package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;

import java.util.Vector;

/**
 * Brings the stored terms up to the system term table: each stored term takes its implementor
 * from its table row, and the system terms added by later versions are stored.
 */
public class TermUpgrader {

	/**
	 * Each term is saved right after its own upgrade, so a storage failure partway leaves the
	 * earlier terms upgraded and stored.
	 */
	public static void upgrade() throws StorageException {
		Vector terms = SearchRuleStore.getInstance().findAll(Term.class);
		for (int i = 0; i < terms.size(); i++) {
			Term term = (Term) terms.get(i);
			term.upgrade();
			SearchRuleStore.getInstance().save(term);
		}
		// System terms are added only after every stored term has been upgraded.
		new Term().addSystemTerm();
		SystemTermLoader.loadSystemTerm();
	}
}
