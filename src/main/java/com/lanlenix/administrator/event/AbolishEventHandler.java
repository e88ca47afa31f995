/*
 * Turns an abolish event record into a row in the abolish report. The record's message is parsed
 * into a PlainRequest, and its session, node, host and group references are resolved to database
 * ids through a ResourceFilter that shares the caller's transaction flag. The row is written only
 * when the site id and the event code both resolve; otherwise those two values are logged.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.chart.source.AbolishReport;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;
import com.lanlenix.mvpnms.controller.d.PlainRequest;
import com.lanlenix.mvpnms.controller.d.ResourceFilter;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Stores abolish events in the database.
 */
public class AbolishEventHandler implements RecordStore
{
  private static CoreLogger logger = new CoreLogger();
  
  @Override
  public void store( EventLogRecord rec, boolean existingTransaction ) throws SQLException
  {
    PlainRequest evt = new PlainRequest( rec.getMessage() );
    ResourceFilter filter = new ResourceFilter( existingTransaction, 
        evt.getSessionRef(), evt.getNodeRef(), evt.getHostRef(), evt.getGroupRef() );
        
    // A value of -1 marks an id the filter could not resolve.
    if (filter.getSiteId() > -1 && filter.getEventCode() > -1)
      {
        // Passes -1 in the position where the assessment and authorization handlers pass a
        // looked-up rule or resource id.
        AbolishReport.getInstance().insertRecord( 
            existingTransaction, new Timestamp( rec.getMillis() ), evt.getEventType(), 
            filter.getHostId(), filter.getSiteId(), 
            filter.getEventCode(), evt.getDescription(), filter.getGroupId(), 
            -1, "ABOLISH" );
      }
    else logger.messageSink.log( "Failed to store abolish event to the database, missing required data: " +
        "session_id {0}, nodeID {1}", new Object[] { filter.getSiteId(), filter.getEventCode() } );
  }
  
  /* (non-Javadoc)
   * @see com.lanlenix.core.logging.RecordStore#isEnabled(int)
   */
  @Override
  public boolean isEnabled( int eventType )
  {
    return (eventType == 32781);
  }
}
