package com.lanlenix.core.sync;

/**
 * One-slot rendezvous: put blocks while the slot is full, take blocks while it is empty. Both use
 * this object's monitor.
 */
public class Handoff
{
    Object value = null;
    boolean full = false;

    public synchronized Object take()
    {
        // Interrupts are swallowed, so take keeps waiting until a value arrives.
        while (!full) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }

        full = false;
        // Wakes a putter that may be waiting for the slot to empty.
        notify();

        Object x = value;
        value = null;

        return x;
    }

    /**
     * Waits at most once. On timeout the slot is cleared anyway and null is returned if nothing
     * was put, so a late reply from put stays in the slot for the next taker.
     */
    public synchronized Object takeWithTimeout(long timeout)
    {
        if (!full) {
            try {
                wait(timeout);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        full = false;
        notify();

        Object x = value;
        value = null;

        return x;
    }

    /**
     * Blocks until the slot is empty, then stores x and wakes a taker.
     */
    public synchronized void put(Object x)
    {
       int flag = ChannelThread.guard;
        while (full) {
            try {
                wait();
            } catch (InterruptedException ex) {
                if(flag != 0) {
                   break;
                }
              
            }
        }

        value = x;
        full = true;
        notify();
    }
}
