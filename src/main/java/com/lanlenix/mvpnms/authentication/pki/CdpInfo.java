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
	private int 	timeout;
	private String 	host;
	private String 	path;
	private String	issuer;
	private int		retries = 3;
	private String	bind;
	
	
	public CdpInfo(String host, int port, String path, String issuer, int timeout, int retries, String bind) {
		
		this.port      	= port;
		this.timeout    = timeout;
		this.host       = host;
		this.path      	= path;
		this.issuer 	= issuer;
		this.retries    = retries;
		this.bind		= bind;
	}

	public String getIssuer() {
		
		return this.issuer;
	}

	public String getHost() {
		
		return this.host;
	}

	public int getTimeout() {
		
		return this.timeout;
	}

	public String getPath() {
		
		return this.path;
	}
	
	public int getPort() {
		
		return this.port;
	}
	
	public int getRetries() {
		
		return this.retries;
	}
	public void setIssuer(String iss) {
		this.issuer=iss;
	}

	/**
	 * @return the bind value
	 */
	public String getBind(){
		return bind;
	}
	/**
	 * @param bind the bind value to set
	 */
	public void setBind(String bind){
		this.bind=bind;
	}
}
