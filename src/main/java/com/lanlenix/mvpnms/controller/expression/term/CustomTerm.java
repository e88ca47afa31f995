/*
 * Resolves a term's value through a TermHolder that a TermHolderManager supplies at construction,
 * instead of through a reflective method. Term.findByName builds one for each dotted name. It
 * passes the prefix row's implementor class as the id and the text after the dot as the holder
 * name. The constructor looks up the holder, getValue reads from it with the request in key[0] and
 * applies any term function, and computeTimeout defers to it.
 */
package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomTerm extends Term {

    private String mTermHolderName;
    private TermHolderManager mTermHolderManagerInterface = null;
    private TermHolder mTermHolder = null;
    /**
     * Set when a holder lookup throws StorageException; callers read it through isInvalid.
     */
    private boolean mInvalid = false;
    private static final CoreLogger log = new CoreLogger();

    public CustomTerm(String id, String name, Method termMethod, String postTermHolderName, Object lastRequestedResource, TermHolderManager termHolderManager) {
        super(id, name, termMethod);

        mTermHolderName = postTermHolderName;
        mTermHolderManagerInterface = termHolderManager;

        try {
            // When a resource is given, the holder comes from that object, and the lookup by id
            // and holder name below is skipped while creationCount is zero.
            if (lastRequestedResource != null) {
                mTermHolder = mTermHolderManagerInterface.lookupHolder(lastRequestedResource);
                if (creationCount == 0) {
                    return;
                }
            }
            // The id here is the one handed to the Term constructor, read back through getId.
            mTermHolder = mTermHolderManagerInterface.lookupHolder(super.getId(), postTermHolderName);
        } catch (StorageException e) {
            mInvalid = true;
        }
    }

    public String getTermHolderName() {
        return mTermHolderName;
    }

    @Override
    public Object getValue(Object[] key) {
        Object temp;

        if (mTermHolder != null) {
            // key[0] must be an AuthorizationRequest, or the cast throws ClassCastException.
            temp = mTermHolder.getValue((AuthorizationRequest) key[0]);
            if (mTermFunction != null) {
                try {
                    Object[] parameters = new Object[1];
                    parameters[0] = temp;
                    return mTermFunction.invoke(mTermFunctionHolder, parameters);
                } catch (InvocationTargetException e) {
                    log.debug("Invoke failed for term with name " + getTermHolderName(), e.getMessage());
                    return null;
                } catch (IllegalAccessException e) {
                    log.debug("Invoke failed for term with name " + getTermHolderName(), e.getMessage());
                    return null;
                }
            }
            return temp;
        }

        /*
         *  Returning null in case of lookup name missing from lookup factory
         */
        log.debug("Missing lookup", "Missing custom lookup for lookup with name " + getTermHolderName());
        return null;
    }

    public boolean isInvalid() {
        return mInvalid;
    }

    public Object getTermHolder() {
        return mTermHolder;
    }

    @Override
    public long computeTimeout(Object key) {
        // Falls back to the timeout stored on the term when no holder was found.
        return mTermHolder != null ? mTermHolder.computeTimeout(key) : super.getTimeout();
    }

}
