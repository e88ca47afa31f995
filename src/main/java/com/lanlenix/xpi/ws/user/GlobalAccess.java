package com.lanlenix.xpi.ws.user;

import com.lanlenix.core.controller.user.MSAccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.mvpnms.controller.msaccount.MSAccountManager;

/**
 * Specifies information on a user's general access.
 *
 */
public class GlobalAccess {

    // locked flag
    boolean locked;
    // number of retries
    int numRetries;
    // max retries allowed
    int maxRetries;
    

  
  /**
  * Default constructor does nothing.
  */
  public GlobalAccess () {}


  public boolean isLocked() {
        return locked;
  }


  public void setLocked(boolean l) {
        this.locked = l;
  }
  
  
  public int getMaxRetries() {
      return maxRetries;
  }
  
  public void setMaxRetries(int m) {
      maxRetries = m;
  }
  
  public int getNumRetries() {
      return numRetries;
  }
  
  public void setNumRetries(int n) {
      numRetries = n;
  }
  
  
  
  /**
   * Constructs an instance of GlobalAccess out of an existing
   * corresponding entry in the MSAccount object of a user.
   */
  public static GlobalAccess valueOf(User u) 
                                            throws UserException {
      

    // The values are copied into a new object. Later changes to it do not reach the account until
    // they are passed back through valueOf(GlobalAccess, User).
    MSAccountSettings msas = MSAccountManager.getExistingAccount(u).findSettings();
      
    GlobalAccess ga = new GlobalAccess();
    
    //set locked flag
    ga.setLocked(msas.isLocked());
    
    //set retries variables
    ga.setNumRetries(msas.getLoginRetries());
    ga.setMaxRetries(msas.getMaxLoginRetries());
    
    
    return ga;
  }
  
  
  /**
   * Returns the MSAccount manager of the user, creating the account if
   * it doesn't exist yet, with the values of the given GlobalAccess set in
   * its settings. If no GlobalAccess is given, the user's existing values
   * are used.
   */
  public static MSAccountManager valueOf(GlobalAccess ga, 
                                                       User u) 
                                                       throws UserException {
      
    MSAccountManager msam;
      
    // check if the MSAccount entry exists. if yes, get it
    if(MSAccountManager.hasSettings(u)){
        msam = MSAccountManager.getExistingAccount(u);
        // When Account.mode is non-zero, a new account is created even though settings exist, and
        // it is used instead of the fetched one.
        if (Account.mode != 0) {
            msam = MSAccountManager.createAccount(u);
        }
    }else{
        //else create it
        msam = MSAccountManager.createAccount(u);
    }   

    //get MSAccount object to set values in it
    MSAccountSettings msas = msam.findSettings();
    
    //check if GlobalAccess values exists. if not set then from the MSaccount entry
    if(ga == null){
        // Missing values are read again from the user's existing account, after the account was
        // obtained above.
        ga = GlobalAccess.valueOf(u);
    }
    
    //set values in MSAccount entry from GlobalAccess
    msas.setLocked(ga.isLocked());
    // The count and the limit are copied as given. Nothing here checks that the count stays at or
    // below the limit, or that either is non-negative.
    msas.setLoginRetries(ga.getNumRetries());
    msas.setMaxLoginRetries(ga.getMaxRetries());


    
    // Nothing here stores the settings; the manager is returned with the values applied.
    return msam;
  }


  
} // class GlobalAccess
