/*
 * Stores account events for three event codes. The record's message and code are parsed into a
 * ResponseCode, its text is mapped to an account id, and its severity is inserted against that id
 * with the record's timestamp.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.chart.source.AccountEventTable;
import com.lanlenix.core.chart.source.AccountTable;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;
import com.lanlenix.core.controller.response.ResponseCode;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Stores account related events.
 * 
 */
public class SecurityEventHandler implements RecordStore
{
  @Override
  public void store( EventLogRecord rec, boolean existingTransaction ) throws SQLException
  {
    ResponseCode responseCode;
    int accountId = -1;
    switch ( rec.getEventCode() )
      {
        case 32772:
        case 32773:
        case 32774:
          responseCode = new ResponseCode( rec.getMessage(), rec.getEventCode() );
          // Looks up or creates the account named by the response text; a -1 result skips the
          // insert without logging.
          accountId = AccountTable.getInstance().getOrCreateId(
              responseCode.getText(), existingTransaction );

          if ( accountId > -1 )
            AccountEventTable.getInstance().insert( existingTransaction, 
                new Timestamp( rec.getMillis() ), responseCode.getSeverity(), accountId );
          
          break;

        // Other codes are ignored, matching isEnabled.
        default:
          break;
      }
  }
 
    
  /* (non-Javadoc)
   * @see com.lanlenix.core.logging.RecordStore#isEnabled(int)
   */
  @Override
  public boolean isEnabled( int eventType )
  {
    return ( eventType == 32772 ||
        eventType == 32773 ||
        eventType == 32774);
  }
}
