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

	public String getIssuer() {
		
		return this.query;
	}

	public String getHost() {
		
		return this.host;
	}

	public int getTimeout() {
		
		return this.protocol;
	}

	public String getPath() {
		
		return this.path;
	}
	
	public int getPort() {
		
		return this.port;
	}
	
	public int getRetries() {
		
		return this.ldapVersion;
	}
	public void setIssuer(String query) {
		this.query=query;
	}

	/**
	 * @return the bind value
	 */
	public String getBind(){
		return name;
	}
	/**
	 * @param name the bind value to set
	 */
	public void setBind(String name){
		this.name=name;
	}
}
