/*
 * A one-slot rendezvous guarded by this monitor: put fills the slot and waits while it is full,
 * and take or takeWithTimeout empties it and wakes a waiting put. The abandoned count records
 * timed-out takes, so that put discards that many later values.
 */
package com.lanlenix.core.sync;

public class Handoff
{
    Object value = null;
    boolean full = false;
    int abandoned = 0;

    public synchronized Object take()
    {
        // Interrupts are swallowed, so take returns only once a value arrives.
        while (!full) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }

        full = false;
        notify();

        Object x = value;
        value = null;

        return x;
    }

    /**
     * Waits until a value arrives or the timeout passes. On timeout null is returned and the
     * late reply from put for that take is dropped instead of being left for the next taker.
     */
    public synchronized Object takeWithTimeout(long timeout)
    {
        long deadline = System.currentTimeMillis() + timeout;
        long remaining = timeout;
        while (!full) {
            try {
                wait(remaining);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                break;
            }
            if (timeout != 0) {
                // With timeout 500 and an empty-slot wakeup at 200 ms, it waits 300 ms more; a
                // timeout of 0 skips this and waits without bound.
                remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
            }
        }
        if (!full) {
            abandoned++;
            return null;
        }

        full = false;
        notify();

        Object x = value;
        value = null;

        return x;
    }

    public synchronized void put(Object x)
    {
       int flag = ChannelThread.guard;
        // Two timed-out takes drop the next two puts, even when a newer take is waiting.
        if (abandoned > 0) {
            abandoned--;
            return;
        }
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
