package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.OATHDatabaseSettings;
import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.TokenState;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.mid.controller.oath.persistence.SessionManager;

/**
 * Shared set-up of the OATH tests: an in-memory HSQLDB token database, emptied before each test,
 * and the OATH service over OATHStorage in the registry. Also used by the node link test's
 * authentication node (LinkNodeMain).
 */
public final class OathTestDatabase
{
    private OathTestDatabase()
    {
    }

    public static OATHStorage open() throws Exception
    {
        OATHDatabaseSettings settings = new OATHDatabaseSettings();
        settings.setDriver("org.hsqldb.jdbcDriver");
        // A named in-memory database lives as long as the JVM and is shared by every test, hence
        // deleteAll in open.
        settings.setUrl("jdbc:hsqldb:mem:oathtest");
        settings.setUser("SA");
        settings.setDatabasePassword("");
        // Settings are in place before the service is registered and the storage instance is
        // fetched.
        SessionManager.setSettings(settings);
        OathServiceRegistry.getInstance().setService(new OATHTokenService());
        OATHStorage storage = OATHStorage.getInstance();
        storage.deleteAll();
        return storage;
    }

    public static ProviderEntity provider(OATHStorage storage, String name) throws Exception
    {
        ProviderEntity p = new ProviderEntity();
        p.setProviderName(name);
        p.setDigits(6);
        storage.store(p);
        return p;
    }

    public static OATHTokenEntity token(OATHStorage storage, ProviderEntity p, String id, String seedHex) throws Exception
    {
        OATHTokenEntity t = new OATHTokenEntity();
        t.setTokenId(id);
        t.setProvider(p);
        t.setSeed(Codec.unhex(seedHex));
        // New tokens start at counter 0 and ACTIVE.
        t.setCounter(0L);
        t.setRevocationStatus(storage.getRevocationStatus(TokenState.ACTIVE));
        storage.store(t);
        return t;
    }

    /** Waits until the session registered under the id has ended. */
    static void awaitEnd(int transactionId) throws InterruptedException
    {
        // Polls every 50 ms at most 200 times, about 10 s. On timeout it returns without failing,
        // and the test's later asserts catch it.
        for (int i = 0; i < 200 && !OathServiceRegistry.getInstance().getJob(transactionId).isEnded(); i++)
        {
            Thread.sleep(50);
        }
    }

    static Packet packet(int type, int action, int transactionId)
    {
        Packet p = new Packet(type);
        p.appendAttribute(new com.lanlenix.core.linkcontrol.LcpOption(270, action));
        // Transaction id 0 means none: the first packet of a session goes out without option 264,
        // and the id comes back in its reply.
        if (transactionId != 0)
        {
            p.appendAttribute(new com.lanlenix.core.linkcontrol.LcpOption(264, transactionId, true));
        }
        return p;
    }
}
