/*
 * Command-line step that puts the runtime in authentication-server mode, makes sure the storage
 * directory exists, runs the database upgrade, and exits with status 0 on success or 53 on any
 * exception.
 */
package com.garlatec.authserver.tool;

import com.garlatec.authserver.dbconvert.DBConvertRegistry;
import com.garlatec.dataserver.datastorage.DataStorage;
import com.garlatec.h2a.util.RuntimeMode;
import com.garlatec.mpf.runtime.MpfRuntime;
import com.garlatec.util.ConsoleStreams;
import com.garlatec.util.EntryPoint;

import java.io.File;

public final class AuthServerInitializer {

	@EntryPoint
	public static void main(String[] args) {
		MpfRuntime.setMode(RuntimeMode.AUTH_SERVER);

		// File.mkdir creates only the last path element and its result is ignored, so a directory
		// that already exists is not an error.
		new File(DataStorage.getStorageDirectory()).mkdir();
				
		try {
			DBConvertRegistry.upgrade();
			System.exit(0);
		} catch (Exception e) {
			ConsoleStreams.err.println("Authentication Server data initialization failed: " + e);
			System.exit(53);
		}		
	}

}
