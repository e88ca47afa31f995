package com.lanlenix.core.controller.oath.jobs;

/**
 * Counters a worker uses to decide when to sleep after idle or busy loops.
 */
class LoopStatistics
{
    private int idleLoops;
    private int lastProcessed;
    private int sinceSleep;
    private int sleepCount;

    final TokenSession owner;

    /**
     * Creates a LoopStatistics object for the given session.
     * 
     * @param session The workers session.
     */
    private LoopStatistics(final TokenSession session)
    {
        this.owner = session;
        idleLoops = 0;
        lastProcessed = 0;
        sinceSleep = 0;
        sleepCount = 0;
    }

    /**
     * @return The statistics as text.
     */
    @Override
    public String toString()
    {
        StringBuilder stats = new StringBuilder()
                .append("Processed Items (Last Loop): ").append(lastProcessed).append('\n')
                .append("Processed Items (since last sleep)").append(sinceSleep).append('\n')
                .append("Loops without anything done: ").append(idleLoops).append('\n')
                .append("No Of Sleeps due to inactivity: ").append(sleepCount);

        return stats.toString();
    }

    private void addSinceSleep(int sinceSleep)
    {
        this.sinceSleep += sinceSleep;
    }

    /**
     * Resets the number of idle loops to Zero.<br>
     * Updates the number of items processed since
     * the last sleep.
     * 
     * @param count
     */
    public void recordProcessed(final int count)
    {
        if (count != 0)
        {
            idleLoops = 0;
            sleepCount = 0;
            lastProcessed += count;
            addSinceSleep(count);
        }
    }

    /**
     * @return the number of items processed.
     */
    public int getLastProcessed()
    {
        return lastProcessed;
    }

    /**
     * Increments the number of idle loops<br>
     * Resets the number of processed items to zero.
     */
    public void recordIdleLoop()
    {
        ++idleLoops;
        lastProcessed = 0;
    }

    /**
     * @return the number of items processed since the last sleep.
     */
    public int getSinceSleep()
    {
        return sinceSleep;
    }

    /**
     * Resets the number of processed items since
     * the last sleep.
     */
    public void resetSinceSleep()
    {
        sinceSleep = 0;
    }

    /**
     * Increments the number of sleeps and resets
     * the number of items processed since the
     * last sleep.
     */
    public void recordSleep()
    {
        ++sleepCount;
        resetSinceSleep();
    }

    public int getSleepCount()
    {
        return sleepCount;
    }
}
