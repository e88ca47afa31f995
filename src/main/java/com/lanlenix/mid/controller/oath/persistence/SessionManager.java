package com.lanlenix.mid.controller.oath.persistence;

import com.lanlenix.core.controller.oath.OATHDatabaseSettings;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mid.controller.oath.OATHTokenEntity;
import com.lanlenix.mid.controller.oath.ProviderEntity;
import com.lanlenix.mid.controller.oath.RevocationStatusEntity;
import com.lanlenix.mid.controller.oath.VersionEntity;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Holds the Hibernate session factory of the OATH token database named by the OATH database
 * settings, and opens sessions on it. Tables are created or updated when the factory is built.
 */
public class SessionManager
{
    private static SessionManager instance = null;

    private static OATHDatabaseSettings configured = null;

    private final SessionFactory factory;

    private SessionManager(final OATHDatabaseSettings settings)
    {
        Configuration cfg = new Configuration();
        cfg.setProperty("hibernate.connection.driver_class", settings.getDriver());
        cfg.setProperty("hibernate.connection.url", settings.getUrl());
        if (null != settings.getUser())
        {
            cfg.setProperty("hibernate.connection.username", settings.getUser());
        }
        if (null != settings.getDatabasePassword())
        {
            cfg.setProperty("hibernate.connection.password", settings.getDatabasePassword());
        }
        // The dialect is inferred from the driver and URL text.
        cfg.setProperty("hibernate.dialect", dialectFor(settings.getDriver(), settings.getUrl()));
        // "update" creates missing tables and columns when the factory is built and drops nothing.
        cfg.setProperty("hibernate.hbm2ddl.auto", "update");
        cfg.setProperty("hibernate.connection.pool_size", "5");
        // This only affects getCurrentSession. Sessions from openSession must be closed by whoever
        // opened them.
        cfg.setProperty("hibernate.current_session_context_class", "thread");
        cfg.addAnnotatedClass(VersionEntity.class);
        cfg.addAnnotatedClass(ProviderEntity.class);
        cfg.addAnnotatedClass(RevocationStatusEntity.class);
        cfg.addAnnotatedClass(OATHTokenEntity.class);
        factory = cfg.buildSessionFactory();
    }

    static String dialectFor(final String driver, final String url)
    {
        // String.valueOf turns null into "null" so contains still works. Matching is
        // case-sensitive, and anything not matched falls back to HSQLDB.
        String d = String.valueOf(driver) + " " + String.valueOf(url);
        if (d.contains("mysql") || d.contains("mariadb"))
        {
            return "org.hibernate.dialect.MySQL5InnoDBDialect";
        }
        if (d.contains("postgresql"))
        {
            return "org.hibernate.dialect.PostgreSQLDialect";
        }
        return "org.hibernate.dialect.HSQLDialect";
    }

    /**
     * Sets the database settings used when the session factory is next built; without them the
     * stored OATHDatabaseSettings are loaded.
     */
    public static synchronized void setSettings(final OATHDatabaseSettings settings)
    {
        // Only the next build uses these settings; an existing instance keeps its own until
        // close().
        configured = settings;
    }

    /**
     * @throws HibernateException if the settings cannot be read or the database not reached
     */
    public static synchronized SessionManager getInstance()
    {
        // If building fails, instance stays null and the next call tries again.
        if (null == instance)
        {
            OATHDatabaseSettings settings = configured;
            if (null == settings)
            {
                settings = new OATHDatabaseSettings();
                try
                {
                    settings.load();
                }
                catch (StorageException e)
                {
                    // Rethrown as HibernateException so callers that already catch it, such as
                    // TokenCursor, also cover this failure.
                    throw new HibernateException("Failed to read the OATH database settings", e);
                }
            }
            instance = new SessionManager(settings);
        }
        return instance;
    }

    public Session openSession()
    {
        return factory.openSession();
    }

    /**
     * Closes the session factory; the next getInstance builds a new one.
     */
    public void close()
    {
        synchronized (SessionManager.class)
        {
            // Clears the singleton only if it is still this one, so closing an older manager
            // cannot discard a newer one.
            if (instance == this)
            {
                instance = null;
            }
        }
        factory.close();
    }
}
