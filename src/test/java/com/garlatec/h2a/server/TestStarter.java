package com.garlatec.h2a.server;

import com.garlatec.alerter.trafficbroker.client.TrafficBrokerClient;
import com.garlatec.h2a.certificates.CertificateInfo;
import com.garlatec.h2a.certificates.CertificateManager;
import com.garlatec.h2a.certificates.CertificateProvider;
import com.garlatec.h2a.lifecycle.LifecycleManager;
import com.garlatec.h2a.log.logserver.LogServerManager;
import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.h2a.mgtserver.connection.MgtConnectionMonitor;
import com.garlatec.h2a.mgtserver.connection.MgtEventQueue;
import com.garlatec.h2a.mgtserver.connection.MgtSessionManager;
import com.garlatec.h2a.mgtserver.model.ComponentType;
import com.garlatec.h2a.node.services.NodeStatusService;
import com.garlatec.h2a.node.status.NodeStatus;
import com.garlatec.h2a.policy.listeners.PolicyListener;
import com.garlatec.h2a.server.remote.RemoteService;
import com.garlatec.h2a.util.cache.CacheUpdater;
import com.garlatec.h2a.util.cache.ElementCache;
import com.garlatec.identity.IdentityKeyStore;
import com.garlatec.identity.IdentityName;
import com.garlatec.mpf.component.Component;
import com.garlatec.mpf.component.ComponentManager;
import com.garlatec.mpf.plugin.ServicePlugin;
import com.garlatec.mpf.scheduler.Scheduler;
import com.garlatec.net.NetFactory;
import com.garlatec.net.ServerIdentity;
import com.garlatec.net.securesocket.SecureServerSocketFactory;
import com.garlatec.net.securesocket.SecureSocketConfig;
import com.garlatec.net.securesocket.SecureSocketListener;
import com.garlatec.smcgw.server.SmcGatewayConnection;
import com.garlatec.util.events.EventDispatcher;
import com.garlatec.util.exception.ServerException;
import com.garlatec.util.rmi.ServiceRegistry;
import com.garlatec.util.shutdown.ShutdownManager;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * A node started the way AuthServerStarter starts the authentication server (same ports, same
 * steps), with a test plugin and identity, for the framework tests.
 */
public final class TestStarter extends ServerStarter {

	/**
	 * Marker type that ComponentManager.start and waitForStartup use to find the test plugin.
	 */
	public interface TestService extends Component {
	}

	public static final class TestPlugin extends ServicePlugin implements TestService, ServerComponent, NodeComponent {

		/**
		 * Set from plugin callbacks and read by the test thread, hence volatile. They are never
		 * reset.
		 */
		static volatile boolean started;
		static volatile boolean stopped;

		public TestPlugin() {
			// The same id that the starter passes to its superclass.
			setComponentId(TEST_COMPONENT);
		}

		public void registerComponents(ServiceRegistry registry) throws ServerException {
			registry.register(ServerMonitor.getInstance());
			registry.register(new NodeStatusService());
			registry.register(EventDispatcher.getInstance());
		}

		public void registerReducedComponents(ServiceRegistry registry) throws ServerException {
			registry.register(ServerMonitor.getInstance());
		}

		public void onStartup(Class<? extends Component> componentClass) {
			started = true;
		}

		public void onShutdown(Class<? extends Component> componentClass) {
			Scheduler.getInstance().shutdown();
			stopped = true;
		}
	}

	static final int TEST_COMPONENT = 99;
	static final String SUBJECT = "CN=Test Server, O=Example Org, C=FR";

	private CertificateManager certificateManager;

	TestStarter(String[] args, String configurationFileName) throws ServerException {
		super(5681, TEST_COMPONENT, args, configurationFileName, false);
	}

	public CertificateProvider createCertificateProvider() {
		return new CertificateProvider() {
			// Certificates are kept only in memory, keyed by id. find returns null for an unknown
			// id, and the X509 form is not kept. The methods are synchronized because HashMap is
			// not thread-safe.
			private final Map<StorableId, CertificateInfo> known = new HashMap<StorableId, CertificateInfo>();

			public synchronized CertificateInfo find(CertificateInfo certificate) {
				return known.get(certificate.getId());
			}

			public synchronized void store(CertificateInfo certificate, X509Certificate x509) {
				known.put(certificate.getId(), certificate);
			}

			public synchronized void evict(StorableId id) {
				known.remove(id);
			}
		};
	}

	/**
	 * Created on first use. Synchronized so that concurrent first callers share one manager.
	 */
	public synchronized CertificateManager getCertificateManager() {
		if (certificateManager == null) {
			certificateManager = new CertificateManager(createCertificateProvider());
		}
		return certificateManager;
	}

	public String getProductName() {
		return "Test Server";
	}

	public ComponentType getComponentType() {
		return ComponentType.COMPONENT_AUTH_SERVER_NODE;
	}

	protected String getServiceName() {
		return "testserver";
	}

	protected NetFactory createNetFactory() {
		// Reads SgTest.p12 under the root. The subject is forced to SUBJECT, the dname the test
		// keystore was made with.
		return new ServerIdentity(new IdentityName("SgTest"), new IdentityKeyStore()) {
			protected String getSubjectDn() {
				return SUBJECT;
			}
		};
	}

	protected void configureNetwork(SecureServerSocketFactory socketFactory) throws IOException, RemoteException, ServerException {
		// Set before the registries below are created, so that objects exported through them
		// advertise this host name.
		System.setProperty("java.rmi.server.hostname", getHostName());
		SecureSocketListener.start(8925, socketFactory);
		SecureSocketConfig socketConfig = SecureSocketConfig.getDefault();
		configureRmi(8927, 8929, socketConfig);
		setClientRegistry(new ServiceRegistry("CLIENT", 8926, socketConfig, socketConfig));
		setServerRegistry(new ServiceRegistry("SERVER", 8928, socketConfig, socketConfig));
	}

	/**
	 * Left empty: the test node adds no services of its own.
	 */
	protected void initializeServices() {
	}

	public void startServer() throws Exception {
		// Registered first so that a shutdown during start-up still reaches this node.
		ShutdownManager.getInstance().register(this);
		initializeNode();
		new MgtConnectionMonitor();
		startServices();
		ComponentManager.start(TestService.class);
		registerModules();
		// ONLINE is reported only after services, the test plugin and modules are started.
		getStatusReporter().setStatus(NodeStatus.ONLINE);
	}

	public void resumeConnections() throws ServerException, RemoteException {
		// A repeated resume keeps the existing gateway connection.
		if (!hasGatewayConnection()) {
			setGatewayConnection(new SmcGatewayConnection(getGatewayAddress()));
		}
		super.resumeConnections();
		// Waits up to 600000 ms (10 minutes) for the test plugin to start. Past that, the resume
		// fails with a ServerException.
		if (!ComponentManager.waitForStartup(TestService.class, 600000L)) {
			throw new ServerException("Timeout for waiting server startup");
		}
		RemoteService.getInstance().getClient().resume();
		ElementCache.getInstance().resume();
		CacheUpdater.getInstance().resume();
		LogServerManager.getInstance().resume();
		MgtEventQueue.getInstance().resume();
		MgtSessionManager.getInstance().resume();
		TrafficBrokerClient.getInstance().resume();
		getServiceManager().resume();
	}

	protected void registerModules() {
		// The policy listener is added before the superclass registers the other modules.
		LifecycleManager.getInstance().addListener(PolicyListener.getInstance());
		super.registerModules();
	}

	/**
	 * Started as a separate process by the SIGTERM test: args[0] is the configuration file name.
	 */
	public static void main(String[] args) {
		try {
			// Without arguments, args[0] throws, and the catch turns that into exit code 1 like
			// any other start failure.
			new TestStarter(args, args[0]).launch();
		} catch (Exception ex) {
			logger.error("Failed to start server.", ex);
			exit(1);
		}
	}
}
