package com.lanlenix.core.controller.user;

import java.util.Date;

/**
 * A user that is created enabled and without validity dates.
 */
@SuppressWarnings("serial")
public class DefaultUser extends User {

   /**
    * Constructs a new instance of this class.
    */
   public DefaultUser() {
      super();
   }

   /**
    * Constructs a new instance of this class.
    * 
    * @param userId the unique user identity
    */
   public DefaultUser(String userId) {
      super(userId);
      // Creates the user explicitly enabled and with no validity dates, so getValidityState
      // returns STATUS_VALID.
      setDisabled(false);
      setValidFrom((Date) null);
      setValidTo((Date) null);
   }

}
