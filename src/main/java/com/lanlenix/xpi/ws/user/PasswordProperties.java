package com.lanlenix.xpi.ws.user;

import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;

/**
 * Specifies information on a user's password authentication settings.
 *
 */
public class PasswordProperties {
  
  /**
   * fromUser never fills the password, so it stays null unless set. toUser copies it only when it
   * is non-empty.
   */
  String  password;
  boolean enabled;
  boolean generatePwd;
  boolean pwdNeverExpires;
  boolean userCannotChangePwd;
  boolean userMustChangePwd;
  boolean useDirectoryPwd;

  
  /**
  * Default constructor does nothing.
  */
  public PasswordProperties () {}
  
  
  public boolean isEnabled() {
    return enabled;
  }
 
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getGeneratePwd() {
    return generatePwd;
  }

  public void setGeneratePwd(boolean generatePwd) {
    this.generatePwd = generatePwd;
  }

  public String getPassword() {
    return password;
  }
  

  public void setPassword(String password) {
    this.password = password;
  }

  
  public boolean getPwdNeverExpires() {
    return pwdNeverExpires;
  }

  
  public void setPwdNeverExpires(boolean pwdNeverExpires) {
    this.pwdNeverExpires = pwdNeverExpires;
  }


  public boolean getUseDirectoryPwd() {
    return useDirectoryPwd;
  }

 
  public void setUseDirectoryPwd(boolean useDirectoryPwd) {
    this.useDirectoryPwd = useDirectoryPwd;
  }


  public boolean getUserCannotChangePwd() {
    return userCannotChangePwd;
  }

  
  public void setUserCannotChangePwd(boolean userCannotChangePwd) {
    this.userCannotChangePwd = userCannotChangePwd;
  }

  public boolean getUserMustChangePwd() {
    return userMustChangePwd;
  }

  public void setUserMustChangePwd(boolean userMustChangePwd) {
    this.userMustChangePwd = userMustChangePwd;
  }


  
  /**
   * Constructs an instance of PasswordProperties out of an existing
   * corresponding settings object.
   */
  public static PasswordProperties fromUser(PasswordAuthenticationSettings s, 
                                             UserLink l) 
                                            throws UserException {
    // The password is not read from the settings, so getPassword() on the result returns null.
    PasswordProperties p = new PasswordProperties();
    
    p.setEnabled(s.isEnabled());
    p.setGeneratePwd(s.isGeneratePassword());
    p.setPwdNeverExpires(s.isNeverExpires());
    // useDirectoryPwd maps to the settings' password-from-storage flag, in both directions.
    p.setUseDirectoryPwd(s.isUsePasswordFromStorage());
    p.setUserCannotChangePwd(s.isCannotChange());
    p.setUserMustChangePwd(s.isChangeAtNextLogon());
    
    return p;
  }
  
  
  /**
   * Returns an instance of the control object for password settings
   * preferences. Provides either the possibility to modify a given already
   * existing object or to instantiate a new one if no existing one is given
   * as parameter. Returns the given object unchanged if no properties are given.
   */
  public static PasswordAuthenticationSettings toUser(PasswordProperties p, 
                                                       PasswordAuthenticationSettings s) 
                                                       throws UserException {
    
    // Without properties, the given settings are returned untouched. This is null when both
    // arguments are null.
    if ( p == null )
      return s;
    
    // no existing instance given, create new one
    if( s == null )
      s = new PasswordAuthenticationSettings();
      
    // Every flag is overwritten from the properties, so a default-constructed PasswordProperties
    // turns them all off.
    s.setEnabled(p.isEnabled());
    s.setGeneratePassword(p.getGeneratePwd());
    
    // A null or empty password keeps the stored one. A round trip through fromUser, whose password
    // is null, leaves it unchanged.
    if ( (p.getPassword() != null) && (p.getPassword().length() != 0) )
      s.setPassword(p.getPassword());
    
    s.setNeverExpires(p.getPwdNeverExpires());
    s.setUsePasswordFromStorage(p.getUseDirectoryPwd());
    s.setCannotChange(p.getUserCannotChangePwd());
    s.setChangeAtNextLogon(p.getUserMustChangePwd());
    
    return s;
  }


  
} // class PasswordProperties
