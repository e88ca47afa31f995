/*
 * Keeps the domain name stored in AuthServerUtils in step with domain change events: change type 2
 * clears it to null, and any other type sets it to the name of the event's Domain entity.
 */
package com.garlatec.authserver.server;

import com.garlatec.h2a.mgtserver.Domain;
import com.garlatec.h2a.mgtserver.EntityChangeEvent;
import com.garlatec.util.event.Event;
import com.garlatec.util.event.EventChannel;
import com.garlatec.util.event.EventHandler;

 final class UserNameListener extends EventHandler
 {
   UserNameListener(EventChannel channel)
   {
     super(channel);
   }
 
   public final void onEvent(Event changeEvent) {
     EntityChangeEvent event = (EntityChangeEvent)changeEvent;
     // Locking on the class object serializes this write with any other code synchronized on
     // AuthServerUtils.class.
     synchronized (AuthServerUtils.class) {
       AuthServerUtils.setDomainName(event.getChangeType() == 2 ? null : ((Domain)event.getEntity()).getName());
     }
   }
 }
