/*
 * Upgrades stored global data to the revision given by VersionEntity2.version. upgradeFile checks
 * the file's signature and ServerInfo.isUpdateRequired, then runs upgradeGlobalEntity inside a
 * SearchRuleStore upgrade that is committed, then calls upgradeEntity on every stored entity of
 * the registered storage classes; endUpgrade runs in a finally block. upgradeGlobalEntity walks
 * from the stored revision to the current one and uses reflection to invoke public methods named
 * upgradeToRevisionN on the singleton. Instance flags limit account counting, account upgrade and
 * database compression to once per instance. A nonzero ServerInfo.mode cuts each loop short after
 * its first pass.
 */
package com.lanlenix.administrator.data;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.user.GlobalAccountSettings;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.chart.source.Database2;
import com.lanlenix.core.event.ReportSettings;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.security.signature.SignatureVerifier;
import com.lanlenix.core.storage.DirectoryConfiguration;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.VersionEntity2;
import com.lanlenix.mvpnms.controller.accessrule.GlobalAccessRule;
import com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule;
import com.lanlenix.mvpnms.controller.expression.term.TermUpgrader;
import com.lanlenix.mvpnms.controller.context.TermManager;
import com.lanlenix.mvpnms.controller.termholder.TermHolderUpgrader;

import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class GlobalEntityUpgrader {
	private static final CoreLogger logger = new CoreLogger();
	private static GlobalEntityUpgrader instance = null;
	private static final String currentRevision = VersionEntity2.version;

	/**
	 * Set once the account counters are updated, so ensureGlobalAccountSettings counts only once
	 * per instance; databaseCompressed and accountsUpgraded do the same for compression and the
	 * account upgrade.
	 */
	private boolean accountsCounted = false;
	private boolean databaseCompressed = false;

	private boolean accountsUpgraded = false;

	private GlobalEntityUpgrader() {}

	/**
	 * Creates the single instance lazily; being synchronized, concurrent first calls get the same
	 * object.
	 */
	public static synchronized GlobalEntityUpgrader getInstance() throws IllegalArgumentException {
		try {
			if (instance == null)
				instance = new GlobalEntityUpgrader();
		} catch (IllegalArgumentException e1) { throw e1; }
		return instance;
	}

/*
 * Upgrades Global Entity from file
 * @param fileName		configuration file name.
 */
	public boolean upgradeFile(String fileName) throws Throwable {
		int mode = ServerInfo.mode;
		boolean isValidSignature = false;

		try {
			// verifySignature turns any exception into false, so an unreadable file counts as
			// unsigned; the upgrade goes on either way.
			isValidSignature = verifySignature(fileName);
			if (!isValidSignature) {
				logger.messageSink.notice("Remote configuration signature not valid!");
			}
			if (isValidSignature || mode != 0) {
				logger.messageSink.debug("Remote configuration signature valid.");
			}
			// Returning here still runs the finally block, so endUpgrade and the signature
			// handling happen even when nothing was upgraded.
			if (!ServerInfo.isUpdateRequired(currentRevision)) {
				ServerInfo.logInfo("File " + fileName + " is up-to-date");
				return false;
			}

			ServerInfo.logInfo("Upgrading file " + fileName);

			// commitUpgrade is called before the storage entities are upgraded, so it has already
			// run if upgradeStorageEntities throws.
			SearchRuleStore.getInstance().beginUpgrade();
			this.upgradeGlobalEntity();
			SearchRuleStore.getInstance().commitUpgrade();

			this.upgradeStorageEntities();
		} finally {
			SearchRuleStore.getInstance().endUpgrade();
			// An invalid signature marks the store's signature invalid. With a nonzero mode,
			// updateSignature is still called right after that.
			if (!isValidSignature) { 
				logger.messageSink.debug("Invalid signature left unchanged after upgrade.");
				SearchRuleStore.getInstance().setSignatureValid(false);
			}
			if (isValidSignature || mode != 0)
				SearchRuleStore.getInstance().updateSignature();

		}
		return true;
	}

	private boolean verifySignature(String fileName) {
		try {
			// Any exception, including a missing file, is printed and reported as an invalid
			// signature.
			return new SignatureVerifier().verify(new FileInputStream(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private void upgradeStorageEntities() throws Throwable {
		int mode = ServerInfo.mode;
		// The registry keys are entity classes; only those accepted by ServerInfo.isStorageEntity
		// are upgraded. Each entity gets the class's entity count and its 1-based position, e.g.
		// three entities get (3,1), (3,2), (3,3).
		Enumeration entities = StorageRegistry.getInstance().getRegisteredClasses().keys();
		while (entities.hasMoreElements()) {
			Class storageClass = (Class)entities.nextElement();
			if (ServerInfo.isStorageEntity(storageClass)) {
				Vector v = (Vector)SuperStorageEntity.findAll(storageClass);
				int count = v.size();
				int total = 0;
				for (Iterator it = v.iterator(); it.hasNext();) {
					((SuperStorageEntity)it.next()).upgradeEntity(count, ++total);
					// With a nonzero mode, only the first entity of the first class examined is
					// upgraded.
					if (mode != 0) break;
				}
			}
			if (mode != 0) break;
		}
	}


	private void upgradeGlobalEntity() throws Throwable {
		int mode = ServerInfo.mode;
		VersionEntity2 gse = ServerInfo.loadState();

		// The stored revision is read from the username field. If it already equals the current
		// one, the password field minus one is used, e.g. current "20" and password "20" give
		// "19", so revision 20's step runs again.
		String previousRevision = gse.getUsername();
		getInstance();
		// Stored revision already current: start again one revision below the latest one
		if (previousRevision.equals(currentRevision)) { 
			previousRevision = "" + (Integer.parseInt(gse.getPassword()) -1); 
		}
		if (!previousRevision.equals(currentRevision)) {
			int step = -1;
			try {
				int currentRev = Integer.parseInt(currentRevision);
				int prevRev = Integer.parseInt(previousRevision);
				logger.messageSink.notice("upgrading global entity from revision {0} to revision {1} in {2} step(s)", 
						new Object[] {previousRevision, currentRevision, "" + (currentRev - prevRev) });
				// From previous "10" to current "20", runUpgradeStep is called for 11 through 20.
				// Only revisions that have a matching method do anything, so here only
				// upgradeToRevision20 runs, though the log reports 10 steps.
				for (step = prevRev; step < currentRev;) {
					this.runUpgradeStep(step + 1);
					step++;
					if (mode != 0) break;
				}
				// Reached only if every step succeeded; a failing step skips this and the revision
				// is not written.
				gse.setPath(currentRevision);
				gse.persist();
			} catch (Throwable e) {
				// step is still -1 if a revision failed to parse, so the log shows step 0;
				// otherwise it shows the revision whose step failed.
				logger.messageSink.warning("Upgrade failed for global entity in step {0}:{1}", new Object[] { new Integer(step + 1), e.getMessage()});
				throw e;
			}
		}
		if (previousRevision.equals(currentRevision) || mode != 0) {
			logger.messageSink.debug("Global entity already up to date.");
		}

		ServerInfo.checkBuildNumber();
		// Compression happens only for a local database with compression enabled, and at most once
		// per instance; compressAndShutdown also shuts the database down.
		if (!Database2.getInstance().isLocal()) return; //non-local database
		Database2 db = Database2.getInstance();
		if (db.isCompressionEnabled()) {
			if (!databaseCompressed) {
				System.err.println("Compressing database...");
				Database2.getInstance().compressAndShutdown();
				System.err.println("Database shutdown successfully.");
				databaseCompressed = true;
			}
		} 
	}

	// Invokes the public method named "upgradeTo" + revision, if there is one
	private void runUpgradeStep(int revision) throws Throwable {
		int mode = ServerInfo.mode;
		GlobalEntityUpgrader upgrader = getInstance();
		try {
			// Searches the public methods, including inherited ones, by name only, e.g. revision
			// 20 looks for upgradeToRevision20, which is invoked with no arguments. A revision
			// with no such method does nothing.
			String methodName = "upgradeToRevision" + revision;
			Method[] methods = upgrader.getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(methodName)) {
					try { methods[i].invoke(upgrader, new Object[] {} ); }
					catch (IllegalAccessException e) {
logger.messageSink.debug("step #" + revision + ": security invoke method error (global entity) - " + e.getMessage());
						throw e.getCause(); }
					catch (IllegalArgumentException e) {
logger.messageSink.debug("step #" + revision + ": argument invoke method error (global entity) - " + e.getMessage());
						throw e.getCause(); }
					catch (InvocationTargetException e) {
logger.messageSink.debug("step #" + revision + ": invoke failed method error (global entity) - " + e.getMessage());
						// The cause is rethrown, so the caller sees the exception thrown by the
						// step itself rather than the reflection wrapper.
						throw e.getCause(); }
				}
				// With a nonzero mode, the search stops after the first method in the array,
				// whether or not it matched.
				if (mode != 0) break;
			}
		} catch (Throwable e) {
			logger.messageSink.debug("Calling Global Upgrade failed: " + e.getMessage());
			throw e; }
	}


/* Initialize default Configuration properties when no version is stored yet */
	private void initConfigDefaults() throws Throwable {
		// Runs only when com.lanlenix.version is unset or "0". The version is set to "10" last, so
		// if SuperadminUpgrader throws, the version stays unset and a later call repeats these
		// settings.
		String revision = Configuration.getInstance().getText("com.lanlenix.version", "0");
		if (revision.equals("0"))		try {
			Configuration.getInstance().setLocal("com.lanlenix.core.database.required", "1");
			SuperadminUpgrader.runUpgrade();
			Configuration.getInstance().setLocal("com.lanlenix.core.storage.passwordpolicy", "0");
			Configuration.getInstance().setLocal("com.lanlenix.version", "10");
		} catch (Throwable e) { throw e; }
	}

	/**
	 * save() loads the entity by its name; one never stored (error 3) is stored with its defaults.
	 */
	private static void ensureStored(SuperStorageEntity entity) throws StorageException {
		try {
			entity.save();
		} catch (StorageException e) {
			if (e.getErrorCode() != 3)
				throw e;
			entity.persist();
		}
	}

/*
 * Upgrades Global entity to Revision 10
 */
	public void upgradeToRevision10() throws Throwable {
		logger.messageSink.debug("Upgrading global entity to revision 10");
		initConfigDefaults();

		// ensureStored persists each default only when save() fails with error code 3; any other
		// storage error aborts this revision step.
		GlobalAccessRule globalAccessRule = new GlobalAccessRule();
		ensureStored(globalAccessRule);

		DnsNameUpgrader.ensureDefaultDnsName();

		TermManager.getInstance().getTerm().initialize();

		GlobalSystemState reset = new GlobalSystemState();
		ensureStored(reset);

		com.lanlenix.core.event.ReportSettings report = new com.lanlenix.core.event.ReportSettings();
		ensureStored(report);
		ResourceBootstrap.initResources();
		AuthenticationMechanismUpgrader.upgradeAuthenticationMechanisms();

		EidMechanismUpgrader.applyBankIdConfiguration();
		AuthenticationMechanismUpgrader.ensureInternalIdentityProvider();
		logger.messageSink.debug("Upgrade global entity to revision 10 completed successfully.");
	}

/*
 * Upgrades Global to Revision 20
 */
	public void upgradeToRevision20() throws Throwable {
		logger.messageSink.debug("Upgrading global entity to revision 20");
		// Revision 20 sets up authentication resources and then applies the eID configuration, in
		// that order.
		ResourceBootstrap.ensureAuth();
		EidMechanismUpgrader.applyEidConfiguration();
		logger.messageSink.debug("Upgrade global entity to revision 20 completed successfully.");
	}

	/**
	 * Its name does not match upgradeToRevisionN, so runUpgradeStep never invokes it; it runs only
	 * when called directly.
	 */
	public void runLaterUpgrades() throws Throwable {
		ResourceBootstrap.removeSystemResourcePath();
		ReusableAccessRule.createAnyAuthentication();
		EidMechanismUpgrader.applyEidConfiguration();
	}

	public void ensureGlobalAccountSettings() throws Throwable {
		if (!accountsCounted) {
			System.err.println("Counting LanleNix accounts, this may take several minutes...");
			UserController.getInstance().updateAccountCounters();
			System.err.println("LanleNix account counters updated successfully");
			accountsCounted = true;
		}
		// When no settings are stored (code 3), defaults are persisted, and the method returns
		// only with mode 0. With a nonzero mode, or any other error code, the exception is
		// rethrown, even after the defaults were stored.
		try { new GlobalAccountSettings().load(); }
		catch (StorageException exc) {
			// Error code 3: no settings stored yet
			if (exc.getErrorCode() == 3) {
				logger.messageSink.debug("Adding default Global Account Settings.");
				new GlobalAccountSettings().persist();
				if (ServerInfo.mode == 0) return;
			}
			throw exc;
		}
	}

	public void upgradeAccountData() throws Throwable {
		DirectoryConfiguration configuration = DirectoryConfiguration.getInstance();
		// Directory type 8 skips the account upgrade. The term and term holder upgrades below run
		// on every call.
		if (configuration.getDirectoryType() != 8) {
			if (!accountsUpgraded) {
				System.err.println("Upgrading LanleNix accounts, this may take several minutes...");
				UserController.getInstance().upgradeAccounts();
				System.err.println("LanleNix account updated successfully");
				accountsUpgraded = true;
			}
		}
		TermUpgrader.upgrade();
		TermHolderUpgrader.upgrade();
	}

	public void doNothing()	{
	}

}
