/*
 * Records node status changes. The node key from the event message is resolved to a node id within
 * the caller's transaction, and the status and content are saved against that id with the record's
 * timestamp. Only event type 32784 is accepted.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.chart.source.NodeStatusChartSource;
import com.lanlenix.core.event.NodeIdLookup;
import com.lanlenix.core.event.NodeStatusEvent;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;

import java.sql.SQLException;
import java.sql.Timestamp;

public class NodeEventHandler implements RecordStore
{

  /* (non-Javadoc)
   * @see com.lanlenix.core.logging.RecordStore#store(com.lanlenix.core.logging.EventLogRecord, boolean)
   */
  @Override
  public void store( EventLogRecord rec, boolean existingTransaction ) throws SQLException
  {
    NodeStatusEvent event = new NodeStatusEvent( rec.getMessage() );

    int nodeId = NodeIdLookup.lookup( existingTransaction, event.getNodeKey() );

    // An unknown node, shown by a negative id, drops the event without any logging.
    if ( nodeId > -1 )
      {
        NodeStatusChartSource.getInstance().saveStatus( existingTransaction, new Timestamp( rec.getMillis() ), 
            nodeId, event.getStatus(), event.getContent() );
      }
  }

  /* (non-Javadoc)
   * @see com.lanlenix.core.logging.RecordStore#isEnabled(int)
   */
  @Override
  public boolean isEnabled( int eventType )
  {
    return eventType == 32784;
  }
}
