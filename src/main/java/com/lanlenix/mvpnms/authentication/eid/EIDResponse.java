/*
 * Carries one eID service reply: code, name, status, texts and a property list, plus a lookup that
 * finds a property value by name.
 */
package com.lanlenix.mvpnms.authentication.eid;

import se.sll.www.Property;
import se.sll.www.Status;

public class EIDResponse
{
	private String code;
	private String name;
	private Status status;
	private String reference;
	private String detail;
	private String message;
	private String title;
	private Property[] properties;

	public Property[] getProperties()
	{
		return properties;
	}

	public void setProperties(Property[] properties)
	{
		this.properties = properties;
	}

	public String getAttributeValue(String locator)
	{

		// Scans in array order and returns the first property whose name equals the locator
		// ignoring case, so later duplicates are never reached; null entries and null names are
		// skipped. Null comes back when there are no properties or no match, and can also be a
		// matching property's own value.
		if (this.properties != null && this.properties.length > 0)
			for (Property p : this.properties)
				if (p != null && p.getName() != null && p.getName().equalsIgnoreCase(locator))
					return (p.getValue());

		return (null);
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getReference()
	{
		return reference;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public String getDetail()
	{
		return detail;
	}

	public void setDetail(String detail)
	{
		this.detail = detail;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
