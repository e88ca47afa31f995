package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.controller.oath.backup.BackupThread;
import com.lanlenix.core.logging.CoreLogger;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the OATH import, backup and restore jobs. A session holds the items still to handle
 * (added with addEntry), the results to hand back (getResults), and runs one worker that calls
 * sendBatch and processResults until the session is finished (isFinished, no queued items, and
 * finish called or a result recorded for each of totalItems) or stopped, sleeping
 * getWorkerSleep milliseconds when idle and after every getItemsBeforeSleep items.
 */
public abstract class TokenSession
{
    /**
     * Shared by every session; the worker loop logs its interrupt and failure messages here.
     */
    protected static CoreLogger logger = new CoreLogger();

    /**
     * Number of items the session is expected to handle.
     */
    protected final AtomicLong totalItems = new AtomicLong(0);

    /**
     * Most results handed back by one getResults call; -1 hands back all.
     */
    protected int batchLimit = 100;

    /**
     * Concurrent because addEntry and requeue run on caller threads while the worker polls.
     */
    private final ConcurrentLinkedQueue<TokenItem> input = new ConcurrentLinkedQueue<TokenItem>();

    private final PendingQueue results = new PendingQueue(this);

    /**
     * Number of results recorded through processEntry.
     */
    private final AtomicLong handledItems = new AtomicLong(0);

    private int id;

    private Removable registry;

    private Thread worker;

    /**
     * The three flags are written by callers or the worker and read by the other thread, hence
     * volatile.
     */
    private volatile boolean finishRequested = false;

    private volatile boolean stopped = false;

    private volatile boolean ended = false;

    /**
     * Called by the registry with the id the session was registered under.
     */
    public void attach(final int id, final Removable registry)
    {
        this.id = id;
        this.registry = registry;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Starts the worker thread; a second call does nothing.
     */
    public synchronized void start()
    {
        // Synchronized with this check, so two concurrent calls cannot start two workers.
        if (null != worker)
        {
            return;
        }
        // The name uses id, so attach before start for the registered id to appear.
        worker = new WorkerThread(this, "OATH " + getClass().getSimpleName() + " " + id);
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Tells the session that no more items will be added; the worker ends once all are handled.
     */
    public void finish()
    {
        finishRequested = true;
    }

    /**
     * Stops the worker without handling the remaining items.
     */
    public void stop()
    {
        stopped = true;
        Thread t = worker;
        // Skipped when stop runs on the worker itself; the loop sees stopped at its next check.
        if (null != t && t != Thread.currentThread())
        {
            t.interrupt();
        }
    }

    /**
     * Stops the session and drops it from the registry it was attached to.
     */
    public void cancel()
    {
        stop();
        if (null != registry)
        {
            registry.removeJob(id);
        }
    }

    public boolean isEnded()
    {
        return ended;
    }

    /**
     * Reported in the backup-init reply as the number of items the session holds.
     */
    public long getTimestamp()
    {
        // A count of items, not a time.
        return totalItems.get();
    }

    public void addEntry(final TokenItem item)
    {
        input.add(item);
    }

    protected TokenItem nextItem()
    {
        return input.poll();
    }

    /**
     * The next item to restore; null when none is queued.
     */
    protected TokenItem nextEntry()
    {
        return nextItem();
    }

    protected void requeue(final TokenItem item)
    {
        input.add(item);
    }

    protected boolean hasEntries()
    {
        return !input.isEmpty();
    }

    /**
     * Records the result of one handled item.
     */
    protected void processEntry(final ResultItem item)
    {
        handledItems.incrementAndGet();
        results.add(item);
    }

    /**
     * Records the result of one restored item.
     */
    protected void startRestore(final ResultItem item)
    {
        processEntry(item);
    }

    /**
     * @return the results recorded since the last call, at most batchLimit of them
     */
    public List<ResultItem> getResults()
    {
        return results.takeBatch();
    }

    public int countResults(final Outcome outcome)
    {
        return results.countOf(outcome);
    }

    /** Prepares the session when it is started with a reason. */
    protected void prepare()
    {
    }

    /** Sends queued items on; returns how many were sent. */
    protected int sendBatch()
    {
        return 0;
    }

    /**
     * Handles queued items one by one through processNext, at most getItemsBeforeSleep of them;
     * returns how many were taken.
     */
    protected int processResults() throws Exception
    {
        int count = 0;
        int limit = getItemsBeforeSleep();
        while (count < limit && !input.isEmpty() && !stopped)
        {
            // A round ends when processNext does not shrink the queue: it requeued, took nothing
            // or items were added meanwhile. This keeps the default processNext, which takes
            // nothing, from spinning. The next round retries.
            int before = input.size();
            processNext();
            if (input.size() >= before)
            {
                break;
            }
            ++count;
        }
        return count;
    }

    /** Handles one queued item; returns 1 if it was handled with success. */
    protected int processNext()
    {
        return 0;
    }

    /** True once the session has nothing more to do; by default once finish was called. */
    protected boolean isFinished()
    {
        return finishRequested;
    }

    protected boolean isPaused()
    {
        return false;
    }

    /**
     * The worker may end once finish was called, or once a result was recorded for each of the
     * totalItems items the session was started with.
     */
    private boolean isComplete()
    {
        long total = totalItems.get();
        // A total of 0 means unknown, so only finish can complete such a session.
        return finishRequested || (total > 0 && handledItems.get() >= total);
    }

    /** Called once, in the worker, when all items are handled and before end. */
    protected int onReplicationSync() throws Exception
    {
        return 0;
    }

    /** Called when the worker ends, whatever the reason. */
    protected void cleanup()
    {
    }

    /** Called when the worker ends, after cleanup. */
    protected void end()
    {
        logEnd();
    }

    protected void logEnd()
    {
        logger.messageSink.info("Ending OATH job {0}", getClass().getSimpleName());
    }

    /** Called last when the worker ends. */
    protected void afterFinish()
    {
    }

    /**
     * Asked by a BackupThread running the session before each round.
     */
    public boolean shouldContinue(final BackupThread thread)
    {
        return !stopped;
    }

    /** Items handled between two sleeps of the worker. */
    protected int getItemsBeforeSleep()
    {
        return 100;
    }

    /** Milliseconds the worker sleeps when idle or after getItemsBeforeSleep items. */
    protected int getWorkerSleep()
    {
        return 100;
    }

    /**
     * The worker loop of a session; returns when the session is finished or stopped.
     */
    public static void runWorker(final TokenSession session)
    {
        int sinceSleep = 0;
        try
        {
            while (!session.stopped)
            {
                Thread current = Thread.currentThread();
                // shouldContinue is asked only when the running thread is a BackupThread.
                if (current instanceof BackupThread && !session.shouldContinue((BackupThread) current))
                {
                    break;
                }
                // While paused, nothing is sent or handled and the sleep does not count toward
                // sinceSleep.
                if (session.isPaused())
                {
                    Thread.sleep(session.getWorkerSleep());
                    continue;
                }

                int done = session.sendBatch() + session.processResults();
                if (0 == done)
                {
                    // The worker ends only with no work this round, isFinished, an empty queue and
                    // isComplete. onReplicationSync runs once, just before that break.
                    if (session.isFinished() && session.input.isEmpty() && session.isComplete())
                    {
                        session.onReplicationSync();
                        break;
                    }
                    Thread.sleep(session.getWorkerSleep());
                    sinceSleep = 0;
                }
                else
                {
                    sinceSleep += done;
                    // Throttle: with the defaults, after 100 items the worker sleeps 100 ms even
                    // when work remains.
                    if (sinceSleep >= session.getItemsBeforeSleep())
                    {
                        Thread.sleep(session.getWorkerSleep());
                        sinceSleep = 0;
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
            logger.messageSink.info("OATH job {0} interrupted", session.getClass().getSimpleName());
        }
        catch (Exception e)
        {
            logger.messageSink.error("OATH job {0} failed: {1}", new Object[] { session.getClass().getSimpleName(), e.getMessage() });
        }
        finally
        {
            // Hooks run in this order on every exit. If one throws, the later ones are skipped and
            // ended stays false.
            session.cleanup();
            session.end();
            session.afterFinish();
            // Set last, so isEnded is true only after all end hooks have run.
            session.ended = true;
        }
    }
}
