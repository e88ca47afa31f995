/*
 * Pairs a reflected field with an alias string. Both are set once in the constructor and only read
 * afterwards.
 */
package com.lanlenix.core.storage;

import java.lang.reflect.Field;

public class FieldBinding {

   private Field field = null;
   private String alias = null;
   
   public FieldBinding(Field field, String alias) {
      this.field = field;
      this.alias = alias;
   }
   
   public Field getField() {
      return field;
   }

   public String getAlias() {
      return alias;
   }
   
   @Override
   public String toString() {
      // Renders as (fieldName,alias), so a null field makes this throw.
      return "(" + field.getName() + "," + alias + ")";
   }
   
}
