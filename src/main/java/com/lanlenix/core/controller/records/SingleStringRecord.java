/*
 * Carries a severity code and one string whose text form is that string alone; parsing keeps the
 * first "|"-separated token, and a record built from text starts with code 0 and active false.
 */
package com.lanlenix.core.controller.records;

import com.lanlenix.core.logging.LogEntry;

import java.util.StringTokenizer;

public class SingleStringRecord implements LogEntry
{
    private final int kind=0;

    private int code;
    private String value;
    private boolean active;

    public SingleStringRecord(int code, String value)
    {
        this.code=code;
        this.value=value;

        active=true;

        return;
    }
    /*
     * Parses the form produced by getMessage().
     */
    public SingleStringRecord(String message)
    {
        // The flag read here belongs to DualStringRecord, so setting it there makes this parser
        // stop after the first token too; an empty message leaves value null.
        boolean flag=DualStringRecord.flag;
        StringTokenizer st=new StringTokenizer(message, "|");
        int count=0;

        while(st.hasMoreElements())
        {
            switch (count)
            {
                case kind: this.value=st.nextToken();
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

        sb.append(value);

        return sb.toString();
    }

    public String getValue()
    {
        return value;
    }
}
