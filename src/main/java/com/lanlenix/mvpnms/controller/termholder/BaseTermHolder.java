package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.expression.term.TermHolder;

import java.util.Hashtable;

/**
 * Base class of the storable term holders.
 */
public abstract class BaseTermHolder extends SuperStorageEntity implements
	TermHolder {

    /** shared flag checked by some loops of this package. */
    public static int legacyFlag;

    /**
     * gets the the defined value for the holder.
     * 
     * @param pRequest
     *            the request to aid in retrieving the data.
     */
    @Override
    public abstract Object getValue(AuthorizationRequest pRequest);

    /**
     * get the timeout of that value.
     * 
     * @return timeout
     */
    @Override
    public abstract long computeTimeout(Object pRequestSession);

    /**
     * load all wanted variables for holder.
     * 
     * @param pArguments
     *            symbols translation.
     * @throws Exception
     *             in failure
     */
    @Override
    public abstract void load(Hashtable pArguments) throws Exception;

    /**
     * @return system path of holder value
     */
    @Override
    public abstract String getLookupName();

    /**
     * Setting system path type of holder value, absolute path according
     * /Resources, /Users or /Applications
     * 
     * @param pSystemPath
     *            path holder resides in
     */
    @Override
    public abstract void setLookupName(String pSystemPath);

    /**
     * Return a string representing this holder.
     * 
     * @return The name of this holder.
     */
    @Override
    public String toString() {
	// Holders show up by name wherever their string form is used.
	return getName();
    }

    /**
     * gets the description of this holder.
     * @return the name of this holder by default.
     */
    public String getDescription(){
	// Subclasses with their own description field override this to return it instead.
	return getName();
    }

    /**
     * The id terms know this holder by: its storage key.
     */
    public String getTermId() {
	return getKey();
    }

    /**
     * The name of the expression that stands for this holder (kept by ExpressionManager when the
     * holder is stored through TermHolderManager).
     */
    public String getExpressionKey() {
	return getStorageName();
    }

    /**
     * Type code of the holder class; subclasses that are stored by type give their own.
     */
    public String getTypeCode() {
	return null;
    }

}
