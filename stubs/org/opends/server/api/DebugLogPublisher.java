// Stand-in for the OpenDS 2.x class of this name: receives the server's debug traces.
package org.opends.server.api;

import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;

import org.opends.server.admin.std.server.DebugLogPublisherCfg;
import org.opends.server.loggers.LogLevel;
import org.opends.server.loggers.debug.TraceSettings;
import org.opends.server.types.DN;

public abstract class DebugLogPublisher<T extends DebugLogPublisherCfg> {

  public abstract void initializeDebugLogPublisher(T config);

  public abstract void close();

  /** The DN of the publisher's configuration entry, or null. */
  public abstract DN getDN();

  public abstract void traceCaught(LogLevel level, TraceSettings settings, String signature, String location,
      Throwable caught, StackTraceElement[] stackTrace);

  public abstract void traceConstructor(LogLevel level, TraceSettings settings, String signature, String location,
      Object[] args, StackTraceElement[] stackTrace);

  public abstract void traceData(LogLevel level, TraceSettings settings, String signature, String location,
      byte[] data, StackTraceElement[] stackTrace);

  public abstract void traceJEAccess(LogLevel level, TraceSettings settings, String signature, String location,
      OperationStatus status, Database database, Transaction txn, DatabaseEntry key, DatabaseEntry data,
      StackTraceElement[] stackTrace);

  public abstract void traceMessage(LogLevel level, TraceSettings settings, String signature, String location,
      String message, StackTraceElement[] stackTrace);

  public abstract void traceMethodEntry(LogLevel level, TraceSettings settings, String signature, String location,
      Object obj, Object[] args, StackTraceElement[] stackTrace);

  public abstract void traceProtocolElement(LogLevel level, TraceSettings settings, String signature,
      String location, String element, StackTraceElement[] stackTrace);

  public abstract void traceReturn(LogLevel level, TraceSettings settings, String signature, String location,
      Object returnValue, StackTraceElement[] stackTrace);

  public abstract void traceStaticMethodEntry(LogLevel level, TraceSettings settings, String signature,
      String location, Object[] args, StackTraceElement[] stackTrace);

  public abstract void traceThrown(LogLevel level, TraceSettings settings, String signature, String location,
      Throwable thrown, StackTraceElement[] stackTrace);
}
