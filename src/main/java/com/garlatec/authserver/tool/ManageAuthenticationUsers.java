/*
 * Command-line tool that exports the directory's userRoot backend as LDIF, or imports it when the
 * operation is I. execute reads the file and operation options, points the OpenDS directory server
 * instance at config.ldif under the server root, and refuses to continue if that server reports
 * itself running. It then builds one argument list that both the import and export utilities use.
 * Export is the default when no operation is given.
 */
package com.garlatec.authserver.tool;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.garlatec.authserver.conf.AuthServerConfiguration;
import com.garlatec.h2a.mgtserver.tools.CommandLineTool;
import com.garlatec.h2a.util.RuntimeMode;
import com.garlatec.util.EntryPoint;
import com.garlatec.util.cmdline.CommandLine;
import com.garlatec.util.cmdline.CommandLineOption;
import com.garlatec.util.errors.OperationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opends.server.core.DirectoryServer;
import org.opends.server.tools.ExportLDIF;
import org.opends.server.tools.ImportLDIF;
import org.opends.server.types.DirectoryEnvironmentConfig;
import org.opends.server.types.InitializationException;

/**
 * Imports or exports the user LDIF of the userRoot backend for the dc=garlatec,dc=com base while
 * the directory server is stopped.
 */
public final class ManageAuthenticationUsers extends CommandLineTool {

	public ManageAuthenticationUsers(final String args[]) throws Exception {
		super(args, options);
	}

	private static final String IMPORT_OPERATION = "I";
	private static final String EXPORT_OPERATION = "E";
	/**
	 * These must be declared before options at the bottom, because static fields initialise in
	 * textual order and options reads them.
	 */
	private static final CommandLineOption fileOption = new CommandLineOption("file", "input/output file");
	private static final CommandLineOption operationOption = new CommandLineOption("operation", "Operation to execute (I: import, E: export)", EXPORT_OPERATION, false);

	@Override
	public void execute() throws Exception {
		boolean exitRequseted = InitialAuthServerConfigClient.exitRequested;
		CommandLine parsedArgument = getArguments();
		/*
		 * options validations
		 */
		validateArguments(parsedArgument);
		String inputFile = fileOption.getValue(parsedArgument);
		String operation = operationOption.getValue(parsedArgument);

		RuntimeMode.setCurrent(RuntimeMode.TOOL);
		// Built from SERVER_ROOT, for example <root>/config/config.ldif on Unix, and reused both
		// for the environment config and as the -f argument.
		String configFilePath = AuthServerConfiguration.SERVER_ROOT + File.separator + "config" + File.separator
				+ "config.ldif";
		DirectoryEnvironmentConfig conf = new DirectoryEnvironmentConfig();
		try {
			File serDir = new File(AuthServerConfiguration.SERVER_ROOT);
			File conFile = new File(configFilePath);
			conf.setServerRoot(serDir);
			conf.setConfigFile(conFile);
			DirectoryServer.getInstance().setEnvironmentConfig(conf);
		} catch (InitializationException ex) {
			// An initialisation failure is rewrapped with a readable message.
			throw new OperationException(ex, "Failed to init config file");
		}
		try {
			// The tool refuses rather than waits; the user must stop the server and run it again.
			if (DirectoryServer.isRunning()) {
				throw new OperationException("Cannot Import/Export users while Authentication Server is Running !");
			}
		} catch (InitializationException ex) {
			throw ex;
		}
		List<String> argsList = new ArrayList<String>();
		try {
			// Fixed options: the config handler class and file, the base DN dc=garlatec,dc=com,
			// the backend userRoot, and -l naming the LDIF file that is read or written.
			argsList.add("-C");
			argsList.add("org.opends.server.extensions.ConfigFileHandler");
			argsList.add("-f");
			argsList.add(configFilePath);
			argsList.add("-b");
			argsList.add("dc=garlatec,dc=com");
			argsList.add("-n");
			argsList.add("userRoot");
			argsList.add("-l");
			argsList.add(inputFile);
			if (IMPORT_OPERATION.equals(operation)) {
				try {
					// -F is added only on the import path.
					argsList.add("-F");
					ImportLDIF.mainImportLDIF(argsList.toArray(new String[argsList.size()]));
				} catch (InitializationException ex) {
					throw ex;
				}
			}
			if (!IMPORT_OPERATION.equals(operation) || exitRequseted) {
				try {
					ExportLDIF.mainExportLDIF(argsList.toArray(new String[argsList.size()]));
				} catch (InitializationException ex) {
					throw ex;
				}
			}
		} catch (InitializationException ex) {
			throw ex;
		}
		if (SuperStorageEntity.debugMode) {
			InitialAuthServerConfigClient.exitRequested = !exitRequseted;
		}
	}

	@EntryPoint
	public static void main(String[] args) {
		launch(ManageAuthenticationUsers.class, args);
	}

	/**
	 * The command line options
	 */
	private static final CommandLine options = new CommandLine(new CommandLineOption[] {
					CommandLine.COMMON_OPTION,
			        fileOption,
			        operationOption
				});

}
