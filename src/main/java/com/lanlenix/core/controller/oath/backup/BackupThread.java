package com.lanlenix.core.controller.oath.backup;

import com.lanlenix.core.controller.oath.jobs.TokenSession;

/**
 * A thread that drives one backup or restore session; the session is asked through
 * shouldContinue(BackupThread) before each round whether it goes on.
 */
public class BackupThread extends Thread
{
    private final TokenSession session;

    public BackupThread(final TokenSession session)
    {
        // The name carries the session class, for example "OATH backup DefaultTokenStore".
        super("OATH backup " + session.getClass().getSimpleName());
        this.session = session;
        // A daemon thread, so a running session does not keep the JVM from exiting.
        setDaemon(true);
    }

    public TokenSession getSession()
    {
        return session;
    }

    @Override
    public void run()
    {
        TokenSession.runWorker(session);
    }
}
