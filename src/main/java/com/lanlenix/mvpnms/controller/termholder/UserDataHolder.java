package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The UserData holder returns an attribute from the
 * user document retrieved from the LDAP directory or Database
 */
public class UserDataHolder extends BaseTermHolder {
	public static final int[] DEFAULT_FLAGS = new int[] { 1 };
	
	/**
	 * Value type of the returned data.
	 */
	private int					mSyntax = 0;
	public static final int[] 	EMPTY_INTS = new int[] {};

	private static final CoreLogger logger = new CoreLogger();
	
	//   Path to this Term holder in tree view.
	private				String				mSystemPath = null;
	
	//   Name of the attribute in the user document.
	private				String				mAttributeName = null;
	//   The evaluated attribute name of the user document.
	private ValueContainer mAttributeNameContainer = null;
	/**
	 * Zero here is returned as is; it is not widened like in IPRangeHolder.
	 */
	private				long				mTimeout = 0L;
	
	/**
	 * Resolves the container object that holds the attribute name
	 * to be executed by this lookup.
	 */
	@Override
	public void load( Hashtable a_valueContainerMap ) throws Exception 
	{
		try 
		{
			mAttributeNameContainer = ContainerResolver.resolve( mAttributeName, this.getName(), a_valueContainerMap ); 
		} 
		catch ( Exception ex ) 
		{
			mAttributeNameContainer = null;
			throw ex;
		}
	}
	
	/**
	 * Creates a new empty instance of UserDataHolder.
	 * A call to setAttributeName( s ) is needed to fill it with meaning.
	 */
	public UserDataHolder() {
	}
	
	/**
	 * Creates a new instance of UserDataHolder with given parameters.
	 *
	 * @param name Name of the Term Holder.
	 */
	public UserDataHolder( String name ) {
		setValue2( name );
	}
	
	/**
	 * Returns the name of this object. 
	 *
	 * @return Name of this object.
	 */
	@Override
	public String getLookupName() {
		return mSystemPath;
	}
	
	/**
	 * Sets the name of this object.
	 *
	 * @param name The new name for this object.
	 */
	@Override
	public void setLookupName( final String name ) {
		mSystemPath = name;	
	}
	
	/**
	 * This method returns a vector with the string object
	 * that contains the attribute name.
	 */
	public Vector getContainers() {
		Vector valueContainers = new Vector();
		valueContainers.add( mAttributeNameContainer );
		return valueContainers;
	}
	
	/**
	 * @return Description of the attribute name container, or null if there is none.
	 */
	public String getAttributeNameValue() {
		if ( mAttributeNameContainer != null ) {
			return mAttributeNameContainer.getDescription();
		}
		return null;
	}

	/**
	 * Resolves the attribute name expression into a string.
	 *
	 * @param a_authReq Request holding authorization-related data.
	 * @return Evaluated attribute name.
	 */
	private String resolveAttributeName( AuthorizationRequest a_authReq ) 
	{
		return ContainerResolver.resolveValue( a_authReq, mAttributeNameContainer.getValueList() );
	}
	
	
	/**
	 * Evaluates the Holder expression.
	 * Tries to fetch the value for the given attribute Name
	 * from the users user-data document.
	 *
	 * @param a_authReq Request holding authorization-related data.
	 * @return Value of the given attribute from the user's user document.
	 */
	@Override
	public Object getValue( AuthorizationRequest a_authReq)  
	{
		// Without a session ID the user cannot be found, so the lookup returns null.
		if ( a_authReq.getSessionId() == null )
		{
			logger.fileSink.logErrorWithArg( null, null, "User Data lookup {0} failed, user not authenticated.", getValue2());
			return null;
		}
		SessionManager2 sessionMgr = SessionManager.getInstance().acquireManager();
		Session2 session = sessionMgr.getSession( a_authReq.getSessionId() );
		// The manager is returned right after the single lookup so it is not held during the rest
		// of the evaluation.
		SessionManager.getInstance().releaseManager(sessionMgr); //not needed anymore...
		if ( session == null )
		{
			logger.fileSink.logErrorWithArgs( null, null, "User Data lookup {0} failed, got no session for session ID {1}.", 
					new Object[] { getValue2(), a_authReq.getSessionId() }); 

			return null;
		}
		
		// The session's user id is the user reference passed to findUser.
		String userRef = session.getUserId();
		if ( userRef == null )
		{
			logger.fileSink.logErrorWithArgs( session.getUserId(), session.getSessionKey(), 
					"User Data lookup with name {0} failed. Missing user reference key for SID {1}",
					new Object[] { getValue2(), a_authReq.getSessionId() } );
			
			return null;
		}
		
		User user = null;
		try 
		{
			UserController userCtrl = UserController.getInstance();
			user = userCtrl.findUser( userRef );
		} 
		catch ( StorageException ex ) 
		{
			logger.messageSink.warn( "evaluation of user data lookup name {0} failed. {1}", new Object[] { getValue2(), ex.toString() });
			return null;
		}
		if ( user == null )
		{
			logger.fileSink.logErrorWithArgs( session.getUserId(), session.getSessionKey(), 
					"User Data lookup with name {0} failed. No user found for SID {1}",
					new Object[] { getValue2(), a_authReq.getSessionId() } );
			return null;
		}
		
		// Throws NullPointerException if load did not produce a container.
		String attrName = resolveAttributeName( a_authReq );
		if ( attrName == null )
		{
			logger
			.fileSink
			.logErrorWithArg(session.getUserId(), session.getSessionKey(),
					"User Data lookup with name {0} failed. Invalid attribute name!", getValue2());
			return null;
		}
			
		// Attribute names are lower-cased before lookup, so matching ignores case.
		Object value = user.getLinkAttribute(attrName.toString().toLowerCase() );
		value = this.convertValue( value, "User Data" );
		logger.messageSink.info( "User Data lookup {0} returns {1} for attribute {2}", new Object[] { getValue2(), value, attrName });
		return 	value;
	}
	
	/**
	 * Getter for property attributename.
	 *
	 * @return Value of property attributename.
	 */
	public String getAttributeName() {
		return mAttributeName;
	}

	/**
	 * Setter for property attributename.
	 *
	 * @param attributeName New value of property attributename.
	 */
	public void setAttributeName( String attributeName ) {
		mAttributeName = attributeName;
		try {
			load( null );
		} catch ( Exception ex ) {
			// A failing expression clears the name, but the container stays as load left it.
			mAttributeName = null;
			ex.printStackTrace();
		}
	}

	@Override
	public long  computeTimeout( Object Ooptions )
	{
		return mTimeout;
	}
	
	private Object convertValue( Object value, String a_prefix ) 
	{
		// Convert result to specified syntax and return.
		String strVal = null;
		int intVal = 0;
		Vector vectorVal = null;
		
		// Numbers are truncated to int; other types and null yield null.
		if ( value instanceof String ) 
		{
			strVal = ( String ) value;
		} 
		else if ( value instanceof Number ) 
		{
			intVal = (( Number ) value).intValue();
		} 
		else if ( value instanceof Vector ) 
		{
			vectorVal = ( Vector ) value;
		} 
		else if ( value == null ) 
		{
			logger.messageSink.info( "{0} with name {1} returned nothing", new Object[] { a_prefix, getValue2() } );
			return null;
		} 
		else 
		{
			logger.messageSink.warn( "Invalid {0} format for {1}. Expected string, numeric or vector", new Object[] { a_prefix, value.getClass().getName() });
			return null;
		}

		
		switch ( mSyntax ) 
		{
			case 0 :
			{
				// String values are returned as they are.
				if ( strVal != null )
				{
					return strVal;
				}
				
				logger.messageSink.warn( "Invalid syntax for {0} lookup with name {1}", new Object[] { a_prefix, getValue2() });
				// Other values fall through to the numeric conversion.
			}
			
			case 1 :
			{
				// Return only Numeric values
				if ( strVal != null ) 
				{
					try 
					{
						// Non-numeric strings are logged and return null.
						return new Integer( Integer.parseInt( strVal ));
					} 
					catch (NumberFormatException pex) 
					{
						logger.messageSink.warn( "Invalid syntax for {0} lookup with name {1}, {2}", new Object[] { a_prefix, getValue2(), pex.getMessage() });
						return null;
					}
				} 
				return new Integer( intVal );
			}
				
			case 2 :
			{
				if ( vectorVal != null ) 
				{
					return vectorVal;
				}
	
				// A single string is wrapped into a one-element Vector; a Number under syntax 2
				// yields null.
				if ( strVal != null ) 
				{
					Vector vector = new Vector();
					vector.add( strVal );
					return vector;
				}
				
				logger.messageSink.warn( "Invalid syntax for user {0} with name {1}", new Object[] { a_prefix, getValue2() });
				break;
			}
		}
		
		return null;		
	}
	
}
