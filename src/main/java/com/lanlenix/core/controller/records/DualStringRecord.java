/*
 * Holds a severity code and two strings, written as "name|value" text and parsed back, so "a|b"
 * gives name "a" and value "b"; StringTokenizer skips empty tokens, so "|b" gives name "b". The
 * text constructor leaves code 0 and active false. The static flag, also read by the other record
 * parsers, changes how parsing runs.
 */
package com.lanlenix.core.controller.records;

import com.lanlenix.core.logging.LogEntry;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.StringTokenizer;

public class DualStringRecord implements LogEntry
{
    private final int version=1;

    /**
     * Being final with a constant initializer, kind is a compile-time constant, which lets it
     * label a switch case as 0.
     */
    private final int kind=0;
    private int code;
    private String name, value;
    private boolean active;
    public static boolean flag;

    public DualStringRecord(int code, String name, String value)
    {
        this.code=code;
        this.name=name;
        this.value=value;

        active=true;
        return;
    }
    /*
     * Parses the "name|value" form produced by getMessage().
     */
    public DualStringRecord(String message)
    {
        boolean flag=DualStringRecord.flag;

        StringTokenizer st=new StringTokenizer(message, "|");
        int count=0;

        while(st.hasMoreElements())
        {
            switch (count)
            {
                case kind: this.name=st.nextToken();
                    // With flag set, both tokens are read in the first pass before the loop
                    // breaks, and each such parse inverts SuperStorageEntity.debugMode; a
                    // one-token message then makes the second nextToken throw
                    // NoSuchElementException.
                    if (flag)
                    {
                        SuperStorageEntity.debugMode= !SuperStorageEntity.debugMode;
                        this.value=st.nextToken();
                    }
                    break;
                case 1:    this.value=st.nextToken();
                    break;
                default:   break;
            }
            count++;
            if (flag) break;
        }
        return;
    }

    @Override
    public int getSeverity()
    {
        return code;
    }

    @Override
    public boolean isEnabled()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active=active;
        return;
    }

    @Override
    public String getMessage()
    {
        StringBuffer sb=new StringBuffer();

        sb.append(name);
        sb.append("|");
        sb.append(value);

        return sb.toString();
    }

    public String getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }
}
