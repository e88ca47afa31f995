/*
 * Service plugin for the authentication server component. It registers its services with an RMI
 * service registry, boots storage, logging and the authentication and RADIUS services on startup,
 * and stops them on shutdown. Startup installs an AuditLogForwarder as the shared delegating
 * logger. That forwarder calls back into the static formatLogMessage to render records, and
 * authentication situation records are expanded there into field lists. registerReducedComponents
 * is a smaller set that leaves out the alerter, node status service and log server client.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.logging.DelegatingLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.ExtendedLogFormatter;
import com.lanlenix.mid.authentication.mechanism.SituationField;
import com.garlatec.alerter.core.AlerterCore;
import com.garlatec.auth.service.AuthServerService;
import com.garlatec.authserver.radius.RadiusServer;
import com.garlatec.authserver.agent.AuthServerCertificates;
import com.garlatec.authserver.storage.StorageInitializer;
import com.garlatec.h2a.backup.BackupService;
import com.garlatec.h2a.log.logserver.LogServerClient;
import com.garlatec.h2a.mgtserver.SoapError;
import com.garlatec.h2a.node.services.NodeStatusService;
import com.garlatec.h2a.server.NodeComponent;
import com.garlatec.h2a.server.ServerComponent;
import com.garlatec.h2a.server.ServerMonitor;
import com.garlatec.h2a.server.cluster.ClusterService;
import com.garlatec.h2a.util.ComponentIds;
import com.garlatec.mpf.component.Component;
import com.garlatec.mpf.plugin.ServicePlugin;
import com.garlatec.mpf.scheduler.Scheduler;
import com.garlatec.util.events.EventDispatcher;
import com.garlatec.util.exception.ServerException;
import com.garlatec.util.rmi.ServiceRegistry;

import java.util.Iterator;
import java.util.Map;

public final class AuthServerCorePlugin extends ServicePlugin implements AuthServerService, ServerComponent, NodeComponent {

    public AuthServerCorePlugin() {
        // Tags the plugin with the authentication server id from ComponentIds.
        setComponentId(ComponentIds.AUTH_SERVER);
    }

    @Override
	public final void registerComponents(ServiceRegistry registry) throws ServerException {
    	registry.register(SoapError.getInstance());
    	registry.register(AlerterCore.getInstance());
    	registry.register(AuthServerCertificates.getInstance());
      
    	registry.register(ServerMonitor.getInstance());
        registry.register(new NodeStatusService());
        registry.register(AuthServerRegistry.getInstance());
        registry.register(new LogServerClient());
        registry.register(EventDispatcher.getInstance());

        registry.register(ClusterService.getInstance());
    }

    @Override
	public final void registerReducedComponents(ServiceRegistry registry) throws ServerException {
    	registry.register(SoapError.getInstance());
    	registry.register(AuthServerCertificates.getInstance());
    	registry.register(AuthServerRegistry.getInstance());
        registry.register(ServerMonitor.getInstance());
        registry.register(EventDispatcher.getInstance());

        registry.register(ClusterService.getInstance());
    }

    @Override
    public final void onStartup(Class<? extends Component> componentClass) throws Exception {
        // Backup and storage are initialized first, so they are in place before the authentication
        // service and RADIUS server are created.
        new BackupService(null).initialize();
        StorageInitializer.initialize();

        // The forwarder is installed before the domain listener and services start, so records
        // they log through the lanlenix logging reach it.
        installLogHandler();

        // Registers the lifecycle listener behind the domain name that AuthServerUtils uses for
        // accounts and audits.
        AuthServerUtils.registerListener();

        // The lanlenix service starts the WorkerPool that RadiusServer dispatches to, with the
        // events database, the OATH job and the event processor.
        new AuthenticationService().initialize();
        
        new RadiusServer();
    }

    @Override
    public final void onShutdown(Class<? extends Component> componentClass) {
        // Stops the lifecycle first, then the scheduler; unregistering the listener also clears
        // the cached domain name.
        ServerLifecycle.getInstance().stop();

        Scheduler.getInstance().shutdown();
        AuthServerUtils.unregisterListener();
    }

    private final void installLogHandler() {
    	// Built with a null first argument and false; this one instance formats every record the
    	// forwarder handles.
    	ExtendedLogFormatter template = new ExtendedLogFormatter(null, false);
        DelegatingLogger.setInstance(new AuditLogForwarder(this, template));
    }
    
    private static final String buildLogMessage(ExtendedLogFormatter template, EventLogRecord record) {
    	String message;

        // Situation records carry a Map from SituationField to String as their first parameter.
        // Each entry becomes "name= value," in map iteration order, and the trailing comma is
        // kept; for example A to x and B to y gives "A= x,B= y,". With no parameters the message
        // is empty, and a value that is not a String fails the cast.
        if ("SMC-AUTH-SITUATION".equals(record.getMessage())) {
        	StringBuffer buffer = new StringBuffer();
        
            Object[] recordParameters = record.getParameters();
            if ((recordParameters != null) && (recordParameters.length > 0)) {
            	Iterator iterator = ((Map) recordParameters[0]).entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();

                    buffer.append(((SituationField) entry.getKey()).getName()).append("= ").append((String) entry.getValue()).
                    append(",");
                }
            }
        
            message = buffer.toString();
        } else {
        	// All other records use the formatter's standard message formatting.
        	message = template.formatMessage(record);
        }

        return message;
    }
    
    /**
     * Package-level entry point that AuditLogForwarder uses to build its log strings.
     */
    static String formatLogMessage(ExtendedLogFormatter template, EventLogRecord record) {
    	return buildLogMessage(template, record);
    }
    
    private static final String AUDIT_LOGGER_NAME = "com.lanlenix.core.logging.audit";
    
    private static final String DEBUG_LOGGER_NAME = "com.lanlenix.core.logging.debug";
    
    private static final String RADIUS_LOGGER_NAME = "com.lanlenix.core.logging.radius";
}
