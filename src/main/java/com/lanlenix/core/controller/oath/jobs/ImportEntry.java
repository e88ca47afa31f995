package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.linkcontrol.LcpOption;

/**
 * The result of importing or restoring one item: the object it concerns (its value), a message
 * (its reason) and, locally, the data that was handled.
 */
public class ImportEntry extends ResultItem
{
    /**
     * Starts empty, not null, so getData returns null only after setData(null).
     */
    private String data = "";

    public ImportEntry()
    {
        super();
    }

    public boolean parse(final LcpOption option)
    {
        return fromOption(option);
    }

    public String getData()
    {
        return data;
    }

    public void setData(final String data)
    {
        this.data = data;
    }

    /**
     * The reference is the inherited value and the message the inherited reason; this class adds
     * only data.
     */
    public String getObjectReference()
    {
        return getValue();
    }

    public void setObjectReference(final String reference)
    {
        setValue(reference);
    }

    public String getMessage()
    {
        return getReason();
    }

    public void setMessage(final String message)
    {
        setReason(message);
    }
}
