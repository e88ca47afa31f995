/*
 * An immutable pairing of an object with an int tag, as stored by KeyedEntryMap.put.
 */
package com.lanlenix.core.sync;

public class TaggedValue
{
    private Object value;
    private int tag;

    public TaggedValue(Object value, int tag)
    {
        this.value = value;
        this.tag = tag;
    }

    public Object getValue()
    {
        return value;
    }

    public int getTag()
    {
        return tag;
    }
}
