/*
 * Routes every log record from the lanlenix core logging into the authentication logger. Records
 * are matched first by logger name (audit, radius or debug) and only the remaining ones by level.
 * Audit records also go to AuditRecorder whatever the log level. Message text comes from
 * AuthServerCorePlugin.formatLogMessage, using the formatter template held by this instance.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.logging.CustomLevel;
import com.lanlenix.core.logging.DelegatingLogger;
import com.lanlenix.core.logging.EventLogRecord;
import com.lanlenix.core.logging.ExtendedLogFormatter;
import com.garlatec.authserver.AuthServerLoggers;

import java.util.logging.Level;

/**
 * Installed as the DelegatingLogger instance by AuthServerCorePlugin.installLogHandler, which
 * passes in the plugin and a shared formatter.
 */
class AuditLogForwarder extends DelegatingLogger {

    AuditLogForwarder(AuthServerCorePlugin plugin, ExtendedLogFormatter template) {
        super();
        
        this.plugin = plugin;
        this.template = template;
    }
 
    @Override
    public final void publish(EventLogRecord record) {
    	Level recordLevel = record.getLevel();
    	String recordLogger = record.getLoggerName();

    	if ("com.lanlenix.core.logging.audit".equals(recordLogger)) {
    		// Recording happens before the debug check, so audit records are kept even when debug
    		// output is off.
    		AuditRecorder.getInstance().record(record);

            if (!AuthServerLoggers.authenticationLogger.isDebugEnabled()) {
            	return;
            }

            AuthServerLoggers.authenticationLogger.debug(
        		recordLogger + ": " + AuthServerCorePlugin.formatLogMessage(template, record));

            return;
        }

        if ("com.lanlenix.core.logging.radius".equals(recordLogger)) {
            if (!AuthServerLoggers.authenticationLogger.isDebugEnabled()) {
            	return;
            }

            // The raw parameter array is handed to the logger as the message, without going
            // through the formatter.
            AuthServerLoggers.authenticationLogger.debug(record.getParameters());

            return;
        }

        // Built once here and shared by the debug-named logger branch and all the level-based
        // branches below.
        String logString = recordLogger + ": " + AuthServerCorePlugin.formatLogMessage(template, record);
 
        if ("com.lanlenix.core.logging.debug".equals(recordLogger)) {
            if (!AuthServerLoggers.authenticationLogger.isDebugEnabled()) {
            	return;
            }

            AuthServerLoggers.authenticationLogger.debug(logString, record.getThrown());

            return;
        }

        if (CustomLevel.FATAL.equals(recordLevel)) {
            AuthServerLoggers.authenticationLogger.error(logString, record.getThrown());

            return;
        }

        if (CustomLevel.WARNING.equals(recordLevel)) {
            AuthServerLoggers.authenticationLogger.warn(logString, record.getThrown());

            return;
        }

        // INFO records are logged without their throwable; any level not matched above falls
        // through to debug and is dropped unless debug is on.
        if (CustomLevel.INFO.equals(recordLevel)) {
            AuthServerLoggers.authenticationLogger.info(logString);

            return;
        }

        if (AuthServerLoggers.authenticationLogger.isDebugEnabled()) {
            AuthServerLoggers.authenticationLogger.debug(logString, record.getThrown());
        }
    }

    @Override
    public final boolean isEnabled() {
        // Reports enabled only while the authentication logger has debug on, regardless of the
        // level checks in publish.
        return AuthServerLoggers.authenticationLogger.isDebugEnabled();
    }
    
    // Instance fields

    final ExtendedLogFormatter template;
    
    final AuthServerCorePlugin plugin;
}
