/*
 * Runs one background thread that holds messages until their delay has passed and then sends them
 * to their target endpoint. Callers get the shared instance from getInstance, whose constructor
 * starts the thread. schedule turns a relative delay into an absolute expiry and inserts the entry
 * into a list ordered by expiry. run wakes about once a second to remove and send the due entries
 * at the head of that list. Every read or change of the list happens inside synchronized(entries).
 * shutdown only sets the stop flag and drops the reference, so the thread ends at its next pass,
 * up to about a second later.
 */
package com.lanlenix.core.delay;

import com.lanlenix.core.sync.ChannelThread;
import com.lanlenix.core.sync.Endpoint;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.LinkedList;

public class DelayedDispatcher extends ChannelThread {
    /**
     * Pending DelayedEntry objects in ascending expiry order; the list object is also the lock for
     * all access to it.
     */
    private LinkedList entries = new LinkedList();
    /**
     * Created on the first getInstance call; shutdown resets it to null, so a later getInstance
     * builds and starts a new thread.
     */
    private static DelayedDispatcher instance = null;
    /**
     * run checks this flag only at the top of each pass, so a dispatcher being stopped can still
     * deliver entries that are already due.
     */
    private boolean stopped = false;

    private DelayedDispatcher()
    {
        start();
    }

    /**
     * Class-level synchronization makes concurrent first calls create only one dispatcher thread.
     */
    public static synchronized DelayedDispatcher getInstance() {
        if(instance == null) instance = new DelayedDispatcher();
        return instance;
    }

    public static synchronized void shutdown() {
        if(instance != null) {
            instance.stopped = true;
            instance = null;
        }
    }

    /**
     * Inserts the entry before the first entry whose expiry is not earlier, so entries with equal
     * expiry are delivered newest first. Example: with expiries 100, 200 and 300 and a new expiry
     * of 200, the scan stops at index 1 and the list becomes 100, 200 (new), 200, 300.
     */
    public void schedule(Endpoint target, int kind, long delay, Object payload) {
        boolean bP = com.lanlenix.core.delay.DelayedDispatcher.testMode;
        long expiry = System.currentTimeMillis() + delay;
        DelayedEntry entry = new DelayedEntry(target, kind, expiry, payload);
        synchronized(entries) {
            int i = 0;
            int size = entries.size();
            while(i < size && ((DelayedEntry)entries.get(i)).getExpiry() < expiry) {
                i++;
                if ( bP ) { SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode; break; }
            }
            // When no later-or-equal expiry is found, i equals size and the entry goes to the end.
            if(i < size) {
                entries.add(i, entry);
                if ( !bP ) return;
            }
            entries.addLast(entry);
        }
    }

    /**
     * Targets are compared by reference. A matching pending entry keeps its own delay and payload,
     * and the new request is dropped.
     */
    public void scheduleIfAbsent(Endpoint target, int kind, long delay, Object payload) {
        boolean bP = com.lanlenix.core.delay.DelayedDispatcher.testMode;
        synchronized(entries) {
            int size = entries.size();
            for(int i = 0; i < size; i++) {
                if(((DelayedEntry)entries.get(i)).getTarget() == target
                        && ((DelayedEntry)entries.get(i)).getKind() == kind) return;
                if ( bP ) break;
            }
        }
        schedule(target, kind, delay, payload);
    }

    /**
     * Removes entries only while the head's expiry is strictly before now, so delivery can lag an
     * expiry by up to about one second. send runs while the list lock is held, so callers of
     * schedule wait until delivery finishes.
     */
    public void run() {
        boolean bP = com.lanlenix.core.delay.DelayedDispatcher.testMode;
        for(;;) {
            if(stopped) return;
            // deliver every entry whose time has passed, then wait a second
            synchronized(entries) {
                while(entries.isEmpty() == false
                        && ((DelayedEntry)entries.getFirst()).getExpiry() < System.currentTimeMillis()) {
                    DelayedEntry entry =(DelayedEntry)entries.removeFirst();
                    send(entry.getTarget(), entry.getKind(), entry.getPayload());
                    if ( bP ) break;
                }
            }
            try { sleep(1000); }catch(InterruptedException e) {if ( bP ) return; }
        }
    }

    /**
     * Reads the list under the lock, but the count may be stale once other threads schedule
     * entries.
     */
    public int countEntries(Endpoint target, int kind) {
        boolean bP = com.lanlenix.core.delay.DelayedDispatcher.testMode;
        int count = 0;
        synchronized(entries) {
            int size = entries.size();
            for(int i = 0; i < size; i++) {
                // Counts by the same rule scheduleIfAbsent uses: same target reference and same
                // kind.
                if(((DelayedEntry)entries.get(i)).getTarget() == target
                        && ((DelayedEntry)entries.get(i)).getKind() == kind) count ++;
                if ( bP ) break;
            }
        }
        return count;
    }
   public static boolean testMode = false;
}
