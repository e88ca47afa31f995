package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Java object that implements an extentible AK that its data is set common to
 * all specific users/requests
 */
public class ValueLookupHolder extends BaseTermHolder {

    /**
     * Shared by all instances and used only for the debug output of getValue.
     */
    private static final CoreLogger LOG = new CoreLogger();

    /**
     * system path of this holder, that lets it to be loaded and stored.
     */
    private String mSystemPath = null;

    /**
     * Attribute key value.
     */
    private String mValue = null;

    /**
     * container filled with AK values and description.
     */
    private ValueContainer mValueContainer = null;

    /**
     * timeout for this value.
     */
    private long mTimeout = 0;

    /**
     * Default parameter values of this holder.
     */
    public static final int[] DEFAULT_VALUES = { LookupModes.MODE_ONE };

    /**
     * Empty parameter values of this holder.
     */
    public static final int[] EMPTY_VALUES = {};

    /**
     * Loads from storage all containers of this holder specific to the specific
     * request. Load contents according to parameters set, or according to
     * default settings. If executed more than once on the same object - it
     * changes the contained data to the one spcified in arguments, and
     * considers it the new default settings.
     * 
     * @param pArguments
     *            hashtable of symbol translations
     * 
     * @throws Exception
     *             if loading fails; the container is reset to null.
     */
    @Override
    public void load(Hashtable pArguments) throws Exception {
        try {
            // load if exists or create, store and associate.
            mValueContainer = ContainerResolver.resolve(mValue, getKey(),
                        pArguments);

        } catch (Exception e) {
            // The container is cleared before rethrowing, so a failed load never leaves a
            // container built from an older value.
            mValueContainer = null;
            throw e;
        }
    }

    /**
     * Default constructor for this holder.
     */
    public ValueLookupHolder() {
        super();
    }

    /**
     * Create Lookup Holder for the specific lookup
     * 
     * @param pLookup
     *            name for the Lookup.
     */
    public ValueLookupHolder(String pLookup) {
        setName(pLookup);
    }

    @Override
    public String getLookupName() {
        return mSystemPath;
    }

    @Override
    public void setLookupName(String pSystemPath) {
        mSystemPath = pSystemPath;
    }

    /**
     * Gets the containers used in this lookup.
     * 
     * @return Vector of ValueContainer containing only the current.
     */
    public Vector getContainers() {
        Vector myVector = new Vector();
        // The vector always holds exactly one element, which may be null after a failed load.
        myVector.add(mValueContainer);
        return myVector;
    }

    /**
     * return the description of the value container.
     * 
     * @return The description.
     */
    public String getValueDescription() {
        if (mValueContainer != null) {
            return mValueContainer.getDescription();
        } else {
            return null;
        }
    }

    /**
     * Return the evaluated Application Key, according to the request received.
     * 
     * @param pRequest
     *            request to use
     * 
     * @return Application key as string.
     */
    private String evaluatedValue(AuthorizationRequest pRequest) {
        // get evaluated value (with symbols substitued)
        String evaluatedValue = ContainerResolver.resolveValue(pRequest,
                    mValueContainer.getValueList());

        // This throws a NullPointerException if no container has been loaded.
        return evaluatedValue;
    }

    /**
     * gets the value of this lookup holder.
     * 
     * @return chosen string of the string options.
     */
    @Override
    public Object getValue(AuthorizationRequest pRequest) {
        String value = evaluatedValue(pRequest);

        // log for debugging.
        LOG.messageSink.debug("Common lookup {0} returns: \"{1}\"",
                    new Object[] { getName(), value });

        return value;
    }

    /**
     * getter method for the value of the lookup
     * 
     * @return the attribute key.
     */
    public String getValue() {
        return mValue;
    }

    /**
     * setter method for the value of the lookup.
     * 
     * @param pValue
     *            the key.
     */
    public void setValue(String pValue) {
        // The value is assigned before load because load reads mValue; if load fails, the value is
        // reset to null.
        mValue = pValue;
        try {
            // prepare the contained container later used by this object.
            load(null);
        } catch (Exception exp) {
            // in failure reset to null
            mValue = null;
            exp.printStackTrace();
        }
    }

    @Override
    public long computeTimeout(Object pRequestSession) {
        // A timeout of 0 is returned for every request.
        return mTimeout;
    }
}
