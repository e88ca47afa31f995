/*
 * Upgrades each user account at most once per stored version. A configuration marker is compared
 * with the password field of the stored VersionEntity2, and the marker is updated when the pass
 * ends. A static flag makes later calls in the same class loader return false at once.
 */
package com.lanlenix.administrator.data;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserIterator;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.VersionEntity2;

public class UserAccountUpgrader {
	private static final CoreLogger logger = new CoreLogger();
	private static boolean usersUpgraded = false;

	private static void logMessage(String msg) {
		System.err.println(msg);
		logger.messageSink.info(msg);
	}

	private static VersionEntity2 loadRevision() throws StorageException 
	{
		VersionEntity2 version = new VersionEntity2();
		try				{ version.load(); }
		catch (StorageException exc)	{ if (exc.getErrorCode() != 3) throw exc; }
		return version;
	}

/*
 * Upgrades user accounts to latest version
 */
	private static boolean upgradeUserAccounts() throws Throwable {
		int mode = ServerInfo.mode;
		if (usersUpgraded) {
			logMessage("LanleNix user accounts are up-to-date");
			logger.messageSink.debug("Users are already upgraded");
			return false;
		}
		VersionEntity2 version = loadRevision();
		Configuration config = SessionManager.getInstance().getSettings();
		String userDbVersion = config.getText("com.lanlenix.core.storage.usersupdated", "0");
		if (userDbVersion.equals(version.getPassword())) {
			logMessage("LanleNix user accounts are up-to-date");
			logger.messageSink.debug("Users are already upgraded");
			return false;
		}

		logMessage("Upgrading LanleNix user accounts, this may take several minutes.");
		long start = System.currentTimeMillis();
		// count starts at maxCount, so a dot prints before the first user and then one per 100
		// users, e.g. 250 users print 3 dots.
		int count = 100; int maxCount = 100;
		UserIterator iter = new UserIterator(0);
		while (iter.hasNext()) {
			if (count == maxCount) {
				System.err.print(".");
				count = 0;
			}
			count++;
			User u = iter.next();
			logger.messageSink.debug("Upgrading user {0}", u.getUserId());
			// A failing user is logged and skipped. The marker is still set afterwards, so that
			// user is not retried on a later run.
			try { u.upgradeEntity(0, 0); }
			catch (Throwable e) {
logger.messageSink.error("Failed to upgrade LanleNix user account {0}, {1}", 
new Object[] { u.getUserId(), e.getMessage()});
			}
			if (mode != 0) break;
		}
		System.err.println();
		long duration = (System.currentTimeMillis() - start);
		logger.messageSink.warning("Total time upgrading LanleNix user accounts: {0} ms.", "" + duration);
		// The marker and flag are set even when the loop stopped early with a nonzero mode.
		config.setLocal("com.lanlenix.core.storage.usersupdated", version.getPassword());
		usersUpgraded = true;
		return true;
	}

}
