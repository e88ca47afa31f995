package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.jobs.TokenSession;

/**
 * The long-lived OATH session of the Authentication Service, registered at start-up. It holds no
 * items of its own and ends only when stopped.
 */
public class OathJob extends TokenSession
{
    @Override
    protected boolean isFinished()
    {
        // Never finishes by itself, so the session runs until it is stopped.
        return false;
    }

    @Override
    protected int getWorkerSleep()
    {
        return 1000;
    }
}
