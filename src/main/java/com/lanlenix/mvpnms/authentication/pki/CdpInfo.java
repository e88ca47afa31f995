/*
 * Holds the address fields of one CRL distribution point, copied from a CRL source so that a
 * RetrieveRequest can carry them to the fetch. Only query and name can change after construction.
 */
package com.lanlenix.mvpnms.authentication.pki;

/**
 * Class that holds CDP-specific configuration
 * 
 */
public class CdpInfo {
	
	public static final int VALUE_ZERO  = 0;
	public static final int VALUE_ONE   = 1;
	public static final int VALUE_TWO   = 2;
	public static final int VALUE_THREE = 3;
	
	
	private int 	port;
	private int 	protocol;
	private String 	host;
	private String 	path;
	private String	query;
	/**
	 * This default of 3 is always replaced by the constructor argument.
	 */
	private int		ldapVersion = 3;
	private String	name;
	
	
	public CdpInfo(String host, int port, String path, String query, int protocol, int ldapVersion, String name) {
		
		this.port      	= port;
		this.protocol    = protocol;
		this.host       = host;
		this.path      	= path;
		this.query 	= query;
		this.ldapVersion    = ldapVersion;
		this.name		= name;
	}

	public String getQuery() {
		
		return this.query;
	}

	public String getHost() {
		
		return this.host;
	}

	public int getProtocol() {
		
		return this.protocol;
	}

	public String getPath() {
		
		return this.path;
	}
	
	public int getPort() {
		
		return this.port;
	}
	
	public int getLdapVersion() {
		
		return this.ldapVersion;
	}
	/**
	 * Query and name are the only fields that can change after construction.
	 */
	public void setQuery(String query) {
		this.query=query;
	}

	/**
	 * @return the name
	 */
	public String getName(){
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name){
		this.name=name;
	}
}
