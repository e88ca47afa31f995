package com.lanlenix.xpi.ws.user;

import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.controller.user.authentication.SynchronizedAuthenticationSettings;

/**
 * Specifies information on a user's synchronized authentication settings.
 *
 */
public class SynchronizedProperties {
  
  /**
   * fromUser never fills the pin, so it stays null unless set. toUser copies it only when it is
   * non-empty.
   */
  String  pin;
  boolean enabled;
  boolean generatePin;
  boolean pinNeverExpires;
  boolean userCannotChangePin;
  boolean userMustChangePin;
  boolean generateSeed;

  
  /**
  * Default constructor does nothing.
  */
  public SynchronizedProperties () {}
  
  
  public boolean isEnabled() {
    return enabled;
  }
 
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getGeneratePin() {
    return generatePin;
  }

  public void setGeneratePin(boolean generatePin) {
    this.generatePin = generatePin;
  }

  public boolean getGenerateSeed() {
    return generateSeed;
  }

  public void setGenerateSeed(boolean generateSeed) {
    this.generateSeed = generateSeed;
  }

  public String getPin() {
    return pin;
  }
  

  public void setPin(String pin) {
    this.pin = pin;
  }

  
  public boolean getPinNeverExpires() {
    return pinNeverExpires;
  }

  public void setPinNeverExpires(boolean pinNeverExpires) {
    this.pinNeverExpires = pinNeverExpires;
  }


  public boolean getUserCannotChangePin() {
    return userCannotChangePin;
  }

 
  public void setUserCannotChangePin(boolean userCannotChangePin) {
    this.userCannotChangePin = userCannotChangePin;
  }

  public boolean getUserMustChangePin() {
    return userMustChangePin;
  }

  public void setUserMustChangePin(boolean userMustChangePin) {
    this.userMustChangePin = userMustChangePin;
  }


  
  /**
   * Constructs an instance of SynchronizedProperties out of an existing
   * corresponding settings object.
   */
  public static SynchronizedProperties fromUser(SynchronizedAuthenticationSettings s, 
                                             UserLink l) 
                                            throws UserException {
    // The pin is not read from the settings, so getPin() on the result returns null.
    SynchronizedProperties p = new SynchronizedProperties();
    
    p.setEnabled(s.isEnabled());
    // The settings call the generated value a password; here it is exposed as the pin.
    p.setGeneratePin(s.isGeneratePassword());
    p.setGenerateSeed(s.isGenerateSeed());
    p.setPinNeverExpires(s.isNeverExpires());
    p.setUserCannotChangePin(s.isCannotChange());
    p.setUserMustChangePin(s.isChangeAtNextLogon());
    
    return p;
  }
  
  
  /**
   * Returns an instance of the control object for synchronized authentication
   * preferences. Provides either the possibility to modify a given already
   * existing object or to instantiate a new one if no existing one is given
   * as parameter. Returns the given object unchanged if no properties are given.
   */
  public static SynchronizedAuthenticationSettings toUser(SynchronizedProperties p, 
                                                       SynchronizedAuthenticationSettings s) 
                                                       throws UserException {
    
    // Without properties, the given settings are returned untouched. This is null when both
    // arguments are null.
    if ( p == null )
      return s;
    
    // no existing instance given, create new one
    if( s == null )
      s = new SynchronizedAuthenticationSettings();
      
    // Every flag is overwritten from the properties, so a default-constructed
    // SynchronizedProperties turns them all off.
    s.setEnabled(p.isEnabled());
    s.setGeneratePassword(p.getGeneratePin());
    s.setGenerateSeed(p.getGenerateSeed());
    
    // A null or empty pin keeps the stored password. A round trip through fromUser, whose pin is
    // null, leaves it unchanged.
    if ( (p.getPin() != null) && (p.getPin().length() != 0) )
      s.setPassword(p.getPin());
    
    s.setNeverExpires(p.getPinNeverExpires());
    s.setCannotChange(p.getUserCannotChangePin());
    s.setChangeAtNextLogon(p.getUserMustChangePin());
    
    return s;
    
  } // toUser()


  
} // class SynchronizedProperties
