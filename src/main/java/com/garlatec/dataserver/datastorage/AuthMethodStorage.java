package com.garlatec.dataserver.datastorage;

import com.garlatec.h2a.mgtserver.AuthenticationMethod;
import com.garlatec.h2a.mgtserver.AuthenticationMethodType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The authentication methods of this server as the management configuration last gave them,
 * kept in auth_method.db of the storage directory so the server can start without asking again.
 * The registered methods are those the authentication server runs itself, in configuration order.
 */
public final class AuthMethodStorage implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String FILE_NAME = "auth_method.db";

	private final Map<String, AuthenticationMethod> registered = new LinkedHashMap<String, AuthenticationMethod>();
	private List<AuthenticationMethod> methods = new ArrayList<AuthenticationMethod>();
	private transient boolean loaded;

	public AuthMethodStorage() {
	}

	/**
	 * The storage file, ${SG_ROOT_DIR}/data/dataauthserver/auth_method.db resolved.
	 */
	public static String getFileName() {
		return DataStorage.getStorageDirectory() + File.separator + FILE_NAME;
	}

	/**
	 * The method cache file: the storage file itself; without it the methods are read again from
	 * the configuration.
	 */
	public static String getCacheFile() {
		return getFileName();
	}

	/**
	 * Marks a storage read back from its file as loaded.
	 */
	public void init() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void clear() {
		registered.clear();
		methods = new ArrayList<AuthenticationMethod>();
	}

	public void registerMethod(final AuthenticationMethod method) {
		registered.put(method.getName(), method);
	}

	public void setMethods(final List<AuthenticationMethod> methods) {
		this.methods = new ArrayList<AuthenticationMethod>(methods);
	}

	/**
	 * The domain of the method named name, or null when the method is unknown or has none.
	 */
	public String getDomain(final String name) {
		final AuthenticationMethod method = find(name);
		return method == null ? null : method.getDomain();
	}

	/**
	 * The id of the method named name, or -1 when it is unknown.
	 */
	public int getMethodId(final String name) {
		final AuthenticationMethod method = find(name);
		return method == null ? -1 : method.getId();
	}

	/**
	 * The family of the registered method named name, or null when no such method is registered.
	 */
	public AuthenticationMethodType getMethodType(final String name) {
		final AuthenticationMethod method = registered.get(name);
		return method == null ? null : method.getMethodType();
	}

	/**
	 * The families of the registered methods in registration order, or null when none is registered.
	 */
	public AuthenticationMethodType[] getMethodTypes() {
		if (registered.isEmpty()) {
			return null;
		}
		final List<AuthenticationMethodType> types = new ArrayList<AuthenticationMethodType>();
		for (AuthenticationMethod method : registered.values()) {
			if (method.getMethodType() != null && !types.contains(method.getMethodType())) {
				types.add(method.getMethodType());
			}
		}
		return types.toArray(new AuthenticationMethodType[types.size()]);
	}

	private AuthenticationMethod find(final String name) {
		if (name == null) {
			return null;
		}
		for (AuthenticationMethod method : methods) {
			if (name.equals(method.getName())) {
				return method;
			}
		}
		return registered.get(name);
	}

	/**
	 * One line per method: the registered ones, then the other configured ones.
	 */
	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder("Authentication methods (" + registered.size() + " run by this server, "
				+ methods.size() + " configured)");
		for (AuthenticationMethod method : registered.values()) {
			text.append(System.lineSeparator()).append("  * ").append(method);
		}
		for (AuthenticationMethod method : methods) {
			if (!registered.containsKey(method.getName())) {
				text.append(System.lineSeparator()).append("    ").append(method);
			}
		}
		return text.toString();
	}
}
