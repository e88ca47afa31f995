package com.lanlenix.core.node;

import com.lanlenix.core.logging.LogSettings;
import com.lanlenix.core.storage.StorageException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * One node of the installation: its id, its type (1 policy, 2 agent, 3 access point, 4
 * authentication, 5 administration server), the address and port it is reached on, and its log
 * settings per category. Kept by NodeManager.
 */
public class Node implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public static boolean debugFlag;
	public static boolean debugMode;

	private int mId;
	private int mType;
	private String mHost;
	private int mPort;
	private boolean mListenAll;
	private String mDisplayName;

	/**
	 * Log settings by category, made with their defaults when first asked for.
	 */
	private transient Hashtable mCategorySettings;

	public Node() {
	}

	public Node(int id, int type, String host, int port) {
		mId = id;
		mType = type;
		mHost = host;
		mPort = port;
	}

	/**
	 * All nodes NodeManager knows.
	 */
	public static List findAll(Class type) throws StorageException {
		return Collections.list(NodeManager.getInstance().getNodes());
	}

	public int getId() {
		return mId;
	}

	public int getNodeId() {
		return mId;
	}

	public int getIndex() {
		return mId;
	}

	public String getKey() {
		return Integer.toString(mId);
	}

	public void setId(int id) {
		mId = id;
	}

	public int getType() {
		return mType;
	}

	public int getNodeType() {
		return mType;
	}

	public int getProfile() {
		return mType;
	}

	public int getRole() {
		return mType;
	}

	public String getHost() {
		return mHost;
	}

	public String getHostname() {
		return mHost;
	}

	public void setAddress(String host) {
		mHost = host;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public boolean listensOnAllInterfaces() {
		return mListenAll;
	}

	public void setListenAll(boolean listenAll) {
		mListenAll = listenAll;
	}

	/**
	 * The display name, or the id when the node has none.
	 */
	public String getName() {
		// A node without a display name shows its id, so node 7 is "7".
		return (mDisplayName != null) ? mDisplayName : Integer.toString(mId);
	}

	public void setDisplayName(String name) {
		mDisplayName = name;
	}

	/**
	 * The log settings of the category.
	 */
	public synchronized LogSettings getCategorySettings(char category) {
		// The map is transient and is cleared on clone, so it can be null here. Settings never
		// survive serialization or cloning and come back as defaults.
		if (mCategorySettings == null)
			mCategorySettings = new Hashtable();
		Character key = Character.valueOf(category);
		LogSettings settings = (LogSettings) mCategorySettings.get(key);
		if (settings == null) {
			settings = new LogSettings();
			// Later calls return this same instance, so changes made through its setters are kept.
			mCategorySettings.put(key, settings);
		}
		return settings;
	}

	/**
	 * True when the other node has the same id, type, address, port and listen mode, which is all
	 * a link between nodes depends on.
	 */
	public boolean equalsForIntegrationParameters(Node other) {
		// Display name and log settings are not compared.
		return other != null && mId == other.mId && mType == other.mType && mPort == other.mPort
				&& mListenAll == other.mListenAll
				&& (mHost == null ? other.mHost == null : mHost.equals(other.mHost));
	}

	/**
	 * True when the other node is the same in every setting, display name included.
	 */
	public boolean isSameAs(Node other) {
		return equalsForIntegrationParameters(other)
				&& (mDisplayName == null ? other.mDisplayName == null : mDisplayName.equals(other.mDisplayName));
	}

	@Override
	public Object clone() {
		try {
			// A shallow copy. Its fields are primitives and immutable strings, apart from the
			// settings map, which is cleared next.
			Node copy = (Node) super.clone();
			// The copy starts with default log settings rather than sharing this node's map.
			copy.mCategorySettings = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "node " + mId + " (" + getName() + ", type " + mType + ", " + mHost + ":" + mPort + ")";
	}
}
