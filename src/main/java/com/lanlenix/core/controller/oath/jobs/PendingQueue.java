/*
 * Holds result items waiting to be handed out in batches and keeps, per outcome, a count of those
 * already taken. takeBatch moves up to the owning session's batchLimit items from the front of the
 * queue into a batch, adding each to its outcome's taken count, and countOf and totalCount add
 * taken and still pending items together. Public methods synchronize on the queue.
 */
package com.lanlenix.core.controller.oath.jobs;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

class PendingQueue
{
    /**
     * The queue for items pending subsequent processing.
     */
    private final LinkedList<ResultItem> pending;

    /**
     * One entry per Outcome, set to zero in the constructor, so lookups by outcome find a value.
     */
    private final HashMap<Outcome, Integer> counts;

    final TokenSession owner;

    public PendingQueue(final TokenSession session)
    {
        owner = session;
        pending = new LinkedList<ResultItem>();
        counts = new HashMap<Outcome, Integer>();
        for (Outcome outcome : Outcome.values())
        {
            counts.put(outcome, new Integer(0));
        }
    }

    /**
     * @return the number of items ready for processing.
     */
    public synchronized int pendingSize()
    {
        return pending.size();
    }

    /**
     * Add the item to the pending queue.
     * 
     * @param item
     */
    public synchronized void add(final ResultItem item)
    {
        pending.add(item);
    }

    /**
     * Can return an empty List.
     * 
     * @return a batch of Items from the pending queue.
     */
    public synchronized List<ResultItem> takeBatch()
    {
        List<ResultItem> batch = new LinkedList<ResultItem>();

        // A negative limit never reaches zero, so the batch takes everything pending; 0 gives an
        // empty batch; e.g. limit 3 with 5 pending returns 3 and leaves 2.
        int i = owner.batchLimit;
        while (i != 0)
        {
            try
            {
                ResultItem item = pending.getFirst();
                batch.add(item);

                this.recordTaken(item);
            }
            catch (NoSuchElementException nsee)
            {
                // getFirst throws once the queue is empty, which ends the loop early.
                break;
            }

            if (i != -1)
            {
                --i;
            }
        }

        return batch;
    }

    /**
     * Pending items plus taken items across all outcomes.
     */
    public synchronized int totalCount()
    {
        int count = pending.size();

        for (Integer n : counts.values())
        {
            count += n.intValue();
        }

        return count;
    }

    private void recordTaken(final ResultItem item)
    {
        // We remove this specific item.
        pending.remove(item);

        counts.put(item.getOutcome(), counts.get(item.getOutcome()) + 1);
    }

    public synchronized int countOf(final Outcome outcome)
    {
        // Counts both the taken items and those still pending.
        int countFromPending = countIn(outcome, pending);
        int countFromUnqueued = counts.get(outcome);

        return countFromUnqueued + countFromPending;
    }

    private int countIn(final Outcome outcome, final List<ResultItem> items)
    {
        int count = 0;

        for (ResultItem item : items)
        {
            try
            {
                if (outcome.equals(item.getOutcome()))
                {
                    ++count;
                }
            }
            catch (NoSuchElementException nsee)
            {
                throw nsee;
            }
        }

        return count;
    }
}
