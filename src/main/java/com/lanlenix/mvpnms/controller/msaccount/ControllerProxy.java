/*
 * Provides one process-wide ControllerApi entry point that forwards every call unchanged to a
 * delegate set at run time. This lets the implementation behind it be swapped without changing
 * callers. Return values and exceptions from the delegate pass straight through.
 */
package com.lanlenix.mvpnms.controller.msaccount;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.settings2.SharedCounters;

public class ControllerProxy extends SharedCounters implements ControllerApi {
   /**
    * Null until setDelegate is called; any API call made before then throws NullPointerException.
    */
   private ControllerApi delegate;
   
   private static ControllerProxy singleton = null;
   
   private ControllerProxy() {}
   
   /**
    * Synchronized on the class, so concurrent first calls create only one instance.
    */
   public synchronized static ControllerProxy getInstance() {
      if (singleton == null) {
         singleton = new ControllerProxy();
      }
      
      return singleton;
   }

   /**
    * Replacing the delegate affects all later calls through the shared instance, including those
    * made through DefaultController.
    */
   public void setDelegate(ControllerApi delegate) {
      this.delegate = delegate;
   }

   public boolean hasPermission(java.lang.String arg0,java.lang.String arg1,int arg2) throws ControllerException {
      // Each method is a one-line forward; arguments are not checked here.
      return delegate.hasPermission(arg0,arg1,arg2);
   }
   
   public void grant(java.lang.String arg0,java.lang.String arg1,int arg2) throws ControllerException {
      delegate.grant(arg0,arg1,arg2);
   }
   
   public void revoke(java.lang.String arg0,java.lang.String arg1,int arg2) throws ControllerException {
      delegate.revoke(arg0,arg1,arg2);
   }
   
   public void setEnabled(java.lang.String arg0,java.lang.String arg1,boolean arg2) throws ControllerException {
      delegate.setEnabled(arg0,arg1,arg2);
   }
   
   public void add(java.lang.String arg0,java.lang.String arg1) throws ControllerException {
      delegate.add(arg0,arg1);
   }
   
   public User findUser(java.lang.String arg0,java.lang.String arg1) throws ControllerException {
      return delegate.findUser(arg0,arg1);
   }

   public void bindCertificate(java.lang.String arg0, 
                               User arg1, 
                               java.security.cert.X509Certificate arg2) throws ControllerException {
      delegate.bindCertificate(arg0,arg1,arg2);
   }
   
   public void assignUser(java.lang.String arg0,User arg1)  throws ControllerException {
      delegate.assignUser(arg0,arg1);
   }
   
   public void remove(java.lang.String arg0,java.lang.String arg1)  throws ControllerException {
      delegate.remove(arg0,arg1);
   }
   
   public void setFlag(java.lang.String arg0,java.lang.String arg1,boolean arg2) throws ControllerException {
      delegate.setFlag(arg0,arg1,arg2);
   }
   
   public java.util.Vector listEntries(java.lang.String arg0,int arg1) throws ControllerException {
      return delegate.listEntries(arg0,arg1);
   }
   
   public boolean isAllowed(java.lang.String arg0,java.lang.String arg1) {
      // isAllowed forwards too, but it declares no checked exception, so only unchecked ones can
      // leave it.
      return delegate.isAllowed(arg0,arg1);
   }
}
