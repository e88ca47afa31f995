/*
 * Event handler registered on the given channel that reloads the owning ServerLifecycle when an
 * entity change event has change type 1, 2 or 4. Other change types are ignored, and each event is
 * assumed to be an EntityChangeEvent.
 */
package com.garlatec.authserver.server;

import com.garlatec.h2a.mgtserver.EntityChangeEvent;
import com.garlatec.util.event.Event;
import com.garlatec.util.event.EventChannel;
import com.garlatec.util.event.EventHandler;

 class StateChangeListener extends EventHandler
 {
   final ServerLifecycle owner;
 
   StateChangeListener(ServerLifecycle owner, EventChannel channel)
   {
     super(channel);
     this.owner = owner;
   }
 
   public void onEvent(Event event)
   {
     switch (((EntityChangeEvent)event).getChangeType()) {
     case 1:
     case 2:
     case 4:
       ServerLifecycle.reload(this.owner); break;
     }
   }
 }
