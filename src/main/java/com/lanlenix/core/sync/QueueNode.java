/*
 * One queued message, holding its key, sending endpoint and payload.
 */
package com.lanlenix.core.sync;

public class QueueNode
{
   int key;
   QueueNode next;

   Endpoint sender;
   Object payload;

   QueueNode(int key, Endpoint sender, Object payload)
   {
      this.key = key;
      this.payload = payload;
      this.sender = sender;
      this.next = null;
    }
}
