/*
 * Declares what a storage backend must provide: its open state, last error and driver name,
 * saving, updating, removing and loading StorageRecord entries by extension id and constraint
 * tables, queries and finds over a class, transactions, escaping, blob storage, and link handling
 * between related entities. Callers pass Hashtables for constraints, sorting and filters, and
 * results come back as Vectors.
 */
package com.lanlenix.core.storage;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class StorageAccess{

   public abstract StorageException getError();
   
   public abstract boolean isOpen();

   public abstract void close();

   public abstract String getDriverName();

   public abstract void save(StorageRecord ser, Hashtable constraints, String extensionId) throws StorageException;

	public abstract void update(StorageRecord ser, Hashtable constraints, String extensionId) throws StorageException;
   
   public abstract void remove(StorageRecord ser, Hashtable constraints, String extensionId) throws StorageException;
   
   /**
    * Sort and filter arrive as separate tables, beside an extension id rather than constraints.
    */
   public abstract void queryWithFilters(StorageRecord ser, String extensionId, Hashtable sort, Hashtable filter) throws StorageException;

   public abstract void load(StorageRecord ser, String extensionId, Hashtable constraints) throws StorageException;
   
   public abstract void loadByName(StorageRecord ser, String entityName, String entityId) throws StorageException;
   
   /**
    * This method and removeLink, clearLinks and resolve are package-private, so only a subclass in
    * this package can supply them and become concrete.
    */
   abstract void beginTransaction() throws StorageException;
   
   abstract boolean hasTransaction() throws StorageException;
   
   public abstract void endTransaction() throws StorageException;
	
	public abstract void parseFilter(StringTokenizer st, StorageRecord sr, Hashtable constraints);
   
   public abstract String escape(String chars) throws StorageException;
   
   public abstract Vector listAll() throws StorageException;

   public abstract Vector findAll(Class t, String extensionId, Hashtable q, String order) throws StorageException;
   
   public abstract Vector findFirst(Class t, String extensionId, Hashtable q, String order) throws StorageException;
   
   public abstract boolean storeBlob(byte[] blob, boolean isSerialized);
   
   public abstract Vector getRelated(StorageRecord sr) throws StorageException;
   
   abstract void removeLink(Class t, String keyword, String name) throws StorageException;
   
   abstract void clearLinks(Class t, String name) throws StorageException;
   
   abstract Vector resolve(Vector related) throws StorageException;
}
