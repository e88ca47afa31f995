package com.lanlenix.core.storage;

/**
 * Supplies the names for an entity type given as an int code.
 */
public interface NameProvider {
   /**
    * Returns the names for the given entity type.
    * 
    * @param entityClass - The entity type for which the names are requested.
    */
   public String[] getNames(int entityClass);
   
}
