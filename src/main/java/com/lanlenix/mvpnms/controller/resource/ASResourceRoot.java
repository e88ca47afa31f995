package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.core.util.Trie;

/**
 * The Class ASResourceRoot extends ResourceRoot and represents the access service.
 */
public class ASResourceRoot extends ResourceRoot {

// ------------------------------ Fields ------------------------------------------------------

	/** scheme of the access service URI */
	public static final String SCHEME = "mvpnas";

	private static final CoreLogger LOGGER = new CoreLogger();

	/** Pathtree the tree-userPath-index */
	private transient Trie mPathtree;
	private transient String mURI = null;


	// --------------------------------------- Constructors --------------------------------------------

	public ASResourceRoot() {}

	/**
	 * Create a new access service named name
	 *
	 * @param name name of the access service
	 */
	public ASResourceRoot(String name) {
		mDisplayName = name;
		mURI = SCHEME + "://" + SCHEME + ":0/";
		setCreationDate(DateFormatter.currentDate());
		mRootPath = new Resource("/", null);
		mRootPath.initialize();
		mRootPath.setDirectory(true);
		mRootPath.initFeatures();
		mRootPath.setCreationDate(DateFormatter.currentDate());
		// same resource type as returned by getResourceType()
		mRootPath.setResourceType(1);
		mRootPath.setLocal(true);
	}

// --------------------- Getter and Setter ---------------------------------------------


	@Override
	public String getURI() {
		// mURI is transient, so it is null after deserialization and is rebuilt here.
		if (mURI == null) {
			mURI = SCHEME + "://" + SCHEME + ":0/";
		}
		return mURI;
	}


	@Override
	public void setURI(String URI) throws StorageException {
		// The argument is ignored, and mURI is reset to the fixed scheme form.
		mURI = SCHEME + "://" + SCHEME + ":0/";
	}


	@Override
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
		try {
			// This only resets mURI to its fixed value. The display name never becomes part of the
			// URI.
			setURI(mDisplayName);
		} catch (StorageException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Return the resource type of the AS.
	 *
	 * @return the int
	 */
	@Override
	public int getResourceType() {
		// This must match the type 1 given to the root path in the constructor.
		return 1;
	}
}
