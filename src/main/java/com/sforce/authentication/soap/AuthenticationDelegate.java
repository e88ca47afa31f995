/*
 * Serves the Authenticate operation on the server side by passing each request to another
 * AuthenticationPort, which is SsoAuthenticator unless one is given. A static block builds the
 * operation description once and keeps it both in a flat collection and in a per-name map, which
 * Axis reads through the Skeleton accessors.
 */
package com.sforce.authentication.soap;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.wsdl.Skeleton;

import com.lanlenix.xpi.auth.SsoAuthenticator;

public class AuthenticationDelegate implements AuthenticationPort, Skeleton {
   private AuthenticationPort delegate;
   /**
    * Maps a method name to a list of descriptions so that overloads of one name can share an
    * entry.
    */
   private static Map operationsByName = new Hashtable();
   private static Collection operations = new ArrayList();

   static {
      ParameterDesc param;
      OperationDesc operation;
      param = new ParameterDesc(new QName("urn:authentication.soap.sforce.com", "Authenticate"), (byte)1, new QName("urn:authentication.soap.sforce.com", "Authenticate"), Authenticate.class, false, false);
      operation = new OperationDesc("authenticate", new ParameterDesc[]{param}, new QName("urn:authentication.soap.sforce.com", "AuthenticateResult"));
      operation.setReturnType(new QName("urn:authentication.soap.sforce.com", "AuthenticateResult"));
      operation.setElementQName(new QName("", "Authenticate"));
      operation.setSoapAction("");
      operations.add(operation);
      // Creates the list on first use so the add below never meets null.
      if (operationsByName.get("authenticate") == null) {
         operationsByName.put("authenticate", new ArrayList());
      }

      ((List)operationsByName.get("authenticate")).add(operation);
   }

   /**
    * Returns null for a name with no registered operation, such as any name other than
    * "authenticate".
    */
   public static List getOperationDescByName(String methodName) {
      return (List)operationsByName.get(methodName);
   }

   public static Collection getOperationDescs() {
      return operations;
   }

   public AuthenticationDelegate() {
      // The no-argument constructor binds to SsoAuthenticator.
      this.delegate = new SsoAuthenticator();
   }

   public AuthenticationDelegate(AuthenticationPort delegate) {
      this.delegate = delegate;
   }

   @Override
   public AuthenticateResult authenticate(Authenticate authenticate) throws RemoteException {
      // Forwards the request unchanged, and any RemoteException from the delegate reaches the
      // caller.
      return this.delegate.authenticate(authenticate);
   }
}
