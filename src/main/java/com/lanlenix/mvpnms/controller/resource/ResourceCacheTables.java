/*
 * Groups shared lookup structures: three keyed tables, a trie and a listener list, all created
 * empty in the constructor and exposed as public mutable fields.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.util.Trie;

import java.util.Hashtable;
import java.util.Vector;

public class ResourceCacheTables {        
    /**
     * Raw Hashtable and Vector types carry no element types, so callers must cast what they read
     * back.
     */
    public Hashtable resourcesByName;
    public Hashtable domainsByName;
    public Hashtable sessionsByKey;
    public Trie store;
    public Vector listeners;
    
    public ResourceCacheTables() {
        this.resourcesByName = new Hashtable();
        this.domainsByName = new Hashtable();
        this.sessionsByKey = new Hashtable();
        this.store = new Trie();
        this.listeners = new Vector();
    }
}
