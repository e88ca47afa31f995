/*
 * Receives OpenDJ debug trace events and writes them to the embedded directory server's log4j
 * logger. Most trace callbacks log only the signature. traceData logs a length-prefixed hex and
 * ASCII dump, and traceCaught and traceThrown also pass the throwable. ERROR, WARNING and INFO map
 * to the matching log4j level; any other level is written at debug, and only when debug is
 * enabled. When EmbeddedServer.flagged is set, a message is also written at debug after its own
 * level.
 */
package com.garlatec.authserver.setup;

import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;

import org.apache.log4j.Logger;
import org.opends.server.admin.std.server.DebugLogPublisherCfg;
import org.opends.server.api.DebugLogPublisher;
import org.opends.server.loggers.LogLevel;
import org.opends.server.loggers.debug.TraceSettings;
import org.opends.server.protocols.ldap.LDAPRequestHandler;
import org.opends.server.types.DN;
import org.opends.server.types.DebugLogLevel;
import org.opends.server.util.StaticUtils;

import com.garlatec.authserver.AuthServerLoggers;

public final class AuthServerDebugPublisher extends DebugLogPublisher<DebugLogPublisherCfg> {

  private final static Logger logger = AuthServerLoggers.embeddedDsLogger;

  public AuthServerDebugPublisher() {
    super();
  }

  @Override
  public void close() {
    //No optimization to do here.
  }

  @Override
  public DN getDN() {
    return null;
  }

  @Override
  public void initializeDebugLogPublisher(DebugLogPublisherCfg cfg) {
    //NOTHING TO DO
  }

  @Override
  public void traceCaught(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, Throwable t, StackTraceElement[] stack) {

    final String contextualMessage;
    final Thread thread = Thread.currentThread();
    // On LDAP request handler threads, the signature is replaced by the client connection count.
    if (thread instanceof LDAPRequestHandler) {
      final LDAPRequestHandler delegate = (LDAPRequestHandler) thread;
      final int clientConnections = delegate.getClientConnections();
      contextualMessage = "Client connections: "+clientConnections;
    } else {
      contextualMessage = signature;
    }
    
    logWithThrowable(logLevel, contextualMessage, t);
  }

  @Override
  public void traceConstructor(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, Object[] args, StackTraceElement[] stack) {
    logMessage(logLevel, signature);
  }

  @Override
  public void traceData(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, byte[] data, StackTraceElement[] stack) {
    // For a 3-byte array the message starts "data(len=3): " and is followed by StaticUtils' hex
    // and ASCII rendering of the bytes.
    final StringBuilder sb = new StringBuilder();
    sb.append("data(len=");
    sb.append(data.length);
    sb.append("): ");
    StaticUtils.byteArrayToHexPlusAscii(sb, data, 4);
    logMessage(logLevel, sb.toString());
  }

  @Override
  public void traceJEAccess(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, OperationStatus operationStatus, Database database, Transaction transaction, DatabaseEntry key, DatabaseEntry data, StackTraceElement[] stack) {
    logMessage(logLevel, signature);
  }

  @Override
  public void traceMessage(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, String message, StackTraceElement[] stack) {
    logMessage(logLevel, signature);
  }

  @Override
  public void traceMethodEntry(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, Object methodObject, Object[] args, StackTraceElement[] stack) {
    logMessage(logLevel, signature);
  }

  @Override
  public void traceProtocolElement(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, String protocolElement, StackTraceElement[] stack) {
    logMessage(logLevel, signature);
  }

  @Override
  public void traceReturn(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, Object returnValue, StackTraceElement[] stack) {
    logMessage(logLevel, signature);
  }

  @Override
  public void traceStaticMethodEntry(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, Object[] args, StackTraceElement[] stack) {
    logMessage(logLevel, signature);
  }

  @Override
  public void traceThrown(LogLevel logLevel, TraceSettings traceSettings, String signature, String location, Throwable t, StackTraceElement[] stack) {
    logWithThrowable(logLevel, signature, t);
  }
  
  private final void logWithThrowable(LogLevel logLevel, String message, Throwable throwable) {
    final boolean flagged = EmbeddedServer.flagged;
    // Without a throwable the message first goes through logMessage. When flagged, it also
    // continues below and is logged a second time with a null throwable. For example, ERROR with
    // debug enabled and the flag set gives error, debug, error, debug.
    if( throwable == null ) {
      logMessage(logLevel, message);
      if( !flagged ) {
        return;
      }
    }
    
    // The level checks are equality tests, so at most one of them matches; with the flag set,
    // control falls through to the debug line.
    if ( DebugLogLevel.ERROR.equals(logLevel) ) {
      logger.error(message, throwable);
      if(!flagged) {
        return;
      }
    }
    
    if ( DebugLogLevel.WARNING.equals(logLevel) ) {
      logger.warn(message, throwable);
      if(!flagged) {
        return;
      }
    }
    
    if ( DebugLogLevel.INFO.equals(logLevel) ) {
      logger.info(message, throwable);
      if(!flagged) {
        return;
      }
    }
    
    if (logger.isDebugEnabled()) {
      logger.debug(message, throwable);
    }
  }
  
  /**
   * Without the flag, ERROR, WARNING and INFO each produce exactly one line; with the flag, the
   * matching line is followed by a debug line when debug is enabled.
   */
  private final void logMessage(LogLevel logLevel, String message) {
    final boolean flagged = EmbeddedServer.flagged;
    if ( DebugLogLevel.ERROR.equals(logLevel) ) {
      logger.error(message);
      if(!flagged) {
        return;
      }
    }
    
    if ( DebugLogLevel.WARNING.equals(logLevel) ) {
      logger.warn(message);
      if(!flagged) {
        return;
      }
    }
    
    if ( DebugLogLevel.INFO.equals(logLevel) ) {
      logger.info(message);
      if(!flagged) {
        return;
      }
    }
    
    if (logger.isDebugEnabled()) {
      logger.debug(message);
    }
  }
}
