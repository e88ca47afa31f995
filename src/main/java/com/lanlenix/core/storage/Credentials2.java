/*
 * Exposes a username and a password as plain strings.
 */
package com.lanlenix.core.storage;

public interface Credentials2 {
   
   public String getUsername();
   
   public String getPassword();

}
