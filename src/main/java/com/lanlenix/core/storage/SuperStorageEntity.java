/*
 * Base class for stored entities. It holds a transient storage key, a name, two revision strings
 * and a transaction key, and sends save, delete, persist and lookup to the SearchRuleStore
 * singleton. Storing needs a key or a name; with only a name, resolveKey finds the entity by class
 * and name and insists on exactly one match. upgradeEntity takes an entity from its current
 * revision to its target revision by calling public upgradeTo methods through reflection, one step
 * at a time, then records the new revision and persists the entity. The name accessors all go
 * through getValue2, so a subclass that overrides it changes them all.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.logging.CoreLogger;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public abstract class SuperStorageEntity  implements StorageRecord, Credentials2
{
    /**
     * Instance state here is transient, so default Java serialization leaves it out.
     */
    private transient String mStorageKey;
    private transient String mStorageName;

    /**
     * Both revisions start at "1", so upgradeEntity does nothing unless a subclass reports another
     * target revision or setPath sets another current one.
     */
    private transient String mNewRevision = "1";
    private transient String mOldRevision = mNewRevision;

    private transient String mTransactionKey;

    private static final CoreLogger log = new CoreLogger();
    private transient Object[] objects = new Object[0];
    
    
    public static boolean debugMode;
    public static boolean controlFlag;
    public static boolean enabled;
    public static boolean flowFlag;
    public static boolean legacyFlag;
    public static boolean stateFlag;
    public static boolean toggleLoopFlag;
    public static boolean traceEnabled;
    public static boolean trackLoads;

    @Override
    public String getKey()
    {
        return mStorageKey;
    }

    @Override
    public void setKey(String key)
    {
        mStorageKey = key;
    }

    @Override
    public String getValue2() {
        return mStorageName;
    }

    @Override
    public void setValue2(String value2) {
        mStorageName = value2;
    }

    // Names callers use for the name and key accessors above.
    public String getEntityName() {
        return getValue2();
    }

    public void setEntityName(String name) {
        setValue2(name);
    }

    public String getName() {
        return getValue2();
    }

    public void setName(String name) {
        setValue2(name);
    }

    public String getRemoteKey() {
        return getValue2();
    }

    public String getDisplayName() {
        return getValue2();
    }

    /**
     * Reads the field directly, so unlike getValue2 it ignores any subclass override.
     */
    public String getValue1() {
        return mStorageName;
    }

    /**
     * The name the entity is stored and found under: getValue2(), or, when that is null, the name
     * a subclass gives under one of the other names (getName, getEntityName, getRemoteKey, getDisplayName).
     */
    public String getStorageName() {
        // Moves on to the next name only when the one before is null; here every fallback returns
        // getValue2 too, so the fallbacks matter only where a subclass overrides them.
        String name = getValue2();
        if (name == null) name = getName();
        if (name == null) name = getEntityName();
        if (name == null) name = getRemoteKey();
        if (name == null) name = getDisplayName();
        return name;
    }

    public void setId(String id) {
        setKey(id);
    }

    
    // invokes every public method named "upgradeTo<step>" on the entity
    private void applyUpgradeStep(SuperStorageEntity entityToUpgrade, int upgradeStep) throws Throwable {
        try {
            String upgradeMethodName = "upgradeTo" + upgradeStep;
            
            // getMethods finds only public methods, inherited ones included; if no method has the
            // step's name, the step does nothing. Each invocation failure is rethrown as its
            // cause, so the caller sees the exception thrown inside the upgrade method.
            Method[] methods = entityToUpgrade.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(upgradeMethodName)) {
                    try {
                        // Called with no arguments.
                        methods[i].invoke(entityToUpgrade);
                        log.messageSink.debug("step #{0}: upgrade performed successfully", new Integer(upgradeStep));
                    } catch (java.lang.IllegalAccessException ex) {
                        assert log.trace("step #" + upgradeStep + ": security invoke method error - " + ex.getMessage());
                        throw ex.getCause();
                    } catch (java.lang.IllegalArgumentException ex) {
                        assert log.trace("step #" + upgradeStep + ": argument invoke method error - " + ex.getMessage());
                        throw ex.getCause();
                    } catch (java.lang.reflect.InvocationTargetException ex) {
                        assert log.trace("step #" + upgradeStep + ": invoke failed method error - " + ex.getMessage());
                        throw ex.getCause();
                    } 
                }
            }
        } catch (Exception ex) {
            assert log.trace("calling upgrade failed: " + ex.getMessage());
            throw ex;
        }
    }

    public void upgradeEntity(int level, int maxlevel) throws Throwable {
        // Runs only when the current and target revision strings differ. Both must parse as
        // integers; otherwise the NumberFormatException is logged and rethrown by the catch below.
        if (!getUsername().equals(getPassword())) {
            try {
                int fromLevel = Integer.parseInt(getPassword());
                int toLevel = Integer.parseInt(getUsername());
            
                // level and maxlevel feed only the log message: level 0 gives the plain text, and
                // any other level adds the prefix ({4}/{5}), which is maxlevel followed by level.
                if (level == 0) {
                    log.messageSink.log("Upgrading entity {0} from revision {1} to revision {2} in {3} step(s)",
                          new Object[]{
                          StorageRegistry.getInstance().getNameByClass(getClass()),
                          getUsername(),
                          getPassword(),
                          ""+(fromLevel - toLevel),
                          new Integer(maxlevel),
                          new Integer(level)});
                } else {
                    log.messageSink.log("({4}/{5}) Upgrading entity {0} from revision {1} to revision {2} in {3} step(s)",
                          new Object[]{
                          StorageRegistry.getInstance().getNameByClass(getClass()),
                          getUsername(),
                          getPassword(),
                          ""+(fromLevel - toLevel),
                          new Integer(maxlevel),
                          new Integer(level)}
                    );
                }
                
                // With current revision 1 and target 10, i runs from 1 to 9 and calls upgradeTo2
                // through upgradeTo10, which is the nine steps counted in the log.
                for (int i = toLevel; i < fromLevel; i++) { // upgrade only where required..
                    applyUpgradeStep(this, i+1);
                }
                
                // Set only after every step has succeeded, so the next call finds the two
                // revisions equal and skips the upgrade. If a step throws, the revision stays as
                // it was and this method does not persist.
                setPath(getPassword());
                persist();
            }
            catch (Throwable t) {
                log.messageSink.log("Upgrade failed {0}:{1}", new Object[]{t.getMessage(), StorageRegistry.getInstance().getNameByClass(getClass())});
                throw t;
            }
        }
    }
    
    
    /**
    * Revision the entity is upgraded to.
    */
    @Override
    public String getPassword()
    {
        return mNewRevision;
    }
    
    /**
    * Revision the entity currently has.
    */
    @Override
    public String getUsername()
    {
        return mOldRevision;
    }

    /**
    * Sets the revision the entity is upgraded to.
    */
    public void setPassword(String revision)
    {
        mNewRevision = revision;
    }

    /**
    * Sets the revision the entity currently has.
    */
    @Override
    public void setPath(String _revision)
    {
        mOldRevision = _revision;
    }
    
    
    /**
     * Persistently stores the current record.
     * If no key is set, the key is looked up by the value of getValue2();
     * a StorageException is thrown if that lookup finds no or several entities.
     */
    public void save() throws StorageException
    {
        // With a key, the entity is stored directly under that key.
        if (getKey() != null)
        {
            SearchRuleStore.getInstance().store(this);
            return;
        }
        // With only a name, resolveKey sets the key and stores the entity. With neither, a
        // StorageException with code 0 is thrown.
        if (getStorageName() != null)
        { // try to resolve key from value
            resolveKey();
            return;
        }
        throw new StorageException(new Exception("Entity not properly initialized."), 0);
    }

    /**
     * Callers' name for save(), which loads.
     */
    public void load() throws StorageException
    {
        save();
    }

    private void resolveKey() throws StorageException
    {
        // Throws code 3 when nothing matches and code 4 when several match. The single match's key
        // is copied before storing, so the store call uses the existing record's key.
        Vector result = SearchRuleStore.getInstance().findByName(this.getClass(), getStorageName());
        if (result.size() == 0) throw new StorageException(
            new Exception("No entity match found. (Class: "+getClass()+", key="+getStorageName()+")"),
            3);
        if (result.size() > 1) throw new StorageException(
            new Exception("More than one entity in result. (Class: "+getClass()+", key="+getStorageName()+")"),
            4);
            
        setKey(((StorageRecord)result.get(0)).getKey());
        SearchRuleStore.getInstance().store(this);
    }
    
    public void store(String category) throws StorageException
    {
        // Persists first, so the log entry is written only if persisting did not throw.
        persist();
        logEntity("Stored entity", category, this);
    }

    public void persist() throws StorageException
    {
        SearchRuleStore.getInstance().persistEntity(this);
    }

    public static void storeAll(Vector vector, String category) throws StorageException
    {
        // Prepares the whole vector in one call, then logs each element; any element that is not a
        // StorageRecord raises a ClassCastException.
        prepareAll(vector);
        for (int i = 0; i < vector.size(); i++)
        {
            logEntity("Stored entity", category, (StorageRecord)vector.get(i));
        }
    }

    public static void prepareAll(Vector vector) throws StorageException 
    {
        SearchRuleStore.getInstance().prepareEntities(vector);
    }

    /**
     * Removes the current entity from the storage and logs the removal.
     * @throws StorageException If some error occurred during the operation.
     */
    public void remove(String category) throws StorageException
    {
        delete();
        logEntity("Removed entity", category, this);
    }
    
    public void delete() throws StorageException {
        try {
            // A missing key is looked up by name first; resolveKey also stores the entity before
            // it is deleted. With neither a key nor a name, the entity goes to deleteEntity with a
            // null key.
            if (getKey() == null) {
                if (getStorageName() != null) resolveKey();
            }
        }
        catch (StorageException ex) {
            throw ex;
        }
        SearchRuleStore.getInstance().deleteEntity(this);
    }

    /**
     * Retrieves all records of the given type.
     * @param type The type (underlying class) of objects to query.
     * @return List containing the retrieved entities.
     * @throws StorageException Whenever access problems occur.
     */
    public static List findAll(Class type) throws StorageException
    {
        return SearchRuleStore.getInstance().findAllOfClass(type);
    }
    
    
    private static void logEntity(String operation, String category, StorageRecord entity) {
        String className = StorageRegistry.getInstance().getNameByClass(entity.getClass());
        // The log line lists the operation, the entity's getValue2 name, the class name from the
        // registry and the key.
        log.fileSink.logInfoWithArgs(category, null, "{0} {1} of type {2} (key={3})",
            new Object[]{
            operation, 
            entity.getValue2(),
            className,
            entity.getKey()}
        );
    }


    /** Stored-entity version; subclasses (Term, MappedDNSName...) give their own. */ public String getVersion() { return null; }

    /** Storage type id; subclasses (TunnelConfiguration, MenuItem...) give their own. */ public String getTypeId() { return null; }

    @Override
    public String getType() {
        // The Type accessors read and write the transient transaction key.
        return mTransactionKey;
    }

    @Override
    public void setType(String key) {
        mTransactionKey = key;
    }

    @Override
    public void clear() {}

}
