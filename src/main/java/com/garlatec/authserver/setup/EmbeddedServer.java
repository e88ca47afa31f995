package com.garlatec.authserver.setup;

import com.garlatec.auth.domain.AuthenticationData;
import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.authserver.conf.AuthServerConfiguration;

import java.io.File;

import org.opends.messages.Message;
import org.opends.server.config.ConfigException;
import org.opends.server.core.DirectoryServer;
import org.opends.server.types.DirectoryEnvironmentConfig;
import org.opends.server.types.InitializationException;
import org.opends.server.util.EmbeddedUtils;

/**
 * The embedded directory server of this process (dc=garlatec,dc=com, backend userRoot), rooted at
 * AuthServerConfiguration.SERVER_ROOT and configured by its config/config.ldif.
 */
public final class EmbeddedServer extends AuthServerInstaller {

	/** The directory server's configuration file. */
	public static final String configFile = AuthServerConfiguration.SERVER_ROOT + File.separator + "config"
			+ File.separator + "config.ldif";

	public static boolean flagged;

	private static EmbeddedServer instance;

	private volatile boolean closing;

	private EmbeddedServer(final AuthServerConfiguration config) {
		super(config);
	}

	/**
	 * The single instance, built on first use from the stored node configuration (or the defaults
	 * when none is stored yet).
	 */
	public static synchronized EmbeddedServer getInstance() {
		if (instance == null) {
			final AuthServerConfiguration config = AuthServerConfiguration.load();
			instance = new EmbeddedServer(config != null ? config : new AuthServerConfiguration());
		}
		return instance;
	}

	/**
	 * Starts the directory server in this process.
	 */
	public synchronized void start() throws ConfigException, InitializationException {
		final DirectoryEnvironmentConfig environment = new DirectoryEnvironmentConfig();
		environment.setServerRoot(new File(AuthServerConfiguration.SERVER_ROOT));
		environment.setConfigFile(new File(configFile));
		EmbeddedUtils.startServer(environment);
		logLine("Embedded directory server started from " + configFile);
	}

	/**
	 * Stops the directory server; isClosing() is true while it shuts down.
	 */
	public synchronized void stop() {
		closing = true;
		try {
			EmbeddedUtils.stopServer(EmbeddedServer.class.getName(), Message.raw("Authentication Server shutdown"));
			logLine("Embedded directory server stopped");
		} finally {
			closing = false;
		}
	}

	public boolean isClosing() {
		return closing;
	}

	/**
	 * True while the directory server runs in this process and is not shutting down.
	 */
	@Override
	public boolean isReady() {
		return EmbeddedUtils.isRunning() && !closing;
	}

	/**
	 * True when the directory server of SERVER_ROOT runs, in this process or another one. A process
	 * that has not started it reads the environment of SERVER_ROOT first.
	 */
	@Override
	public boolean isServerReady() {
		try {
			if (DirectoryServer.getConfigHandler() == null) {
				final DirectoryEnvironmentConfig environment = new DirectoryEnvironmentConfig();
				environment.setServerRoot(new File(AuthServerConfiguration.SERVER_ROOT));
				environment.setConfigFile(new File(configFile));
				DirectoryServer.getInstance().setEnvironmentConfig(environment);
			}
			return DirectoryServer.isRunning();
		} catch (InitializationException e) {
			return false;
		}
	}

	/**
	 * Accepts only the directory manager of the configuration, with the ADMIN_PASSWORD setting.
	 */
	@Override
	public boolean authenticate(final AuthenticationData request) throws Exception {
		final String adminPassword = getConfiguration().getAdminPassword();
		return getConfiguration().getAdminDn().equalsIgnoreCase(request.getName())
				&& adminPassword != null && adminPassword.equals(request.getPassword());
	}

	public void logLine(final String line) {
		AuthServerLoggers.configurationLogger.info(line);
	}
}
