package com.garlatec.h2a.server;

import com.garlatec.h2a.certificates.CertificateManager;
import com.garlatec.h2a.certificates.CertificateProvider;
import com.garlatec.h2a.lifecycle.LifecycleManager;
import com.garlatec.h2a.log.logserver.LogServerManager;
import com.garlatec.h2a.mgtserver.connection.MgtConnectionMonitor;
import com.garlatec.h2a.mgtserver.connection.MgtSessionManager;
import com.garlatec.h2a.mgtserver.model.ComponentType;
import com.garlatec.h2a.node.status.NodeStatus;
import com.garlatec.h2a.node.status.StatusReporter;
import com.garlatec.h2a.server.remote.RemoteService;
import com.garlatec.h2a.util.NodeSettings;
import com.garlatec.h2a.util.cache.CacheUpdater;
import com.garlatec.mpf.component.ComponentManager;
import com.garlatec.mpf.plugin.ServicePlugin;
import com.garlatec.mpf.scheduler.Scheduler;
import com.garlatec.net.NetFactory;
import com.garlatec.net.NetSecurity;
import com.garlatec.net.securesocket.SecureServerSocketFactory;
import com.garlatec.net.securesocket.SecureSocketConfig;
import com.garlatec.net.securesocket.SecureSocketListener;
import com.garlatec.smcgw.server.SmcGatewayConnection;
import com.garlatec.util.exception.ServerException;
import com.garlatec.util.paths.PathResolver;
import com.garlatec.util.rmi.ServiceRegistry;
import com.garlatec.util.shutdown.ShutdownHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Starts a server node. The constructor reads the node's configuration file,
 * ${SG_ROOT_DIR}/data/NAME, into the settings (system properties set on the command line win).
 * launch() then:
 * <ol>
 * <li>takes the status port on the loopback address (one process per node; ServiceStatus probes it),</li>
 * <li>sets up TLS from the identity createNetFactory() gives and records the identity certificate
 * with the certificate manager,</li>
 * <li>calls configureNetwork (secure listener, RMI, registries), initializeServices and startServer.</li>
 * </ol>
 * startServer is expected to register the node with ShutdownManager, call initializeNode, start the
 * management connection monitor and startServices, start the components, registerModules and
 * report ONLINE. Each new management session calls resumeConnections from the monitor's thread.
 * shutdown() (through ShutdownManager, also on SIGTERM) stops it all.
 */
public abstract class ServerStarter implements ShutdownHandler {

	public static final String DATA_DIRECTORY = "${SG_ROOT_DIR}/data";

	protected static final Logger logger = Logger.getLogger("com.garlatec.h2a.server");

	/**
	 * Set at the end of each successful constructor; the last starter constructed wins.
	 */
	private static volatile ServerStarter instance;

	static {
		Logger root = Logger.getRootLogger();
		// Adds a console appender only when the root logger has none, so an earlier log4j
		// configuration keeps its output.
		if (!root.getAllAppenders().hasMoreElements()) {
			ConsoleAppender appender = new ConsoleAppender(new PatternLayout("%d{ISO8601} %-5p [%c] %m%n"), ConsoleAppender.SYSTEM_ERR);
			root.addAppender(appender);
			root.setLevel(Level.INFO);
		}
	}

	private final int statusPort;
	private final int componentId;
	private final String[] arguments;
	private final File configurationFile;
	private final boolean reducedMode;
	private final StatusReporter statusReporter = new StatusReporter();

	private ServerSocket statusSocket;
	private Thread statusThread;
	private int clientRmiPort;
	private int serverRmiPort;
	private SecureSocketConfig rmiConfig;
	private ServiceRegistry clientRegistry;
	private ServiceRegistry serverRegistry;
	private SmcGatewayConnection gatewayConnection;

	/**
	 * @param statusPort			loopback port held while the node runs
	 * @param componentId			the node's component id; plugins with this id are loaded
	 * @param args					command-line arguments, kept as given
	 * @param configurationFileName	name of the configuration file in ${SG_ROOT_DIR}/data
	 * @param reducedMode			registers the reduced service set on the client registry too
	 */
	protected ServerStarter(int statusPort, int componentId, String[] args, String configurationFileName, boolean reducedMode)
			throws ServerException {
		this.statusPort = statusPort;
		this.componentId = componentId;
		this.arguments = args.clone();
		this.reducedMode = reducedMode;
		this.configurationFile = new File(PathResolver.resolve(DATA_DIRECTORY), configurationFileName);
		// Fails before any setting is copied, so a missing file leaves the system properties
		// untouched.
		if (!configurationFile.isFile()) {
			throw new ServerException("Configuration file " + configurationFile + " not found.");
		}
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(configurationFile)) {
			settings.load(in);
		} catch (IOException e) {
			throw new ServerException("Cannot read configuration file " + configurationFile, e);
		}
		for (Map.Entry<Object, Object> entry : settings.entrySet()) {
			// A property already set, for example with -D on the command line, keeps its value;
			// the file only fills gaps.
			if (System.getProperty((String) entry.getKey()) == null) {
				// Properties.load keeps trailing spaces in values, so they are trimmed here; keys
				// are used as read.
				System.setProperty((String) entry.getKey(), ((String) entry.getValue()).trim());
			}
		}
		// Published only after the settings are in place; a constructor that throws earlier leaves
		// the previous instance.
		instance = this;
	}

	/**
	 * The node started last in this process.
	 */
	public static ServerStarter getInstance() {
		return instance;
	}

	public static void exit(int status) {
		System.exit(status);
	}

	public final void launch() throws Exception {
		logger.info("Starting " + getProductName() + " (" + getServiceName() + "), configuration " + configurationFile);
		// Taken first, so a second process for the same node stops here before touching TLS, the
		// network or the registries.
		openStatusPort();

		NetSecurity security = NetSecurity.getInstance();
		security.initialize(createNetFactory());
		// Makes the node's context the default for every SSL client in the JVM, not only for this
		// node's listeners.
		SSLContext.setDefault(security.getSslContext());
		getCertificateManager().register(security.getIdentityCertificate());

		configureNetwork(new SecureServerSocketFactory(security.getSslContext(), SecureSocketConfig.getDefault()));
		initializeServices();
		startServer();
		logger.info(getProductName() + " started.");
	}

	// Hooks of the node

	public abstract CertificateProvider createCertificateProvider();

	public abstract CertificateManager getCertificateManager();

	public abstract String getProductName();

	public abstract ComponentType getComponentType();

	public abstract void startServer() throws Exception;

	protected abstract void configureNetwork(SecureServerSocketFactory socketFactory) throws IOException, RemoteException, ServerException;

	protected abstract NetFactory createNetFactory();

	/**
	 * Short name of the node's service, as the status port reports it.
	 */
	protected abstract String getServiceName();

	protected abstract void initializeServices() throws Exception;

	/**
	 * First step of each resume: tells the management server where the node's registries are.
	 */
	public void resumeConnections() throws ServerException, RemoteException {
		try {
			// One line "NODE <host> <client port> <server port>", with 0 for a registry not set: a
			// server registry alone on 2099 gives "NODE <host> 0 2099". A failure also closes the
			// session.
			MgtSessionManager.getInstance().request("NODE " + getHostName() + " "
					+ (clientRegistry != null ? clientRegistry.getPort() : 0) + " "
					+ (serverRegistry != null ? serverRegistry.getPort() : 0));
		} catch (IOException e) {
			throw new ServerException("Failed to register the node with the management server", e);
		}
	}

	/**
	 * Registers the node's own modules: from now on the secure listener answers requests.
	 */
	protected void registerModules() {
		// The handler is static on SecureSocketListener, so it serves every listener in the
		// process; shutdown() clears it.
		SecureSocketListener.setHandler(new SecureSocketListener.Handler() {
			public String handle(String request, SSLSession session) {
				if ("PING".equals(request)) {
					return "PONG";
				}
				if ("STATUS".equals(request)) {
					return getStatusReporter().getStatus().toString();
				}
				return "ERR unknown request";
			}
		});
	}

	// Services for the hooks

	public String getHostName() {
		// The setting wins; else the local host name, and "localhost" when that cannot be
		// resolved. Resolved again on each call.
		String hostName = NodeSettings.HOST_NAME.getValue(null);
		if (hostName != null) {
			return hostName;
		}
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	/**
	 * Sets the ports services are exported on: clientPort for the client registry's, serverPort for
	 * the server registry's.
	 */
	protected void configureRmi(int clientPort, int serverPort, SecureSocketConfig config) {
		// Must run before setClientRegistry and setServerRegistry, which read these ports once; a
		// registry set earlier keeps the port it got, 0 if none.
		clientRmiPort = clientPort;
		serverRmiPort = serverPort;
		rmiConfig = config;
	}

	public SecureSocketConfig getRmiConfig() {
		return rmiConfig;
	}

	protected void setClientRegistry(ServiceRegistry registry) {
		registry.setExportPort(clientRmiPort);
		clientRegistry = registry;
	}

	protected void setServerRegistry(ServiceRegistry registry) {
		registry.setExportPort(serverRmiPort);
		serverRegistry = registry;
	}

	public ServiceRegistry getClientRegistry() {
		return clientRegistry;
	}

	public ServiceRegistry getServerRegistry() {
		return serverRegistry;
	}

	/**
	 * Loads the plugins of the node's component id.
	 */
	protected void initializeNode() {
		ComponentManager.load(componentId);
		logger.info("Node " + getHostName() + " initialized with " + ComponentManager.getPlugins().size() + " plugin(s).");
	}

	/**
	 * Has each plugin register its services: the reduced set on the server registry first, so
	 * those are exported on the server RMI port, then the full set (the reduced one in reduced
	 * mode) on the client registry, which exports the rest on the client RMI port.
	 */
	protected void startServices() throws ServerException {
		for (ServicePlugin plugin : ComponentManager.getPlugins()) {
			// A registry not set is skipped, so a node with only one registry registers its
			// services there alone.
			if (serverRegistry != null) {
				// The server registry goes first for each plugin, so services on both registries
				// are exported on the server RMI port.
				plugin.registerReducedComponents(serverRegistry);
			}
			if (clientRegistry != null) {
				if (reducedMode) {
					plugin.registerReducedComponents(clientRegistry);
				} else {
					plugin.registerComponents(clientRegistry);
				}
			}
		}
	}

	public StatusReporter getStatusReporter() {
		return statusReporter;
	}

	public synchronized boolean hasGatewayConnection() {
		return gatewayConnection != null;
	}

	public synchronized void setGatewayConnection(SmcGatewayConnection connection) {
		gatewayConnection = connection;
	}

	public String getGatewayAddress() {
		return NodeSettings.SMC_GATEWAY_ADDRESS.getValue(null);
	}

	public LifecycleManager getServiceManager() {
		return LifecycleManager.getInstance();
	}

	public int getComponentId() {
		return componentId;
	}

	public String[] getArguments() {
		return arguments.clone();
	}

	public File getConfigurationFile() {
		return configurationFile;
	}

	/**
	 * Stops the node: lifecycle, components, management link, listeners, registries and the
	 * status port, reporting STOPPING then OFFLINE while the management link lasts.
	 */
	public void shutdown() {
		logger.info("Stopping " + getProductName() + ".");
		// Both statuses are posted before the monitor shuts down, so they can still go out while
		// the session lasts.
		statusReporter.setStatus(NodeStatus.STOPPING);
		getServiceManager().stop();
		ComponentManager.stopAll();
		Scheduler.getInstance().shutdown();
		statusReporter.setStatus(NodeStatus.OFFLINE);

		MgtConnectionMonitor.shutdown();
		RemoteService.getInstance().getClient().suspend();
		CacheUpdater.getInstance().suspend();
		LogServerManager.getInstance().suspend();
		synchronized (this) {
			if (gatewayConnection != null) {
				gatewayConnection.close();
				gatewayConnection = null;
			}
		}
		SecureSocketListener.setHandler(null);
		SecureSocketListener.stopAll();
		if (clientRegistry != null) {
			clientRegistry.close();
		}
		if (serverRegistry != null) {
			serverRegistry.close();
		}
		// Released last, so status probes see the node until everything else has stopped and no
		// new process takes the port meanwhile.
		closeStatusPort();
		logger.info(getProductName() + " stopped.");
	}

	private void openStatusPort() throws ServerException {
		try {
			statusSocket = new ServerSocket();
			// Bound on the loopback address only; any bind failure is reported as the port being
			// in use.
			statusSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), statusPort));
		} catch (IOException e) {
			throw new ServerException("Status port " + statusPort + " is in use: is " + getServiceName() + " already running?", e);
		}
		statusThread = new Thread(new Runnable() {
			public void run() {
				// Ends when closeStatusPort() closes the socket: accept() then throws and the loop
				// condition fails.
				while (!statusSocket.isClosed()) {
					try (Socket socket = statusSocket.accept()) {
						// Answers each probe with one line, for example "<service name> ONLINE",
						// then closes the connection; autoflush sends it at println.
						PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
						out.println(getServiceName() + " " + statusReporter.getStatus());
					} catch (IOException e) {
						// closed, or the prober went away
					}
				}
			}
		}, "StatusPort-" + statusPort);
		// Daemon, so this thread never keeps the JVM alive on its own.
		statusThread.setDaemon(true);
		statusThread.start();
	}

	/**
	 * Closes the status port and waits for its thread, whose pending accept holds the port.
	 */
	private void closeStatusPort() {
		if (statusSocket != null) {
			try {
				statusSocket.close();
				// Waits at most 5000 ms, returning earlier once the thread has ended.
				statusThread.join(5000);
			} catch (IOException e) {
				// closing anyway
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
