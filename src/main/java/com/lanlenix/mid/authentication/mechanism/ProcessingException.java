package com.lanlenix.mid.authentication.mechanism;

/**
 * A custom exception that is used to communicate back to caller
 * about failures. 
 */
public class ProcessingException extends Exception
{
	/**
	 * The message is the only detail carried back to the caller.
	 */
	public ProcessingException(String message)
	{
		super(message);
	}
}//end class ProcessingException
