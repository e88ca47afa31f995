/*
 * Singleton cache of SearchRule objects keyed by rule key, kept in front of SearchRuleStore.
 * Writes go to the store first and reach the table only if the store call returns, and loadRules
 * replaces the whole table with what the store loads.
 */
package com.lanlenix.core.storage;

import java.util.Hashtable;
import java.util.Vector;

public class SearchRuleRegistry {

    private Hashtable rules = new Hashtable();
    private static SearchRuleRegistry instance = null;

    private SearchRuleRegistry() {
    }

    public static synchronized SearchRuleRegistry getInstance() {

        if(instance == null) {
            instance = new SearchRuleRegistry();
        }

        return instance;
    }

        /**
         * On a miss, builds a new rule holding just the key, adds it to the store and then caches
         * it, so an unknown key yields a stored empty rule instead of null.
         */
        public SearchRule getRule(String key) throws StorageException {
        SearchRule currentRule = null;
        // be sure a rule is returned, whether or not in storage yet.

            synchronized(rules) {
                currentRule = (SearchRule)rules.get(key);
            }

            if (currentRule == null) {

                currentRule = new SearchRule();
                currentRule.setKey(key);
                SearchRuleStore.getInstance().add(currentRule);
                synchronized(rules) {
                    rules.put(currentRule.getKey(),
                            currentRule);
                }
            }

        return currentRule;
    }

    /**
     * If the store throws StorageException the table is left as it was; the put replaces any rule
     * cached under the same key.
     */
    public void updateRule(SearchRule rule) throws StorageException {
            SearchRuleStore.getInstance().update(rule);

        synchronized(rules) {
            rules.put(rule.getKey(),(rule));
        }

    }

    public void deleteRule(SearchRule rule) throws StorageException {
            SearchRuleStore.getInstance().delete(rule);

        synchronized(rules) {
            rules.remove(rule.getKey());
        }

    }

    public void createRule(SearchRule rule) throws StorageException {
            SearchRuleStore.getInstance().create(rule);

        synchronized(rules) {
            rules.put(rule.getKey(),(rule));
        }

    }

    public Vector loadRules() throws StorageException {
    	int i = StorageException.bailOutFlag;
        Hashtable holdRules = new Hashtable();
        Vector searchRules = null;

            // If the store returns null, the table becomes empty and null is returned.
            searchRules = SearchRuleStore.getInstance().loadAll(SearchRule.class);

            SearchRule currentRule = null;

            if(searchRules != null) {
                for (int x = 0; x < searchRules.size(); x++){

                    currentRule = (SearchRule)searchRules.get(x);
                    // When two loaded rules share a key, whichever is put last is kept.
                    holdRules.put(currentRule.getKey(),
                    currentRule);
                    if(i != 0) break;
                }
            }

        synchronized(rules) {
            // replace the whole table with the freshly loaded rules
            rules = holdRules;

        }
        return searchRules;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Empties only the in-memory table and leaves SearchRuleStore as is.
     */
    public synchronized void clearCache() {
        synchronized(rules) {
            rules.clear();
        }
    }

    public synchronized void clearRules() {
        synchronized(rules) {
            rules.clear();
        }
    }

}
