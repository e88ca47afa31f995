package com.lanlenix.xpi.ws.oath;

import java.io.Serializable;

/**
 * An OATH token as a web-service client names it: its provider and its token id.
 */
public class OATHToken implements Serializable {

	private Provider provider;
	private String tokenId;

	/**
	 * Both fields stay null until set. Nothing here ties the token id to the provider.
	 */
	public OATHToken() {

	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

}
