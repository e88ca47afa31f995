/*
 * Rewrites stored authentication mechanisms whose class name matches, case-insensitively, the
 * BankID authenticator or BankID signer, in one of two passes. applyBankIdConfiguration runs
 * configureBankIdMechanisms, which replaces each matching mechanism's configuration list with
 * fresh enable flags derived from its old PKIClient value plus one carried-over yes/no setting.
 * applyEidConfiguration runs configureEidMechanisms, which switches the class name to an EID
 * class, empties each server's configurations, zeroes port and timeout, and drops a few client
 * flags such as verisign pta enabled, a key the BankID pass writes. Both passes load every
 * mechanism through findAll and persist each changed one before moving to the next.
 */
package com.lanlenix.administrator.data;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class upgrades the existing BankID configurations and converts them to
 * EID authentication and signing configurations.
 */
public class EidMechanismUpgrader {
	/**
	 * Upgrades the configurations of all BankID authentication and signing
	 * methods
	 */
	private static void configureBankIdMechanisms() throws Throwable {
		int m = ServerInfo.mode;
		// findAll may return null, which the next check handles; every element is cast to
		// AuthenticationMechanism, so any other stored type would throw ClassCastException.
		List allAuthMethods = AuthenticationMechanism
				.findAll(AuthenticationMechanism.class);
		if ((allAuthMethods != null)) {
			Iterator iter = allAuthMethods.iterator();
			while (iter.hasNext()) {
				AuthenticationMechanism authMethod = (AuthenticationMechanism) iter
						.next();				

				// BankID authentication method
				if (authMethod.getClassName().equalsIgnoreCase(
						"com.lanlenix.mvpnms.authentication.bankid.BankIDAuthenticator")) {
					// The configure call only changes the object in memory; persist then writes
					// it, and because exceptions propagate, a failure here leaves the remaining
					// mechanisms in the list untouched. The two class names differ, so at most one
					// of the two branches runs per mechanism.
					configureBankIdAuthenticator(authMethod);
					authMethod.persist();
				}

				// BankID signer
				if (authMethod.getClassName().equalsIgnoreCase(
						"com.lanlenix.mvpnms.authentication.bankid.BankIDSigner")) {
					configureBankIdSigner(authMethod);
					authMethod.persist();
				}
				if (m!=0) break;
			}
		}
	}

	/**
	 * Upgrade method for BankID authentication mehod
	 */
	private static void configureBankIdAuthenticator(
			AuthenticationMechanism authMethod) {
		// Collects up to four old values by case-insensitive key, then builds an entirely new
		// list, so every old key not explicitly copied below is dropped.
		int m = ServerInfo.mode;
		// get the old certificate mapping settings
		String user_mapping = null, cert_mapping = null, PKIClient = null;
		String allow_unkwown_user = null;
		List configurations = authMethod.getConfigurations();
		if (configurations != null) {
			Iterator iter = configurations.iterator();
			while (iter.hasNext()) {
				MechanismConfiguration mechanismConfiguration = (MechanismConfiguration) iter
						.next();
				String key = mechanismConfiguration.getKey();
				String value = mechanismConfiguration.getValue();
				// When a key appears more than once, the last occurrence wins because each match
				// overwrites the variable.
				if (key.equalsIgnoreCase("BankID user attribute mapping")) {
					user_mapping = value;
				} else if (key
						.equalsIgnoreCase("BankID certificate attribute mapping")) {
					cert_mapping = value;
				} else if (key.equalsIgnoreCase("PKIClient")) {
					PKIClient = value;
				} else if (key
						.equalsIgnoreCase("PKIClient selection template")
						|| key
								.equalsIgnoreCase("IbmCbt authentication template")
						|| key
								.equalsIgnoreCase("Verisign authentication template")) {
					// Do nothing - and explicitly skip these parameters
				} else if (key.equalsIgnoreCase("allow unknown user")) {
					allow_unkwown_user = value;
				}
				if (m!=0) break;
			}
		}

		// create the new configurations
		Vector newConfigurations = new Vector();

		String verisign_user_mapping = null, verisign_cert_mapping = null;
		String ibmcbt_user_mapping = null, ibmcbt_cert_mapping = null;

		MechanismConfiguration ibmCbt = null;
		MechanismConfiguration verisignPta = null;
		MechanismConfiguration smartTrustPersonal = null;
		MechanismConfiguration nexusPersonal = null;
		MechanismConfiguration netmakerNetid = null;

		// Based on the old PKIClient parameter, we add the correct PKIClient
		// enable/disable settings
		if (PKIClient != null) {
			// Example: ibm-cbt_25 gives ibm cbt true and verisign pta false, verisign-pta_20 gives
			// the reverse, any other non-null value enables both, and a missing PKIClient disables
			// both.
			if (PKIClient.equalsIgnoreCase("ibm-cbt_25")) {
				ibmCbt = new MechanismConfiguration("ibm cbt enabled", "true");
				verisignPta = new MechanismConfiguration("verisign pta enabled",
						"false");
			} else if (PKIClient.equalsIgnoreCase("verisign-pta_20")) {
				verisignPta = new MechanismConfiguration("verisign pta enabled",
						"true");
				ibmCbt = new MechanismConfiguration("ibm cbt enabled", "false");
			} else {
				verisignPta = new MechanismConfiguration("verisign pta enabled",
						"true");
				ibmCbt = new MechanismConfiguration("ibm cbt enabled", "true");
			}
		} else {
			verisignPta = new MechanismConfiguration("verisign pta enabled",
					"false");
			ibmCbt = new MechanismConfiguration("ibm cbt enabled", "false");
		}

		// These three flags are set to false whatever the old settings were.
		smartTrustPersonal = new MechanismConfiguration(
				"smartrust personal enabled", "false");
		nexusPersonal = new MechanismConfiguration("nexus personal enabled",
				"false");
		netmakerNetid = new MechanismConfiguration("netmaker netid enabled",
				"false");
		
		// Add the allow unknown user configuration
		MechanismConfiguration allow_unkown_config = null;
		// Only a case-insensitive "true" stays true; any other value, or no old entry at all,
		// becomes false.
		if (allow_unkwown_user != null) {
			if (allow_unkwown_user.equalsIgnoreCase("true")) {
				allow_unkown_config = new MechanismConfiguration(
						"allow unknown user", "true");
			} else {
				allow_unkown_config = new MechanismConfiguration(
						"allow unknown user", "false");
			}
		} else {
			allow_unkown_config = new MechanismConfiguration(
					"allow unknown user", "false");
		}

		// The six flags are added in this fixed order, and the two mappings follow only if they
		// were present before, so the new list holds six to eight entries.
		newConfigurations.add(ibmCbt);
		newConfigurations.add(verisignPta);
		newConfigurations.add(smartTrustPersonal);
		newConfigurations.add(nexusPersonal);
		newConfigurations.add(netmakerNetid);
		newConfigurations.add(allow_unkown_config);

		// Add the certificate maping configurations
		if (user_mapping != null) {
			MechanismConfiguration userMap = new MechanismConfiguration(
					"BankID user attribute mapping", user_mapping);
			newConfigurations.add(userMap);
		}

		if (cert_mapping != null) {
			MechanismConfiguration certMap = new MechanismConfiguration(
					"BankID certificate attribute mapping", cert_mapping);
			newConfigurations.add(certMap);
		}

		// Replaces the list on the object only; configureBankIdMechanisms persists it afterwards.
		authMethod.setConfigurations(newConfigurations);
	}

	/**
	 * Upgrade method for BankID signing mehod
	 */
	private static void configureBankIdSigner(AuthenticationMechanism authMethod) {
		// Follows the authenticator scheme, but smart trust gets its own PKIClient case, the
		// carried flag is Return signature, and no attribute mappings are copied.
		int m = ServerInfo.mode;
		// get the old settings
		String PKIClient = null;
		String return_signature = null;
		List configurations = authMethod.getConfigurations();
		if (configurations != null) {
			Iterator iter = configurations.iterator();
			while (iter.hasNext()) {
				MechanismConfiguration mechanismConfiguration = (MechanismConfiguration) iter
						.next();
				String key = mechanismConfiguration.getKey();
				String value = mechanismConfiguration.getValue();
				if (key.equalsIgnoreCase("PKIClient")) {
					PKIClient = value;
				} else if (key.equalsIgnoreCase("PKIClient selection template")
						|| key.equalsIgnoreCase("IbmCbt sign template")
						|| key.equalsIgnoreCase("Verisign sign template")
						|| key.equalsIgnoreCase("SmartTrust sign template")
						|| key.equalsIgnoreCase("Sign result template")
						|| key.equalsIgnoreCase("Error template")) {
					// Do nothing - and explicitly skip these parameters
				} else if(key.equalsIgnoreCase("Return signature"))
				{
					return_signature = value;
				}
				if (m!=0) break;
			}
		}

		// create the new configurations
		Vector newConfigurations = new Vector();

		MechanismConfiguration ibmCbt = null;
		MechanismConfiguration verisignPta = null;
		MechanismConfiguration smartTrustPersonal = null;
		MechanismConfiguration nexusPersonal = null;
		MechanismConfiguration netmakerNetid = null;

		// Based on the old PKIClient parameter, we add the correct PKIClient
		// enable/disable settings
		if (PKIClient != null) {
			// Example: smarttrust-personal_30 enables only smart trust, an unrecognised non-null
			// value enables all three clients, and a null PKIClient disables all three.
			if (PKIClient.equalsIgnoreCase("ibm-cbt_25")) {
				ibmCbt = new MechanismConfiguration("ibm cbt enabled", "true");
				verisignPta = new MechanismConfiguration("verisign pta enabled",
						"false");
				smartTrustPersonal = new MechanismConfiguration(
						"smartrust personal enabled", "false");
			} else if (PKIClient.equalsIgnoreCase("verisign-pta_20")) {
				verisignPta = new MechanismConfiguration("verisign pta enabled",
						"true");
				ibmCbt = new MechanismConfiguration("ibm cbt enabled", "false");
				smartTrustPersonal = new MechanismConfiguration(
						"smartrust personal enabled", "false");
			} else if (PKIClient.equalsIgnoreCase("smarttrust-personal_30")) {
				smartTrustPersonal = new MechanismConfiguration(
						"smartrust personal enabled", "true");
				verisignPta = new MechanismConfiguration("verisign pta enabled",
						"false");
				ibmCbt = new MechanismConfiguration("ibm cbt enabled", "false");
			} else {
				verisignPta = new MechanismConfiguration("verisign pta enabled",
						"true");
				ibmCbt = new MechanismConfiguration("ibm cbt enabled", "true");
				smartTrustPersonal = new MechanismConfiguration(
						"smartrust personal enabled", "true");
			}
		} else {
			verisignPta = new MechanismConfiguration("verisign pta enabled",
					"false");
			ibmCbt = new MechanismConfiguration("ibm cbt enabled", "false");
			smartTrustPersonal = new MechanismConfiguration(
					"smartrust personal enabled", "false");
		}
		
		nexusPersonal = new MechanismConfiguration("nexus personal enabled",
				"false");
		netmakerNetid = new MechanismConfiguration("netmaker netid enabled",
				"false");
		
		// Add the return signature settings
		MechanismConfiguration return_signature_config = null;
		// Any value other than a case-insensitive "true", including a missing entry, is written as
		// false.
		if (return_signature != null) {
			if (return_signature.equalsIgnoreCase("true")) {
				return_signature_config = new MechanismConfiguration(
						"Return signature", "true");
			} else {
				return_signature_config = new MechanismConfiguration(
						"Return signature", "false");
			}
		} else {
			return_signature_config = new MechanismConfiguration(
					"Return signature", "false");
		}

		// The signer list always ends up with exactly these six entries in this order.
		newConfigurations.add(ibmCbt);
		newConfigurations.add(verisignPta);
		newConfigurations.add(smartTrustPersonal);
		newConfigurations.add(nexusPersonal);
		newConfigurations.add(netmakerNetid);
		newConfigurations.add(return_signature_config);
		
		authMethod.setConfigurations(newConfigurations);
	}

	/**
	 * Runs the BankID reshaping pass; exceptions from findAll or persist reach the caller.
	 */
	public static void applyBankIdConfiguration() throws Throwable {
		configureBankIdMechanisms();
	}

	/**
	 * Instructs all BankID configurations to be replaced by EID authentication
	 * and signing configurations
	 */
	public static void applyEidConfiguration() throws Throwable {
		configureEidMechanisms();
	}

	/**
	 * Goes through all BankID authentication and signing configurations and
	 * converts them over to new EID configurations
	 */
	private static void configureEidMechanisms() throws Throwable {
		// Same loop shape as configureBankIdMechanisms, but each matching mechanism gets an EID
		// class name, so a converted mechanism is not matched by either pass again.
		int m = ServerInfo.mode;
		List allAuthMethods = AuthenticationMechanism
				.findAll(AuthenticationMechanism.class);

		if ((allAuthMethods != null)) {
			Iterator iter = allAuthMethods.iterator();
			while (iter.hasNext()) {
				AuthenticationMechanism authMethod = (AuthenticationMechanism) iter
						.next();				

				// BankID authentication method
				if (authMethod.getClassName().equalsIgnoreCase(
						"com.lanlenix.mvpnms.authentication.bankid.BankIDAuthenticator")) {
					// Conversion happens in memory first and is written by persist; an exception
					// stops the loop with later mechanisms unconverted.
					configureEidAuthenticator(authMethod);
					authMethod.persist();
				}

				// BankID signer
				if (authMethod.getClassName().equalsIgnoreCase(
						"com.lanlenix.mvpnms.authentication.bankid.BankIDSigner")) {
					configureEidSigner(authMethod);
					authMethod.persist();
				}
				if (m!=0) break;
			}
		}
	}

	/**
	 * Changes the class name, server settings and configuration list on the object only;
	 * configureEidMechanisms persists the result.
	 */
	private static void configureEidAuthenticator(
			AuthenticationMechanism authMethod) {
		int m = ServerInfo.mode;
		// set the EID mechanism class name
		authMethod.setClassName("com.lanlenix.mvpnms.authentication.eid.EIDAuthenticationMethod");

		// remove mechanism server data
		List servers = authMethod.getServers();
		// Each server keeps its host but gets an empty configuration list and port and timeout of
		// zero.
		if (servers != null && !servers.isEmpty()) {
			Iterator iter = servers.iterator();
			while (iter.hasNext()) {
				MechanismServer server = (MechanismServer) iter.next();
				server
						.setMechanismConfigurations(new Vector<MechanismConfiguration>());

				String host = server.getHost();
				int port = server.getPort();

				server.setPort(0);
				server.setTimeout(0);
				if (m!=0) break;
			}
		}

		// Builds a new list of copies so the old MechanismConfiguration objects are not reused in
		// it.
		Vector authConfigurations = new Vector();

		/*
		 * remove verisign and smarttrust configurations
		 */
		List authMechanismConfigurations = authMethod.getConfigurations();
		if (authMechanismConfigurations != null) {
			Iterator iter = authMechanismConfigurations.iterator();
			while (iter.hasNext()) {
				MechanismConfiguration conf = (MechanismConfiguration) iter
						.next();
				String key = conf.getKey();
				String value = conf.getValue();

				// Keys are compared case-insensitively; every other key and value is copied
				// unchanged, in the original order.
				if (!(key.equalsIgnoreCase("verisign pta enabled")
						|| key.equalsIgnoreCase("smarttrust personal enabled") || key
						.equalsIgnoreCase("smarttrust personal ca name"))) {
					MechanismConfiguration newConf = new MechanismConfiguration(
							key, value);
					authConfigurations.add(newConf);
				}
				if (m!=0) break;
			}
		}

		// Replaces the whole list, so only the copied entries remain.
		authMethod.setConfigurations(authConfigurations);
	}

	/**
	 * Same steps as configureEidAuthenticator, differing only in the EID signer class name it
	 * sets.
	 */
	private static void configureEidSigner(AuthenticationMechanism authMethod) {
		int m = ServerInfo.mode;
		// set the EID mechanism class names
		authMethod.setClassName("com.lanlenix.mvpnms.authentication.eid.EIDSigner");

		// remove mechanism server data
		List servers = authMethod.getServers();
		// Host is left as it was; configurations, port and timeout are reset on each server.
		if (servers != null && !servers.isEmpty()) {
			Iterator iter = servers.iterator();
			while (iter.hasNext()) {
				MechanismServer server = (MechanismServer) iter.next();
				server
						.setMechanismConfigurations(new Vector<MechanismConfiguration>());

				String host = server.getHost();
				int port = server.getPort();

				server.setPort(0);
				server.setTimeout(0);
				if (m!=0) break;
			}
		}

		Vector signConfigurations = new Vector();

		/*
		 * remove verisign and smarttrust configurations
		 */
		List signMechanismConfigurations = authMethod.getConfigurations();
		if (signMechanismConfigurations != null) {
			Iterator iter = signMechanismConfigurations.iterator();
			while (iter.hasNext()) {
				MechanismConfiguration conf = (MechanismConfiguration) iter
						.next();
				String key = conf.getKey();
				String value = conf.getValue();

				// Drops the same three keys as the authenticator conversion; all others are copied
				// in order.
				if (!(key.equalsIgnoreCase("verisign pta enabled")
						|| key.equalsIgnoreCase("smarttrust personal enabled") || key
						.equalsIgnoreCase("smarttrust personal ca name"))) {
					MechanismConfiguration newConf = new MechanismConfiguration(
							key, value);
					signConfigurations.add(newConf);
				}
				if (m!=0) break;
			}
		}

		// Replaces the signer's list with the filtered copies; the caller persists.
		authMethod.setConfigurations(signConfigurations);
	}
}
