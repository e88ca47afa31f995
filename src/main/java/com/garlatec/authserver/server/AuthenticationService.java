/*
 * main puts a default events-database URL into the system properties and lets ServerBase's
 * argument parsing choose the action. initialize loads storage and keys and sets the private
 * notifier by reflection. It then registers entities and hooks the alert listener into the event
 * logger before startServices runs. startServices installs the broker handlers, checks the
 * database, sets up OATH, creates the service singletons and opens the RADIUS sockets. The started
 * flag and the three manager fields are shared between startServices and stop. stop shuts the
 * managers and storage down and clears the flag, so the same instance can be started again.
 */
package com.garlatec.authserver.server;

import static com.garlatec.authserver.AuthServerLoggers.authenticationLogger;

import com.lanlenix.administrator.data.DatabaseUpgrader;
import com.lanlenix.administrator.data.HandlerRegistry;
import com.lanlenix.administrator.event.EventProcessor;
import com.lanlenix.core.launcher.CoreManager;
import com.lanlenix.core.launcher.ServerBase;
import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.response.ErrorResponse;
import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.callback.CallbackDispatcher;
import com.lanlenix.core.controller.status.StatusReportRegistry;
import com.lanlenix.core.chart.source.Database2;
import com.lanlenix.core.report.chart.DbUtils;
import com.lanlenix.core.event.EventManager;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.EventDbLogger;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.storageconfiguration.ConfigurationRegistry;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;
import com.lanlenix.core.storageconfiguration.StorageConfigurationException;
import com.lanlenix.core.util.Platform;
import com.lanlenix.core.sync.Channel2;
import com.lanlenix.mid.controller.oath.OathJob;
import com.lanlenix.mid.server.AuthServerBase;
import com.lanlenix.mid.server.manager.ServerManager;
import com.lanlenix.mid.radius.sockets.RadiusServerSockets;
import com.lanlenix.mid.status.report.StatusReportPage;
import com.lanlenix.mid.authentication.mechanism.WorkerPool;
import com.lanlenix.mvpnms.accounting.AccountingLogger;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationHandler;
import com.lanlenix.mvpnms.controller.accounting.AccountingBroker;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationBroker;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationServerRegistration;
import com.lanlenix.mvpnms.controller.identity.saml.SamlBroker;
import com.lanlenix.mvpnms.controller.msaccount.ControllerProxy;
import com.lanlenix.mvpnms.proxy.ControllerHandler;
import com.lanlenix.mvpnms.controller.sso.SSOBroker;
import com.lanlenix.mvpnms.ssocredentials.SsoCredentialService;
import com.lanlenix.mvpnms.federation.saml.SamlRequestHandler;
import com.garlatec.h2a.log.logserver.LogServerFiles;
import com.garlatec.util.io.FileUtils;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public final class AuthenticationService extends AuthServerBase {

	/**
	 * Computed once when the class loads; databaseUrl below is built from it.
	 */
	public static final String installPath = FileUtils.normalize(LogServerFiles.INSTALL_DIR.getPath(false));

	private static final String databaseUrlProperty = "com.lanlenix.core.database.url";

	/**
	 * For an install path of /opt/as this gives
	 * jdbc:hsqldb:file:/opt/as/database/hsql_events/events.
	 */
	private static final String databaseUrl = "jdbc:hsqldb:file:" + installPath + "/database/hsql_events/events";

	/**
	 * Set only after every step of startServices has run. It turns a second start into a no-op and
	 * makes stop do nothing unless a start has finished.
	 */
	private boolean started;

	/**
	 * Runs ServerBase's action (start, stop, status, version, help); the events database lives
	 * under the install directory unless the system property names another.
	 */
	public static void main(String[] args) {
		if (System.getProperty(databaseUrlProperty) == null)
			System.setProperty(databaseUrlProperty, databaseUrl);
		new AuthenticationService().parseArguments(args);
	}
	/**
	 * These fields stay null if startModules returns at the environment check; stop tests
	 * authenticationManager for that reason.
	 */
	private com.lanlenix.mvpnms.authentication.AuthenticationManager authenticationManager;
	private com.lanlenix.mvpnms.accounting.AccountingLogger accountingManager;
	private com.lanlenix.mvpnms.federation.saml.SamlRequestHandler samlManager;

	public final void initialize() {
		// Assigned first, because startModules writes to log.messageSink.
		log = new CoreLogger();

		// Setting properties
		if (System.getProperty(databaseUrlProperty) == null)
			System.setProperty(databaseUrlProperty, databaseUrl);

		// Storage configuration is loaded before the keys.
		StorageConfiguration.load();
		// as ServerBase's start: the primary node makes its keys before anything asks for them
		CoreManager.getInstance().loadKeys();

		// The notifier field of ServerBase is private, so it is set by reflection
		try {
			// Field "signals" is reached by reflection. If it is renamed, the catch below only logs
			// the failure and startup continues without the notifier.
			Field field = ServerBase.class.getDeclaredField("signals");
			// The previous accessibility is remembered so it can be put back once the field is
			// set.
			boolean wasAccessible = field.isAccessible();
			field.setAccessible(true);
			field.set(this, new Channel2());
			field.setAccessible(wasAccessible);
		} catch (Exception exception) {
			authenticationLogger.error("Failed to initialize Authentication notifier", exception);
		}
		authenticationLogger.info((new StringBuilder()).append("Running on VM: ").append(Platform.describeJvm())
				.toString());
		authenticationLogger.info((new StringBuilder()).append("Running on OS: ").append(Platform.describePlatform())
				.toString());

		// If registration fails, the service signals exit and returns, so the alert listener is
		// never added and no services start.
		try {
			registerEntities();
		} catch (Exception exception) {
			authenticationLogger.error("Failed to register core entities", exception);
			signalExit();
			return;
		}
		// The listener becomes an appender here and also subscribed itself in its constructor, so
		// it receives records both ways.
		EventDbLogger.getInstance().addAppender(new AlertEventListener());

		startServices();
	}

	@Override
	protected final void startServices() {
		if (!started) {
			// A failed environment check makes startModules return early, but the steps below
			// still run.
			startModules();
			// checkDatabase may signal exit yet returns normally, so OATH and the remaining
			// services are still set up afterwards.
			checkDatabase();
			initOath();

			SessionManager.initialize();

			// Start standard services
			AuthenticationConfigurationManager.getInstance();
			com.lanlenix.core.controller.mail.MailManager.getInstance();
			com.lanlenix.core.controller.sms.SmsManager.getInstance();
			ServerManager.getInstance();
			WorkerPool.getInstance();

			authenticationLogger.info("Initializing RADIUS sockets...");
			RadiusServerSockets.getInstance();
			StatusReportRegistry.getInstance().register(new StatusReportPage());
			authenticationLogger.info("Authentication Service started.");
			// Reached only when every step above has returned.
			started = true;
		}
	}

	/**
	 * Installs the accounting, authentication, SAML and authorization handlers into their brokers.
	 * Handlers must exist before the brokers receive any requests.
	 */
	private void startModules() {

		logInfo("Reading license...");
		log.messageSink.info("Checking license...");
		// On failure no handlers are installed and the manager fields stay null.
		if (!checkEnvironment()) {
			return;
		}

		logInfo("Initializing Accounting...");
		log.messageSink.info("Initializing Accounting...");
		accountingManager = new AccountingLogger();
		AccountingBroker.getInstance().setServer(accountingManager);

		logInfo("Initializing Authentication...");
		log.messageSink.info("Initializing Authentication...");
		authenticationManager = new com.lanlenix.mvpnms.authentication.AuthenticationManager();
		// Initialized before it is registered, so the broker never holds a manager that has not
		// been initialized.
		authenticationManager.initialize();
		AuthenticationBroker.getInstance().registerRemoteBroker(authenticationManager);

		ControllerProxy.getInstance().setDelegate(new ControllerHandler());
		SSOBroker.getInstance().setService(new SsoCredentialService());

		EventManager.getInstance().addListener(new ErrorResponse());

		logInfo("Initializing SAML...");
		log.messageSink.info("Initializing SAML...");
		samlManager = new SamlRequestHandler();
		SamlBroker.getInstance().setHandler(samlManager);

		logInfo("Initializing Authorization...");
		log.messageSink.info("Initializing Authorization...");
		AuthorizationServerRegistration.register();
	}

	public final void restartAuthentication() throws StorageConfigurationException {
		// Requires startModules to have passed the environment check, since authenticationManager
		// is null otherwise.
		authenticationManager.reload();
	}

	private void initOath() {

		// Any Throwable from the OATH setup is only logged as a warning, and startup goes on
		// without OATH.
		try {
			OathServiceRegistry.getInstance().setService(new com.lanlenix.mid.controller.oath.OATHTokenService());
			OathServiceRegistry.getInstance().registerJob(new OathJob());
			List list = OathServiceRegistry.getInstance().listTokens();
			// The provider list is built into text only when debug output is enabled.
			if (authenticationLogger.isDebugEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("Database contains providers: ");
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					Provider provider = (Provider) iterator.next();
					sb.append((new StringBuilder("'")).append(provider.getProviderName()).append("' ")
							.toString());
				}

				authenticationLogger.debug(sb.toString());
			}
			authenticationLogger.info("OATH successfully initialized.");
		} catch (Throwable throwable) {
			authenticationLogger.warn("Failed to initialize OATH support", throwable);
		}

		// Created whether or not the OATH setup succeeded.
		CallbackDispatcher.getInstance();
	}

	@Override
	public final void stop() {
		if (!started) {
			return;
		}
		try {
			authenticationLogger.info("Stopping server...");

			// Null when startModules stopped at the environment check, or after an earlier stop.
			if (authenticationManager != null) {
				log.messageSink.info("Exiting Authentication...");
				authenticationManager.shutdown();
				authenticationManager = null;
			}

			log.messageSink.info("Exiting Accounting...");
			accountingManager = null;

			log.messageSink.info("Exiting SAML...");
			samlManager = null;

			// Storage is flushed and the registry shut down before super.stop and again after it.
			// Only the second pass is guarded, so a failure there is only logged as a warning.
			StorageConfiguration.getInstance().flush();
			ConfigurationRegistry.getInstance().shutdown();

			super.stop();

			try {
				StorageConfiguration.getInstance().flush();
				ConfigurationRegistry.getInstance().shutdown();
				CoreManager.getInstance().shutdown();
			} catch (Exception e) {
				authenticationLogger.warn("Could not shutdown core", e);
			}

			// Cleared so a later startServices runs its steps again.
			started = false;
			authenticationLogger.info(getProductName() + " stopped");
			// Runs last, after the stopped message has been logged.
			shutdownLogging();
		} finally {

		}
	}

	private void checkDatabase() {
		// A shutdown flag other than "1" (missing counts as "1") means the database was not shut
		// down cleanly, and it is reported as recovering.
		if (Database2.getInstance().isStarted()
				&& !Configuration.getInstance().getText("com.lanlenix.core.database.shutdown", "1").equals("1")) {
			String recoveryNote = "";
			// At 25 MB or more, the warning adds that recovery may take up to a minute.
			if (DbUtils.getDatabaseSizeMb() >= 25)
				recoveryNote = " This may take up to a minute.";
			authenticationLogger
					.warn((new StringBuilder()).append("Database was not shutdown properly. ")
							.append("Automatic recovery of the database now started.").append(recoveryNote).toString());
		}

		// Marks the database as in use for this run, so a crash leaves "0" for the next start to
		// find.
		Configuration.getInstance().setLocal("com.lanlenix.core.database.shutdown", "0");

		// Without a database the service exits unless com.lanlenix.core.database.required is "0",
		// in any case. Either way it returns before registering handlers.
		if (!Database2.getInstance().isAvailable()) {
			String databaseRequired = Configuration.getInstance().getString("com.lanlenix.core.database.required", "1");
			if (!databaseRequired.equalsIgnoreCase("0")) {
				authenticationLogger
						.info((new StringBuilder())
								.append("Exiting. ")
								.append("To force Administration Service to run without a database, ")
								.append("edit the LocalConfiguration.xml and set com.lanlenix.core.database.required to 0.")
								.toString());
				signalExit();
			}
			return;
		}
		try {
			// Handlers are registered before the upgrade runs, and event processing starts only
			// after the upgrade.
			Database2.getInstance().registerHandlers(HandlerRegistry.getInstance().getHandlers());
			new DatabaseUpgrader().upgradeDatabase();
			EventProcessor.getInstance().start();
		} catch (Throwable throwable) {
			authenticationLogger
					.info((new StringBuilder())
							.append("Exiting. ")
							.append("To force Administration Service to run without a database, ")
							.append("edit the LocalConfiguration.xml and set com.lanlenix.core.database.required to 0.")
							.toString());
			// Any failure in these steps signals exit, whatever the required setting says.
			signalExit();
		}
	}

}
