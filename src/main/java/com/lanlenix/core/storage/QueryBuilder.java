package com.lanlenix.core.storage;

import java.util.Vector;

/**
 * Collects conditions for one entity type; names and values are kept in the same order.
 */
public class QueryBuilder {

   private Class entityType = null;
   //the ordered list fields and respective values to seach on
   private Vector fieldNames = new Vector();
   private Vector fieldValues = new Vector();
   
   //the ordered list of connectors and negation of these connectors
   private Vector connectors = new Vector();
   private Vector negations = new Vector();
   
   public QueryBuilder(Class entityType) {
      this.entityType = entityType;
   }
   
   /**
    * Add a simple search condition to the query.
    * @param fieldName Name of the field for the search condition.
    * @param fieldValue The actual value to match with the field. 
    */
   public void addCondition(String fieldName, String fieldValue) {
      
      fieldNames.add(fieldName);
      fieldValues.add(fieldValue);
   }
 
   
   /**
    * Add a search condition with a connector to the previous condition, used to join 
    * the condition to its predecessor.
    * 
    * @param connector
    * @param fieldName
    * @param fieldValue
    * @param negated
    */
   public void addConnectedCondition(String connector, String fieldName, String fieldValue, boolean negated) {
      
      // Connectors and negations are kept one entry behind the field lists, so condition n uses
      // connector n-1.
      connectors.add(connector);
      fieldNames.add(fieldName);
      fieldValues.add(fieldValue);
      negations.add(Boolean.valueOf(negated));
   }
   
   
   /**
    * Returns the objects that match the query. The query is not run yet, so the
    * result is always empty.
    * @return A collection of objects that matched the query.
    * @throws StorageException - If an error occurs during the query.
    */
   public Vector fetch() throws StorageException {

      // Always returns an empty result.
      Vector ret = new Vector();
      
      return ret;
   }
   
   
   /**
    * Translates the added conditions into a filter string, one parenthesized
    * term per condition, wrapped with its connector.
    * @return A String value that represents the where clause of the query.
    */
   private String buildWhereClause() {

      String where = "";
      for (int index = 0; index < fieldNames.size(); index++) {
         where = where + "(" + LdapConfig.searchGuideAttributeCurrent + "=" + fieldNames.get(index) + ":" + fieldValues.get(index) + ")";
         // With the connector "&", a second condition turns (a)(b) into (&(a)(b)).
         if (index > 0 && connectors.get(index-1) != null) {
            where = "(" + connectors.get(index-1) + where + ")";
         }
         // Negations are added only together with connectors, so every index after 0 needs a prior
         // connected condition or this throws.
         if (index > 0 && negations.get(index-1) != null) {
            if (((Boolean)negations.get(index-1)).booleanValue()) {
               where = "(" + where + ")";
            }
         }
      }

      return where;
   }
   
   
   private String getOrderClause() {
      
      // No ordering is applied; the result is always null.
      String order = null;
      return order;
   }
}
