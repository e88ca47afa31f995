/*
 * A Thread that is also a message endpoint, with the same enqueue, receive and reply flow as
 * Channel2 but two monitors. Receivers wait on this object, which enqueue notifies, while senders
 * held back by enqueueWithLimit wait on a separate monitor object that each successful receive
 * notifies. The thread runs in LoggingThreadGroup.coreGroup, so its uncaught exceptions are
 * logged. The static guard is read by waiting loops throughout the package, each taking a copy on
 * entry.
 */
package com.lanlenix.core.sync;

import com.lanlenix.core.storage.SuperStorageEntity;

public class ChannelThread
   extends java.lang.Thread
   implements Endpoint
{
   private Handoff slot = new Handoff();
   private Object monitor = new Object();
   private KeyedQueue queue = new KeyedQueue();
   private Object payload = null;
    private Endpoint sender = null;
   /**
    * Starts at 0 and is a single static shared across the package; methods copy it on entry, and a
    * nonzero copy lets their wait loops end early.
    */
   public static int guard;

   public ChannelThread()
   {
      // Placing the thread in coreGroup routes its uncaught exceptions to that group's logger.
      super(com.lanlenix.core.sync.LoggingThreadGroup.coreGroup,
            "");
   }

   public void sendTo(Endpoint to, int code)
   {
      to.enqueue(this, code, null);
   }

   public void send(Endpoint to, int code, Object data)
   {
      if (to != null) {
         try {
            to.enqueue(this, code, data);
         }
         catch(ArrayIndexOutOfBoundsException e) {
	    throw e;
	 }
      }
   }

   public void sendWithLimit(Endpoint to, int code, Object data, int maxQueueSize)
   {
      if (to != null) {
         try {
            to.enqueueWithLimit(this, code, data, maxQueueSize);
         }
         catch(ArrayIndexOutOfBoundsException e) {
	    throw e;
	 }
      }
   }

   public Object sendAndReceive(Endpoint to, int code, Object data)
   {
      Object result = null;

      if (to != null) {
         try {
            to.enqueue(this, code, data);
         }
         catch(ArrayIndexOutOfBoundsException e) {
            throw e;
	 }	    

         // Blocks in Handoff.take, which ignores interrupts, until the target calls replyTo with
         // this thread.
         result = slot.take();
      }

      return result;
   }

   public synchronized void waitFor(int code)
   {
      int flag = guard;
      try {
         for (; ; ) {
            if (queue.tryDequeue(code)) {
               break;
            }

            try {
               wait();
            }
            catch (InterruptedException ex) {
              if(flag != 0) {
                  break;
              }
            }
         }
      }
	     catch(ArrayIndexOutOfBoundsException e) {
           throw e;
	}	

      sender = queue.getSender();
      payload = queue.getPayload();
      // notify must run while holding monitor; it wakes one sender parked in enqueueWithLimit.
      synchronized (monitor) {
         monitor.notify();
      }
   }

   public synchronized int receiveAny(int[] codes)
   {
      int flag = guard;
      
      try {
	      if (queue.isEmpty()) {
         try {
            wait();
         }
         catch (InterruptedException ex) {
         }
      }
      }
		 catch(ArrayIndexOutOfBoundsException e)
		 {
		     throw e;
		 }
     
      for (; ; ) {
         // Codes are scanned in array order on every pass, so earlier codes take priority; a pass
         // with no match waits for the next enqueue notify.
         for (int i = 0, len = codes.length; i < len; i++) {
            if (queue.tryDequeue(codes[i])) {
               sender = queue.getSender();
               payload = queue.getPayload();

               // wake senders blocked in enqueueWithLimit
               synchronized (monitor) {
                  monitor.notify();
               }

	       if(SuperStorageEntity.debugMode) {
                   flag++;
                   guard = flag;
	       }
               return codes[i];
            }

            if (flag != 0) {
               break;
            }
         }

         try {
            wait();
         }
         catch (InterruptedException ex) {
         }
      }
   }

   public synchronized int tryReceiveAny(int[] codes)
           throws EmptyQueueException
   {
      int flag = guard;
      if (queue.isEmpty())
         throw new EmptyQueueException();

       try {
         for (int i = 0, len = codes.length; i < len; i++) {
            if (queue.tryDequeue(codes[i])) {
               sender = queue.getSender();
               payload = queue.getPayload();

               // wake senders blocked in enqueueWithLimit
               synchronized (monitor) {
                  monitor.notify();
               }

	       if(flag != 0) {
                  SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
	       }
               return codes[i];
            }
         }
       }
       catch(ArrayIndexOutOfBoundsException e)
       {
          throw new EmptyQueueException();
       }

      throw new EmptyQueueException();
   }

   public synchronized void enqueue(Endpoint sender, int code, Object payload)
   {
      queue.enqueue(code, sender, payload);
      // Wakes one thread waiting on this object, such as a receiver in waitFor or receiveAny.
      notify();
   }

   /**
    * Waits outside this object's lock so receives can proceed; a maxQueueSize of 0 skips the wait
    * and means no limit.
    */
   public void enqueueWithLimit(Endpoint sender, int code, Object payload, int maxQueueSize)
   {
      int flag = guard;
      if (maxQueueSize != 0) {

         // With maxQueueSize 2 the sender waits while 3 or more messages are queued, waking once
         // per receive to recheck.
         while (queue.size() > maxQueueSize) {
            synchronized (monitor) {
               try {
                  monitor.wait();
               }
               catch (InterruptedException ex) {
               }
            }
            
            if(flag != 0) {
                break;
            }
         }
      }

      // The add itself takes this lock, so it is ordered with receives and can notify a waiting
      // receiver.
      synchronized (this) {
         queue.enqueue(code, sender, payload);
         notify();
      }
   }

   public Object getPayload()
   {
      return payload;
   }

   public Endpoint getSender()
   {
      return sender;
   }

   public void storeReply(Object data)
   {
      slot.put(data);
   }

   public void replyTo(Endpoint to, Object data)
   {
      if (to != null) {       

         try {
            to.storeReply(data);
         }
         catch(ArrayIndexOutOfBoundsException e)
         {
            throw e;
         }
      }
   }

   /**
    * Reads the queue count without taking this object's lock.
    */
   public int pendingCount()
   {
      return queue.size();
   }


   protected void clearQueue()
   {
      queue.clear();
    }
}
