/*
 * Extends TokenItem with an outcome and a reason and converts all three to and from one option
 * whose text holds the outcome name, value and reason on separate lines.
 */
package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;

public abstract class ResultItem extends TokenItem
{
    private Outcome outcome = Outcome.NOT_KNOWN;

    private String reason = "";

    public ResultItem()
    {
        outcome = Outcome.NOT_KNOWN;
        reason = "";
    }

    /**
     * Creating with a value marks the item SUCCESS, while the no-argument form leaves it
     * NOT_KNOWN.
     */
    protected ResultItem(final String value)
    {
        super(value);
        outcome = Outcome.SUCCESS;
    }

    public Outcome getOutcome()
    {
        return outcome;
    }

    public void setOutcome(Outcome outcome)
    {
        this.outcome = outcome;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    /**
     * The result as a list option (267): outcome, value and reason, one per line.
     */
    public LcpOption toOption()
    {
        return new LcpOption(267, new ByteValue(getOutcome().name() + '\n' + getValue() + '\n' + getReason()));
    }

    /**
     * Reads a result written by toOption; an option holding only a value keeps the outcome.
     */
    protected boolean fromOption(final LcpOption option)
    {
        if (null == option)
        {
            return false;
        }
        // The bytes are decoded with the platform default charset.
        String text = new String(option.getLCPStringValue().getBytes());
        // The limit of 3 keeps any further newlines inside the reason; e.g. "FAIL\nabc\nbad\nline"
        // gives outcome FAIL, value abc and reason "bad\nline".
        String[] parts = text.split("\n", 3);
        // With fewer than three parts the whole text becomes the value, and the outcome and reason
        // stay as they were.
        if (parts.length < 3)
        {
            setValue(text);
            return true;
        }
        try
        {
            setOutcome(Outcome.valueOf(parts[0]));
        }
        catch (IllegalArgumentException e)
        {
            // An unknown outcome name fails the read before the value and reason are changed.
            return false;
        }
        setValue(parts[1]);
        setReason(parts[2]);
        return true;
    }

    @Override
    public String toString()
    {
        return getOutcome() + " " + getValue() + " " + getReason();
    }
}
