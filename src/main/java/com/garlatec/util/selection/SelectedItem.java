package com.garlatec.util.selection;

import java.io.Serializable;

/**
 * An item an administrator selected, by its key.
 */
public final class SelectedItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;

	/**
	 * Serializable, as RemoteService.applyConfiguration receives a list of these.
	 */
	public SelectedItem(final String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
