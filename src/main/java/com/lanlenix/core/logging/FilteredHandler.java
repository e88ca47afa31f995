/*
 * Abstract JDK Handler that stores a filter pattern string alongside the prefixes
 * LogNames.splitList splits from it; the count and index getters read that array, so
 * setFilterPattern must run before them.
 */
package com.lanlenix.core.logging;

import java.util.logging.Handler;

public abstract class FilteredHandler extends Handler {

    private String filter;
    private String[] filterPrefixes;
    
    
    public String getFilterPattern() {
        return filter;
    }
    
    public String getFilterPrefix( int index ) {
        return filterPrefixes[index];
    }
    
    public int getFilterCount() {
        return filterPrefixes.length;
    }
    
    public void setFilterPattern( String filter ) throws LoggingException {
        this.filter = filter;
        this.filterPrefixes = LogNames.splitList( filter );
    }
}
