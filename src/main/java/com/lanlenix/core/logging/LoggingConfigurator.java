/*
 * Sets up java.util.logging loggers for the log categories of a node. configure saves the global
 * settings, then calls attachHandlers for each category the node gets. attachHandlers replaces the
 * logger's handlers with a PatternFileHandler whose file pattern, formatter and level depend on
 * the category, the node type and the event-log flag. It also adds a SystemLogHandler when the
 * category's event level is not OFF. Logger names come from getLoggerName, and file patterns come
 * from three helpers: local, central under a per-node subdirectory, and a fallback shared by
 * function and trace.
 */
package com.lanlenix.core.logging;

import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingConfigurator {
    /**
     * Global settings that supply the logs folder, GMT use and the debug flag; they are saved at
     * the start of every configure.
     */
    private static GlobalLoggingSettings settings = new GlobalLoggingSettings();

    /**
     * The configured loggers by name: java.util.logging holds loggers only weakly, and a collected
     * logger would come back from Logger.getLogger without its handlers.
     */
    private static final Hashtable configuredLoggers = new Hashtable();
    
    public static void configure( Node node, boolean eventLogEnabled ) throws LoggingException {
        try {
            // A failed save is swallowed, so configuration goes on regardless.
            settings.save();
        } catch( StorageException err ) {
            // failures are ignored here
        }
        
        // configure System category
        attachHandlers( getLogger(node.getId(), LogSink.CATEGORY_SYSTEM), node, LogSink.CATEGORY_SYSTEM, eventLogEnabled );
        // configure Function category
        if( eventLogEnabled ) {
            // The function category gets handlers only when event logging is enabled.
            attachHandlers( getLogger( node.getId(), LogSink.CATEGORY_FUNCTION ), node, LogSink.CATEGORY_FUNCTION, eventLogEnabled );
        }
        // configure Main categories
        Logger logger = getLogger( node.getId(), LogSink.CATEGORY_MAIN );
        attachHandlers( logger, node, LogSink.CATEGORY_MAIN, eventLogEnabled );
        // configure Event category
        if( eventLogEnabled && !isWebNode( node ) ) {
            // The event category is skipped for web nodes (type 5), even when event logging is on.
            logger = getLogger( node.getId(), LogSink.CATEGORY_EVENT );
            attachHandlers( logger, node, LogSink.CATEGORY_EVENT, eventLogEnabled );
        }
        // configure Session category
        logger = getLogger( node.getId(), LogSink.CATEGORY_SESSION );
        attachHandlers( logger, node, LogSink.CATEGORY_SESSION, eventLogEnabled );
        // configure Access category
        if( node == null || node.getType() != 4 ) {
            // For a given node, exactly one of the access and debug categories is configured:
            // debug for type 4, access for every other type.
            logger = getLogger( node.getId(), LogSink.CATEGORY_ACCESS );
            attachHandlers( logger, node, LogSink.CATEGORY_ACCESS, eventLogEnabled );
        }
        // configure Debug category
        if( node == null || node.getType() == 4 ) {
            logger = getLogger( node.getId(), LogSink.CATEGORY_DEBUG );
            attachHandlers( logger, node, LogSink.CATEGORY_DEBUG, eventLogEnabled );
        }
        // configure Trace
        if( node == null || node.getType() == 1 ) {
        	// Trace is configured only for type 1 nodes.
        	logger = getLogger( node.getId(), LogSink.CATEGORY_TRACE );
        	attachHandlers( logger, node, LogSink.CATEGORY_TRACE, eventLogEnabled );
        }
    }
    
    public static Logger getLogger( int nodeId, char category ) {
        // Example: for the current node the name is the category's base name; for node 7 it is
        // that base name followed by '.central.7'.
        String loggerName = getLoggerName( nodeId, category );
        return Logger.getLogger( loggerName );
    }
    
    public static String getLoggerName( int nodeId, char category ) {
        String loggerName = LogNames.getBaseLoggerName( category );
        if( !isCurrentNode( nodeId ) ) {
            loggerName = loggerName + ".central." + nodeId;
        }
        return loggerName;
    }

    private static void attachHandlers( Logger logger, Node node, char category, boolean eventLogEnabled ) throws LoggingException {
        boolean OneEnoughOnly = CoreLogger.verbose;
        // Keyed by name, so reconfiguring the same category replaces the earlier entry.
        configuredLoggers.put( logger.getName(), logger );

				// Locking on the logger keeps one configuration pass from interleaving its remove
				// and add steps with another pass on the same logger.
				synchronized( logger ) {        
	        // remove all existing handlers
	        Handler[] handlers = logger.getHandlers();
	        for( int i=0; i<handlers.length; i++ ) {
	            // Each old handler is flushed and closed before removal, so buffered output is
	            // written and its resources are released.
	            handlers[i].flush();
	            handlers[i].close();
	            logger.removeHandler( handlers[i] );
	            if( OneEnoughOnly ) { break; } 
	        }
	        
	        // attach normal log handler
	        PatternFileHandler plh = new PatternFileHandler();
	        // With event logging on, the file choice follows the category: function and trace use
	        // the fallback pattern, web nodes the central pattern, and others a local pattern tied
	        // to the LogCounterStore; with it off, every category writes raw messages to the
	        // central pattern at level ALL.
	        if( eventLogEnabled ) {
	            plh.setFormatter( createFormatter( node, category ) );

	            if( category == LogSink.CATEGORY_FUNCTION || category == LogSink.CATEGORY_TRACE ) {
	                plh.setFilterPattern( buildFallbackPattern( node, category ) );
	            } else {
	                if( isWebNode( node ) ) {
	                    plh.setFilterPattern( buildCentralPattern( node, category ) );
	                } else {
	                    plh.initialize( buildLocalPattern( node, category ), LogCounterStore.getInstance(), category );
	                }
	            }
	            plh.setLevel( getFileLevel( node, category ) );
	        } else {
	            plh.setFormatter( new PlainFormatter() );
	            plh.setFilterPattern( buildCentralPattern( node, category ) );
	            plh.setLevel( CustomLevel.ALL );
	        }
	        plh.setErrorManager( LogNames.getErrorManager() );
	
	        // attach logger
	        logger.setLevel( CustomLevel.ALL );
	        // The category's prefix filter runs at logger level, before any handler sees the
	        // record, and disabling parent handlers keeps records away from the root logger's
	        // handlers.
	        logger.setFilter( new PrefixFilter( node.getCategorySettings( category ).getFilter() ) );
	        logger.setUseParentHandlers( false );
	        logger.addHandler( plh );
	            
	        Level eventLevel = node.getCategorySettings( category ).getEventLogLevel();
	        // With event logging off or an event level of OFF, the file handler stays the only
	        // handler.
	        if( !eventLogEnabled || eventLevel.equals( Level.OFF )  ) {
	            return;
	        }
	        
	        // attach event log handler
	        SystemLogHandler slh = new SystemLogHandler();
	        slh.setFormatter( new RecordFormatter() );
	        slh.setLevel( eventLevel );
	        slh.setErrorManager( LogNames.getErrorManager() );
	
	        // attach logger
	        logger.addHandler( slh );
        }
    }
 
    private static String buildLocalPattern( Node node, char category ) {
        int cnt = node.getCategorySettings( category ).getLocalCount();
        int limit = node.getCategorySettings( category ).getLocalLimit();
        
        String nameTerm = LogNames.getFileName( category );
        String logDirectory = LogSink.LOG_DIRECTORY;
        // Example: with file base F, count 5 and limit 1000000 the result is 'logs/F%g.log, 5,
        // 1000000', a %g generation pattern followed by count and limit.
        return logDirectory + '/' + nameTerm + "%g.log" + ", " + cnt + ", " + limit;
    }

    private static String buildCentralPattern( Node node, char category ) {
        boolean OneEnoughOnly = CoreLogger.verbose;
        
        String dirSuffix;
        String nameTerm = null;
        boolean sizeRotation = node.getCategorySettings( category ).isFileSizeRotationEnabled();
        boolean dateRotation = node.getCategorySettings( category ).isDateRotationEnabled();
        String nameTail = LogNames.getFileName( category );
        
        // With CoreLogger.verbose false, the first enabled rotation breaks out of the
        // do-while(false): size rotation wins over date rotation, and a plain '.log' name is used
        // when neither is enabled.
        do {
            if( sizeRotation ) {
                int cnt = node.getCategorySettings( category ).getCentralCount();
                int limit = node.getCategorySettings( category ).getCentralLimit();
                nameTerm = nameTail + "%g.log" + ", " + cnt + ", " + limit;
                if( !OneEnoughOnly ) { break; }
            }
            if( dateRotation ) {
                nameTerm = nameTail + "-%Y%m%d.log";
                if( !OneEnoughOnly ) { break; }
            }
            nameTerm = nameTail + ".log";
        } while( false );
            
        // Files go under '<logs folder>/<node id>.<node type name>'; mkdir creates only that last
        // level and leaves an existing directory alone.
        String logDirectory = getLogDirectory();
        dirSuffix = node.getId() + "." + LogNames.getNodeTypeName( node.getType() );
        File logSubdir = new File( logDirectory + '/' + dirSuffix );
        logSubdir.mkdir();
        return logDirectory + '/' + dirSuffix + '/' + nameTerm;
    }
    
    private static String buildFallbackPattern( Node node, char category ) {
        // function and trace logs both use the function category's rotation settings
        int cnt = node.getCategorySettings( LogSink.CATEGORY_FUNCTION ).getLocalCount();
        int limit = node.getCategorySettings( LogSink.CATEGORY_FUNCTION ).getLocalLimit();
        String logDirectory;
        String nameTerm = LogNames.getFileName( category );
        String dirSuffix;
        // Web nodes get their per-node subdirectory under the configured logs folder, created
        // here, while other nodes use the relative LogSink directory.
        if( isWebNode( node ) ) {
            logDirectory = getLogDirectory();
            dirSuffix = logDirectory + '/' + node.getId() + "." + LogNames.getNodeTypeName( node.getType() );
            File logSubdir = new File( dirSuffix );
            logSubdir.mkdir();
            if ( CoreLogger.verbose ) {
                dirSuffix = LogSink.LOG_DIRECTORY;
            }
        } else {
            dirSuffix = LogSink.LOG_DIRECTORY;
        }
        return dirSuffix + '/' + nameTerm + "%g.log" + ", " + cnt + ", " + limit;
    }

    /**
     * Each category maps to its own layout: the first string lists the directives (%t, %M and so
     * on) and the second names the matching fields; debug uses SystemFormatter and trace uses
     * XmlFormatter.
     */
    private static Formatter createFormatter( Node node, char category ) {
        boolean useGMT = settings.isUseGMT();
        boolean debug = settings.isDebugEnabled();
        switch( category ) {
            case LogSink.CATEGORY_DEBUG:
                return new SystemFormatter( useGMT );

            case LogSink.CATEGORY_MAIN:
                return new ExtendedLogFormatter( "%t %N %L %U %S %M", "date time node level user session message", useGMT, debug );
            
            case LogSink.CATEGORY_EVENT:
                return new ExtendedLogFormatter( "%t %E %M", "date time event-code parameters", useGMT, debug );
            
            case LogSink.CATEGORY_SESSION:
                return new ExtendedLogFormatter( "%t %N %U %S %M", "date time node user session message", useGMT, debug );
            
            case LogSink.CATEGORY_FUNCTION:
                return new ExtendedLogFormatter( "%t %L %m %M", "date time level function message", useGMT, debug );
                
            case LogSink.CATEGORY_TRACE:
                return new XmlFormatter( useGMT, debug );
                
            case LogSink.CATEGORY_ACCESS: {                
                // Access logs of web nodes (type 5) name the W3C extended log fields inside the
                // message, while other node types keep a single message field.
                switch( node.getType() ) {
                    case 5:
                        return new ExtendedLogFormatter( "%t %M", "date time c-ip cs-username cs-method cs-uri-stem cs-uri-query cs-version sc-status sc-bytes cs(Referer) cs(User-Agent)", useGMT, debug );

                    default:
                        return new ExtendedLogFormatter( "%t %M", "date time message", useGMT, debug );
                }
            }
            
            // System and any unlisted category share the level-and-message layout.
            case LogSink.CATEGORY_SYSTEM:
            default:
                return new ExtendedLogFormatter( "%t %L %M", "date time level message", useGMT, debug );
            }
    }

    public static boolean isWebNode( Node node ) {
        return node.getType() == 5;
    }
    
    private static boolean isCurrentNode( int nodeId ) {
        return nodeId == NodeManager.getCurrentNodeId();
    }
    
    /**
     * Strips one trailing '/' or '\' so callers can append '/' themselves; for example,
     * 'var/logs/' becomes 'var/logs'.
     */
    public static String getLogDirectory() {
        String location = settings.getLogsFolder();
        int len = location.length();
        char lastChar = location.charAt( len - 1 );
        if( lastChar == '/' || lastChar == '\\' ) {
            return location.substring( 0, len - 1 );
        }
        return location;
    }

    /**
     * Function and trace file levels depend only on the debug flag: ALL when debugging, OFF
     * otherwise. Other categories never drop below INFO, so a configured FINE becomes INFO while
     * WARNING is kept.
     */
    private static Level getFileLevel( Node node, char category ) {
        Level level = node.getCategorySettings( category ).getFileLogLevel();
        boolean debug = settings.isDebugEnabled();
        if( category == LogSink.CATEGORY_FUNCTION || category == LogSink.CATEGORY_TRACE ) {
            return debug ? Level.ALL : Level.OFF;
        } else if( level.intValue() < Level.INFO.intValue() ) {
            return Level.INFO;
        } else {
            return level;
        }
    }
}
