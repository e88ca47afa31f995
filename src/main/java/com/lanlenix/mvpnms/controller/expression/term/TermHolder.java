/*
 * Supplies a custom term's value for one authorization request, plus its cache timeout; CustomTerm
 * calls getValue and computeTimeout.
 */
package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Hashtable;

public interface TermHolder {

    public Object getValue(AuthorizationRequest authzRequest);

    public long computeTimeout(Object value);

    public void load(Hashtable set) throws Exception;

    public String getLookupName();

    public void setLookupName(String lookupName);

    public String getKey();

}
