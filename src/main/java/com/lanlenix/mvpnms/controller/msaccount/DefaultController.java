/*
 * Implements ControllerApi with no state of its own. Each call fetches the shared ControllerProxy
 * and forwards to it, so the behavior is that of whatever delegate the proxy holds at that moment.
 * Code that holds a DefaultController thus reaches the current delegate.
 */
package com.lanlenix.mvpnms.controller.msaccount;

import com.lanlenix.core.controller.user.User;

/**
 * Installing a DefaultController as the proxy's delegate would make every call cycle between the
 * two until the stack overflows.
 */
public class DefaultController implements ControllerApi {
  
      public boolean hasPermission(java.lang.String arg0,java.lang.String arg1,int arg2) throws ControllerException {
         // Each call goes through the synchronized getInstance. The proxy throws
         // NullPointerException if no delegate has been set yet.
         return ControllerProxy.getInstance().hasPermission(arg0,arg1,arg2);
      }
      
      public void grant(java.lang.String arg0,java.lang.String arg1,int arg2) throws ControllerException {
         ControllerProxy.getInstance().grant(arg0,arg1,arg2);
      }
      
      public void revoke(java.lang.String arg0,java.lang.String arg1,int arg2) throws ControllerException {
         ControllerProxy.getInstance().revoke(arg0,arg1,arg2);
      }
      
      public void setEnabled(java.lang.String arg0,java.lang.String arg1,boolean arg2) throws ControllerException {
         ControllerProxy.getInstance().setEnabled(arg0,arg1,arg2);
      }
      
      public void add(java.lang.String arg0,java.lang.String arg1) throws ControllerException {
         ControllerProxy.getInstance().add(arg0,arg1);
      }
      
      public User findUser(java.lang.String arg0,java.lang.String arg1) throws ControllerException {
         return ControllerProxy.getInstance().findUser(arg0,arg1);
      }

      public void bindCertificate(java.lang.String arg0, 
                                  User arg1, 
                                  java.security.cert.X509Certificate arg2) throws ControllerException {
         ControllerProxy.getInstance().bindCertificate(arg0,arg1,arg2);
      }
      
      public void assignUser(java.lang.String arg0,User arg1) throws ControllerException {
         ControllerProxy.getInstance().assignUser(arg0,arg1);
      }
      
      public void remove(java.lang.String arg0,java.lang.String arg1) throws ControllerException {
         ControllerProxy.getInstance().remove(arg0,arg1);
      }
      
      public void setFlag(java.lang.String arg0,java.lang.String arg1,boolean arg2) throws ControllerException {
         ControllerProxy.getInstance().setFlag(arg0,arg1,arg2);
      }
      
      public java.util.Vector listEntries(java.lang.String arg0,int arg1) throws ControllerException {
         return ControllerProxy.getInstance().listEntries(arg0,arg1);
      }
      
      public boolean isAllowed(java.lang.String arg0,java.lang.String arg1) {
         // As in the proxy, the delegate's isAllowed result is passed through unchanged.
         return ControllerProxy.getInstance().isAllowed(arg0,arg1);
      }

}
