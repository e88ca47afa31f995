/*
 * Entry point and ServerStarter subclass for the authentication server node. main builds the
 * starter and calls the inherited launch. The overridden hooks supply the certificate store,
 * network identity, sockets and registries, and initialize setup, data definitions and the data
 * store. startServer brings the node online in a fixed order. resumeConnections reattaches the
 * management gateway and resumes the remote and cached services once the AuthServerService
 * component has started.
 */
package com.garlatec.authserver.server;

import com.garlatec.alerter.trafficbroker.client.TrafficBrokerClient;
import com.garlatec.auth.service.AuthServerService;
import com.garlatec.auth.service.ProductInfo;
import com.garlatec.authserver.method.AuthMethodManager;
import com.garlatec.authserver.agent.AuthServerIdentity;
import com.garlatec.authserver.agent.KnownCertificateStore;
import com.garlatec.authserver.setup.AuthServerInitializer;
import com.garlatec.dataserver.datadefinitions.DataDefinitions;
import com.garlatec.dataserver.datadefinitions.loader.DefinitionLoader;
import com.garlatec.dataserver.store.DataStore;
import com.garlatec.h2a.certificates.CertificateManager;
import com.garlatec.h2a.certificates.CertificateProvider;
import com.garlatec.h2a.lifecycle.LifecycleManager;
import com.garlatec.h2a.log.logserver.LogServerManager;
import com.garlatec.h2a.mgtserver.connection.MgtConnectionMonitor;
import com.garlatec.h2a.mgtserver.connection.MgtEventQueue;
import com.garlatec.h2a.mgtserver.connection.MgtSessionManager;
import com.garlatec.h2a.mgtserver.model.ComponentType;
import com.garlatec.h2a.node.status.NodeStatus;
import com.garlatec.h2a.policy.listeners.PolicyListener;
import com.garlatec.h2a.server.ServerStarter;
import com.garlatec.h2a.server.remote.RemoteService;
import com.garlatec.h2a.util.ComponentIds;
import com.garlatec.h2a.util.cache.CacheUpdater;
import com.garlatec.h2a.util.cache.ElementCache;
import com.garlatec.mpf.component.ComponentManager;
import com.garlatec.net.NetFactory;
import com.garlatec.net.securesocket.SecureServerSocketFactory;
import com.garlatec.net.securesocket.SecureSocketConfig;
import com.garlatec.net.securesocket.SecureSocketListener;
import com.garlatec.smcgw.server.SmcGatewayConnection;
import com.garlatec.util.EntryPoint;
import com.garlatec.util.exception.ServerException;
import com.garlatec.util.rmi.ServiceRegistry;
import com.garlatec.util.shutdown.ShutdownManager;

import java.io.IOException;
import java.rmi.RemoteException;

public final class AuthServerStarter extends ServerStarter {

    private AuthServerStarter(String[] args) throws ServerException {
        // Passes the fixed number, component id, arguments and configuration file name to
        // ServerStarter.
        super(5681, ComponentIds.AUTH_SERVER, args, "AuthenticationServerConfiguration.txt", false);
    }

	public CertificateProvider createCertificateProvider() {
        // The shared KnownCertificateStore, which getCertificateManager also wraps.
        return KnownCertificateStore.getInstance();
    }

	protected void configureNetwork(SecureServerSocketFactory socketFactory) throws IOException, RemoteException, ServerException {
        // Set before any socket or registry below is created, so exported RMI stubs carry this
        // host name.
        System.setProperty("java.rmi.server.hostname", getHostName());

        // The secure listener is started on the given factory before RMI and the registries are
        // configured.
        SecureSocketListener.start(8925, socketFactory);
        SecureSocketConfig socketConfig = SecureSocketConfig.getDefault();

        configureRmi(8927, 8929, socketConfig);

        // The client and server registries both use the default secure socket config for each of
        // their socket arguments.
        setClientRegistry(new ServiceRegistry("CLIENT", 8926, socketConfig, socketConfig));
        setServerRegistry(new ServiceRegistry("SERVER", 8928, socketConfig, socketConfig));
    }

	protected NetFactory createNetFactory() {
        return new AuthServerIdentity();
    }

	/**
	 * Lazily creates a single CertificateManager; synchronized so concurrent first callers get the
	 * same instance.
	 */
	public synchronized CertificateManager getCertificateManager() {
        if (certificateManager == null) {
            certificateManager = new CertificateManager(createCertificateProvider());
        }

        return certificateManager;
    }

	public final String getProductName() {
        return ProductInfo.INSTANCE.getName();
    }

	public final ComponentType getComponentType() {
        return ComponentType.COMPONENT_AUTH_SERVER_NODE;
    }

	protected final String getServiceName() {
        return "authserver";
    }

	protected final void initializeServices() throws Exception {
        // Setup runs first, then definitions are loaded, then the data store is initialized.
        new AuthServerInitializer().start();
        DefinitionLoader.load();
        
        DataStore.getInstance().initialize();
    }

	public void startServer() throws Exception {
        // Registered with the shutdown manager before anything else starts.
        ShutdownManager.getInstance().register(this);
        initializeNode();

        new MgtConnectionMonitor();

        startServices();

        // Starts the AuthServerService component that resumeConnections later waits on.
        ComponentManager.start(AuthServerService.class);

        registerModules();

        // The status goes ONLINE only after services, component and modules have started; an
        // exception in any earlier step leaves it unset.
        getStatusReporter().setStatus(NodeStatus.ONLINE);
    }

    @Override
	public void resumeConnections() throws ServerException, RemoteException {
        try {
            // A gateway connection is created only when none exists, so repeated resumes reuse the
            // existing one.
            if (!hasGatewayConnection()) {
                setGatewayConnection(new SmcGatewayConnection(getGatewayAddress()));
            }
        } catch (ServerException ex) {
            throw ex;
        }

        try {
            super.resumeConnections();

	        // If the component has not started within the fixed wait, a ServerException is thrown
	        // and none of the resumes below run.
	        if (!ComponentManager.waitForStartup(AuthServerService.class, 600000L)) {
	            throw new ServerException("Timeout for waiting server startup");
	        }
       } catch (ServerException ex) {
           throw ex;
       }

       // Resumes run in this order, with the service manager and then the server lifecycle last.
       DataDefinitions.getInstance().resume();
       RemoteService.getInstance().getClient().resume();
       ElementCache.getInstance().resume();
       CacheUpdater.getInstance().resume();
       LogServerManager.getInstance().resume();
       MgtEventQueue.getInstance().resume();
       MgtSessionManager.getInstance().resume();
       TrafficBrokerClient.getInstance().resume();

       getServiceManager().resume();
       
       ServerLifecycle.getInstance().resume();

       logger.info("Resumed Mgt connection");
    }

    @Override
    protected void registerModules() {
        LifecycleManager lifecycleManager = LifecycleManager.getInstance();

        // The policy listener and the method manager are hooked to the lifecycle before the
        // inherited modules register.
        lifecycleManager.addListener(PolicyListener.getInstance());
        AuthMethodManager.getInstance().subscribe(lifecycleManager);

        super.registerModules();
    }

    @EntryPoint
	public static void main(String[] args) {
        try {
            AuthServerStarter daemon = new AuthServerStarter(args);

            daemon.launch();
        } catch (Exception ex) {
            logger.error("Failed to start server.", ex);

            exit(1);
        }
    }

    private CertificateManager certificateManager;
}
