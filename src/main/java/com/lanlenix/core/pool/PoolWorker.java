package com.lanlenix.core.pool;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.queue.MessageQueue;
import com.lanlenix.core.queue.QueueHandle;
import com.lanlenix.core.sync.ChannelThread;

public abstract class PoolWorker extends ChannelThread
{
  private QueueHandle jobQueue;

  private static CoreLogger logger = new CoreLogger();

  private boolean stopped = false;
  private int jobCount = 0;

  public PoolWorker()
  {
  }

  /**
   * The null reply wakes a worker blocked in sendAndReceive, so the loop sees stopped and exits.
   */
  public synchronized void shutdown()
  {
    stopped = true;
    replyTo(this, null);        //-- alert the worker
  }

  @Override
  public void run()
  {
    Object job;

    assert logger.trace("starting " + this);

    setName("poolworker");
 
    // stopped is read outside any lock and is not volatile, so seeing the change depends on other
    // synchronization.
    while (! stopped)
      {
        assert logger.trace("requesting an object from queue " + this);

        // A null result, such as the wake-up sent by shutdown, is skipped without being processed.
        job = sendAndReceive(jobQueue.getQueue(), MessageQueue.REQUEST_CODE, null);

        if (job != null)
          {
            assert logger.trace("executing job " + this);
            processJob(job);
            jobCount++;
          }
      }

    assert logger.trace("ending " + this);
  }

  protected abstract void processJob (Object job);

  public void setJobQueue (QueueHandle workerJobQueue)
  {
    jobQueue = workerJobQueue;
  }

  /**
   * Returns the jobs done since the last reset and sets the count to zero; this runs
   * unsynchronized against run().
   */
  public int resetJobCount()
  {
    int count = jobCount;
 
    jobCount = 0;

    return count;
  }
}
