/*
 * Key/value settings read from a properties file. Lookups, writes and toString all go to the inner
 * properties field, not to the table inherited from Properties. As a result the default
 * constructor yields an empty set, and entries put through inherited methods are not seen by
 * lookup.
 */
package com.lanlenix.xpi.assess.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyConfig extends Properties {
    
    private Properties properties = new Properties ();
    
    public PropertyConfig ()
    {
        super();        
    }
    
    public PropertyConfig ( String filename ) throws IOException, NullPointerException
    {
        properties.load ( new FileInputStream ( new File ( filename )));
    }
    
    public String lookup ( String key ) 
    {
        return properties.getProperty(key);
    }

    public String lookupWithDefault ( String key, String defaultValue ) 
    {
        return properties.getProperty(key, defaultValue );
    }
    
    public void setValueForKey(String key, String value)
    {
        properties.setProperty ( key, value );
    }
    
    public Properties getProperties() 
    {
        return properties;
    }
    
    @Override
    public String toString() 
    {
        return properties.toString ();
    }
    
}
