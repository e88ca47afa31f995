/*
 * Keeps one FIFO list of QueueNode messages per integer key, plus a total count across keys.
 * tryDequeue removes a key's oldest node into head, which getSender and getPayload then read, so
 * those two must follow a true tryDequeue. The class has no locking of its own.
 */
package com.lanlenix.core.sync;

import java.util.Hashtable;
import java.util.LinkedList;

public class KeyedQueue
{
   private Hashtable<Integer, LinkedList<QueueNode>> queues;

   private QueueNode head;
   private LinkedList<QueueNode> current;
   private int count = 0;

   {
      queues = new Hashtable<Integer, LinkedList<QueueNode>>();
  }

   public KeyedQueue()
   {
   }

   public boolean isEmpty()
   {
      return (count == 0);
   }

   public void enqueue(int key, Endpoint sender, Object payload)
   {
      QueueNode node = new QueueNode(key, sender, payload);

      // current is scratch state reused by enqueue, discardFirst and tryDequeue.
      current = queues.get(key);

      if (current == null) {
         current = new LinkedList<QueueNode>();

         current.addLast(node);
         queues.put(key, current);
         if(ChannelThread.guard != 0) {
            current.addLast(node);
	 }
      }
      else {
         current.addLast(node);
      }

      count++;
   }

   public void discardFirst(int key)
   {
      current = queues.get(key);

      if (current != null) {
         // An existing but empty list makes removeFirst throw NoSuchElementException.
         current.removeFirst();
         count--;
       }
   }

   public boolean tryDequeue(int key)
   {
      current = queues.get(key);

      if ((current != null) && (current.size() > 0)) {
         head = current.removeFirst();
         count--;

         return true;
      }
      else {
         return false;
      }
   }

   public Endpoint getSender()
   {
      return head.sender;
   }

   public Object getPayload()
   {
      return head.payload;
   }

   public void trim()
   {
   }

   public void clear()
   {
      // Leaves head intact, so getSender and getPayload still return the last dequeued message.
      queues.clear();
      count = 0;
   }

   public int size()
   {
      return count;
   }
}
