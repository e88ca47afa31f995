/*
 * Holds one authentication record in four typed slots of the AttributeEntity base: a mechanism id,
 * the time of authentication, a maximum inactive time and an expiry flag. Each setter boxes its
 * value into one slot and then marks all four slots changed, so any single update flags the whole
 * record. Getters unbox and fall back to a fixed default when a slot is empty. Both constructors
 * define every slot's type before any value is written.
 */
package com.lanlenix.core.session;

public class AuthenticationMethod extends AttributeEntity
{
        /**
         * Slot indices 0 to 3, matching the capacity of 4 passed to the base constructor.
         */
        private static final int mechIdSlot = 0;
	private static final int timeOfAuthSlot = 1;
	private static final int maxInactSlot = 2;
	private static final int expiryWillSlot = 3;
	@Override
	public void onAccess(){}
	public AuthenticationMethod()
	{
		// The base is sized for four slots, and each slot gets its type before anything reads or
		// writes it.
		super(4);
		defineAttribute(mechIdSlot,TYPE_INTEGER);
		defineAttribute(timeOfAuthSlot,TYPE_LONG);
		defineAttribute(maxInactSlot,TYPE_LONG);
		defineAttribute(expiryWillSlot,TYPE_BOOLEAN);
	}

	public AuthenticationMethod(int mechId, long maxInact, long authtime, boolean willExpiring)
	{
		super(4);
		defineAttribute(mechIdSlot,TYPE_INTEGER);
		defineAttribute(timeOfAuthSlot,TYPE_LONG);
		defineAttribute(maxInactSlot,TYPE_LONG);
		defineAttribute(expiryWillSlot,TYPE_BOOLEAN);

		// Every setter calls notifyChanged, so a freshly built record has all four slots marked
		// changed.
		setMechId(mechId);
		setMaxInactiveTime(maxInact);
		setTimeOfAuth(authtime);
		setExpiryOfWill(willExpiring);

	}


	public boolean isExpiryOfWill()
	{
		Boolean result = (Boolean)super.getAttribute(expiryWillSlot);
		if(result != null)
		{
			return result.booleanValue();
		}
		// An empty slot reads as false.
		return false;
	}


	public long getMaxInactiveTime()
	{
		Long result = (Long)super.getAttribute(maxInactSlot);
		if(result != null)
		{
			return result.longValue();
		}
		// An unset maximum inactive time reads as Long.MAX_VALUE rather than 0.
		return Long.MAX_VALUE;
	}


	public int getMechId()
	{
		Integer result = (Integer)super.getAttribute(mechIdSlot);
		if(result != null)
		{
			return result.intValue();
		}
		// An unset mechanism id reads as -1, which the session's lookup by id compares against.
		return -1;
	}


	public long getTimeOfAuth()
	{
		Long result = (Long)super.getAttribute(timeOfAuthSlot);
		if(result != null)
		{
			return result.longValue();
		}
		// An unset authentication time reads as 0.
		return 0;
	}


	public void setExpiryOfWill(boolean value)
	{
		super.setAttribute(new Boolean(value), expiryWillSlot);
		notifyChanged();
	}

	/**
	 * Marks all four slots rather than only the one just set, so a change to any field reports the
	 * full record.
	 */
	private void notifyChanged()
	{
		markChanged(expiryWillSlot);
		markChanged(timeOfAuthSlot);
		markChanged(maxInactSlot);
		markChanged(mechIdSlot);
	}


	public void setMaxInactiveTime(long value)
	{
		super.setAttribute(new Long(value), maxInactSlot);
		notifyChanged();
	}


	public void setMechId(int value)
	{
		super.setAttribute(new Integer(value), mechIdSlot);
		notifyChanged();
	}

	public void setTimeOfAuth(long value)
	{
		super.setAttribute(new Long(value), timeOfAuthSlot);
		notifyChanged();
	}


	@Override
	public String toString()
	{
		// Indented with tabs for nesting inside a larger report, and read through the getters, so
		// empty slots print their defaults.
		StringBuffer sb = new StringBuffer();

		sb.append("\t\tAuthenticationMethod\n");

		sb.append("\t\t\tmax inact time"+"\t"+ this.getMaxInactiveTime()+"\n");

		sb.append("\t\t\tmech id"+"\t"+ this.getMechId()+"\n");

		sb.append("\t\t\ttime of auth"+"\t"+ this.getTimeOfAuth()+"\n");

		sb.append("\t\t\texpr of will"+"\t"+ this.isExpiryOfWill()+"\n");

		return sb.toString();
	}

	/**
	 * Copies through the getters, so an empty slot in the source is stored here as its default,
	 * e.g. an unset mechanism id becomes an explicit -1.
	 */
	public void copyFrom(AuthenticationMethod method) {
		this.setExpiryOfWill(method.isExpiryOfWill());
		this.setMaxInactiveTime(method.getMaxInactiveTime());
		this.setMechId(method.getMechId());
		this.setTimeOfAuth(method.getTimeOfAuth());
	}

}
