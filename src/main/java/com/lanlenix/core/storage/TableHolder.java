package com.lanlenix.core.storage;

import java.util.Hashtable;

/**
 * Holds two Hashtables, primary and secondary, set and read independently. Each stays null until
 * its setter runs.
 */
public class TableHolder {
   private Hashtable primary;
   private Hashtable secondary;


   public void setPrimary(Hashtable primary) {

      this.primary = primary;

   }



   public void setSecondary(Hashtable secondary) {

      this.secondary = secondary;

   }



   public Hashtable getPrimary() {

      return primary;

   }



   public Hashtable getSecondary() {

      return secondary;

   }

}
