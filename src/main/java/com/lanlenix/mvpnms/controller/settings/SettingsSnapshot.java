/*
 * Copies a fixed set of static StorageSettings values into public fields at construction, giving
 * one object that holds them together.
 */
package com.lanlenix.mvpnms.controller.settings;

import com.lanlenix.core.storage.StorageSettings;
import com.lanlenix.core.storage.SuperStorageEntity;

public class SettingsSnapshot
{
	public String serverHost = null;
	public String serverPath = null;
	public int serverPort = 0;
	public String serverMode = null;
	public String serverUser = null;
	public String serverCode = null;
	public int serverLimit = 0;
	public int serverIndex = 0;

	/**
	 * The values are read only once, here, so a later change to StorageSettings does not update a
	 * snapshot that already exists.
	 */
	public SettingsSnapshot()
	{
		boolean _toggled = toggled;

		serverHost = StorageSettings.hostName;
		serverPath = StorageSettings.serverUrl;
		serverPort = StorageSettings.retryCount;
		serverMode = StorageSettings.password;
		serverUser = StorageSettings.principal;
		serverCode = StorageSettings.certificateFile;
		serverLimit = StorageSettings.maxConnections;
		serverIndex = StorageSettings.timeoutSeconds;

		if (_toggled)
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
	}

	public static boolean toggled = false;
}
