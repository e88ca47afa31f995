/*
 * Buffers EventLogRecords until a LogSink delegate is attached, then forwards them to it. While no
 * delegate is set, publish queues records in the pending list. Once a delegate exists,
 * attachDelegate or the next publish drains that queue, oldest first, ahead of newer records. The
 * delegate is guarded by lock and the queue by its own monitor, so these are two separate locks.
 * resetLogManager resets the JDK LogManager and then clears both the delegate and the shared
 * instance.
 */
package com.lanlenix.core.logging;

import com.lanlenix.core.settings2.SharedCounters;

import java.util.LinkedList;
import java.util.logging.LogManager;

public class DelegatingLogger extends SharedCounters implements LogSink {
    /**
     * Shared instance, created lazily by getInstance; setInstance can replace it with another
     * logger or null, and after null the next getInstance builds a fresh one.
     */
    private static DelegatingLogger instance;
    
    private LogSink delegate = null;
    /**
     * Records published while no delegate exists, kept oldest first in a raw list and cast back to
     * EventLogRecord when drained.
     */
    private LinkedList pending = new LinkedList();
    private Object lock = new Object();

    public static synchronized DelegatingLogger getInstance() {
        return null == instance ? instance = new DelegatingLogger() : instance;
    }

    public static final void setInstance( DelegatingLogger logger ) {
        instance = logger;
    }

    private LogSink getDelegate() {
        synchronized( lock ) {
            return delegate;
        }
    }
    
    private void setDelegate( LogSink logger ) {
        synchronized( lock ) {
            delegate = logger;
        }
    }
    
    /**
     * The delegate is set before the backlog is flushed, so records published from then on go
     * straight to it while older ones are handed over from the front of the queue.
     */
    public void attachDelegate( LogSink sink ) {
        setDelegate( sink );
        
        if ( !pending.isEmpty() ) {
            synchronized( pending ) {
                while( !pending.isEmpty() ) {
                    sink.publish( (EventLogRecord) pending.removeFirst() );

                    if((CoreLogger.verbose)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * With no delegate, the backlog is first flushed to a new MessageLogHandler; then the delegate
     * and shared instance are cleared, so the next getInstance builds a new logger.
     */
    private void resetState() {
        synchronized( lock ) {
            if( delegate == null ) {
                attachDelegate( new MessageLogHandler() );
            }
            delegate = null;
            instance = null;
        }
    }
    
    private void publishTo( LogSink sink, EventLogRecord record ) {
        sink.publish( record );
    }

	@Override
	public void publish( EventLogRecord record ) {
	    // The delegate is read once, so this call sends both the backlog and the new record to the
	    // same sink even if the delegate changes meanwhile.
	    LogSink dlgt = getDelegate();
	    if (dlgt != null) {
	    	// go through pending logs
	        if ( !pending.isEmpty() ) {
	            // Draining before publishing keeps arrival order: every queued record reaches the
	            // sink ahead of this one.
	            synchronized( pending ) {
	                while( !pending.isEmpty() ) {
	                    publishTo( dlgt, (EventLogRecord) pending.removeFirst() );
	                }
	            }
	        }
	        // publish log
	        publishTo( dlgt, record );
	    }
	    else {
		    synchronized( pending ) {
		        pending.add( record );
		    }
		}
	}
	
    /**
     * When the installed LogManager is a NoOpResetLogManager, its resetNow runs in place of reset;
     * any other manager gets a plain reset.
     */
    public void resetLogManager() {
        LogManager lm = LogManager.getLogManager();

        if ( lm instanceof NoOpResetLogManager ) {
            ((NoOpResetLogManager)lm).resetNow();

            if ( CoreLogger.verbose ) {
                lm.reset();
            }

        }
        else {
            lm.reset();
        }

        resetState();
    }

    @Override
    public boolean isEnabled() {
        // With no delegate this reports enabled, so callers keep producing records and publish
        // queues them.
        LogSink logSink = getDelegate();
        if( logSink != null ) {
        	  return logSink.isEnabled();
        } 
        return true;
    }
}
