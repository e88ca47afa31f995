/*
 * Stores assessment events, adding an assessment rule id to the usual host, site, event code and
 * group ids. The rule's display name is first fetched through an AssessHolder, and the rule is
 * then mapped to a table id with getOrCreateId. The report row is written only when the site id,
 * event code and rule id are all resolved. After each store, if storage tracing is on, the shared
 * SystemEvent.debugEnabled flag is flipped; EventQueue and SessionEventHandler read that flag.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.chart.source.AssessmentRuleTable;
import com.lanlenix.core.chart.source.AssessmentReport;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.d.NamedRequest;
import com.lanlenix.mvpnms.controller.d.ResourceFilter;
import com.lanlenix.mvpnms.controller.termholder.AssessHolder;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Stores assessment events in the database.
 *
 */
public class AssessmentEventHandler implements RecordStore
{
  private static CoreLogger logger = new CoreLogger();
  
  @Override
  public void store( EventLogRecord rec, boolean existingTransaction ) throws SQLException
  {
    NamedRequest evt = new NamedRequest( rec.getMessage() );
    ResourceFilter filter = new ResourceFilter( existingTransaction, 
        evt.getSessionRef(), evt.getNodeRef(), evt.getHostRef(), evt.getGroupRef() );
    
    // Stays -1 when the group reference is negative, which keeps the insert below from running.
    int assessmentRuleId = -1;
    
    //Look up the display name of the assessment rule
    if (evt.getGroupRef() > -1 )
      {
        String ruleName = null;
        
        AssessHolder assessHolder = new AssessHolder();
        assessHolder.setNodeKey( evt.getRuleKey() );
        try
          {
            // A StorageException is printed and swallowed, so the id lookup still runs with a null
            // name.
            assessHolder.save ();
            
            if ( assessHolder.getAccessRule() != null )
              ruleName = assessHolder.getAccessRule().getDisplayName();
          }
        catch ( StorageException ex ) { ex.printStackTrace(); }
        
        // Called even when ruleName is null, for example when no access rule was found.
        assessmentRuleId = AssessmentRuleTable.getInstance().
          getOrCreateId( evt.getRuleKey(), ruleName, existingTransaction); 
      }
  
    if (filter.getSiteId() > -1 && filter.getEventCode() > -1 && assessmentRuleId > -1)
      {
        AssessmentReport.getInstance().insertRecord( 
            existingTransaction, new Timestamp( rec.getMillis() ), evt.getEventType(), 
            filter.getHostId(), filter.getSiteId(), 
            filter.getEventCode(), evt.getDescription(), filter.getGroupId(), 
            assessmentRuleId, "ASSESSMENT" );
      }
    else logger.messageSink.log( "Failed to store assessment event to the database, missing required data: " +
        "session_id {0}, nodeID {1}, assessmentRuleID {2}",
        new Object[] { filter.getSiteId(), filter.getEventCode(), assessmentRuleId } );

    // This flips the flag rather than setting it, so its value alternates between successive
    // stores while tracing is enabled.
    if ( SuperStorageEntity.traceEnabled )
      SystemEvent.debugEnabled = !SystemEvent.debugEnabled;
  }
  
  /* (non-Javadoc)
   * @see com.lanlenix.core.logging.RecordStore#isEnabled(int)
   */
  @Override
  public boolean isEnabled( int eventType )
  {
    return (eventType == 32768);
  }
}
