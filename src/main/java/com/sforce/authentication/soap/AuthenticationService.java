/*
 * JAX-RPC service that hands out AuthenticationPort instances, either at its default address or at
 * a given URL.
 */
package com.sforce.authentication.soap;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface AuthenticationService extends Service {
   String getPortAddress();

   AuthenticationPort getAuthenticatePort() throws ServiceException;

   AuthenticationPort getAuthenticatePort(URL portAddress) throws ServiceException;
}
