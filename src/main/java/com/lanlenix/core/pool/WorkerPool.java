package com.lanlenix.core.pool;

import com.lanlenix.core.queue.QueueHandle;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class WorkerPool
{
  private QueueHandle jobQueue = null;
  private LinkedList workers = new LinkedList();

  public WorkerPool (QueueHandle workerJobQueue)
  {
    jobQueue = workerJobQueue;
  }

  public void stopWorkers ()
  {
    PoolWorker worker;
    ListIterator iterator;

    // Unlike startWorker, this loop runs without holding the workers lock, so a worker added
    // meanwhile can break the iteration.
    iterator = workers.listIterator();
    while (iterator.hasNext())
      {
        worker = (PoolWorker) iterator.next();
        worker.shutdown();
      }
  }

  public void startWorker (PoolWorker worker)
  {
    // The queue is set before start so run() never reads a null jobQueue.
    worker.setJobQueue(jobQueue);
    synchronized (workers)
      {
        workers.add(worker);
      }
    worker.start();
  }

  public Iterator workerIterator()
  {
    // The lock covers only creating the iterator; traversing it later is not protected against
    // concurrent startWorker calls.
    synchronized (workers)
      {
        return workers.iterator();
      }
  }
}
