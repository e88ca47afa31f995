/*
 * A thread group that sends uncaught exceptions, together with the dying thread, to a CoreLogger
 * at error level; coreGroup is the shared instance that ChannelThread threads join.
 */
package com.lanlenix.core.sync;

import com.lanlenix.core.logging.CoreLogger;

public class LoggingThreadGroup
   extends ThreadGroup
{
    public static final ThreadGroup coreGroup = new LoggingThreadGroup("core");

   private CoreLogger logger;

   {
      logger = new CoreLogger();
   }

   public LoggingThreadGroup(String name)
   {
      super(name);
   }

   public void uncaughtException(Thread thread, Throwable ex)
   {
      logger.error("uncaught exception",
                   "an unexpected exception occured, causing thread "+
                   thread+"to stop",
                   ex);
   }
}
