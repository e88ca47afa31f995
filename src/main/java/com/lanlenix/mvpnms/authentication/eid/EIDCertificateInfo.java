/*
 * Holds the details of one eID certificate as plain mutable fields, each with a getter and a
 * setter, together with an X509Certificate. Nothing is validated or derived: the expiry date and
 * serial number stay as text, and each value reads back as last set, or as null or 0 if never set.
 */
package com.lanlenix.mvpnms.authentication.eid;

import java.security.cert.X509Certificate;

public class EIDCertificateInfo
{
	private int			type;
	private int			flags;
	private String		expireDate;
	private String		serialNumber;
	private String		commonName;
	private String		organizationName;
	private String		countryName;
	/**
	 * The caller's array itself is stored and returned without copying, so later changes to it
	 * show through getNames.
	 */
	private String[]	names;
	private String		email;
	private String		issuerName;
	private String 		surname;
	private String		givenName;
	/**
	 * Setting it does not refresh the separate name and date fields, so keeping both consistent is
	 * the caller's job.
	 */
	private X509Certificate certificate;

	public String[] getNames()
	{
		return names;
	}

	public void setNames(String[] names)
	{
		this.names = names;
	}

	public String getCountryName()
	{
		return countryName;
	}

	public void setCountryName(String countryName)
	{
		this.countryName = countryName;
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public String getExpireDate()
	{
		return expireDate;
	}

	public void setExpireDate(String expireDate)
	{
		this.expireDate = expireDate;
	}

	public String getCommonName()
	{
		return commonName;
	}

	public void setCommonName(String commonName)
	{
		this.commonName = commonName;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getGivenName()
	{
		return givenName;
	}

	public void setGivenName(String givenName)
	{
		this.givenName = givenName;
	}

	public String getSurname()
	{
		return surname;
	}

	public void setSurname(String surname)
	{
		this.surname = surname;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public String getOrganizationName()
	{
		return organizationName;
	}

	public void setOrganizationName(String organizationName)
	{
		this.organizationName = organizationName;
	}

	public void setCertificate(X509Certificate certificate)
	{
		this.certificate = certificate;
	}

	public X509Certificate getCertificate()
	{
		return certificate;
	}

	public String getIssuerName()
	{
		return issuerName;
	}

	public void setIssuerName(String issuerName)
	{
		this.issuerName = issuerName;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

}
