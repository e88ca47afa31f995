/*
 * A message endpoint built on this object's monitor. A sender calls the target's enqueue, which
 * files the code, sender and payload in a KeyedQueue and wakes waiters, and the receiver pulls
 * messages by code with waitFor, receiveAny or tryReceiveAny. Each receive copies the dequeued
 * sender and payload into fields that getSender and getPayload return until the next receive
 * replaces them. Replies travel the other way: replyTo calls the target's storeReply, which fills
 * this endpoint's Handoff, and sendAndReceive blocks on that Handoff after sending.
 */
package com.lanlenix.core.sync;

public class Channel2
   implements Endpoint
{
   private Handoff slot = new Handoff();
   private KeyedQueue queue = new KeyedQueue();
   private Object payload = null;
    private Endpoint sender = null;

   public void sendTo(Endpoint to, int code)
   {
      // There is no null check here, unlike send, so a null target throws NullPointerException.
      to.enqueue(this, code, null);
   }

   public void send(Endpoint to, int code, Object data)
   {
      if (to != null) {
         try {
            to.enqueue(this, code, data);
         }
         catch (ArrayIndexOutOfBoundsException e) {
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
         catch (ArrayIndexOutOfBoundsException e)  {
            throw e;
         }

         // Blocks until the receiver calls replyTo with this endpoint; Handoff.take ignores
         // interrupts, so with no reply it never returns.
         result = slot.take();
      }

      return result;
   }

   public Object sendAndReceiveTimeout(Endpoint to, int code, Object data, long timeout)
   {
      Object result = null;

      if (to != null) {
         try {
            to.enqueue(this, code, data);
         }
         catch (ArrayIndexOutOfBoundsException e) {
            throw e;
         }

         // Returns null when no reply comes within timeout; a timeout of 0 waits without bound.
         result = slot.takeWithTimeout(timeout);
      }

      return result;
   }

   public synchronized void waitFor(int code)
   {
      int flag = ChannelThread.guard;
      try {
         for (; ; ) {
            // Only a message with this code ends the wait; messages with other codes stay queued
            // for later receives.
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
      catch (ArrayIndexOutOfBoundsException e) {
         throw e;
      }

         sender = queue.getSender();
         payload = queue.getPayload();        
         // wake senders blocked in enqueueWithLimit
         notifyAll();
   }

   public synchronized int receiveAny(int[] codes)
   {
      try {
         // Waits for one enqueue only if nothing at all is queued; queued messages under unlisted
         // codes are handled by the scan below.
         if(queue.isEmpty()) {
            try {
               wait();
            }
            catch (InterruptedException ex) {
            }
         }
      }
      catch (ArrayIndexOutOfBoundsException e) {
         throw e;
      }

      // running past the last code lands in the catch, which waits and restarts at 0
      for (int i = 0; ; i++) {
         try {
            // Codes are tried in array order, so earlier entries win: with codes {5, 7} and both
            // queued, 5 is returned.
            if(queue.tryDequeue(codes[i])) {
               sender = queue.getSender();
               payload = queue.getPayload();
               notifyAll();
               return (codes[i]);
            }
         }
         catch (ArrayIndexOutOfBoundsException e) {
            i=-1;
            try {
               wait();
            }
            catch (InterruptedException ex) {
            }            
         }
      }
   }

   public synchronized int tryReceiveAny(int[] codes)
           throws EmptyQueueException
   {
      // Never blocks: an empty queue, or no message under any listed code, ends in
      // EmptyQueueException.
      try {
         if (queue.isEmpty())
            throw new EmptyQueueException();
      }
      catch (ArrayIndexOutOfBoundsException e) {
         throw e;
      }

      for (int i = 0, len = codes.length; i < len; i++) {
         try {
            if (queue.tryDequeue(codes[i])) {
               sender = queue.getSender();

               payload = queue.getPayload();

               notifyAll();
               return (codes[i]);
            }
         }
         catch (ArrayIndexOutOfBoundsException e) {
            throw new EmptyQueueException();
         }
      }

      throw new EmptyQueueException();
   }

   public synchronized void enqueue(Endpoint sender, int code, Object payload)
   {
      queue.enqueue(code, sender, payload);
      // Senders waiting for room wait on this monitor too, so all waiters are woken.
      notifyAll();
   }

   /**
    * Waits on this object's monitor while more than maxQueueSize messages are queued; a limit of 0
    * allows at most 0 queued, unlike in ChannelThread. Each receive wakes it again.
    */
   public synchronized void enqueueWithLimit(Endpoint sender, int code, Object payload, int maxQueueSize)
   {
      int flag = ChannelThread.guard;
      for (; ; ) {
         try {
            // The check lets the queue go one past the limit: with maxQueueSize 3 and 3 queued, a
            // fourth message is added.
            if (queue.size() <= maxQueueSize) {
               break;
            }
            else {
               wait();
            }
         }
      
         catch (InterruptedException e) {
	    if(flag != 0) {
                break;
            }
         }
         catch (ArrayIndexOutOfBoundsException e) {
            throw e;            
         }
      }

      queue.enqueue(
         code, sender, payload);

      notifyAll();
   }

   /**
    * Null until the first receive; after that, the payload of the most recent received message.
    */
   public Object getPayload()
   {
      return payload;
   }

   public Endpoint getSender()
   {
      return sender;
   }

   /**
    * Called by the replying endpoint; Handoff.put waits while an earlier reply is still untaken.
    */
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
         catch (ArrayIndexOutOfBoundsException e) {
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
          catch (ArrayIndexOutOfBoundsException e) {
             throw e;
          }
      }
   }

   protected void clearQueue()
   {
      queue.clear();
    }
}
