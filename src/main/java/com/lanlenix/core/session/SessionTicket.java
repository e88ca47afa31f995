package com.lanlenix.core.session;

import com.lanlenix.core.util.text.StringUtil;

import java.util.Date;

/**
 * The SessionTicket class is used to contain the ticket string and
 * additional meta information such as Timestamp, username and otherwise.
 *
 */

public class SessionTicket extends AttributeEntity {

	private static final int ticketStringSlot  = 0;
	private static final int timestampSlot  = 1;
	private static final int usernameSlot  = 2;
	private static final int persistentSlot  = 3;
	
	public SessionTicket() {
		super(4);
		super.defineAttribute(ticketStringSlot, TYPE_STRING);
		super.defineAttribute(timestampSlot, TYPE_LONG);
		super.defineAttribute(usernameSlot, TYPE_STRING);
		super.defineAttribute(persistentSlot, TYPE_BOOLEAN);
		// The timestamp is fixed at creation; its setter is private.
		setTimestamp(new Date().getTime());
		setPersistent(false);
	}
	
	/**
	 * Accessor to set the ticket string
	 * 
	 * @param aTicketString
	 * 			-The ticket string
	 */
	public void setTicketString(String aTicketString) {
		try
		{
			if(StringUtil.isNullOrEmpty(aTicketString))
			{
				// Empty strings are rejected too, although the message mentions only null.
				throw new java.lang.IllegalArgumentException("ticketString may not be null");
			}
			
		}
		catch (java.lang.IllegalArgumentException e)
		{
			throw e;
		}
		
		super.setAttribute(aTicketString, ticketStringSlot);		
	}
	
	/**
	 * Accessor to get the ticket string
	 * 
	 * @return
	 * 		- The ticket string associated with this object.
	 */
	public String getTicketString() {
		return (String)super.getAttribute(ticketStringSlot);		
	}	
	/**
	 * Accessor to set the timestamp
	 * 
	 * @param aMillisecondsSinceEpoch
	 * 		- The timestamp
	 */
	private void setTimestamp(long aMillisecondsSinceEpoch) {
		super.setAttribute(Long.valueOf(aMillisecondsSinceEpoch), timestampSlot);		
	}	
	/**
	 * Accessor to get the timestamp
	 * 
	 * @return
	 * 		- The timestamp associated with this object.
	 */
	public Long getTimestamp() {
		return (Long)super.getAttribute(timestampSlot);		
	}
	
	/**
	 * Accessor to set the username
	 * 
	 * @param aUsername
	 * 		- The username
	 */
	public void setUsername(String aUsername) {
		try
		{
			if(StringUtil.isNullOrEmpty(aUsername))
			{
				throw new java.lang.IllegalArgumentException("username may not be null");
			}
		}
		catch (java.lang.IllegalArgumentException e)
		{
			throw e;
		}
		
		super.setAttribute(aUsername, usernameSlot);		
	}
	
	/**
	 * Accessor to get the username
	 * 
	 * @return
	 * 		- The username associated with this object.
	 */
	public String getUsername() {
		return (String)super.getAttribute(usernameSlot);		
	}
	
	/**
	 * Accessor to set the "persistent" boolean flag.
	 * 
	 * @param aFlag
	 * 		-The boolean (true, false) for the "persistent" flag.
	 */
	public void setPersistent(boolean aFlag) {
		super.setAttribute(Boolean.valueOf(aFlag), persistentSlot);
	}
	
	/**
	 * Accessor to get the persistent flag.
	 * 
	 * @return
	 * 		- the Boolean representing whether or not this ticket is persistent or not.
	 */
	public boolean isPersistent() {
		// Unboxing throws NullPointerException if the slot is empty; the constructor always fills
		// it.
		return (Boolean)super.getAttribute(persistentSlot);	
	}	
	
	@Override
	void onAccess()
	{
		//no implementation needed
	}

	@Override
	public String toString() {
		return this.getTimestamp() + " - " + this.getTicketString();
	}

	@Override
	public int hashCode() {
		String ticketString = this.getTicketString();
		return (ticketString == null) ? 0 : ticketString.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		try
		{
			if ((null == other)) 
			{
				return false;
			}
		}
		catch (java.lang.IllegalArgumentException e)
		{
			throw e;
		}
			 
		try
		{
			if ((other == this)) 
			{
				return true;
			}
		}
		catch (java.lang.IllegalArgumentException e)
		{
			throw e;
		}
			 
		try
		{
			if (!(other instanceof SessionTicket)) 
			{
				return false;
			}
		}
		catch (java.lang.IllegalArgumentException e)
		{
			throw e;
		}
			 
		
		SessionTicket tempSessionTicket = (SessionTicket)other;
		
		/**
		 * 	-Timestamps are not compared.
		 * 	-Usernames are compared case-insensitively.
		 */
		try
		{
			// Throws NullPointerException if either ticket string or this username is unset.
			if (!this.getTicketString().equals(tempSessionTicket.getTicketString())) 
			{
				return false;
			}
			else 
			if (!this.getUsername().equalsIgnoreCase(tempSessionTicket.getUsername())) 
			{
				return false;
			} 
		}
		catch (java.lang.IllegalArgumentException e)
		{
			throw e;
		}

		return true;
	}
	
}
