package com.lanlenix.core.controller.oath.jobs;

/**
 * A token item carrying an outcome and a reason.
 */
public abstract class ResultItem extends TokenItem
{
    private Outcome outcome = Outcome.NOT_KNOWN;

    private String reason = "";

    public ResultItem()
    {
        outcome = Outcome.NOT_KNOWN;
        reason = "";
    }

    protected ResultItem(final String value)
    {
        super(value);
        // Items built from a value start as SUCCESS, while default-built ones start as NOT_KNOWN.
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

    @Override
    public String toString()
    {
        return getOutcome() + " " + getValue() + " " + getReason();
    }
}
