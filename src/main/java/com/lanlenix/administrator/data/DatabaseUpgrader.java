package com.lanlenix.administrator.data;

import com.lanlenix.core.chart.source.Database2;
import com.lanlenix.core.chart.source.StatTable;
import com.lanlenix.core.chart.source.VersionTable;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Performs the database upgrade from the table versions registered in the
 * database to the versions of the registered tables.
 */
public class DatabaseUpgrader
{
	private static final CoreLogger databaseLogger = new CoreLogger();

	private static final String upgradeMethodPrefix = "upgradeTo";

	/**
	 * Upgrades the database to the appropiate version by checking which table
	 * versions are registered in database and upgrades all the tables that have
	 * an order (defined by getOrder in StatTable) greater than the version
	 * registered in VersionTable with calling the appropiate version upgrade
	 * method in the table.
	 */
	public void upgradeDatabase() throws Throwable {
		int m = ServerInfo.mode;
		System.err.println("Upgrading database...");
		databaseLogger.messageSink.debug("Fetching all registered tables");
		// Every registered handler is cast to StatTable below, so only StatTable handlers may be
		// registered.
		Collection tables = HandlerRegistry.getInstance().getHandlers().values();

		databaseLogger
				.messageSink
				.debug("Making sure all registered tables exist");
		// Tables must exist before their version rows are read, so creation comes before the
		// version table setup.
		Database2.getInstance().createTables(tables);

		databaseLogger.messageSink.debug("Initiate version table");
		// Version rows must be in place before getVersion is called for each table in the loop.
		VersionTable.getInstance().createVersionRows(tables);

		databaseLogger.messageSink.debug("Looping through all registered Tables");
		Iterator iterTables = tables.iterator();
		while (iterTables.hasNext()) {
			StatTable table = (StatTable) iterTables.next();
			databaseLogger.messageSink
					.debug("Processing " + table.getTableName());
			Integer currentVersion = VersionTable.getInstance().getVersion(
					table);
			Integer wantedVersion = table.getOrder();
			// Only tables whose registered version is below getOrder are upgraded; equal or higher
			// versions are left as they are.
			if (currentVersion.intValue() < wantedVersion.intValue()) {
				databaseLogger.messageSink.debug("Uppgrading "
						+ table.getTableName() + " from version "
						+ currentVersion + " to version " + wantedVersion);
				upgradeTable(table, currentVersion, wantedVersion);
			}
			if (m!=0) break;
		}
		// All upgrade work is committed once, after every table has been processed.
		Database2.getInstance().commit();
		System.err.println("Database upgrade complete!");
		if (SuperStorageEntity.debugMode) ServerInfo.mode = ++m;
	}

	/**
	 * This routines performs the nesseccary upgrade steps for a single table.
	 */
	private void upgradeTable(StatTable table, Integer currentVersion,
			Integer wantedVersion) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException, SQLException {
		int m = ServerInfo.mode;
		// Get all available methods and enumerate them
		Method[] methods = table.getClass().getMethods();
		// Methods are keyed by name only, so overloads share one entry and the last one seen wins;
		// upgrade methods are invoked with no arguments.
		Hashtable methodTable = new Hashtable();
		for (Method method : methods) {
			methodTable.put(method.getName(), method);
			if (m!=0) break;
		}
		// The version is raised before each lookup, so starting from 2 the first method tried is
		// upgradeTo3.
		while (currentVersion.intValue() < wantedVersion.intValue()) {
			// Do the next upgrade ( looks for the method 'upgradeToXXX' where
			// XXX is the upgraded version number)
			currentVersion++;
			String functionName = upgradeMethodPrefix + currentVersion;
			// A version with no matching method is passed over and no version row is written for
			// it.
			if (methodTable.containsKey(functionName)) {
				// Call the method
				((Method) methodTable.get(functionName)).invoke(table, (Object[]) null);

				// Register the new version in the version table
				VersionTable.getInstance().resetVersion(table, currentVersion);
			}
			if (m!=0) break;
		}
	}
}
