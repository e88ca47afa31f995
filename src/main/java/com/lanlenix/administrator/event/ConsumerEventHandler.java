/*
 * Saves the content of each communication event, with the record's timestamp, to the communication
 * chart source without resolving or checking any ids first; only event type 32782 is accepted.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.chart.source.CommunicationChartSource;
import com.lanlenix.core.event.CommunicationEvent;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Storage handler for communication events.
 * 
 */
public class ConsumerEventHandler implements RecordStore
{
  @Override
  public void store( EventLogRecord rec, boolean existingTransaction ) throws SQLException
  {
    // The record's message is parsed into the event only so its content can be taken.
    CommunicationEvent com = new CommunicationEvent( rec.getMessage() );
    CommunicationChartSource.getInstance().saveEvent( existingTransaction, 
        new Timestamp( rec.getMillis() ), com.getContent() );
  }
  
  /* (non-Javadoc)
   * @see com.lanlenix.core.logging.RecordStore#isEnabled(int)
   */
  @Override
  public boolean isEnabled( int eventType )
  {
    return eventType == 32782;
  }
}
