/*
 * Describes one condition a registry node must meet. AssessHolder.matchRequirements compares the
 * value found under the last part of mMatchKey with mMatchValue, optionally with wildcards and
 * ignoring case. The id, client data, readable strings and matching restriction are only stored
 * and returned here and play no part in that comparison.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.storage.StorageResettable;

public class AssessLookupAccessRuleRequirement implements StorageResettable {

    /**
     * Expected as three dot-separated parts; only the third is used as the node key when matching.
     */
    public String mMatchKey;
    public String mMatchValue;
    public boolean mMatchWildcard;
    public boolean mMatchIgnoreCase;
    private String mId;
    private String mClientData;
    private String mClientDataReadableString;

    private int mMatchingRestriction;
    private String mMatchingRestrictionReadableString;

    public AssessLookupAccessRuleRequirement() {
    }

    /**
     * Sets only the four match fields; the id, client data, readable strings and restriction stay
     * null or 0 until their setters run.
     */
    public AssessLookupAccessRuleRequirement(String matchKey,
                                             String matchValue, boolean wildcard,
                                             boolean ignoreCase) {
        this.mMatchKey = matchKey;
        this.mMatchValue = matchValue;
        this.mMatchWildcard = wildcard;
        this.mMatchIgnoreCase = ignoreCase;
    }

    @Override
    public String toString() {
        // Lists the four match fields only, so two requirements that differ only in id or
        // restriction print the same.
        StringBuffer sb = new StringBuffer();
        sb.append("<MatchKey=");
        sb.append(this.mMatchKey);
        sb.append(",MatchValue=");
        sb.append(this.mMatchValue);
        sb.append(",MatchWildcard=");
        sb.append(this.mMatchWildcard);
        sb.append(",MatchIgnoreCase=");
        sb.append(this.mMatchIgnoreCase);
        sb.append(">");
        return sb.toString();
    }

    /**
     * Does nothing; all fields keep their values.
     */
    @Override
    public void clear() {
    }


    public String getClientData() {
        return mClientData;
    }

    public void setClientData(String clientData) {
        this.mClientData = clientData;
    }

    public String getClientDataReadableString() {
        return mClientDataReadableString;
    }

    public void setClientDataReadableString(String clientDataReadableString) {
        this.mClientDataReadableString = clientDataReadableString;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getMatchingRestriction() {
        return mMatchingRestriction;
    }

    public void setMatchingRestriction(int matchingRestriction) {
        this.mMatchingRestriction = matchingRestriction;
    }

    public String getMatchingRestrictionReadableString() {
        return mMatchingRestrictionReadableString;
    }

    public void setMatchingRestrictionReadableString(String aMatchingRestrictionReadableString) {
        mMatchingRestrictionReadableString = aMatchingRestrictionReadableString;
    }

    public boolean isMatchIgnoreCase() {
        return mMatchIgnoreCase;
    }

    public void setMatchIgnoreCase(boolean aMatchIgnoreCase) {
        mMatchIgnoreCase = aMatchIgnoreCase;
    }

    public String getMatchKey() {
        return mMatchKey;
    }

    public void setMatchKey(String aMatchKey) {
        mMatchKey = aMatchKey;
    }

    public String getMatchValue() {
        return mMatchValue;
    }

    public void setMatchValue(String aMatchValue) {
        mMatchValue = aMatchValue;
    }

    public boolean isMatchWildcard() {
        return mMatchWildcard;
    }

    public void setMatchWildcard(boolean aMatchWildcard) {
        mMatchWildcard = aMatchWildcard;
    }
}
