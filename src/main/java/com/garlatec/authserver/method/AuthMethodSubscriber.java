/*
 * Lifecycle listener that, on start, subscribes the owning manager to method notifications and,
 * when the manager's storage is not loaded yet, fills it from the configuration of the
 * authentication server linked to the local node's proxy, then writes it to file. On stop it ends
 * the subscription.
 */
package com.garlatec.authserver.method;

import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.dataserver.datastorage.AuthMethodStorage;
import com.garlatec.dataserver.datastorage.DataStorage;
import com.garlatec.h2a.config.ConfigurationRepository;
import com.garlatec.h2a.lifecycle.LifecycleListener;
import com.garlatec.h2a.mgtserver.AuthenticationMethod;
import com.garlatec.h2a.mgtserver.AuthenticationServerConfiguration;
import com.garlatec.h2a.mgtserver.ProxyConfiguration;
import com.garlatec.h2a.node.LocalNode;
import com.garlatec.util.notification.NotificationSubscription;

import java.util.Iterator;
import java.util.List;

final class AuthMethodSubscriber
  implements LifecycleListener
{
  private NotificationSubscription subscription;
  final AuthMethodManager owner;

  AuthMethodSubscriber(AuthMethodManager owner)
  {
    this.owner = owner;
  }

  public final void onStart() {
    try
    {
      // Subscribed first, so methods the management server sends arrive even when the
      // configuration below cannot be resolved.
      this.subscription = new AuthMethodNotificationSubscription(this.owner);
      this.subscription.subscribe();
      // The configuration is resolved through the proxy key to its authentication server.
      if (!AuthMethodManager.getStorage(this.owner).isLoaded()) {
        ProxyConfiguration proxyInfo = (ProxyConfiguration)ConfigurationRepository.getInstance().resolve(LocalNode.getInstance().getProxyKey());
        AuthenticationServerConfiguration confInfo = (AuthenticationServerConfiguration)ConfigurationRepository.getInstance().resolveServer(proxyInfo.getAuthenticationServer());
        List methods = confInfo.getAuthenticationMethods();
        // Storage is cleared before refilling; registerMethod gets only methods whose server class
        // id is 34, while setMethods receives the full list.
        AuthMethodManager.getStorage(this.owner).clear();

        for (Iterator iterator = methods.iterator(); 
          iterator.hasNext(); ) { AuthenticationMethod method = (AuthenticationMethod)iterator.next();
          if (method.getType().getServerClassId() == 34) {
            AuthMethodManager.getStorage(this.owner).registerMethod(method);
          }
        }
        AuthMethodManager.getStorage(this.owner).setMethods(methods);
        DataStorage.write(AuthMethodManager.getStorage(this.owner), AuthMethodStorage.getFileName());
      }
    } catch (Exception e) {
      // A failure here leaves any subscription already made in place and is only logged.
      AuthServerLoggers.authenticationLogger.error("Failed to subscribe to Authentication Method notifications.", e);
    }
  }

  public final void onStop() {
    // The null check lets onStop run before onStart, or twice, with no effect.
    if (this.subscription != null) {
      this.subscription.unsubscribe();
      this.subscription = null;
    }
  }
}
