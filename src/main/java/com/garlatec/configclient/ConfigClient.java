package com.garlatec.configclient;

import com.garlatec.h2a.mgtserver.protocol.ConfigurationReply;
import com.garlatec.h2a.util.NodeSettings;
import com.garlatec.util.ConsoleStreams;
import com.garlatec.util.cancel.CanceledException;
import com.garlatec.util.cmdline.CommandLine;
import com.garlatec.util.cmdline.CommandLineOption;
import com.garlatec.util.errors.OperationException;
import com.garlatec.util.paths.PathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the tools that configure a server with the management server. The server's
 * configuration file (${SG_ROOT_DIR}/data/NAME, see getConfigurationFileName) gives the settings,
 * among them the management server address MGT_SERVER_ADDRESS, which option -mgt overrides.
 * start() checks the prerequisites, reads the server's address, asks the management server and
 * hands its reply to handleReply, then exits 0; on failure it reports the error and exits 1.
 */
public abstract class ConfigClient {

	public static final String DATA_DIRECTORY = "${SG_ROOT_DIR}/data";

	private static final CommandLineOption mgtOption = new CommandLineOption("mgt", "Management server address (host:port)", null, false);

	private static final CommandLine options = new CommandLine(new CommandLineOption[] {
			CommandLine.COMMON_OPTION,
			mgtOption
	});

	private String managementAddress;

	protected ConfigClient() {
	}

	/**
	 * Reads the options; on an error or -help, prints the usage and exits.
	 */
	public void parseArguments(final String[] args) {
		try {
			final CommandLine parsed = options.parse(args);
			if (CommandLine.COMMON_OPTION.isSet(parsed)) {
				ConsoleStreams.out.println("Options:");
				ConsoleStreams.out.print(parsed.getUsage());
				exit(0);
			}
			parsed.validate();
			managementAddress = mgtOption.getValue(parsed);
		} catch (OperationException e) {
			reportError("Error: " + e.getMessage(), null);
			ConsoleStreams.out.print(options.getUsage());
			exit(1);
		}
	}

	/**
	 * Runs the configuration and exits: 0 on success, 1 on failure.
	 */
	public void start() {
		try {
			loadConfiguration();
			checkPrerequisites();
			final String ipAddress = getIpAddress();
			final String address = managementAddress != null ? managementAddress : NodeSettings.MGT_SERVER_ADDRESS.getValue(null);
			if (address == null || address.length() == 0) {
				throw new OperationException("No management server address: set " + NodeSettings.MGT_SERVER_ADDRESS
						+ " in " + getConfigurationFileName() + " or use option -mgt");
			}
			ConsoleStreams.out.println("Configuring the " + getServerName() + " (" + ipAddress + ") with the management server " + address + "...");
			handleReply(request(address, ipAddress));
			ConsoleStreams.out.println(getServerName() + " configured.");
		} catch (CanceledException e) {
			ConsoleStreams.out.println(e.getMessage());
			exit(1);
		} catch (Exception e) {
			reportError("Error: " + getServerName() + " configuration failed: " + e.getMessage(), e);
			exit(1);
		}
		exit(0);
	}

	/**
	 * Loads the configuration file into the settings (system properties); a setting already given
	 * on the command line (-Dname=value) is kept.
	 */
	private void loadConfiguration() throws OperationException {
		final File file = new File(PathResolver.resolve(DATA_DIRECTORY), getConfigurationFileName());
		final Properties settings = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			settings.load(in);
		} catch (IOException e) {
			throw new OperationException(e, "Cannot read the configuration file " + file);
		}
		for (Map.Entry<Object, Object> entry : settings.entrySet()) {
			if (System.getProperty((String) entry.getKey()) == null) {
				System.setProperty((String) entry.getKey(), ((String) entry.getValue()).trim());
			}
		}
	}

	/**
	 * Sends the request to the management server and returns its reply.
	 */
	protected abstract ConfigurationReply request(String managementAddress, String ipAddress) throws Exception;

	/**
	 * Prints the message, and the failure's cause when there is one, on the error console.
	 */
	public void reportError(final String message, final Throwable failure) {
		ConsoleStreams.err.println(message);
		if (failure != null && failure.getCause() != null) {
			ConsoleStreams.err.println("  caused by: " + failure.getCause());
		}
	}

	/**
	 * Ends the process with the status.
	 */
	public void exit(final int status) {
		ConsoleStreams.out.flush();
		ConsoleStreams.err.flush();
		System.exit(status);
	}

	/**
	 * Name of the server's configuration file in ${SG_ROOT_DIR}/data.
	 */
	public abstract String getConfigurationFileName();

	protected abstract String getServerName();

	/**
	 * Address the management server reaches the server at.
	 */
	protected abstract String getIpAddress();

	/**
	 * Port the management server reaches the server at; negative when there is none.
	 */
	protected abstract int getPort();

	protected abstract int getComponentId();

	/**
	 * Throws or exits when the configuration cannot run now.
	 */
	protected abstract void checkPrerequisites() throws Exception;

	protected abstract void handleReply(ConfigurationReply reply) throws OperationException;
}
