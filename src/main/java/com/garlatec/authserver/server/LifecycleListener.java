package com.garlatec.authserver.server;

import com.garlatec.h2a.service.ServiceStateListener;

 /**
  * Refreshes the domain at service startup and resets the domain name at shutdown.
  */
 final class LifecycleListener
   implements ServiceStateListener
 {
   public final void onStartup()
   {
     DomainRegistry.refreshDomain();
   }
 
   public final void onShutdown() {
     DomainRegistry.resetDomainName();
   }
 }
