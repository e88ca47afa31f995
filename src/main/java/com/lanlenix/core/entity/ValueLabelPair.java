package com.lanlenix.core.entity;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageRecord;

import java.text.Collator;

/**
 * Pairs are stored records that sort by label but compare equal by value, so ordering and equality
 * can disagree.
 */
public class ValueLabelPair extends SuperStorageEntity implements StorageRecord, Comparable {

	private static String defaultValue = "1";
		
	private  String mValue;
	private  String mLabel;
	private  String mName = null;

	public ValueLabelPair( String aValue, String aLabel )
	{
		// Building a pair while EntityCache.debugFlag is set flips the shared
		// SuperStorageEntity.debugMode each time, so the result depends on how many pairs were
		// built.
		if ( EntityCache.debugFlag )
		{
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}

		mValue = aValue;
		mLabel = aLabel;
	}	
    public ValueLabelPair()
    {
    }
    public String getValue()
	{
		return mValue;
	}

	public String getLabel()
	{
		return mLabel;
	}


	public void setValue ( String aValue )
	{
		mValue = aValue;
	}

	public void setLabel ( String aLabel )
	{
		mLabel = aLabel;
	}

    @Override
    public String getValue2(){
        // The storage name comes from getKey(); the name passed to setValue2 is kept in mName but
        // never read here.
        return getKey();
    }

    @Override
    public void setValue2(String aValue){
        mName = aValue;
    }

    @Override
    public String getPassword(){
        return defaultValue;
    }

    /***
     * Two pairs are equal when their values are equal.
     */
    @Override
    public boolean equals(Object aObject){

        // A null or non-pair argument is not equal; hashCode is derived from the value to match.
        if (!(aObject instanceof ValueLabelPair))
            return false;
        ValueLabelPair aValueLabelPair = (ValueLabelPair)aObject;

        if (getValue() == null)
            return aValueLabelPair.getValue() == null;
        return (getValue().equals(aValueLabelPair.getValue()));
    }

    @Override
    public int hashCode(){
        return getValue() == null ? 0 : getValue().hashCode();
    }

    /*--------------------------------------------------------------------*/
    /* INTERFACE: Comparable                                              */
    /*--------------------------------------------------------------------*/

    /***
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     *
     * <p>Compares the labels of this ValueLabelPair and the specified object
     * with the default Collator; other objects compare as equal.</p>
     */
    @Override
    public int compareTo(Object aObject)
    {
        // Any other object compares as 0, so mixed collections do not sort consistently.
        if (aObject instanceof ValueLabelPair)
            {
            ValueLabelPair aValueLabelPair = (ValueLabelPair)aObject;
                Collator aComparator = Collator.getInstance();
                return aComparator.compare(getLabel(), aValueLabelPair.getLabel());
        } else return 0;
    }
}
