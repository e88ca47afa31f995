package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.expression.term.TermMethodHolder;
import com.lanlenix.mvpnms.controller.resource.Resource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Class which holds function which are required for providing session related
 * data as defined in terms.
 */

public class SessionTermFunctions implements TermMethodHolder {

    private static SessionTermFunctions INSTANCE;

    private static final CoreLogger LOG = new CoreLogger();

    private static Hashtable DAY_INDEX = new Hashtable();

    private static String[] DAY_NAMES = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    private SessionTermFunctions() {
	for ( int i = 0 ; i < DAY_NAMES.length ; i ++ ) {
	    // Monday maps to 1 and Sunday to 7, matching the three-letter day prefix of
	    // Date.toString().
	    DAY_INDEX.put(DAY_NAMES[i], new Integer(i + 1));
	    if ( BaseTermHolder.legacyFlag != 0 ) {
		return;
	    }
	}
    }

    public static synchronized SessionTermFunctions getInstance() {
	if (INSTANCE == null) {
	    // The assert means this message appears only when assertions are enabled.
	    assert LOG.debugMessage("Making instance");
	    INSTANCE = new SessionTermFunctions();
	}
	return INSTANCE;
    }

    /**
     * get the session by the given request.
     * 
     * @param pRequest
     *            has all information for locating session.
     * @return the session, or null if none was found.
     */
    private synchronized Session2 getSession(
	    AuthorizationRequest pRequest) {

	// get session manager.
	SessionManager2 sessionManager = SessionManager.getInstance().acquireManager();

	// try to get session.
	if (pRequest.getSessionId() == null) {
	    // The manager is released on every return path.
	    SessionManager.getInstance().releaseManager(sessionManager);
	    return null;
	}

	Session2 session = sessionManager.getSession(pRequest
		.getSessionId());

	// free the session manager object.
	SessionManager.getInstance().releaseManager(sessionManager);

	if (session == null) {
	    if ( BaseTermHolder.legacyFlag != 0 ) {
		SessionManager.getInstance().releaseManager(sessionManager);
	    }
	    return null;
	}

	return session;
    }

    /**
     * gets the user name of the session holder.
     * 
     * @param pRequest
     *            holds the session data alread prepared.
     * @return string that represents the user name registered in this session.
     */
    public String getUserName(AuthorizationRequest pRequest) {

	// get session.
	Session2 session = getSession(pRequest);

	if (session != null) {
	    // return session user id.
	    return session.getUserId();
	} else {
	    return null;
	}
    }

    /**
     * gets the session number according to a given request.
     * 
     * @param pRequest
     *            the request holdingthe valid session ID.
     */
    public int getSessionNumber(AuthorizationRequest pRequest) {

	// get session.
	Session2 session = getSession(pRequest);

	if (session != null) {
	    // The session number comes from the session's mechanism ID, and is -1 when there is no
	    // session.
	    return session.getMechanismId();
	} else {
	    return -1;
	}
    }

    /**
     * gets the session token according to the request holding a session ID.
     * @param pRequest holds a valid session ID.
     */
    public String getSessionToken(AuthorizationRequest pRequest) {

	// get session.
	Session2 session = getSession(pRequest);

	if (session != null) {
	    return session.getLastKeptRequest();
	} else {
	    return null;
	}
    }

    /**
     * get the session level according to the given request.
     * @param pRequest holds the sessionKey to the session in which the level is located.
     */
    public int getSessionLevel(AuthorizationRequest pRequest) {

	// get session.
	Session2 session = getSession(pRequest);

	if (session != null) {
	    // The level is the session's check-in count, and is -1 when there is no session.
	    return session.getCheckinCount();
	} else {
	    return -1;
	}
    }
    
    /**
     * get the distinguished name corresponding with the given request and session ID
     * within.
     * @param pRequest has the session ID for loading the distinguished name from (if exists).
     * @return valid distinguished name, or null if doesn't exists.
     */
    public String getUserDN(AuthorizationRequest pRequest){

	// get session.
	Session2 session = getSession(pRequest);
	
	if (session != null) {
	    return session.getOwnerDistId();
	}else{
	    return null;
	}
    }
    
    /**
     * returns the storage of the owner of the session (within request). 
     */
    public String getUserStorage(AuthorizationRequest pRequest){

	// get session.
	Session2 session = getSession(pRequest);
	
	if (session != null) {
	    return session.getOwnerRealm();
	}else{
	    return null;
	}
	
    }

    /**
     * Gets the session profile of the request's session.
     * @param pRequest request with session information.
     * @return the profile value of the session or null.
     */
    public String getSessionProfile(AuthorizationRequest pRequest){
	// get session.
	Session2 session = getSession(pRequest);

	if (session != null) {
	    // The profile value is the session's client address.
	    return session.getClientAddress();
	} else {
	    return null;
	}
    }

    /**
     * returns whether the session is active; false if there is no session.
     */
    public boolean isSessionActive(AuthorizationRequest pRequest){
	// get session.
	Session2 session = getSession(pRequest);

	if (session != null) {
	    return session.hasAuthMethods();
	} else {
	    return false;
        }
    }	
    
    /**
     * get the group count for this session; 0 if there is no session or list.
     */
    public int getGroupCount(AuthorizationRequest pRequest){
	// get session.
	Session2 session = getSession(pRequest);

	if (session != null) {
	    LinkedList linkedList = session.getAuthMethods();
	    
	    if (linkedList != null) {
		return linkedList.size();
	    }else{
		return 0;
	    }
	} else {
	    return 0;
        }
    }	

    /**
     * get the name in the request, the name that is going to be used to check the specific resource.
     * @param pRequest
     * @return
     */
    public String getRequestName(AuthorizationRequest pRequest) {
	return pRequest.getUserName();
	
    }
    
    /**
     * get the name of the resource
     * @param pRequest
     * @return
     */
    public String getResourceName(AuthorizationRequest pRequest){
	// This assumes the request expression is a Resource; any other type throws ClassCastException.
	return ((Resource)pRequest.getExpression()).getName();
    }
    
    /**
     * get if the resource is enabled
     * @param pRequest
     * @return
     */
    public boolean isResourceEnabled(AuthorizationRequest pRequest){
	return ((Resource)pRequest.getExpression()).isEnabled();
    }
    
    /**
     * get if the resource is read only.
     * @param pRequest
     * @return
     */
    public boolean isResourceReadOnly(AuthorizationRequest pRequest){
    	return ((Resource)pRequest.getExpression()).isReadOnly();
    }

    /**
     * always returns true.
     * @param pRequest
     * @return
     */
    public boolean isAllowed(AuthorizationRequest pRequest) {
	return true;
    }
    
    /**
     * always returns false.
     * @param pRequest
     * @return
     */
    public boolean isDenied(AuthorizationRequest pRequest){
        return false;
    }
    
    /**
     * Returns an empty string.
     * @param pRequest not used
     */
    public String getBlankValue(AuthorizationRequest pRequest){
        return "";
    }
    
    /**
	 * Returns the current time of day as an int.
	 * @param pRequest request with symbol
	 * @return int - HHMM e.g. 611 for 6:11
	 */
    public int getCurrentTimeHHmm(AuthorizationRequest pRequest){
		// format of Date.toString() is "EEE MMM dd HH:mm:ss zzz yyyy"
		String date = new Date(System.currentTimeMillis()).toString();
		
		// take hours and minutes around the first colon
		int colonIndex = date.indexOf(':');
		// With Date.toString(), two chars before the first colon are hours and two after are
		// minutes; 06:11 gives "0611", which parses to 611.
		String HHmm = date.substring(colonIndex - 2, colonIndex);
		HHmm += date.substring(colonIndex + 1, colonIndex + 3);
		
		// return the int value
		return Integer.parseInt(HHmm);
	}
	
    /**
	 * Returns the current week day in int (monday is 1, tuesday is 2, ect)
	 * @param pRequest
	 * @return int of the day today.
	 */
    public int getCurrentDayIndex(AuthorizationRequest pRequest){
		// format of Date.toString() starts with the day name
		String date = new Date(System.currentTimeMillis()).toString();

		// The three-letter day prefix follows the default locale's text; a prefix not in DAY_INDEX
		// makes this throw a NullPointerException.
		return ((Integer)DAY_INDEX.get(date.substring(0, 3))).intValue();
	}
	
    /**
	 * Returns the current date as an integer, as format YYYYMMDD
	 * @param pRequest
	 * @return
	 */
    public int getCurrentDate(AuthorizationRequest pRequest){
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		String date = df.format(new Date());

		// Worked example: March 5 of year 2024 gives "20240305", which fits in an int.
		return Integer.parseInt(date);	
	}
    
}
