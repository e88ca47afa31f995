package com.lanlenix.mvpnms.controller.sso;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

import java.util.List;
import java.util.Vector;

/**
 * Helper class for managing SSODomains
 */
public class SSODomainManager {
    private static CoreLogger log = new CoreLogger();
    
    private static SSODomainManager instance;
    
    /**
     * Singleton class, use getInstance().
     */
    private SSODomainManager() {
    }
    
    /**
     * Get globally unique instance of this class.
     *
     * @return the instance
     */
    public static synchronized SSODomainManager getInstance() {
        if (instance == null) {
            log.traceMessage("Making instance");
            instance = new SSODomainManager();
        }
        return instance;
    }
    
    /**
     * Create a new domain and save it.
     *
     * @param name
     * @return
     */
    public SSODomain createDomain(String name) throws StorageException {
        // The name is stored only as the key here; compare openDomain, which passes it to the
        // constructor.
        SSODomain domain = new SSODomain();
        domain.setKey(name);
        domain.save();
        return domain;
    }
    
    /**
     * Persist the domain.
     *
     * @param domain
     * @throws StorageException
     */
    public void storeDomain(SSODomain domain) throws StorageException {
        domain.persist();
    }
    
    /**
     * Signals a domain change by deleting the domain.
     *
     * @param domain
     */
    public void refreshDomain(SSODomain domain) throws StorageException {
        // Deleting is how a change is signalled; the domain is gone from storage afterwards.
        domain.delete();
    }
    
    /**
     * Persist the domain.
     *
     * @param domain
     * @throws StorageException
     */
    public void saveDomain(SSODomain domain) throws StorageException {
        // Does the same as storeDomain.
        domain.persist();
    }
    
    /**
     * List all domains.
     *
     * @return
     */
    public Vector listDomains() throws StorageException {
        // Every stored domain is loaded; the result is copied into a new Vector.
        List items = SSODomain.findAll(SSODomain.class);
        
        return new Vector(items);
    }
    
    /**
     * List all domains by name.
     *
     * @return
     */
    public Vector listDomainNames() throws StorageException {
        Vector domains = listDomains();
        Vector names = new Vector();
        
        // With debugFlag nonzero only the first name is collected.
        for (int i = 0; i < domains.size(); i++) {
            names.add(((SSODomain)domains.get(i)).getDomainName());
            
            if (SSOReply.debugFlag != 0)
                break;
        }
        return names;
    }
    
    /**
     * Opens a domain.
     *
     * @param name
     * @return
     * @throws StorageException
     */
    public SSODomain openDomain(String name) throws StorageException {
        SSODomain domain = new SSODomain(name);
        
        domain.save();
        return domain;
    }
}
