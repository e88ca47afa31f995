package com.lanlenix.administrator.event;

import java.util.Vector;

/**
 * Keeps the most recent events, up to a fixed number.
 *
 */
public class EventQueue
{
  /**
   * Created lazily by add(). clear() and hasPending() expect add() or setEvents() to have run
   * first.
   */
  private static Vector events;
  private static final int MAX_SIZE = 25;
  
  public synchronized static void add ( SystemEvent e )
  {
    if ( events == null )
      events = new Vector();
    
    // Drop the oldest event when the queue is full
    if ( events.size() >= MAX_SIZE )
      events.remove( 0 );
    
    events.add( e );
  }
  
  public synchronized static void clear()
  {
    events.clear();
  }
  
  public synchronized static Vector getEvents()
  {
    // Returns the live Vector, not a copy.
    return events;
  }
  
  public synchronized static void setEvents(Vector mEvents)
  {
    // Replaces the whole queue. The replacement is not trimmed to MAX_SIZE.
    events= mEvents;
  }
  
  public synchronized static boolean hasPending ()
  {
    for ( int i = 0; i < events.size(); i++ )
      {
        if ( ! ((SystemEvent)events.get (i)).isSucceeded() )
          return true;

        if ( SystemEvent.debugEnabled )
          break;
      }
    
    return false;
  }
}
