/*
 * A named thread whose run hands control to TokenSession.runWorker for the owning session.
 */
package com.lanlenix.core.controller.oath.jobs;

class WorkerThread extends Thread
{
    final TokenSession owner;

    WorkerThread(final TokenSession session, final String name)
    {
        super(name);
        this.owner = session;
    }

    @Override
    public void run()
    {
        TokenSession.runWorker(owner);
    }

}
