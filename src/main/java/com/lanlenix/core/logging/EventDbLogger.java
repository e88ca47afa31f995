/*
 * Singleton that routes event records to registered RecordStore appenders and holds the JDBC
 * connection they share for a transaction. dispatch keeps only records whose logger name starts
 * with the event logger name and skips messages beginning with '#'. When the event code is still
 * 0, it parses the code out of the message text, then offers the record to each appender enabled
 * for that code. commit and rollback end the transaction on the held connection, then close it and
 * clear it, so setConnection must run again before the next transaction.
 */
package com.lanlenix.core.logging;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class EventDbLogger {
	
	private static EventDbLogger instance = null;
	private final String EVENT_LOGGER_NAME = "com.lanlenix.core.logging.event";
	
	/**
	 * Keys are the logger-name prefixes accepted as events; only the event logger name is put in,
	 * and the Boolean values are never read.
	 */
	private Hashtable loggerEnabled;
	private Vector appenders;
	private Connection connection = null;
	
	private EventDbLogger() {
		appenders = new Vector();
		loggerEnabled = new Hashtable();
		loggerEnabled.put( EVENT_LOGGER_NAME, new Boolean(true) );
	}
	
	public static synchronized EventDbLogger getInstance() {
		if (instance == null)
			instance = new EventDbLogger();
		return instance;
	}

	public void addAppender(RecordStore appender) {
		appenders.add(appender);
	}
	
	private boolean isEventLoggerRecord( EventLogRecord record ) {
		// The record's logger name is cut to the prefix length and looked up, so a name like
		// 'com.lanlenix.core.logging.event.db' matches, while any name shorter than the prefix
		// never does.
		if( record.getLoggerName().length() >= EVENT_LOGGER_NAME.length() ) {
			return (null != loggerEnabled.get( record.getLoggerName().
							substring( 0 , EVENT_LOGGER_NAME.length() ) ) );
		}
		return false;
	}
	
	public void dispatch(EventLogRecord record, boolean commit)
	                                                           throws SQLException {
		boolean loopAll = CoreLogger.verbose;
		
		// if not an event we do not process it
		if( !isEventLoggerRecord( record ) ) {
			return;
		}
		
    String eventCode = record.getMessage();
    if( eventCode.charAt(0) == '#' ) {
    	  return;
    }
    else if( record.getEventCode() == 0 ) {
      parseEventCode( record );
    }
		
		if (null != appenders && !appenders.isEmpty()) {
			for (int i = 0; i < appenders.size(); i++) {
				RecordStore rs = (RecordStore) appenders.get(i);
				
				if( rs.isEnabled( record.getEventCode() ) ){
					rs.store(record, commit);
				}
				
				if (loopAll) {
					break;
				}
			}
		}
	}

	/**
	 * Example: if characters 20 to 24 of the message are '00042' and the text from index 26 is
	 * '"disk full"', the code becomes 42 and the message becomes disk full, with the enclosing
	 * quotes stripped.
	 */
	private void parseEventCode( EventLogRecord record ) {
    // the event code sits in columns 20-24, the message starts at column 26
    record.setEventCode( Integer.parseInt( record.getMessage().substring( 20, 25 ) ) );
    record.setMessage( record.getMessage().substring( 26,
                                     record.getMessage().length() ) );
    if( record.getMessage().startsWith( "\"" ) && record.getMessage().endsWith( "\"" ) ) {
        record.setMessage( record.getMessage().substring( 1, record.getMessage().length() - 1 ) );
    }
  }  
	

	synchronized public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	synchronized public void commit() throws SQLException {
		if(connection == null) {
			return;
		}
		
		try {
			connection.commit();
		} catch (SQLException e) {
			throw e;
		} finally {
			// The connection is closed and cleared whether commit succeeds or throws.
			connection.close();
			connection = null;
		}
	}
		
	synchronized public void rollback() throws SQLException {
		try {
			connection.rollback();
		} catch (SQLException e) {
			throw e;
		} finally {
			connection.close();
			connection = null;
		}
	}

	public Connection getConnection() {
		return connection;
	}
	
}
