// Stand-in for the OpenDS 2.x class of this name: a thread that serves the requests of a set of LDAP
// client connections. The stand-in directory (UnboundID) runs its own threads, so no instance of
// this class is started by it.
package org.opends.server.protocols.ldap;

import java.util.concurrent.atomic.AtomicInteger;

public class LDAPRequestHandler extends Thread {

  private final AtomicInteger clientConnections = new AtomicInteger();

  public LDAPRequestHandler(String name) {
    super(name);
  }

  public int getClientConnections() {
    return clientConnections.get();
  }

  protected void connectionOpened() {
    clientConnections.incrementAndGet();
  }

  protected void connectionClosed() {
    clientConnections.decrementAndGet();
  }
}
