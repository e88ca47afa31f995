/*
 * Pairs a severity code with a name and a long stamp written as "name|stamp" text; for example
 * "job|42" parses back to name "job" and stamp 42, leaving code 0 and active false. Parsing both
 * reads DualStringRecord's static flag and, while SuperStorageEntity.debugMode is true, writes it.
 */
package com.lanlenix.core.controller.records;

import com.lanlenix.core.logging.LogEntry;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.StringTokenizer;

public class StringLongRecord implements LogEntry
{
    private final int version=1;

    private final int kind=0;
    private int code;
    private String name;
    private long stamp;
    private boolean active;
    
    public StringLongRecord(int code, String name, long stamp)
    {
        this.code=code;
        this.name=name;
        this.stamp=stamp;

        active=true;
        return;
    }
    /*
     * Parses the "name|stamp" form produced by getMessage().
     */
    public StringLongRecord(String message)
    {
        boolean flag=DualStringRecord.flag;

        StringTokenizer st=new StringTokenizer(message, "|");
        int count=0;

        while(st.hasMoreElements())
        {
            switch (count)
            {
                case kind: this.name=st.nextToken();
                    if (flag)
                    {
                        // With the flag set, both tokens are read in the first pass before the
                        // loop breaks; a stamp that is not a decimal long makes Long.parseLong
                        // throw NumberFormatException, and with the flag clear a message without a
                        // stamp leaves it 0.
                        this.stamp=Long.parseLong(st.nextToken());
                    }
                    break;
                case 1:    this.stamp=Long.parseLong(st.nextToken());
                    break;
                default:   break;
            }
            count++;
            if (flag) break;
        }
        if (SuperStorageEntity.debugMode)
        {
            // The new value is the opposite of flag as read at entry, not of the field's current
            // value, and it is written only while debugMode is true.
            DualStringRecord.flag= !flag;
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
        sb.append(stamp);

        return sb.toString();
    }

    public long getStamp()
    {
        return stamp;
    }

    public String getName()
    {
      return name;
    }
}
