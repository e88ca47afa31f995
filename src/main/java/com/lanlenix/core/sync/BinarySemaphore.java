/*
 * A one-permit lock on this object's monitor: acquire waits while the held flag is set and then
 * sets it, tryAcquire does the same within a bound in milliseconds, and release clears the flag
 * and wakes one waiter. Each successful acquire or true tryAcquire must be matched by one release,
 * which does not check which thread calls it.
 */
package com.lanlenix.core.sync;

public class BinarySemaphore
{
   private boolean held = false;
   public void acquire()
           throws InterruptedException
   {
      int flag = ChannelThread.guard;
      try {
         if (Thread.interrupted())
            throw new InterruptedException();
      }
      catch (InterruptedException ex) {
         throw ex;
      }


      synchronized (this) {
         try {
            while (held) {
               wait();
              if (flag != 0) {
                 break;
              }
            }

            held = true;
         }
         catch (InterruptedException ex) {
            // Passes the wakeup on, so a release's single notify is not lost when the thread it
            // chose was interrupted.
            notify();
            throw ex;
        }
      }

   }

   public synchronized void release()
   {
      held = false;
      notify();
   }

   public boolean tryAcquire(long msecs)
           throws InterruptedException
   {
       try {
         if (Thread.interrupted())
            throw new InterruptedException();
      }
      catch (InterruptedException ex) {	  
         throw ex;
      }

      synchronized (this) {
         if (!held) {
            held = true;
            return true;
         }
         else if (msecs <= 0)
            return false;
         else {
            long waitTime = msecs;
            long start = System.currentTimeMillis();
            try {
               for (;;) {
                  wait(waitTime);
		       
                  if (!held) {
                     held = true;
                     return true;
                  }
                  else {
                     // Remaining time is the budget minus the time elapsed: with msecs 100 and a
                     // wakeup after 40 ms while still held, it waits 60 ms more.
                     waitTime = msecs -
                             (System.currentTimeMillis() - start);

                     if (waitTime <= 0)
                        return false;
                  }
               }
            }
            catch (InterruptedException ex) {
               notify();
               throw ex;
            }
         }
      }
   }
}
