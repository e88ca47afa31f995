package com.garlatec.authserver.setup;

import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.authserver.conf.AuthServerConfiguration;

import com.garlatec.auth.data.ConfigurationData;
import com.garlatec.auth.data.ServerStatus;
import com.garlatec.h2a.database.conversion.ConverterRegistry;
import com.garlatec.h2a.mgtserver.Administrator;
import com.garlatec.h2a.mgtserver.DBVersion;
import com.garlatec.util.selection.SelectedItem;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.opends.messages.Message;
import org.opends.server.api.ConfigHandler;
import org.opends.server.core.DirectoryServer;
import org.opends.server.types.DirectoryEnvironmentConfig;
import org.opends.server.types.InitializationException;

/**
 * Maintenance of the embedded directory server of AuthServerConfiguration.SERVER_ROOT.
 */
public final class AuthServerManager {

	private static final AuthServerManager instance = new AuthServerManager();

	private AuthServerManager() {
	}

	public static AuthServerManager getInstance() {
		return instance;
	}

	/**
	 * Stores the node configuration built from the data when it differs from the stored one. The
	 * selection is not used: the whole configuration is applied.
	 *
	 * @return true when the stored configuration changed
	 */
	public synchronized boolean applyConfiguration(final Administrator administrator, final ConfigurationData data,
			final List<SelectedItem> selection) throws Exception {
		final AuthServerConfiguration configuration = new AuthServerConfiguration(data.getFederationSettings(), data.getServerNode(), false);
		final AuthServerConfiguration stored = AuthServerConfiguration.load();
		// Compared by serialized bytes, so any difference in a serialized field counts as a
		// change. When nothing is stored yet, the new configuration is always saved.
		if (stored != null && Arrays.equals(serialize(stored), serialize(configuration))) {
			return false;
		}
		configuration.save();
		// Logged only when something was saved. An unchanged configuration returns false and
		// writes no log line.
		AuthServerLoggers.configurationLogger.info("Configuration applied by " + administrator);
		return true;
	}

	private static byte[] serialize(final AuthServerConfiguration configuration) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes its buffered block data before toByteArray reads the buffer.
		// Reading earlier could miss bytes.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(configuration);
		}
		return bytes.toByteArray();
	}

	/**
	 * Whether the embedded directory server is ready, and the recorded data version.
	 */
	public ServerStatus getStatus() throws Exception {
		final DBVersion version = ConverterRegistry.getCurrentVersion();
		// A missing version becomes null in the status rather than failing.
		return new ServerStatus(EmbeddedServer.getInstance().isReady(), version == null ? null : version.toString());
	}

	/**
	 * Rebuilds an index of the backend holding the base DN while the directory server is stopped:
	 * the backend's entries are read and written back, which rebuilds every index of the stand-in
	 * directory.
	 *
	 * @throws InitializationException when the server runs or the backend cannot be rebuilt
	 */
	public static void rebuildIndex(final String baseDn, final String index) throws Exception {
		final DirectoryEnvironmentConfig environment = new DirectoryEnvironmentConfig();
		environment.setServerRoot(new File(AuthServerConfiguration.SERVER_ROOT));
		environment.setConfigFile(new File(EmbeddedServer.configFile));
		// The environment is set first, so the config handler below reads this server root and
		// config file.
		DirectoryServer.getInstance().setEnvironmentConfig(environment);
		// Refuses to work on a running server, because the backend is rewritten below.
		if (DirectoryServer.isRunning()) {
			throw new InitializationException(Message.raw("Cannot rebuild index %s while the directory server is running", index));
		}
		final ConfigHandler config = DirectoryServer.getConfigHandler();
		final String backendId = DirectoryServer.BACKEND_ID;
		boolean found = false;
		// Every base DN is visited, and case is ignored, so o=Test matches O=test. Spacing must
		// still match exactly.
		for (String dn : config.getBackendBaseDNs(backendId)) {
			found |= dn.equalsIgnoreCase(baseDn);
		}
		if (!found) {
			throw new InitializationException(Message.raw("No backend holds the base DN %s", baseDn));
		}
		// The whole backend is read and saved back, which rebuilds all its indexes, not only the
		// one named. index is used only in messages.
		final InMemoryDirectoryServer backend = config.openBackend(backendId, false);
		config.saveBackend(backend, backendId);
		AuthServerLoggers.configurationLogger.info("Rebuilt index " + index + " of " + baseDn);
	}
}
