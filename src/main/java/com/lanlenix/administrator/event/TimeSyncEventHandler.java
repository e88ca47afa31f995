/*
 * Inserts the content of each alert event, with the record's timestamp, into the alert event
 * table. Only event type 32785 is handled, and no lookup or check runs before the insert.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.chart.source.AlertEventTable;
import com.lanlenix.core.event.AlertEvent;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;

import java.sql.SQLException;
import java.sql.Timestamp;

public class TimeSyncEventHandler implements RecordStore
{
  /* (non-Javadoc)
   * @see com.lanlenix.core.logging.RecordStore#store(com.lanlenix.core.logging.EventLogRecord, boolean)
   */
  @Override
  public void store( EventLogRecord rec, boolean existingTransaction ) throws SQLException
  {
    // The message is parsed only so the event's content can be taken.
    AlertEvent event = new AlertEvent( rec.getMessage() );
    AlertEventTable.getInstance().insert( existingTransaction, new Timestamp( rec.getMillis() ), event.getContent() );
  }

  /* (non-Javadoc)
   * @see com.lanlenix.core.logging.RecordStore#isEnabled(int)
   */
  @Override
  public boolean isEnabled( int eventType )
  {
    return eventType == 32785;
  }
}
