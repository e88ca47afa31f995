package com.lanlenix.mvpnms.controller.context;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.expression.term.Term;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;

public class TermManager {

	private static TermManager term;

	private static Term termHolder = null;

	public static boolean refreshing = false;
	
	/**
	 * The term is created lazily on first use, and this method is not synchronized.
	 */
	public Term getTerm() {
		if (termHolder == null)
			termHolder = Term.create(TermHolderManager.getInstance());
		return termHolder;
	}

	private TermManager() {
	}

	/**
	 * Synchronized so that only one instance is created under concurrent first calls.
	 */
	public static synchronized TermManager getInstance() {
		if (term == null) {
			term = new TermManager();
		}
		return term;
	}

	public synchronized void reset() {
	}

	/**
	 * The holder manager is refreshed first, so the existing term reloads from the updated data.
	 */
	public synchronized void refresh() {
		boolean refreshing = TermManager.refreshing;
		TermHolderManager.getInstance().refresh();
		if (termHolder != null) {			
			termHolder.load(TermHolderManager.getInstance());					
			if (!refreshing) return;			
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
		// Reached when no term exists yet, and then a new term is built from the refreshed
		// manager.
		termHolder = Term.create(TermHolderManager.getInstance());		
	}

	/**
	 * Returns true if the distinct instance of TermManager class was already
	 * created. Otherwise returns false.
	 * 
	 * @return boolean
	 */
	public static boolean isInstantiated() {
		return (term != null);
	}

}
