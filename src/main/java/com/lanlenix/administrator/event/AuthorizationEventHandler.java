/*
 * Stores two kinds of authorization event, chosen by the record's event code. A 32771 record names
 * a resource by key, and that key is mapped to a resource host id. A 32788 record names a tunnel
 * by protocol, address and port; these are turned into a URI, which is matched to a resource, then
 * to that resource's root, and the root is mapped to a resource tunnel id. The tunnel path also
 * converts the protocol and address to numbers and writes an extended row. Either path logs its
 * values instead of writing when any of them is -1.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.chart.source.AuthorizationReport;
import com.lanlenix.core.chart.source.ResourceHostTable;
import com.lanlenix.core.chart.source.ResourceTunnelTable;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.RecordStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.address.IpAddresses;
import com.lanlenix.mvpnms.controller.d.LabelRequest;
import com.lanlenix.mvpnms.controller.d.ResourceFilter;
import com.lanlenix.mvpnms.controller.d.TripleRequest;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;
import com.lanlenix.mvpnms.controller.resource.ResourceRoot;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;

/**
 * Stores authorization events in the database.
 *
 */
public class AuthorizationEventHandler implements RecordStore
{
  private static CoreLogger logger = new CoreLogger();
  
  @Override
  public void store( EventLogRecord rec, boolean existingTransaction ) throws SQLException
  {    
      // Records with any other event code are ignored.
      if (rec.getEventCode() == 32771) {
        LabelRequest evt = new LabelRequest( rec.getMessage() );
        ResourceFilter filter = new ResourceFilter( existingTransaction, 
            evt.getSessionRef(), evt.getNodeRef(), evt.getHostRef(), evt.getGroupRef() );
        
        int resourceHostId = -1;
        // With no resource key, the id stays -1 and the event is logged rather than stored.
        if ( evt.getResourceKey() != null )
          {
            String resourceName = null;
            // A StorageException leaves resourceName null, and the host id is still looked up or
            // created with that null name.
            try
              {
                resourceName = ResourceManager.getInstance().getResource( evt.getResourceKey() ).getName();
              }
            catch ( StorageException ok )
              {
              }
            
            resourceHostId = ResourceHostTable.getInstance().
              getOrCreateId( evt.getResourceKey(), resourceName, existingTransaction );
          }     
        
        if (filter.getSiteId() > -1 && filter.getEventCode() > -1 && resourceHostId > -1)
          {
            AuthorizationReport.getInstance().insertRecord( 
                existingTransaction, new Timestamp( rec.getMillis() ), evt.getEventType(), 
                filter.getHostId(), filter.getSiteId(), 
                filter.getEventCode(), evt.getDescription(), filter.getGroupId(), 
                resourceHostId, "AUTHORIZATION" );
          }
        else logger.messageSink.log( "Failed to store authorization event to the database, missing required data: " +
            "session_id {0}, nodeID {1}, resourceHostID {2}",
            new Object[] { filter.getSiteId(), filter.getEventCode(), resourceHostId } );
      }
      else if (rec.getEventCode() == 32788) {
        TripleRequest evt = new TripleRequest( rec.getMessage() );
        ResourceFilter filter = new ResourceFilter(
            existingTransaction, 
            evt.getSessionRef(), evt.getNodeRef(),
            evt.getHostRef(), evt.getGroupRef() );
        
        int resourceHostId = - 1;
        
        String tunnelUri = evt.getProtocol() + "://" +
          evt.getAddress() + ":" +
          evt.getPort();
        
        try
          {
            ResourceRoot root = null;
            
            Resource resource = 
              ResourceManager.getInstance().findResource( tunnelUri );
            
            if ( resource != null )
              root = ResourceManager.getInstance().getRoot( resource );
            
            if ( root != null )
              {
                // The id is taken for the root resource, not for the resource the URI matched.
                resourceHostId = ResourceTunnelTable.getInstance().getOrCreateId( root.getKey(), root.getName(), existingTransaction );
              }
            else
              {
                logger.messageSink.debug( "Failed to finding resource tunnel with URI:{0}", tunnelUri);
              }
          }
        // ResourceManager reads the stored roots itself and throws no StorageException here.
        catch ( RuntimeException ex1 )
          {
            // resourceHostId stays -1 here, so the store below is skipped.
            logger.messageSink.log( "Failed to finding resource tunnel with URI:{0}, {1}",
                new Object[] { tunnelUri, ex1.getMessage() } );
          }
        
        int protocol = -1;
        // The protocol is matched case-insensitively; any protocol other than tcp or udp keeps -1
        // and blocks the insert.
        if (evt.getProtocol().equalsIgnoreCase("tcp")) {
          protocol = AuthorizationReport.counter;
        } else if (evt.getProtocol().equalsIgnoreCase("udp")) {
          protocol = AuthorizationReport.defaultIndex;
        }
        
        long ip = -1;
        try
        {
          // A ParseException leaves ip at -1, which blocks the insert.
          ip = IpAddresses.parseAddress( evt.getAddress() );
        }
        catch ( ParseException ex )
        {
          logger.messageSink.debug( "Invalid tunnel IP: {0}", evt.getAddress() );
        }
        
        // All six values must be non-negative, including the port taken from the message.
        if (filter.getSiteId() > -1 && filter.getEventCode() > -1 &&
            resourceHostId > -1 && protocol > -1 && ip > -1 && evt.getPort() > -1)
        {
          // Unlike the 32771 path, this row also carries the protocol number, the parsed address
          // and the port.
          AuthorizationReport.getInstance().insertExtendedRecord( 
              existingTransaction, new Timestamp( rec.getMillis() ), evt.getEventType(), 
              filter.getHostId(), filter.getSiteId(), 
              filter.getEventCode(), evt.getDescription(), filter.getGroupId(), 
              resourceHostId, "AUTHORIZATION", protocol, ip, evt.getPort() );
        }
        else
        {
          logger.messageSink.log( "Failed to store authorization event to the database, missing required data: " +
            "session ID: {0} node ID: {1} resourceTunnelID{2} protocol {3} ip {4} port {5}",
            new Object[] { filter.getSiteId(), filter.getEventCode(), resourceHostId, protocol, ip, evt.getPort() } );
        }
      }
  }
  
  /* (non-Javadoc)
   * @see com.lanlenix.core.logging.RecordStore#isEnabled(int)
   */
  @Override
  public boolean isEnabled( int eventType )
  {
    // These match the two codes that store branches on.
    return ( eventType == 32771 ||
        eventType == 32788 );
  }
}
