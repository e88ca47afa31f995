package com.lanlenix.administrator.event;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.EventDbLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;

import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Feeds event log records to the statistics event handlers. Once started it is registered with
 * the event logger, queues every record one of its handlers takes, and a worker thread stores
 * the queued records in the statistics tables.
 */
public class EventProcessor implements RecordStore, Runnable
{
  private static final CoreLogger logger = new CoreLogger();

  private static EventProcessor instance;

  /**
   * Every record is offered to each handler in this order; a handler stores only the codes it
   * enables.
   */
  private final RecordStore[] handlers = {
      new AuthenticationEventHandler(),
      new AuthorizationEventHandler(),
      new SecurityEventHandler(),
      new SessionEventHandler(),
      new AbolishEventHandler(),
      new ConsumerEventHandler(),
      new NodeEventHandler(),
      new TimeSyncEventHandler(),
      new AssessmentEventHandler() };

  /**
   * Unbounded, so store never blocks the logging thread.
   */
  private final LinkedBlockingQueue<EventLogRecord> queue = new LinkedBlockingQueue<EventLogRecord>();

  private Thread worker;

  private boolean registered;

  private EventProcessor()
  {
  }

  public static synchronized EventProcessor getInstance()
  {
    if ( instance == null )
      instance = new EventProcessor();
    return instance;
  }

  /**
   * Registers with the event logger (once) and starts the worker unless it runs already.
   */
  public synchronized void start()
  {
    if ( !registered )
      {
        // Registered once only; a start after stop reuses the registration.
        EventDbLogger.getInstance().addAppender( this );
        registered = true;
      }
    if ( worker == null )
      {
        worker = new Thread( this, "EventProcessor" );
        // A daemon thread does not keep the process alive, so records still queued at exit are
        // lost.
        worker.setDaemon( true );
        worker.start();
      }
  }

  /**
   * Stops the worker; records still queued stay queued until the next start.
   */
  public void stop() throws InterruptedException
  {
    Thread t;
    // The join happens outside the lock, so start and the other synchronized calls are not held up
    // while the worker finishes.
    synchronized ( this )
      {
        t = worker;
        worker = null;
      }
    if ( t != null )
      {
        t.interrupt();
        t.join();
      }
  }

  /**
   * Stores the record at once with each handler that takes its code; each handler commits its
   * own rows.
   */
  public void process( EventLogRecord rec ) throws SQLException
  {
    for ( int i = 0; i < handlers.length; i++ )
      {
        // A record that several handlers take is stored by each of them.
        if ( handlers[i].isEnabled( rec.getEventCode() ) )
          handlers[i].store( rec, false );
      }
  }

  /**
   * Queues the record for the worker.
   */
  @Override
  public void store( EventLogRecord rec, boolean existingTransaction )
  {
    // existingTransaction is not used: the worker stores the record later, and each handler
    // commits on its own.
    queue.add( rec );
  }

  @Override
  public boolean isEnabled( int code )
  {
    for ( int i = 0; i < handlers.length; i++ )
      {
        if ( handlers[i].isEnabled( code ) )
          return true;
      }
    return false;
  }

  /**
   * Number of records waiting for the worker.
   */
  public int getPendingCount()
  {
    return queue.size();
  }

  @Override
  public void run()
  {
    // stop sets worker to null and a later start makes a new thread, so an old thread leaves after
    // its current record.
    while ( Thread.currentThread() == worker )
      {
        EventLogRecord rec;
        try
          {
            rec = queue.take();
          }
        catch ( InterruptedException e )
          {
            // The interrupt from stop wakes take before anything is dequeued, so no record is
            // lost.
            return;
          }
        try
          {
            // Failures are logged and the loop goes on, so one bad record does not stop the
            // worker.
            process( rec );
          }
        catch ( SQLException e )
          {
            logger.messageSink.error( "Failed to store event {0}: {1}",
                new Object[] { rec.getEventCode(), e.getMessage() } );
          }
        catch ( RuntimeException e )
          {
            logger.messageSink.error( "Failed to store event {0}: {1}",
                new Object[] { rec.getEventCode(), e.toString() } );
          }
      }
  }
}
