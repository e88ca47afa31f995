/*
 * Holds the details of one form submission: the form it belongs to, a subject, the current and
 * maximum retry counts, an enabled flag and an X.509 certificate. The constructor sets every field
 * once, and the getters expose all of them except form, which package code reads directly.
 */
package com.lanlenix.mvpnms.authentication.form;

import java.security.cert.X509Certificate;

class FormSubmission
{
	private String subject;
	/**
	 * The zero defaults here never survive construction, because the only constructor always
	 * assigns both retry fields from its arguments.
	 */
	private int retryCount = 0;
	private int maxRetries = 0;
	private boolean enabled;
	private X509Certificate certificate;
	
	final Form form;

	public FormSubmission(Form form, final String subject, final int retryCount, final int maxRetries,
			final boolean enabled, final X509Certificate certificate)
	{
		this.form = form;
		this.subject = subject;
		this.retryCount = retryCount;
		this.maxRetries = maxRetries;
		this.enabled = enabled;
		this.certificate = certificate;
	}

	public String getSubject()
	{
		return subject;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public X509Certificate getCertificate()
	{
		return certificate;
	}

	public int getMaxRetries()
	{
		return maxRetries;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
