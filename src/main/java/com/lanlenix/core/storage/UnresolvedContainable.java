/*
 * Wraps a DOM element, kept in a transient field and returned as given; clear does nothing.
 */
package com.lanlenix.core.storage;

import org.w3c.dom.Element;

public class UnresolvedContainable implements StorageResettable
{
    private transient Element mElement = null;



    public UnresolvedContainable(Element element)
    {
        mElement = element;
    }

    public Element getElement()
    {
        return mElement;
    }

    @Override
    public void clear() {}
}
