/*
 * Command-line tool that resets the authentication server's data to a fresh state. After
 * validating the arguments, it insists that the service is stopped and that the user confirms. It
 * then empties the data directory, unpacks the bundled /upgrade/upgrade.zip into the server root
 * through a temporary file, and writes a minimal local configuration file. Next it deletes the old
 * key store and the db, lib, locks and logs directories, and finally runs the database upgrade. A
 * refusal at either prompt ends the run with CanceledException before any file is touched.
 */
package com.garlatec.authserver.tool;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.garlatec.authserver.conf.AuthServerConfiguration;
import com.garlatec.authserver.dbconvert.DBConvertRegistry;
import com.garlatec.h2a.mgtserver.tools.CommandLineTool;
import com.garlatec.h2a.util.RuntimeMode;
import com.garlatec.h2a.util.ServiceStatus;
import com.garlatec.util.ConsoleStreams;
import com.garlatec.util.EntryPoint;
import com.garlatec.util.cancel.CanceledException;
import com.garlatec.util.cmdline.CommandLine;
import com.garlatec.util.cmdline.CommandLineOption;
import com.garlatec.util.errors.OperationException;
import com.garlatec.util.io.FileUtils;
import com.garlatec.util.io.ZipArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

public final class ReinitAuthServer extends CommandLineTool {
	
	public ReinitAuthServer(final String args[]) throws Exception {
		super(args, options);
	}


	/**
	 * The command line options
	 */
	private static final CommandLine options = new CommandLine(
		new CommandLineOption[] {
				CommandLine.COMMON_OPTION
		}
	);

	@Override
	public void execute() throws Exception {
		boolean exitRequestedOnDebug = InitialAuthServerConfigClient.exitRequested;
		CommandLine parsedArgument = getArguments();
		
		try {
			validateArguments(parsedArgument);

			checkServicesShutdown();
			
			if (!CommandLine.confirm("This will initialize Authentication Server data. Do you want to continue?"))
			{
				throw new CanceledException("Initialize operation canceled by user.");
			}
		}
		catch (IOException ex) {
			throw ex;
		}
		
		RuntimeMode.setCurrent(RuntimeMode.TOOL);
		// This runs only after both confirmations; from here on the old data is gone even if a
		// later step fails.
		FileUtils.cleanDirectory(new File(AuthServerConfiguration.DATA_DIR), false);

		// The resource is looked up from the classpath root; null means it is not bundled and is
		// reported as an OperationException.
		InputStream upgradeFileStream = getClass().getResourceAsStream("/upgrade/upgrade.zip");
		try {
			if (upgradeFileStream == null) {
				throw new OperationException("Upgrade file /upgrade/upgrade.zip not found.");
			}
		} catch(IOException ex) {
			throw ex;
		}
	
		try {
			// The resource is copied to a temporary file because ZipArchive is opened from a File,
			// not a stream.
			File tmpFile = FileUtils.createTempFile("opendj", ".zip", "");
			FileOutputStream os = new FileOutputStream(tmpFile);
			FileUtils.copy(upgradeFileStream, os);
			upgradeFileStream.close();
			os.close();
	
			ZipArchive zipFile = new ZipArchive(tmpFile);
			Enumeration<? extends ZipEntry> e = zipFile.entries();
	
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				try {
					// Only file entries are extracted, into SERVER_ROOT.
					if (!entry.isDirectory()) {
						zipFile.extract(entry, new File(AuthServerConfiguration.SERVER_ROOT));
					}
				} catch (IOException ex) {
					throw ex;
				}
				if (exitRequestedOnDebug) {
					SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
					break;
				}
			}	
			zipFile.close();
		} catch (IOException ex) {
			// Any I/O failure during the copy or the extraction becomes an OperationException.
			throw new OperationException(ex, "Failed to extract upgrade file");
		}
		
		// Overwrites the local configuration file with DEFAULT_CONFIG_XML, encoded with the
		// platform default charset by getBytes().
		FileOutputStream configFileFos = new FileOutputStream(new File(Configuration.LOCAL_CONFIG_PATH));
		configFileFos.write(DEFAULT_CONFIG_XML.getBytes());
		configFileFos.close();

		/* Delete old KeyStore */
		FileUtils.delete(new File(AuthServerConfiguration.DATA_DIR + File.separator + "keys"));

		/* Clean up directories */
		FileUtils.delete(new File(AuthServerConfiguration.SERVER_ROOT + File.separator + "db"));
		FileUtils.delete(new File(AuthServerConfiguration.SERVER_ROOT + File.separator + "lib"));
		FileUtils.delete(new File(AuthServerConfiguration.SERVER_ROOT + File.separator + "locks"));
		FileUtils.delete(new File(AuthServerConfiguration.SERVER_ROOT + File.separator + "logs"));
		
		// The upgrade runs last, once the unpacked server files and the new configuration are in
		// place.
		DBConvertRegistry.upgrade();	
		ConsoleStreams.out.println("Authentication Server initialized !!");
	}

	/**
	 * Minimal configuration with a core id of 4, the same value that InitialAuthServerConfigClient
	 * returns as its component id.
	 */
	private static final String DEFAULT_CONFIG_XML = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
		+ "<com>\n"
		+ "  <lanlenix>\n"
		+ "    <core>\n"
		+ "      <id>4</id>\n"
		+ "    </core>\n"
		+ "  </lanlenix>\n"
		+ "</com>";
	
	/**
	 * If the service is running, the user is asked whether to retry, and answering no throws
	 * CanceledException. The OK line is printed only after a check finds the service stopped.
	 */
	private void checkServicesShutdown() throws Exception {
		boolean exitRequestedOnDebug = InitialAuthServerConfigClient.exitRequested;
		boolean retry;
		do {
			retry = false;
			ConsoleStreams.out.println("\nChecking that Authentication Server is shut down...");
			
			boolean isAuthRunning = ServiceStatus.isAuthServerRunning();
			
			if (isAuthRunning) {
				try {
					ConsoleStreams.out.println("Initialize operation requires that the following services are shut down. You must shut down the following services.");
					if (isAuthRunning) ConsoleStreams.out.println("   * Authentication Server.");
					
				} catch(Exception ex) {
					throw ex;
				}
				if (CommandLine.confirm("Retry?")) {
					retry = true;
					if (!exitRequestedOnDebug) {
						continue;
					}
				}
				throw new CanceledException("Initialize operation canceled by user.");
			}
		} while (retry);

		ConsoleStreams.out.println("OK.\n");
	}
	


	@EntryPoint
	public static void main(String[] args) {
		launch(ReinitAuthServer.class, args);
	}

}
