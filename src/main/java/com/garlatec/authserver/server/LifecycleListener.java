/*
 * Service state hook that refreshes the domain on startup and resets the stored domain name on
 * shutdown.
 */
package com.garlatec.authserver.server;

import com.garlatec.h2a.service.ServiceStateListener;

 final class LifecycleListener
   implements ServiceStateListener
 {
   public final void onStartup()
   {
     AuthServerUtils.refreshDomain();
   }
 
   public final void onShutdown() {
     AuthServerUtils.resetDomainName();
   }
 }
