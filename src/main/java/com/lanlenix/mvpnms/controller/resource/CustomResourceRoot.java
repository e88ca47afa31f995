package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.core.util.Trie;
import com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule;

import java.util.Vector;

/**
 * The Class CustomResourceRoot extends ResourceRoot and represents a custom resource.
 */
public class CustomResourceRoot extends ResourceRoot {

// ------------------------------ Fields ------------------------------------------------------

	private static String version = "1";

	private static final CoreLogger LOGGER = new CoreLogger();

	/** Pathtree the tree-userPath-index */
	private transient Trie mPathtree;
	private String mURI = null;

	// --------------------------------------- Constructors --------------------------------------------

	public CustomResourceRoot() {}

	/**
	 * Create a new custom resource root.
	 *
	 * @param displayName display name of the resource
	 * @param URI URI of the resource, stored in lower case
	 */
	public CustomResourceRoot(String displayName, String URI) {
		mDisplayName = displayName;
		// The URI is stored in lower case, and a null URI throws NullPointerException.
		mURI = URI.toLowerCase();
		setCreationDate(DateFormatter.currentDate());
		// Unlike the access service root "/", this root has an empty path and is not a directory.
		mRootPath = new Resource("", null);
		mRootPath.initialize();
		mRootPath.setDirectory(false);
		mRootPath.setCreationDate(DateFormatter.currentDate());
		// This must match the type 3 returned by getResourceType.
		mRootPath.setResourceType(3);
		addReusableAccessRule();
	}

	public CustomResourceRoot(String displayName, String URI, Resource resource) {
		mDisplayName = displayName;
		mURI = URI.toLowerCase();
		setCreationDate(DateFormatter.currentDate());
		// The given resource becomes the root by reference. Its path is overwritten with "", and
		// it is not initialized here.
		resource.setPath("");
		mRootPath = resource;
		mRootPath.setResourceType(3);
		addReusableAccessRule();
	}

	/**
	 * Sets the reusable access rule on the root path.
	 */
	private void addReusableAccessRule() {
		// The root gets one rule allowing any authentication. If a StorageException occurs, it is
		// printed and the constructor still completes.
		Vector rrules = new Vector<ReusableAccessRule>();
		try {
			rrules.add(ReusableAccessRule.createAnyAuthentication());
			mRootPath.setAccessRules(rrules);
		} catch (StorageException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getVersion() {
		return version;
	}

// --------------------- Getter and Setter ---------------------------------------------

	@Override
	public String getURI() {
		return mURI;
	}


	@Override
	public void setURI(String URI) {
		// The URI is lower-cased here, the same as in the constructors.
		mURI = URI.toLowerCase();
	}


	/**
	 * Return the resource type of the custom resource.
	 *
	 * @return the int
	 */
	@Override
	public int getResourceType() {
		return 3;
	}
}
