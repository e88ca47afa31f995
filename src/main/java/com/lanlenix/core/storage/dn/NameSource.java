package com.lanlenix.core.storage.dn;

/**
 * Describes one directory source: where it is reached, how to log in to it, and whether it may be
 * used.
 */
public interface NameSource {
	
	/** Get address of the directory source */
	public String getAddress();
	
	/** Get flag indicating whether to use Secure Socket layer */
	public boolean isSecure();
	
	/** get port number */
	public int getPort();
	
	/** get flag indicating whether this source is active */
	public boolean isActive();
	
	/** Get user name */
	public String getUser();

	/** Get flag indicating whether source is valid */
	public boolean isValid();
	
	/** Get target password */
	public String getPassword();

	/** Get source domain */
	public String getDomain();

	/** Get the URL the source is reached on */
	public String getUrl();

	/** Get the user ID to log in with */
	public String getUserId();

	/** Get the timeout in seconds */
	public int getTimeout();

	/** Get the search size limit */
	public String getLimit();

	/** Get the name of the service */
	public String getServiceName();

	/** Switch to the other server; false when there is none */
	public boolean switchServer();
	
}
