package com.lanlenix.core.storage;

import java.io.Serializable;

/**
 * Something whose cached state can be cleared.
 */
public interface StorageResettable extends Serializable {

	/**
	 * Clears cached state only. The object stays usable afterwards.
	 */
	void clear();
	
}
