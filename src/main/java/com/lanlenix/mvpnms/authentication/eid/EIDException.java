/*
 * Checked exception for eID failures, built with at most a message; no cause constructor.
 */
package com.lanlenix.mvpnms.authentication.eid;

public class EIDException
    extends Exception
{
	private static final long serialVersionUID = -6456271524319795450L;

	public EIDException()
    {
        super();
    }

    public EIDException(String message)
    {
        super(message);
    }
}
