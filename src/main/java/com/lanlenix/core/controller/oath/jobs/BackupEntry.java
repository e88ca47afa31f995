package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.linkcontrol.LcpOption;

/**
 * One row of an OATH backup: the type id of the table it comes from and the row encoded as text.
 * Its value is "typeId:data".
 */
public class BackupEntry extends ResultItem
{
    /**
     * Example: typeId 12 with data "a:b" gives the value "12:a:b".
     */
    public BackupEntry(final int typeId, final String data)
    {
        super(typeId + ":" + data);
    }

    /**
     * Reads an entry sent over the link, either a result option or a bare value option.
     */
    public BackupEntry(final LcpOption option)
    {
        super();
        // Starts as SUCCESS. A failed read turns it into FAIL.
        setOutcome(Outcome.SUCCESS);
        if (!fromOption(option))
        {
            setOutcome(Outcome.FAIL);
        }
    }

    /**
     * @return the type id of the entry, or -1 if the value carries none
     */
    public int getTypeId()
    {
        String value = getValue();
        int colon = value.indexOf(':');
        // A value with no colon, or an empty prefix like ":abc", has no type id.
        if (colon <= 0)
        {
            return -1;
        }
        try
        {
            return Integer.parseInt(value.substring(0, colon));
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /**
     * @return the encoded row
     */
    public String getData()
    {
        String value = getValue();
        // Splits at the first colon only, so "12:a:b" gives "a:b". Without a colon the whole value
        // comes back.
        return value.substring(value.indexOf(':') + 1);
    }

    public boolean isFailed()
    {
        return Outcome.FAIL == getOutcome();
    }

    /**
     * A partial entry is one whose outcome is not known yet; more data follows.
     */
    public boolean isPartial()
    {
        return Outcome.NOT_KNOWN == getOutcome();
    }
}
