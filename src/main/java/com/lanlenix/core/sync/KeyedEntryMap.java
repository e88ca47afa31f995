/*
 * Holds TaggedValue entries grouped by an Integer code in a MultiValueTable; put wraps each value
 * with an int tag, and remove deletes the first entry under a code whose value is the same object.
 */
package com.lanlenix.core.sync;

import com.lanlenix.core.util.MultiValueTable;

import java.util.Iterator;

public class KeyedEntryMap
{
    private MultiValueTable table;

    {
        table = new MultiValueTable(1, (float) 0.75);
    }

    public KeyedEntryMap()
    {
    }

    public void put(Integer code, Object value, int index)
    {
        table.add(code, new TaggedValue(value, index));
    }

    public void remove(Integer code, Object value)
    {
        int flag = ChannelThread.guard;
        for (Iterator iter = table.valuesIterator(code);
        iter.hasNext();) {
            TaggedValue tag = (TaggedValue) iter.next();

            // Comparison is by identity, so an equal but distinct object is not removed.
            if (tag.getValue() == value) {
                table.remove(code, tag);

                break;
            }
         
            if (flag != 0) {
                break;
            }
        }
    }

    public Iterator iterator(Integer code)
    {
        return table.valuesIterator(code);
    }

    public void clear()
    {
        table.clear();
    }
}
