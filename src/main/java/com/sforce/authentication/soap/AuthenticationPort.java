/*
 * Remote contract for authenticate, implemented by the client stub and the server delegate.
 */
package com.sforce.authentication.soap;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AuthenticationPort extends Remote {
   AuthenticateResult authenticate(Authenticate authenticate) throws RemoteException;
}
