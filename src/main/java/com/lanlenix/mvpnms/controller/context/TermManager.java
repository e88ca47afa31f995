/*
 * Keeps one process-wide Term built from the TermHolderManager singleton, created lazily by
 * getTerm and reloaded or rebuilt by refresh. The term field is static, so every caller of
 * getInstance shares it.
 */
package com.lanlenix.mvpnms.controller.context;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.expression.term.Term;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;

public class TermManager {

	private static TermManager instance;

	private static Term term = null;

	public static boolean refreshing = false;
	
	/**
	 * Creates the term on the first call; later calls return the same object until refresh
	 * replaces it.
	 */
	public Term getTerm() {
		if (term == null)
			term = Term.create(TermHolderManager.getInstance());
		return term;
	}

	private TermManager() {
	}

	public static synchronized TermManager getInstance() {
		if (instance == null) {
			instance = new TermManager();
		}
		return instance;
	}

	public synchronized void reset() {
	}

	public synchronized void refresh() {
		boolean refreshing = TermManager.refreshing;
		// Holder data is refreshed first so the term is loaded or created from the current
		// holders.
		TermHolderManager.getInstance().refresh();
		if (term != null) {			
			term.load(TermHolderManager.getInstance());					
			if (!refreshing) return;			
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
		term = Term.create(TermHolderManager.getInstance());		
	}

	/**
	 * Returns true if the distinct instance of TermManager class was already
	 * created. Otherwise returns false.
	 * 
	 * @return boolean
	 */
	public static boolean isInstantiated() {
		return (instance != null);
	}

}
