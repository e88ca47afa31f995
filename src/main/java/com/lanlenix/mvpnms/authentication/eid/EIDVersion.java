package com.lanlenix.mvpnms.authentication.eid;

class EIDVersion
    implements Comparable<EIDVersion>
{
	protected int[]			parts;

	final EIDOwner owner;

	public EIDVersion(EIDOwner owner, String version)
	    throws NumberFormatException
	{
		this.owner = owner;

		this.parts = new int[]{ 0, 0, 0, 0 };

		String[] partList = version.split("\\.");
		if (partList == null || partList.length < 0)
			return;

		for (int acc = 0; acc < partList.length && acc < this.parts.length; acc++)
			this.parts[acc] = Integer.parseInt(partList[acc]);
	}

	@Override
	public int compareTo(EIDVersion o)
	{
		// Returns the difference at the first unequal part, so 1.3 against 1.2 gives 1; owner
		// plays no part in the ordering.
		for (int a = 0; a < this.parts.length; a++)
		{
			int diff = (this.parts[a] - o.parts[a]);
			if (diff != 0)
				return (diff);
		}

		return (0);
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		for (int n : this.parts)
		{
			if (buffer.length() > 0)
				buffer.append(".");
			buffer.append(n);
		}

		return (buffer.toString());
	}
}
