package com.lanlenix.xpi.ws.authentication;

import com.lanlenix.xpi.ws.util.MapItem;

import java.io.Serializable;

/**
 * The caller of a web-service call: its principals as key/value items (the session key under
 * "session") and the language and country of its locale.
 */
public class Subject implements Serializable {

	/**
	 * All fields are null until their setters run. The array is stored as passed in, so later
	 * changes to it show through.
	 */
	private MapItem[] principals;
	private String language;
	private String country;

	public Subject() {

	}

	public MapItem[] getPrincipals() {
		return principals;
	}

	/**
	 * The caller keeps a reference to this array, and edits made through it change this subject.
	 */
	public void setPrincipals(MapItem[] principals) {
		this.principals = principals;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}
