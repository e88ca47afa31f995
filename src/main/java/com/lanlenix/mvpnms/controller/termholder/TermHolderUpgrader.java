package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.expression.term.TermDefinitions;

import java.util.Vector;

/**
 * Gives every stored term holder without a lookup name the term name of its class from the
 * system term table (e.g. "Device." for DeviceHolder), and stores it again.
 */
public class TermHolderUpgrader {

	public static void upgrade() throws StorageException {
		// Column 2 of each row names the holder class; rows with a blank name, or naming a class
		// that cannot be loaded, are skipped.
		for (int i = 0; i < TermDefinitions.termTable.length; i++) {
			String implementor = TermDefinitions.termTable[i][2];
			if (implementor.length() == 0)
				continue;
			Class type;
			try {
				type = Class.forName(implementor);
			} catch (ClassNotFoundException e) {
				continue;
			}
			Vector holders = SearchRuleStore.getInstance().findAll(type);
			for (int j = 0; j < holders.size(); j++) {
				BaseTermHolder holder = (BaseTermHolder) holders.get(j);
				// Only holders still without a lookup name are changed and saved, so a second run
				// saves nothing.
				if (holder.getLookupName() == null) {
					holder.setLookupName(TermDefinitions.termTable[i][0]);
					SearchRuleStore.getInstance().save(holder);
				}
			}
		}
	}
}
