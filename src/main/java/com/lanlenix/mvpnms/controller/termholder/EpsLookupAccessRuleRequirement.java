package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.storage.StorageResettable;

/**
 * One client data check: the last part of the match key names the value and the match value is
 * compared against it, with optional wildcard and case folding.
 */
public class EpsLookupAccessRuleRequirement implements StorageResettable
{
	/**
	 * Must have exactly two dot-separated parts, for example "Prefix.Name"; only the second part
	 * is used for the lookup.
	 */
	public String mMatchKey;
	public String mMatchValue;
	public boolean mMatchWildcard;
	public boolean mMatchIgnoreCase;
	private String mId;
	/**
	 * Numeric codes kept with their readable text; the two setters are independent, so they can
	 * disagree.
	 */
	private int mClientData;
	private String mClientDataReadableString;
	private int mMatchingRestriction;
	private String mMatchingRestrictionReadableString;
	
	/**
	 * Leaves every field at its Java default: null strings, false flags and zero codes.
	 */
	public EpsLookupAccessRuleRequirement() 
	{}

	public EpsLookupAccessRuleRequirement(
		String matchKey,
		String matchValue,
		boolean matchWildcard,
		boolean matchIgnoreCase) 
	{
		this.mMatchKey = matchKey;
		this.mMatchValue = matchValue;
		this.mMatchWildcard = matchWildcard;
		this.mMatchIgnoreCase = matchIgnoreCase;
	}
	
	/**
	 * Only the four match fields are printed; the id and the numeric codes are left out.
	 */
	@Override
	public String toString() 
	{
		StringBuffer rVal = new StringBuffer();
		rVal.append("<");
		rVal.append("MatchKey=");
		rVal.append(this.mMatchKey);
		rVal.append(",MatchValue=");
		rVal.append(this.mMatchValue);
		rVal.append(",MatchWildcard=");
		rVal.append(this.mMatchWildcard);
		rVal.append(",MatchIgnoreCase=");
		rVal.append(this.mMatchIgnoreCase);
		rVal.append(">");
		return rVal.toString();
	}

	/**
	 * @return Returns the clientData.
	 */
	public int getClientData() {
		return this.mClientData;
	}
    /**
     * @param clientData The clientData to set.
     */
    public void setClientData(int clientData) {
    	this.mClientData = clientData;
    }
	/**
	 * @return Returns the clientDataReadableString.
	 */
	public String getClientDataReadableString() {
		return this.mClientDataReadableString;
	}
    /**
     * @param clientDataReadableString The clientDataReadableString to set.
     */
    public void setClientDataReadableString(String clientDataReadableString) {
    	this.mClientDataReadableString = clientDataReadableString;
    }
	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return this.mId;
	}
    /**
     * @param id The id to set.
     */
    public void setId(String id) {
    	this.mId = id;
    }
	/**
	 * @return Returns the matchingRestriction.
	 */
	public int getMatchingRestriction() {
		return this.mMatchingRestriction;
	}
    /**
     * @param matchingRestriction The matchingRestriction to set.
     */
    public void setMatchingRestriction(int matchingRestriction) {
    	this.mMatchingRestriction = matchingRestriction;
    }
	/**
	 * @return Returns the matchingRestrictionReadableString.
	 */
	public String getMatchingRestrictionReadableString() {
		return this.mMatchingRestrictionReadableString;
	}
    /**
     * @param matchingRestrictionReadableString The matchingRestrictionReadableString to set.
     */
    public void setMatchingRestrictionReadableString(String matchingRestrictionReadableString) {
    	this.mMatchingRestrictionReadableString = matchingRestrictionReadableString;
    }
	/**
	 * @return Returns the matchIgnoreCase.
	 */
	public boolean isMatchIgnoreCase() {
		return this.mMatchIgnoreCase;
	}
    /**
     * @param matchIgnoreCase The matchIgnoreCase to set.
     */
    public void setMatchIgnoreCase(boolean matchIgnoreCase) {
    	this.mMatchIgnoreCase = matchIgnoreCase;
    }
	/**
	 * @return Returns the matchKey.
	 */
	public String getMatchKey() {
		return this.mMatchKey;
	}
    /**
     * @param matchKey The matchKey to set.
     */
    public void setMatchKey(String matchKey) {
    	this.mMatchKey = matchKey;
    }
	/**
	 * @return Returns the matchValue.
	 */
	public String getMatchValue() {
		return this.mMatchValue;
	}
    /**
     * @param matchValue The matchValue to set.
     */
    public void setMatchValue(String matchValue) {
    	this.mMatchValue = matchValue;
    }
	/**
	 * @return Returns the matchWildcard.
	 */
	public boolean isMatchWildcard() {
		return this.mMatchWildcard;
	}
    /**
     * @param matchWildcard The matchWildcard to set.
     */
    public void setMatchWildcard(boolean matchWildcard) {
    	this.mMatchWildcard = matchWildcard;
    }
	/**
	 * Does nothing, so a reset keeps every field.
	 */
	@Override
	public void clear() 
	{
		
	}
}
