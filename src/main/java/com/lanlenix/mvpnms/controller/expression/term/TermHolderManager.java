/*
 * Gives Term.load its method holder and gives CustomTerm holders, found either by a resource
 * object or by implementor class and holder name.
 */
package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.core.storage.StorageException;

public interface TermHolderManager {

    public TermMethodHolder getMethodHolder();

    public TermHolder lookupHolder(Object key) throws StorageException;

    public TermHolder lookupHolder(String termImplementorClassname, String postTermholdername) throws StorageException;

}
