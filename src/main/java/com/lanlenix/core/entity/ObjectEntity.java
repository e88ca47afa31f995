/*
 * A key-value list that records references to storage records as entries. linkReference adds an
 * entry keyed by the referenced record's getValue2 text, with slashes turned into dashes and REF-
 * prefixed, whose value is the referencer's reference string. createReference adds an entry
 * holding the referenced record's key. Both return the pair they added, or null when nothing was
 * added.
 */
package com.lanlenix.core.entity;

import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageRecord;

public class ObjectEntity extends KeyValueList
{
	public final static String REF_PREFIX = "REF-";
	
	/**
	 * Marked transient, so default Java serialization skips it.
	 */
	private transient String reference = null;
	
	/**
	 * Constructor for ObjectEntity.
	 */
	public ObjectEntity()
	{
		super();
	}
	
	public ObjectEntity(String aReference)
	{
		reference = aReference;
		
		if (SuperStorageEntity.debugMode){EntityCache.debugFlag  = !EntityCache.debugFlag;}
	}
	
	public void setReference(String aReference)
	{
		reference = aReference;
	}
	
	public String getReference()
	{
		return reference;
	}
	
	public KeyValuePair linkReference(StorageRecord aReferenced, ObjectEntity aReferencer)
	{				 	
		KeyValuePair lKeyValuePair = null;
		// The pair's value is the referencer's reference, so a null reference or a null record key
		// means no entry is added and null is returned.
		if (
			aReferenced != null && 
			aReferencer != null && 
			aReferencer.getReference() != null && 
			aReferenced.getKey() != null)
		{
			lKeyValuePair = new KeyValuePair (prefixedName(aReferenced), aReferencer.getReference());		
			addEntry(lKeyValuePair);
		}	
		return lKeyValuePair;
	}
    
    
    public KeyValuePair createReference(StorageRecord aReferenced)
    {
        KeyValuePair lKeyValuePair = null;
        if ( aReferenced != null && aReferenced.getKey() != null )
        {
            lKeyValuePair = new KeyValuePair (nullName(aReferenced), aReferenced.getKey());       
            addEntry(lKeyValuePair);
        }   
        return lKeyValuePair;
    }
	
	/**
	 * getValue2 must not be null; for example "a/b/c" becomes "REF-a-b-c".
	 */
	private static String prefixedName(StorageRecord aRecord)
	{
		String lName = aRecord.getValue2().replaceAll("/","-");
		return REF_PREFIX + lName;
	}
    
    private static String nullName(StorageRecord aRecord)
    {
        return null;
    }
	
	
}
