package com.lanlenix.core.controller.sms;

import com.lanlenix.core.connector.Connector;
import com.lanlenix.core.connector.ConnectorCallback;
import com.lanlenix.core.connector.ConnectorConfig;
import com.lanlenix.core.connector.ConnectorException;
import com.lanlenix.core.connector.ConnectorLogger;
import com.lanlenix.core.connector.MessageRequest;
import com.lanlenix.core.connector.smpp.SmppConnector;
import com.lanlenix.core.connector.smpp.SmppConnectorConfig;
import com.lanlenix.core.connector.smpp.TeliaSmsGateway;
import com.lanlenix.core.connector.smpp.VeriSignSmsGateway;
import com.lanlenix.core.controller.sms.template.SmsParameters;
import com.lanlenix.core.controller.sms.template.SmsTemplate;
import com.lanlenix.core.plugins.ContainablePluginProperties;
import com.lanlenix.core.plugins.plugin.PluginLogHandler;
import com.lanlenix.core.plugins.plugin.PluginProperties;
import com.lanlenix.core.storage.StorageException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the SMS channels of the stored SMSConfiguration and sends texts through them. Channels are
 * tried in list order until one accepts the text (the first is the primary, the rest are
 * fallbacks). Channel types: "SMPP" (SMPP 3.3/3.4 connector), "Telia" and "VeriSign" (HTTPS
 * gateways, also an "HTTP Plugin" with that display name), "CIMD" (CIMD2 socket gateway plugin)
 * and "SMTP" (one mail per text plugin).
 */
public class SmsManager {
	/** Plugin classes serving the channel types that are plugins. */
	public static final String CIMD_PLUGIN_CLASS = "com.lanlenix.xpi.smpp.Cimd2SmsGateway";
	public static final String SMTP_PLUGIN_CLASS = "com.lanlenix.xpi.smtp.SmtpSmsSender";

	private static SmsManager instance;

	private SMSConfiguration configuration;

	/**
	 * Started channel senders, built on first send, in channel order; a channel that could not be
	 * started holds the reason as a String.
	 */
	private List<Object> senders;

	private String lastError;

	protected SmsManager() {
	}

	/**
	 * Creates the manager on first use and loads the stored SMSConfiguration; a configuration that
	 * cannot be loaded leaves the manager without channels (sends then fail and are logged).
	 */
	public static synchronized SmsManager getInstance() {
		if (instance == null) {
			SmsManager manager = new SmsManager();
			// Stored even when loading fails, so getConfiguration does not return null after
			// getInstance.
			SMSConfiguration config = new SMSConfiguration();
			try {
				config.load();
				if (!config.hasChannels())
					config.createChannels();
			} catch (StorageException e) {
				Log.logger.warning("SMS configuration could not be loaded, {0}", (Object) e);
			} catch (RuntimeException e) {
				Log.logger.warning("SMS configuration could not be loaded, {0}", (Object) e);
			}
			manager.configuration = config;
			instance = manager;
		}
		return instance;
	}

	public synchronized SMSConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Replaces the configuration; the senders of the old one are disconnected.
	 */
	public synchronized void setConfiguration(SMSConfiguration configuration) {
		// Shutting down first keeps senders built for the old channel list from being paired by
		// index with the new one.
		shutdown();
		this.configuration = configuration;
	}

	/**
	 * The reason of the last failed send, or null after a success.
	 */
	public synchronized String getLastError() {
		return lastError;
	}

	/**
	 * Sends the text in parameters ("message") to the number in "user-mobile" through the first
	 * channel that accepts it. Returns false, and logs each channel's failure, when none does.
	 */
	public synchronized boolean send(SmsParameters parameters) {
		// Started lazily under the manager's lock. A channel that failed to start stays failed
		// until shutdown or setConfiguration.
		if (senders == null)
			senders = startChannels();
		StringBuilder errors = new StringBuilder();
		// With no channels the loop does not run, and this text becomes lastError.
		if (senders.isEmpty())
			errors.append("No SMS channel configured");
		for (int i = 0; i < senders.size(); i++) {
			Object sender = senders.get(i);
			SmsChannel channel = configuration.getSmsChannels().get(i);
			if (sender instanceof String) {
				// the channel could not be started; the text says why
				if (errors.length() > 0)
					errors.append("; ");
				errors.append(sender);
				continue;
			}
			try {
				if (sender instanceof Connector) {
					MessageRequest request = new MessageRequest();
					request.setDestination(parameters.getString(SmsParameters.userMobileKey, null));
					request.setBody(parameters.getString(SmsParameters.messageKey, ""));
					((Connector) sender).send(request);
				} else {
					((SmsTemplate) sender).setParameters(parameters);
				}
				// The first accepting channel wins; later channels are not tried.
				lastError = null;
				return true;
			} catch (Exception e) {
				String text = MessageFormat.format("SMS channel {0} ({1}) failed: {2}",
						channel.getDisplayName(), channel.getChannelType(), describe(e));
				Log.logger.error("{0}", (Object) text);
				if (errors.length() > 0)
					errors.append("; ");
				errors.append(text);
			}
		}
		// Holds every channel's failure, joined by "; ".
		lastError = errors.toString();
		Log.logger.error("SMS not sent: {0}", (Object) lastError);
		return false;
	}

	/**
	 * Disconnects every started sender; the next send starts them again.
	 */
	public synchronized void shutdown() {
		if (senders == null)
			return;
		for (Object sender : senders) {
			try {
				if (sender instanceof Connector)
					((Connector) sender).disconnect();
				else if (sender instanceof SmsTemplate)
					((SmsTemplate) sender).shutdown();
			} catch (Exception e) {
				Log.logger.warning("Closing SMS channel failed, {0}", (Object) e);
			}
		}
		// Cleared even if a close failed, so the next send starts every channel afresh.
		senders = null;
	}

	private static String describe(Throwable e) {
		// Falls back to toString when there is no message; the cause is appended once.
		String text = e.getMessage() != null ? e.getMessage() : e.toString();
		Throwable cause = e.getCause();
		if (cause != null && cause != e)
			text = text + " (" + cause + ")";
		return text;
	}

	private List<Object> startChannels() {
		List<Object> list = new ArrayList<Object>();
		// Returns no senders, so send never reads channels from a null configuration.
		if (configuration == null)
			return list;
		for (SmsChannel channel : configuration.getSmsChannels()) {
			Object sender;
			try {
				sender = startChannel(channel);
			} catch (Exception e) {
				// The failure text takes the channel's slot, so later senders keep their indexes.
				sender = MessageFormat.format("SMS channel {0} ({1}) could not be started: {2}",
						channel.getDisplayName(), channel.getChannelType(), describe(e));
				Log.logger.error("{0}", sender);
			}
			list.add(sender);
		}
		return list;
	}

	private Object startChannel(SmsChannel channel) throws Exception {
		String type = channel.getChannelType();
		ContainablePluginProperties settings = new ContainablePluginProperties(
				channel.getChannelConfiguration());
		String name = channel.getDisplayName();
		// Types match case-insensitively. An "HTTP Plugin" is chosen by display name; any other
		// name falls through to the exception.
		if ("SMPP".equalsIgnoreCase(type))
			return startConnector(new SmppConnector(), toConnectorConfig(new SmppConnectorConfig(), settings));
		if ("Telia".equalsIgnoreCase(type) || ("HTTP Plugin".equalsIgnoreCase(type) && "Telia".equalsIgnoreCase(name)))
			return startConnector(new TeliaSmsGateway(), toConnectorConfig(new ConnectorConfig(), settings));
		if ("VeriSign".equalsIgnoreCase(type) || ("HTTP Plugin".equalsIgnoreCase(type) && "VeriSign".equalsIgnoreCase(name)))
			return startConnector(new VeriSignSmsGateway(), toConnectorConfig(new ConnectorConfig(), settings));
		if ("CIMD".equalsIgnoreCase(type))
			return startTemplate(CIMD_PLUGIN_CLASS, name, settings);
		if ("SMTP".equalsIgnoreCase(type))
			return startTemplate(SMTP_PLUGIN_CLASS, name, settings);
		// Caught by startChannels and kept as that channel's failure text.
		throw new ConnectorException("Unsupported SMS channel type " + type);
	}

	/**
	 * Copies the channel settings into a connector configuration: host, port, account (system id
	 * for SMPP, account id for the HTTPS gateways), password and the number rewriting keys; every
	 * setting also stays in the properties, where the connectors read their protocol keys.
	 */
	private static ConnectorConfig toConnectorConfig(ConnectorConfig config, PluginProperties settings) {
		// Every setting is copied first so connectors find their own protocol keys. The setters
		// below then override the common fields.
		for (String key : settings.keys())
			config.getProperties().putString(key, settings.getString(key, null));
		config.setEnabled(true);
		config.setHost(settings.getString("host", config.getHost()));
		config.setPort(settings.getInt("port", config.getPort()));
		String url = settings.getString("url", null);
		// The URL is used only when no host is set. With no port in the URL, the scheme default
		// applies, 443 for https.
		if (settings.getString("host", null) == null && url != null) {
			// an HTTP channel names its gateway by URL only
			try {
				URL gateway = new URL(url);
				config.setHost(gateway.getHost());
				config.setPort(gateway.getPort() != -1 ? gateway.getPort() : gateway.getDefaultPort());
			} catch (MalformedURLException e) {
				// An invalid URL leaves host and port as set above.
				Log.logger.warning("SMS channel URL {0} is not valid", (Object) url);
			}
		}
		// One account setting feeds both fields; each connector reads the one it uses.
		config.setSystemId(settings.getString("account", ""));
		config.setAccountId(settings.getString("account", ""));
		config.setPassword(settings.getString("password", ""));
		config.setStripChars(settings.getString("remove-characters", null));
		config.setStripPrefix(settings.getString("replace-prefix", null));
		config.setReplacement(settings.getString("replace-with", null));
		config.setFlashMode(settings.getInt("flash-mode", 0));
		return config;
	}

	private static Connector startConnector(Connector connector, ConnectorConfig config) throws ConnectorException {
		final String name = connector.getProtocolName();
		connector.start(config, new ConnectorLogger() {
			public void log(String component, String label, String text) {
				Log.logger.info("{0} {1}: {2}", new Object[] { component, label, text });
			}

			public void logMessage(String text, Object[] args) {
				Log.logger.debug(name + ": " + text, args);
			}

			public void logError(String text, Object[] args) {
				Log.logger.error(name + ": " + text, args);
			}
		}, new ConnectorCallback() {
			public void onEvent(String type, String detail) {
				Log.logger.info("{0} event {1}: {2}", new Object[] { name, type, detail });
			}
		});
		return connector;
	}

	private static SmsTemplate startTemplate(String className, String name, ContainablePluginProperties settings)
			throws Exception {
		// Needs a public no-argument constructor. A missing class or a failed cast throws and
		// fails only this channel.
		SmsTemplate template = (SmsTemplate) Class.forName(className).getDeclaredConstructor().newInstance();
		template.initialize(new PluginLogHandler() {
			public void debug(String s) {
				Log.logger.debug(s);
			}

			public void info(String s) {
				Log.logger.info(s);
			}

			public void warning(String s) {
				Log.logger.warning(s);
			}

			public void error(String s) {
				Log.logger.error(s);
			}

			public void report(Throwable t) {
				Log.logger.error("SMS plugin reported {0}", (Object) t);
			}

			public File getDirectory() {
				// Plugins get no working directory.
				return null;
			}
		});
		template.configure(name, settings);
		return template;
	}
}
