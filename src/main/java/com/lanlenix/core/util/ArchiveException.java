/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package com.lanlenix.core.util;

public class ArchiveException extends Exception {
	public ArchiveException()
	{
		super();
	}
	public ArchiveException(String msg)
	{
		super(msg);
	}
	public ArchiveException(String msg, Throwable cause)
	{
		super(msg,cause);
	}
	public ArchiveException(Throwable cause)
	{
		super(cause);
	}
}
