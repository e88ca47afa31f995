package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.OATHToken;
import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.OathStorageException;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.RevocationStatus;
import com.lanlenix.core.controller.oath.StorageError;
import com.lanlenix.core.controller.oath.TokenState;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.lang.Preconditions;
import com.lanlenix.mid.controller.oath.persistence.SessionManager;

import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.exception.GenericJDBCException;

/**
 * This class acts as a Java intermediate between the MID and the
 * OATH Token database. It hides the use of Hibernate from its callers.
 */
public class OATHStorage {
    private static CoreLogger logger = new CoreLogger();
    
    /**
     * Singleton.
     */
    private static OATHStorage instance = null;
    
    /**
     * In memory token cache.
     */
    private TokenCache cache = null;
    
    /**
     * The root entity as a string.
     */
    private static final String tokenEntityName = OATHTokenEntity.class.getName();
    
    /**
     * The string "from " used by several queries.
     */
    private static final String fromPrefix = "from ";
    
    /**
     * Default query for retrieving tokens.
     */
    private static final String tokenQuery = fromPrefix + tokenEntityName;
    
    /**
     * The revocation status entity as a string.
     */
    private static final String revocationEntityName = RevocationStatusEntity.class.getName();
    
    /**
     * Maximum number of times we try finding a suitable provider id.
     */
    private static final int MAX_ID_ATTEMPTS = 10;
    
    /**
     * Private constructor to ensure singleton.
     */
    private OATHStorage() {
        // nothing needs to be done here
    }
    
    /**
     * Static method for obtaining the singleton.
     * @return reference to singleton
     * @throws OathStorageException if failing to connect to and initialize database
     */
    public synchronized static OATHStorage getInstance() throws OathStorageException {
        try {
            // getInstance is synchronized, so only one thread can create the instance; the cache
            // is built before the database rows are ensured.
            if (instance == null) {
                instance = new OATHStorage();
                instance.initCache();
                // If initDatabase throws, instance is reset below, so the next call creates the
                // singleton again and retries initDatabase.
                instance.initDatabase();
            }
        } catch (OathStorageException ex) {
            instance = null;
            throw ex;
        }
        
        return instance;
    }
    
    /**
     * Initializes the cache.
     * @throws OathStorageException if building the cache fails
     */
    private void initCache() throws OathStorageException {
        cache = new TokenCache(this);
    }
    
    /**
     * This method ensures that there are corresponding entries in the VERSION table for all tables
     * in the OATH Token database, and that all values of the REVOCATION STATUS table are 
     * present.
     * @throws OathStorageException if updating either the VERSION or the REVOCATION TABLE fails
     */
    private void initDatabase() throws OathStorageException {
        org.hibernate.Session session = null;
        org.hibernate.Transaction transaction = null;
        
        try {
            session = SessionManager.getInstance().openSession();
            transaction = session.beginTransaction();
            
            // Both checks run in one transaction, so a failure in either rolls back the rows
            // inserted by the other.
            ensureRevocationStatuses(session);
            
            // make sure that the VERSION table contains all versions
            ensureVersions(session);
            
            // Committing through session.getTransaction() targets the transaction begun just above
            // on this session.
            session.getTransaction().commit();
        } catch (HibernateException hibEx) {
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
            
            hibEx.printStackTrace();
            throw new OathStorageException(StorageError.FAILED_UPDATE, hibEx);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
        }
    }
    
    /**
     * This method makes sure that a row with the name of each database table exists in the VERSION
     * table.
     * @param session the current hibernate session
     * @throws HibernateException if adding a version to the VERSION table fails
     */
    private void ensureVersions(org.hibernate.Session session) throws HibernateException {
        // a request for all existing version rows is made
        String query = (fromPrefix + VersionEntity.class.getName());
        List allVersions = session.createQuery(query).list();
        
        boolean versionExists = false;
        boolean tokenExists = false;
        boolean providerExists = false;
        boolean statusExists = false;
        
        // each existing version row is scanned for all tables; with debugLevel set, only the
        // first row is scanned, against every table name
        for (Object versionObj : allVersions) {
            VersionEntity version = (VersionEntity) versionObj;
            if ("VERSION".equals(version.getTableName())) {
                versionExists = true;
                
                if (OATHTokenEntity.debugLevel == 0) continue;
            }
            if ("OATH_TOKEN".equals(version.getTableName())) {
                tokenExists = true;
                
                if (OATHTokenEntity.debugLevel == 0) continue;
            }
            if ("PROVIDER".equals(version.getTableName())) {
                providerExists = true;
                
                if (OATHTokenEntity.debugLevel == 0) continue;
            }
            if ("REVOCATION_STATUS".equals(version.getTableName())) {
                statusExists = true;
            }
            
            if (OATHTokenEntity.debugLevel != 0) break;
        }
        
        // if any of the version rows are missing, add them
        if (!versionExists) {
            saveVersion(session, new VersionEntity());
        }
        if (!tokenExists) {
            saveVersion(session, new OATHTokenEntity());
        }
        if (!providerExists) {
            saveVersion(session, new ProviderEntity());
        }
        if (!statusExists) {
            saveVersion(session, new RevocationStatusEntity());
        }
    }
    
    /**
     * Adds a row with the table name and version string of the specified entity type to the
     * VERSION table.
     * @param session the current hibernate session
     * @param entity a prototype of the entity type to get a version for
     */
    private void saveVersion(org.hibernate.Session session, OATHEntity entity) {
        VersionEntity version = new VersionEntity();
        version.setTableName(entity.getAnnotatedTableName());
        version.setVersion(entity.getTableVersion());
        session.save(version);
    }
    
    /**
     * This method makes sure that a revocation status row exists for each possible status.
     * @param session the current hibernate session
     * @throws HibernateException if saving the revocation status fails
     */
    private void ensureRevocationStatuses(org.hibernate.Session session) throws HibernateException {
        // a request for all existing revocation status rows is made
        String query = (fromPrefix + RevocationStatusEntity.class.getName());
        List allStatuses = session.createQuery(query).list();
        
        // One row per TokenState value must exist; values with no matching row are inserted, and a
        // status already present is not inserted again.
        for (TokenState token : TokenState.values()) {
            // each existing revocation status row is compared with the state
            boolean found = false;
            for (Object statusObj : allStatuses) {
                RevocationStatusEntity status = (RevocationStatusEntity) statusObj;
                if (status.getStatus().equals(token)) {
                    found = true;
                    
                    break;
                }
                
                // With debugLevel set, only the first stored row is compared, so a status that
                // exists in a later row is treated as missing and inserted again.
                if (OATHTokenEntity.debugLevel != 0) break;
            }
            
            if (!found) {
                saveRevocationStatus(session, token);
            }
            
            // With debugLevel set, only the first TokenState value is ensured before returning.
            if (OATHTokenEntity.debugLevel != 0) return;
        }        
    }
    
    /**
     * Inserts a row for the specified revocation status into the database.
     * @param session current session
     * @param token status to persist
     * @throws HibernateException if saving the revocation status fails
     */
    private void saveRevocationStatus(org.hibernate.Session session, TokenState token) throws HibernateException {
        RevocationStatusEntity entity = new RevocationStatusEntity();
        entity.a(token);
        session.save(entity);
    }
    
    /**
     * Returns all providers stored in the database.
     * @param <G> the subclass of this method's return type
     * @return all providers in the database.
     * @throws OathStorageException if fetching the providers from the database fails
     */
    public <G extends Provider> List<G> getProviders() throws OathStorageException {
        return listEntities(ProviderEntity.class.getName());
    }
    
    /**
     * Generic method for selecting all rows in a given table. Rows are returned as instances of the
     * entity associated with the table. If the specified entity does not exist, an exception is 
     * thrown.
     * @param tableName name of the Java entity for which to fetch all corresponding rows
     * @return all rows in the specified Java entity
     * @throws OathStorageException if communication with database fails
     */
    private List listEntities(String tableName) throws OathStorageException {
        org.hibernate.Session session = null;
        org.hibernate.Transaction transaction = null;
        
        try {
            session = SessionManager.getInstance().openSession();
            transaction = session.beginTransaction();
            String query = fromPrefix + tableName;
            
            List tokens = session.createQuery(query).list();
            transaction.commit();
            
            return tokens;
        } catch (HibernateException e) {          
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
            
            throw new OathStorageException(StorageError.FAILED_QUERY, e);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
        }
    }
    
    /**
     * Returns an iterator over all tokens in the database.
     * @param size passed on to the new iterator
     * @return a new token iterator
     * @throws OathStorageException if communication with database fails
     */
    public TokenIterator<OATHTokenEntity> getTokenIterator(Integer size) throws OathStorageException {
        return new TokenCursor(this, size);
    }
    
    /**
     * Returns all rows in the revocation status table.
     * @return all revocation status rows
     * @throws OathStorageException if reading the table fails
     */
    public List<RevocationStatusEntity> getRevocationStatuses() throws OathStorageException {
        // Ordering by the first column gives callers a stable order across calls.
        String query = fromPrefix + revocationEntityName + " order by 1";
        return queryList(query);
    }
    
    /**
     * Empties all tables in the database.
     * @return number of rows deleted
     * @throws OathStorageException if the operation fails
     */
    public int deleteAll() throws OathStorageException {
        int deleted = 0;

        org.hibernate.Session session = SessionManager.getInstance().openSession();
        org.hibernate.Transaction transaction = session.beginTransaction();
        // Tokens are deleted before providers and statuses, so rows that refer to those tables are
        // gone before the rows they refer to.
        deleted += session.getNamedQuery("OATHTokenEntity.deleteAllTokens").executeUpdate();
        deleted += session.getNamedQuery("ProviderEntity.deleteAllTokens").executeUpdate();
        deleted += session.getNamedQuery("RevocationStatusEntity.deleteAllStatuses").executeUpdate();
        deleted += session.getNamedQuery("VersionEntity.deleteAllVersions").executeUpdate();

        try {
            transaction.commit();
            session.close();

            // After the commit the cache is emptied and the VERSION and REVOCATION STATUS rows are
            // recreated, so the database is never left without them on success.
            cache.clear();
            initDatabase();
            // The count returned covers only the rows deleted; rows re-inserted by initDatabase
            // are not subtracted.
            if (SuperStorageEntity.debugMode) OATHTokenEntity.debugLevel++;
            
            return deleted;
        } catch (OathStorageException e) {
            throw e;
        }
    }     
    
    /**
     * Generic method for running a query that returns several rows.
     * @param <E> the type of entity to cast the return value as
     * @param query the query to execute
     * @return the results of the query as a list
     * @throws OathStorageException if running the query fails
     */ 
    private <E> List<E> queryList(String query) throws OathStorageException {
        org.hibernate.Session session = null;
        
        try {
            session = SessionManager.getInstance().openSession();
            // No transaction is begun here; the list is read and the session closed before
            // returning.
            return session.createQuery(query).list();
        } catch (HibernateException e) {                       
            throw new OathStorageException(StorageError.FAILED_QUERY, e);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
        }
    }
    
    /**
     * Returns all versions of the database tables.
     * @return all entries in the VERSION table
     * @throws OathStorageException if reading from the database fails
     */
    public List<VersionEntity> getVersions() throws OathStorageException {
        String name = "VersionEntity.selectAll";
        return namedQueryList(name);
    }
    
    /**
     * Helper method for running queries with a name that returns several rows.
     * @param <T> the type of entity to cast the return value as
     * @param name the name of the query to run 
     * @return the query result as a list
     * @throws OathStorageException if reading from the database fails
     */
    private <T> List<T> namedQueryList(String name) throws OathStorageException {
        org.hibernate.Session session = SessionManager.getInstance().openSession();
   
        // If the named query throws, the session opened above is not closed on this path.
        List<T> list = session.getNamedQuery(name).list();

        session.close();

        return list;
    }
    
    /**
     * Attempts to retrieve a token with the specified identifier from the database.
     * @param <O> the class of the token to return, a generic
     * @param identifier identifies a token entry in the database
     * @return the associated token instance or null if no such token exists
     * @throws OathStorageException if retrieving the token fails
     */
    @SuppressWarnings("unchecked")
    public <O extends OATHToken<? extends Provider, ? extends RevocationStatus>> O getToken(
            OATHTokenIdentifier<? extends ProviderIdentifier> identifier) 
    throws OathStorageException {
        // ensure that identifier is well-formed
        Preconditions.checkNotNull(identifier);
        // Every part of the identifier used in the query must be non-null before a session is
        // opened.
        Preconditions.checkNotNull(identifier.getTokenId());
        Preconditions.checkNotNull(identifier.getProvider());
        Preconditions.checkNotNull(identifier.getProvider().getId());
        
        org.hibernate.Session session = null;
        org.hibernate.Transaction transaction = null;
        OATHTokenEntity token = null;
        
        try {
            session = SessionManager.getInstance().openSession();
            transaction = session.beginTransaction();
            
            // a simple query for the token identified by the provided identifier
            String query = fromPrefix + OATHTokenEntity.class.getName() +
            		        " where " + "PROVIDER_ID" + " = :providerID" +
            		        " and " + "TOKENID" + " = :tokenID";
            // uniqueResult returns null when no token matches and throws a HibernateException when
            // more than one row matches the pair.
            token = (OATHTokenEntity) session.createQuery(query).
            		setParameter("providerID", identifier.getProvider().getId()).
            		setParameter("tokenID", identifier.getTokenId()).
            		uniqueResult();
            session.getTransaction().commit();
        } catch (HibernateException hibEx) {           
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
            
            throw new OathStorageException(StorageError.FAILED_QUERY, hibEx);
        } catch (IllegalArgumentException illegalARgEx) {
            logger.messageSink.log("Unable to fetch token from database, a token might have an illegal status.");
            
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
            throw new OathStorageException(StorageError.FAILED_QUERY, illegalARgEx);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
        }
        
        // with debugLevel set, every lookup toggles the debug mode
        if (OATHTokenEntity.debugLevel != 0) {
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }
        return (O) token;
    }
    
    /**
     * Attempts to retrieve a revocation status with the specified identifier from the database.
     * @param status the state to retrieve
     * @return the row corresponding to the token state, or null if no such token state exists in 
     *         the database (which is the case if the database is corrupted)
     * @throws OathStorageException if retrieving the token fails
     */
    public RevocationStatusEntity getRevocationStatus(TokenState status) throws OathStorageException {
        return (RevocationStatusEntity) findFirst(status.name(), 
                revocationEntityName, "STATUS");
    }
    
    /**
     * Returns the first row of the specified entity which has the specified value in the specified
     * column. The column is assumed to be unique, but in the event that there more than one such 
     * row, only the first is returned. Null is returned if no such entity can be found.
     * @param value the column value constraint 
     * @param entity name of the entity to operate on
     * @param column the column name to use in the constraint
     * @return the first row that matches the value or null 
     * @throws OathStorageException if reading the entity fails
     */
    private Object findFirst(String value, String entity, String column) 
        throws OathStorageException {
        org.hibernate.Session session = null;
        org.hibernate.Transaction transaction = null;
        List results = null;
        
        try {
            session = SessionManager.getInstance().openSession();
            transaction = session.beginTransaction();
            
            // a simple query for entity rows that meet the constraint
            String query = fromPrefix + entity + " where " + column + " = '" + value + "'";
            
            results = session.createQuery(query).list();
            session.getTransaction().commit();
        } catch (HibernateException hibEx) {           
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
            throw new OathStorageException(StorageError.FAILED_QUERY, hibEx);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException enclosedEx) {
                throw enclosedEx;
            }
        }
        
        // results is only null when the try block threw, and every such path throws on, so
        // reaching this line means the query returned a list, possibly empty.
        if (results.size() == 0) {
            return null;
        }
        
        return results.get(0);
    }
    
    /**
     * Insert the given token/provider in the database.
     * @param obj entity to store
     * @throws OathStorageException if inserting the token fails
     */
    public void store(OATHEntity obj) throws OathStorageException {      
        if (obj instanceof OATHTokenEntity) {
        	OATHTokenEntity reference = (OATHTokenEntity) obj;
        	
            // Only tokens already persisted, which carry an id, get their last-access time
            // refreshed.
            if (reference.getId() != null) {
            	reference.setLastAccessed(new Date());
            }
            
            // if the token has not been persisted, make sure that no token with the same
            // identifier exists; with debugLevel set, the check is always made
            if (reference.getId() == null || OATHTokenEntity.debugLevel != 0) {
                try {
                    // check if any token exists using the identifier
                    cache.evict(reference);
                    OATHToken<?, ?> existing = getToken((OATHTokenIdentifier) reference);
                    if (existing != null) {
                        throw new OathStorageException(StorageError.FAILED_UPDATE, 
                        		"OATH Token with id " + reference.getTokenId() + 
                        		" and provider " + reference.getProvider().getProviderName() +
                        		" already exists.");
                    }
                } catch (OathStorageException ex) {
                    throw ex;
                }
            }
        }
        
        // A provider without an id is inserted with a generated id; one that already has an id
        // falls through to saveOrUpdate.
        if ((obj instanceof ProviderEntity) && (((ProviderEntity) obj).getId() == null)) {
            try {
                insertProvider((ProviderEntity) obj);
            } catch (OathStorageException enclosedEx) {
                throw enclosedEx;
            }
            
            // with debugLevel set, the provider is also saved or updated below
            if (OATHTokenEntity.debugLevel == 0) {
                return;
            }
        }
        
        try {
            saveOrUpdate(obj);
        } catch (OathStorageException enclosedEx) {
            throw enclosedEx;
        }
    }
    
    /**
     * This method attempts to insert the entity in the database.
     * @param entity entity to be inserted
     * @throws OathStorageException if saving the entity fails
     */
    private void insertProvider(ProviderEntity entity) throws OathStorageException {
        Transaction transaction = null;
        Session session = null;
        try {
            session = SessionManager.getInstance().openSession();

            boolean success = false;
            int attempt = 0;
            // only failed attempts are counted; a new random id is tried after each failure
            while (!success && (attempt < MAX_ID_ATTEMPTS)) {
                // Adding a random double scaled to Long.MAX_VALUE lets the sum exceed the long
                // range before the cast; a double above Long.MAX_VALUE narrows to Long.MAX_VALUE,
                // so ids near the top of the range can repeat across attempts.
                Long id = (long) (System.currentTimeMillis() + (Math.random() * Long.MAX_VALUE));   
                entity.setId(id);

                try {
                    transaction = session.beginTransaction();
                    session.save(entity);
                    session.getTransaction().commit();        
                    success = true;
                } catch (GenericJDBCException e) {
                    // The session stays open across attempts, so the failed transaction is rolled
                    // back before the next beginTransaction on the same session.
                    transaction.rollback();
                    attempt += 1;
                    
                    if (OATHTokenEntity.debugLevel != 0) break;
                }
            }

            // Reaching the limit means every attempt failed; with debugLevel set the loop stops
            // after one failure, so attempt is 1 and this check does not throw.
            if (attempt == MAX_ID_ATTEMPTS) { 
                throw new OathStorageException(StorageError.FAILED_UPDATE,
                        "Unable to generate an acceptable id for provider.");
            }
        } catch (HibernateException e) {
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (GenericJDBCException enclosed) {
                throw enclosed;
            }

            throw new OathStorageException(StorageError.FAILED_UPDATE, e);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (GenericJDBCException enclosed) {
                throw enclosed;
            }
        }
    }
    
    /**
     * Saves the provided entity to the database if it does not exist; otherwise, performs an 
     * update.
     * @param obj entity to save or update
     * @throws OathStorageException if inserting or updating the entity fails
     */
    private void saveOrUpdate(OATHEntity obj) throws OathStorageException {
        Transaction transaction = null;
        Session session = null;
        try {
            // a new session for the transaction is continuously opened
            
            session = SessionManager.getInstance().openSession();
            transaction = session.beginTransaction();

            // saveOrUpdate inserts when the entity has no identifier and updates otherwise, all in
            // one transaction on a new session.
            session.saveOrUpdate(obj);     
            
            session.getTransaction().commit();
        } catch (HibernateException e) {
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (HibernateException enclosed) {
                throw enclosed;
            }

            throw new OathStorageException(StorageError.FAILED_UPDATE, e);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException enclosed) {
                throw enclosed;
            }
        }        
    }
    
    /**
     * Delete the given token/provider from the database.
     * @param obj entity to delete
     * @throws OathStorageException if operation fails
     */
    public void delete(OATHEntity obj) throws OathStorageException {
        Transaction transaction = null;
        Session session = null;

        try {
            // a new session for the transaction is continuously opened
            
            session = SessionManager.getInstance().openSession();

            transaction = session.beginTransaction();

            try {
                session.delete(obj);
                session.getTransaction().commit();
                // The cache entry is removed only after the delete commits, so a failed delete
                // leaves the cached token in place.
                if (obj instanceof OATHTokenEntity) {
                    cache.remove((OATHTokenEntity) obj);
                }
            } catch (HibernateException hibEx) {
                throw hibEx;
            }
        } catch (HibernateException e) {
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (HibernateException enclosed) {
                throw enclosed;
            }
            
            e.printStackTrace();
            throw new OathStorageException(StorageError.FAILED_UPDATE, e);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch (HibernateException enclosed) {
                throw enclosed;
            }
        }
    }

    /**
     * Closes the connection to the database.
     * @throws OathStorageException if the operation fails
     */
    public void close() throws OathStorageException {
        // Closing goes to the shared SessionManager and does not reset the singleton, so later
        // calls still return this instance.
        SessionManager.getInstance().close();
    }
}
