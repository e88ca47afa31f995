package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.Connection;
import com.lanlenix.core.storage.dn.DnUtils;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Hashtable;
import java.util.Vector;

/**
 * holder that evaluates if user is member of a group according to a location
 * (DN format).
 */
public class UserLocationHolder extends BaseTermHolder {

    /**
     * Logger object use for logging.
     */
    private static final CoreLogger LOG = new CoreLogger();

    /**
     * System path to holder to be evaluated.
     */
    private String mSystemPath = null;

    /**
     * Ldap distinguished name of this holder.
     */
    private String mLocationDN = null;

    /**
     * container filled with AK values and description.
     */
    private ValueContainer mLocationDNContainer = null;

    /**
     * timeout for this value.
     */
    private long mTimeout = Integer.MAX_VALUE;

    /**
     * Default parameter values of this holder.
     */
    public static final int[] DEFAULT_VALUES = { LookupModes.MODE_ONE };

    /**
     * Empty parameter values of this holder.
     */
    public static final int[] EMPTY_VALUES = {};

    /**
     * storage connection into which the group resides.
     */
    private Connection mConnection = null;

    /**
     * description of this location holder
     */
    private String mDescription = null;

    /**
     * a flag indicating if recursive search is allowed - default is recursive
     * (true).
     */
    private boolean mRecursive = true;

    /**
     * Creates a User Location Group with no specified settings.
     * 
     * @see com.lanlenix.mvpnms.controller.termholder.BaseTermHolder#load(java.util.Hashtable)
     */
    public UserLocationHolder() {
    }

    /**
     * Creates a holder named by pDN; the location DN itself stays null until setLocationDN is
     * called.
     */
    public UserLocationHolder(String pDN) {
        // set name
        setName(pDN);
    }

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
     */
    @Override
    public void load(Hashtable pArguments) throws Exception {

        // The container is loaded from mLocationDN under this holder's key, so setLocationDN must
        // have run first for it to refer to a location.
        try {
            // load if exists or create, store and associate.
            mLocationDNContainer = ContainerResolver.resolve(mLocationDN, getKey(),
						  pArguments);
        } catch (Exception e) {
            mLocationDNContainer = null;
            throw e;
        }

    }

    /**
     * Returns the containers of this holder.
     */
    public Vector getContainers() {
        // The vector always has exactly one element, which is null when nothing has loaded yet.
        Vector vRetVector = new Vector();

        // set AK container
        vRetVector.add(mLocationDNContainer);

        return vRetVector;
    }

    /**
     * This method prefered not to use but to receive the data as used in the
     * request. WARNING!: using this get method might lead to getting the
     * unspecified data that is already loaded into the object. Might return null
     * as well.
     * 
     * @return The locationDN.
     */
    public String getLocationDN() {
        return mLocationDN;
    }

    /**
     * Sets the location DN attribute. which is the location in ldap tree to
     * check whether the user is there or not.
     * 
     * @param pLocationDN
     *            The locationDN to set.
     */
    public void setLocationDN(String pLocationDN) {
        try {

            // empty update - return doing nothing
            if (pLocationDN == null) {
                // A null argument keeps the current DN and container unchanged.
                return;
            }

            // unescape backslashes on first assignment
            if (mLocationDN == null) {
                // Backslashes are unescaped only while no DN is set yet; later assignments are
                // normalized as given.
                pLocationDN = DnUtils.unescapeBackslashes(pLocationDN);
            }

            // The DN is stored normalized so it matches the normalized DN compared in getValue.
            mLocationDN = DnUtils.normalizeDn(pLocationDN);

            // If loading fails the DN and the container both go back to null.
            try {
                // prepare the contained container later used by this object.
                load(null);
            } catch (Exception exp) {
                // in failure reset to null
                mLocationDN = null;
                exp.printStackTrace();
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * set the recursive flag indicating if search is recursive or not
     * 
     * @param pRecursive
     *            true if search is recursive, false otherwise
     */
    public void setRecursive(boolean pRecursive) {
        mRecursive = pRecursive;
    }

    /**
     * return the recursive flag
     */
    public boolean isRecursive() {
        return mRecursive;
    }

    /**
     * evaluate the location of userDN
     * 
     * @return location DN after expression evaluation
     */
    private String evaluateLocationDN(AuthorizationRequest pRequest) {
        // get evaluated value (with symbols substitued)
        String locationDN = ContainerResolver.resolveValue(pRequest,
				mLocationDNContainer.getValueList());

        return locationDN;
    }

    /**
     * Checks whether the DN of the session user resides under the location DN.
     * 
     * @return Boolean result of the check.
     * @param pRequest
     *            request for user session
     */
    @Override
    public Object getValue(AuthorizationRequest pRequest) {
        // The manager is acquired before the session ID check, so each path that leaves afterwards
        // must release it first.
        SessionManager2 sessionManager = SessionManager.getInstance().acquireManager();

        if (pRequest.getSessionId() == null) {
	    LOG.fileSink.write(null, null,
		    "User Location Group {0} failed, user not authenticated.",
		    getName());

            SessionManager.getInstance().releaseManager(sessionManager);
            return new Boolean(false);
        }

        Session2 session = sessionManager.getSession(pRequest
                    .getSessionId());
        // The manager is released as soon as the session is fetched; none of the checks below use
        // it.
        SessionManager.getInstance().releaseManager(sessionManager);

        if (session == null) {
	    LOG.fileSink.write(null, null,
		    "User Location Group {0} failed, got no session for session ID {1}.",
		    new Object[] { getName(), pRequest.getSessionId() });
            return new Boolean(false);
        }

        // session is among us
        String connectionName = session.getOwnerRealm();

        if (connectionName == null) {
	    LOG.fileSink.write(session.getUserId(),
		    session.getSessionKey(),
		    "User Location Group {0} failed, user storage location missing in session.",
		    getName());
            return new Boolean(false);
        }

        if (mConnection == null) {
	    LOG.fileSink.write(session.getUserId(),
		    session.getSessionKey(),
		    "User Location Group {0} failed, group missing user storage location.",
		    getName());
            return new Boolean(false);
        }

        // if user is not in the same connection that the group, return false -
        // no cheating
        // between backend connectors
        if (!connectionName.equals(mConnection.getKey())) {
	    LOG.fileSink.write(session.getUserId(),
		    session.getSessionKey(),
		    "User Location Group {0} failed, user doesn''t resides in User Storage {1}",
		    new Object[] { getName(), mConnection.getName() });
            return new Boolean(false);
        }

        // hopefully the session object already holds the LDAP DN..
        String ownerDistId = session.getOwnerDistId();

        if (ownerDistId == null) {
	    LOG.fileSink.write(session.getUserId(),
		    session.getSessionKey(),
		    "User Location Group {0} failed, user Distinguished Name missing in session.",
		    getName());
            return new Boolean(false);
        }
	
        if (mLocationDNContainer == null) {
            return new Boolean(false);
        }

        // The container value is evaluated for this request and normalized, so symbols in the
        // stored location resolve per request.
        String locationDN = DnUtils.normalizeDn(evaluateLocationDN(pRequest));

        // Worked example: user DN "cn=a,ou=x" (9 chars) and location "ou=x" (4 chars) give offset
        // 5, so the tail from index 5 is compared.
        int offset = ownerDistId.length() - locationDN.length();

        assert LOG.debugMessage("User Location Group " + getName()
                    + " checks if user DN " + ownerDistId
                    + " resides under Location DN " + locationDN);

        // user DN has to be longer than the location DN
        if (offset < 1) {
            LOG.messageSink
                        .warn("User Location Group "
                                    + getName()
                                    + " returns false,"
                                    + " user DN "
                                    + ownerDistId
                                    + " does not reside under Location DN "
                                    + locationDN);
            return new Boolean(false);
        }

        // This is a case-insensitive suffix match on the string only; it does not check for a
        // comma at the offset. Without the recursive flag the location must be the user's parent.
        if (ownerDistId.substring(offset, ownerDistId.length())
                    .equalsIgnoreCase(locationDN)
                && (mRecursive || locationDN.equalsIgnoreCase(DnUtils.getParentDn(ownerDistId)))) {
            assert LOG.debugMessage("User Location Group "
                        + getName() + " returns true");
            return new Boolean(true);
        }

        assert LOG.debugMessage("User Location Group "
                    + getName()
                    + " returns false: "
                    + "user DN "
                    + ownerDistId.substring(offset, ownerDistId.length())
                    + " not equal to Location DN "
                    + locationDN);
        return new Boolean(false);
    }

    public String getLocationDescription() {
        if (mLocationDNContainer != null) {
            return mLocationDNContainer.getDescription();
        } else {
            return null;
        }
    }

    /**
     * @return system path of holder value
     */
    @Override
    public String getLookupName() {
        return mSystemPath;
    }

    /**
     * Setting system path type of holder value, absolute path according
     * /Resources, /Users or /Applications
     * 
     * @param pSystemPath
     *            path holder resides in
     */
    @Override
    public void setLookupName(String pSystemPath) {
        mSystemPath = pSystemPath;
    }

    /**
     * Returns the fixed timeout of this holder.
     * 
     * @return time for timeout.
     */
    @Override
    public long computeTimeout(Object pRequestSession) {
        // This holder's timeout is fixed at 2147483647 (Integer.MAX_VALUE) and ignores the request
        // session.
        return mTimeout;
    }

    public Connection getConnection() {
        return mConnection;
    }

    public void setConnection(Connection pConnection) {
        mConnection = pConnection;
    }

    /**
     * Get Location Holder description.
     * 
     * @return Returns the description.
     */
    @Override
    public String getDescription() {
        return mDescription;
    }

    /**
     * Change Location Holder description.
     * 
     * @param pDescription
     *            The description to set.
     */
    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }
}
