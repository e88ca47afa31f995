package com.lanlenix.core.controller.mail;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storageconfiguration.ConfigurationListener;
import com.lanlenix.core.storageconfiguration.ListenerBinding;
import com.lanlenix.core.storageconfiguration.StorageConfiguration;

import java.util.Properties;

import javax.mail.Session;

/**
 * Keeps the stored mail configuration and mail server, and the mail session built from them. Both
 * are read again when either is changed in storage. A configuration or server that is not stored
 * gives the defaults.
 */
public class MailManager implements ConfigurationListener {

    private static final CoreLogger logger = new CoreLogger();
    private static MailManager instance;

    private MailConfiguration configuration;
    private MailServer server;
    private Session session;

    /**
     * Listens to both stored classes: the session depends on the server, and sending depends on
     * the configuration.
     */
    private MailManager() {
        StorageConfiguration scmgr = StorageConfiguration.getInstance();
        scmgr.addListener(this, MailConfiguration.class);
        scmgr.addListener(this, MailServer.class);
        reload();
    }

    public static synchronized MailManager getInstance() {
        if (instance == null) {
            instance = new MailManager();
        }
        return instance;
    }

    public synchronized MailConfiguration getConfiguration() {
        return configuration;
    }

    public synchronized MailServer getServer() {
        return server;
    }

    /**
     * The session for the current server: SMTP, with authentication when the server has an
     * account.
     */
    public synchronized Session getSession() {
        // Built lazily and cached until the next reload clears it.
        if (session == null) {
            Properties properties = new Properties();
            properties.setProperty("mail.transport.protocol", "smtp");
            properties.setProperty("mail.smtp.host", server.getHost());
            properties.setProperty("mail.smtp.port", Integer.toString(server.getPort()));
            // Authentication is on only when an account is set. MailSender then passes the account
            // and password to Transport.send.
            properties.setProperty("mail.smtp.auth", Boolean.toString(server.getAccount() != null));
            properties.setProperty("mail.smtp.starttls.enable", Boolean.toString(server.isStartTls()));
            // One timeout in milliseconds bounds both the connection and each read. The default of
            // 10000 is 10 seconds.
            properties.setProperty("mail.smtp.timeout", Integer.toString(server.getTimeout()));
            properties.setProperty("mail.smtp.connectiontimeout", Integer.toString(server.getTimeout()));
            // getInstance, not getDefaultInstance, so each reload gets a new session rather than
            // the JVM-wide one.
            session = Session.getInstance(properties, null);
        }
        return session;
    }

    @Override
    public void configurationChanged(ListenerBinding binding) {
        reload();
    }

    /**
     * Reads the configuration and the server again and drops the session.
     */
    @Override
    public synchronized void reload() {
        // Fresh objects start from the defaults. A failed load is logged and the object is used as
        // it is.
        MailConfiguration newConfiguration = new MailConfiguration();
        try {
            newConfiguration.load();
        } catch (StorageException ex) {
            logNotLoaded(ex, "mail configuration");
        }
        MailServer newServer = new MailServer();
        try {
            newServer.load();
        } catch (StorageException ex) {
            logNotLoaded(ex, "mail server");
        }
        // Assigned only after both loads. Dropping the session makes the next getSession use the
        // new server.
        configuration = newConfiguration;
        server = newServer;
        session = null;
        logger.messageSink.debug("Mail server is {0}", server);
    }

    /**
     * Error code 3 (nothing stored) keeps the defaults quietly.
     */
    private void logNotLoaded(StorageException ex, String name) {
        // Any other code is logged as an error, but the new object is still used.
        if (ex.getErrorCode() == 3) {
            logger.messageSink.debug("No stored {0}, using the defaults", name);
        } else {
            logger.messageSink.error("Failed to read the {0}: {1}", new Object[] { name, ex.getMessage() });
        }
    }
}
