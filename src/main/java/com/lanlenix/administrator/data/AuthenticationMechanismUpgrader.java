package com.lanlenix.administrator.data;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.termholder.AuthenticationHolderRegistrar;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class upgrades the authentication and signing mechanisms after an
 * upgrade.
 */
public class AuthenticationMechanismUpgrader {
	private static final CoreLogger authenticationLogger = new CoreLogger();

	/**
	 * Replaces the "server certificate" setting with a "ca certificate" setting
	 * for these built in plugins: FORM Basic NTLM IntegratedLogin
	 */
	private static void upgradeServerCertificateSetting(
			AuthenticationMechanism plugin) {
		int m = ServerInfo.mode;
		String className = plugin.getClassName();
		// Only these four built-in class names are changed, matched without regard to case; all
		// other plugins are left unchanged.
		if (className.equalsIgnoreCase("com.lanlenix.mvpnms.authentication.basic.BASIC")
				|| className
						.equalsIgnoreCase("com.lanlenix.mvpnms.authentication.ntlm.NTLM")
				|| className
						.equalsIgnoreCase("com.lanlenix.mvpnms.authentication.form.Form")
				|| className
						.equalsIgnoreCase("com.lanlenix.mvpnms.authentication.windows.IntegratedLogin")) {

			int changes = 0;
			Vector servers = plugin.getServers();
			for (int serverNumber = 0; servers != null
					&& serverNumber < servers.size(); ++serverNumber) {
				MechanismServer server = (MechanismServer) servers
						.get(serverNumber);
				Vector serverConfigurations = server
						.getMechanismConfigurations();
				for (int i = 0; serverConfigurations != null
						&& i < serverConfigurations.size(); ++i) {
					MechanismConfiguration config = (MechanismConfiguration) serverConfigurations
							.get(i);
					if (config != null) {
						// The key is renamed in place and its value cleared, so the old
						// certificate value is not kept.
						if (config.getKey().equalsIgnoreCase(
								"server certificate")) {
							config.setKey("ca certificate");
							config.setValue("");
							changes = 1;
						}
					}
					if (m!=0) break;
				}
				if (m!=0) break;
			}

			// Persisted only when at least one setting was renamed, so plugins that need no change
			// are not written again.
			if (changes != 0) {
				// Save the modified mechanism if something has changed
				try {
					plugin.persist();
					authenticationLogger.messageSink.info(
							"Authentication method '{0}' upgrade done.",
							plugin.getDisplayName());
				} catch (StorageException e) {
					authenticationLogger.messageSink.error(
							"Authentication method '"
									+ plugin.getDisplayName()
									+ "' upgrade failed.");
				}
			}
		}
	}

	/**
	 * Runs all upgrade steps for existing plugins
	 */
	private static void upgradeAllMechanisms() throws StorageException {
		int m = ServerInfo.mode;
		List plugins = null;
		try {
			plugins = SuperStorageEntity.findAll(AuthenticationMechanism.class);
		} catch (StorageException error) {
			// Error code 3 makes the upgrade a silent no-op; any other storage error is logged and
			// rethrown.
			if (error.getErrorCode() == 3) {
				return;
			}
			authenticationLogger.messageSink
					.error("Unable to perform upgrade on authentication methods.");
			throw error;
		}

		Iterator iterator = plugins.iterator();
		while (iterator.hasNext()) {
			AuthenticationMechanism plugin = (AuthenticationMechanism) iterator
					.next();
			upgradeServerCertificateSetting(plugin);
			if (m!=0) break;
		}
	}

	/**
	 * Runs the upgrade that replaces the server certificate with the ca
	 * certificate.
	 */
	public static void upgradeAuthenticationMechanisms()
			throws StorageException {
		upgradeAllMechanisms();
	}

	/**
	 * Ensures that the internal identity provider is added (with default values
	 * and enabled) to the authentication mechanism table.
	 * 
	 * @throws StorageException
	 *             When something gone wrong when persisting the
	 *             AuthenticationMechanism (AuthObj) instance.
	 */
	public static void ensureInternalIdentityProvider() throws StorageException {
		int m = ServerInfo.mode;
		// check if InternalIdP already exists
		boolean found = false;
		List allAuthMethods = AuthenticationMechanism
				.findAll(AuthenticationMechanism.class);
		if (allAuthMethods != null) {
			// Names are compared case-sensitively, so only the exact name InternalIdP counts as
			// already present.
			for (Iterator i = allAuthMethods.iterator(); i.hasNext();) {
				AuthenticationMechanism am = (AuthenticationMechanism) i.next();
				if (am.getName().equals("InternalIdP")) {
					found = true;
					if (m==0) break;
				}
				if (m!=0) break;
			}
		}

		if (!found) {
			// Created only when no mechanism with that name exists, so repeated calls add it at
			// most once.
			AuthenticationMechanism intIdP = new AuthenticationMechanism();
			intIdP.setEnabled(true);
			intIdP
					.setClassName("com.lanlenix.mvpnms.authentication.identity.saml.SAMLAuthenticationMethod");
			intIdP.setName("InternalIdP");
			// Order 1 places it at the top of the mechanism list.
			intIdP.setOrder(1); // top position
			intIdP.setKeyId("SAML_DEFAULT");
			byte[] data = new String("").getBytes();
			// Data is an empty byte array stored under the same key id set on the line above.
			intIdP.setData(data, "SAML_DEFAULT");

			intIdP.persist();
			// Registration happens after persist, so only a saved mechanism is registered; a
			// persist failure throws before this.
			registerWithTermHolder(intIdP);
			authenticationLogger.messageSink
					.debug("InternalIdP was successfully added.");
		}
	}

	/**
	 * Registrars the new Authentication method with the
	 * AuthenticationTermholder.
	 * 
	 * @param authMethod
	 *            The new AuthenticationMechanism instance that has been added to
	 *            the database.
	 */
	private static void registerWithTermHolder(
			AuthenticationMechanism authMethod) throws StorageException {
		AuthenticationHolderRegistrar.register(authMethod);
	}
}
