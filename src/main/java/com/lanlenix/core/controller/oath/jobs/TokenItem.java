/*
 * A single token value, empty by default, that converts to and from an option carrying the value
 * as text.
 */
package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;

public class TokenItem
{
    private String value = "";

    public TokenItem()
    {
        value = "";
    }

    public TokenItem(final String value)
    {
        this.value = value;
    }

    public LcpOption toLcpValue()
    {
        LcpOption option = new LcpOption(34, new ByteValue(getValue()));
        return option;
    }

    public boolean fromLcpValue(final LcpOption option)
    {
        // Returns true for any option it can read; the bytes are decoded with the platform default
        // charset.
        setValue(new String(option.getLCPStringValue().getBytes()));
        return true;
    }

    /**
     * @return the value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value)
    {
        this.value = value;
    }
}
