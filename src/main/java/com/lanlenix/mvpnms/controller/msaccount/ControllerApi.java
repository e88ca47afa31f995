/*
 * Declares the operations a pluggable controller implements over string-keyed entries: permission
 * checks and changes, enabling, adding, finding, binding a certificate to a User, assigning,
 * removing, flagging and listing. ControllerProxy forwards each call to an installed
 * implementation, and DefaultController forwards back to that proxy.
 */
package com.lanlenix.mvpnms.controller.msaccount;

import com.lanlenix.core.controller.user.User;

public interface ControllerApi {

   /**
    * Fields in an interface are implicitly public static final constants.
    */
   final int VALUE_ONE = 1;
   final int VALUE_TWO = 2;

   public boolean hasPermission(java.lang.String arg0,java.lang.String arg1,int arg2) throws ControllerException;
   
   public void grant(java.lang.String arg0,java.lang.String arg1,int arg2) throws ControllerException;
   
   public void revoke(java.lang.String arg0,java.lang.String arg1,int arg2) throws ControllerException;
   
   public void setEnabled(java.lang.String arg0,java.lang.String arg1,boolean arg2) throws ControllerException;
   
   public void add(java.lang.String arg0,java.lang.String arg1) throws ControllerException;
   
   public User findUser(java.lang.String arg0,java.lang.String arg1) throws ControllerException;   

   public void bindCertificate(java.lang.String arg0,
                               User arg1,
                               java.security.cert.X509Certificate arg2) throws ControllerException;
   
   public void assignUser(java.lang.String arg0,User arg1) throws ControllerException;
   
   public void remove(java.lang.String arg0,java.lang.String arg1) throws ControllerException;
   
   public void setFlag(java.lang.String arg0,java.lang.String arg1,boolean arg2) throws ControllerException;
   
   public java.util.Vector listEntries(java.lang.String arg0,int arg1) throws ControllerException;
   
   /**
    * Unlike the other methods, this check declares no ControllerException, so implementations must
    * handle their failures inside it.
    */
   public boolean isAllowed(java.lang.String arg0,java.lang.String arg1);

}
