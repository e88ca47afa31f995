package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.CacheStorage;
import com.lanlenix.core.storage.Connection;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.dn.DnUtils;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The LDAP Lookup Holder returns either a single value from an LDAP server
 * or a list of values.
 * It can be configured as an Integer, a String or a List of Strings.
 * The LDAP lookup is configured to search Directory with the given
 * base and filter. It will return the attributes configured in this
 * holder section.
 */
public class LDAPLookupHolder extends BaseTermHolder 
{
	public static final int[] DEFAULT_FLAGS = new int[] { 1 };
	public static final int[] EMPTY_INTS = new int[] {};

	private static final CoreLogger logger = new CoreLogger();
	
	/** Possible value types of the user defined data. */
	private int	mSyntax = 0;
	/** Name of the BaseTermHolder instance */
	private String	mSystemPath = null;
	/** The base DN for the directory search. */
	private String	mBase = null;
	/** The evaluated base DN for the directory search. */
	private ValueContainer mBaseContainer = null;
	/** The filter for the directory search. */
	private String	mFilter = null;
	/** The evaluated filter for the directory search. */
	private ValueContainer mFilterContainer = null;
	/** Attribute names to be fetched by the search */
	private Vector	mAttributes = new Vector();  // Vector< String >
	/** The scope of the directory search. */
	private	int			mScope = 0;
	
	/** The connection key or DB this LDAP search should be made on */
	private String	mConnectionKey = null;
	
	private	long			mTimeout =  Integer.MAX_VALUE;
	
	/**
	 * Resolves the container objects that hold the base and filter
	 * to be executed by this lookup.
	 */
	@Override
	public void load( Hashtable a_valueContainerMap ) throws Exception 
	{
		try 
		{
			// Base and filter are resolved in order; a failure in either clears that container and
			// rethrows, so the filter is not resolved when the base fails.
			mBaseContainer = ContainerResolver.resolve( mBase, this.getName(), a_valueContainerMap ); 
		} 
		catch ( Exception ex ) 
		{
			mBaseContainer = null;
			throw ex;
		}
		try 
		{
			mFilterContainer = ContainerResolver.resolve( mFilter, this.getName(), a_valueContainerMap ); 
		} 
		catch ( Exception ex ) 
		{
			mFilterContainer = null;
			throw ex;
		}
	}

	/**
	 * This method returns a vector with the base and filter containers.  
	 */
	public Vector getContainers() 
	{
		Vector valueContainers = new Vector();
		// Order is base then filter; either entry may be null if load failed or has not run.
		valueContainers.add( mBaseContainer );
		valueContainers.add( mFilterContainer );
		return valueContainers;
	}

	/** Creates a new instance of LDAPLookupHolder. */
	public LDAPLookupHolder() 
	{
	}
	
	/**
	 * Creates a new instance of LDAPLookupHolder with the given name.
	 * 
	 * @param fixedName of the Term Holder.
	 */
	public LDAPLookupHolder( String fixedName ) 
	{
		setValue2( fixedName );
	}
	
	/**
	 * Evaluates the Base expression.
	 *
	 * @param request The Authorization Request.
	 */
	private String resolveBase( AuthorizationRequest request ) 
	{
		// Throws NullPointerException when load has not produced a base container.
		return ContainerResolver.resolveValue( request, mBaseContainer.getValueList() );
	}
	
	/**
	 * Evaluates the Filter expression.
	 *
	 * @param request The Authorization Request.
	 */
	private String resolveFilter( AuthorizationRequest request ) 
	{
		return ContainerResolver.resolveValue( request, mFilterContainer.getValueList() );
	}
	
	/**
	 * Searches for given entity in each of the Directory user storages.
	 * @param	request			The Authorization Request.
	 *
	 * @return	Null if no entry was found or the entry's attribute value
	 *			if the entry was found.
	 */
	private	String		searchDirectory( AuthorizationRequest request )
	{
		String		directoryResult	= null;
		
		try 
		{
			Vector connections = CacheStorage.getInstance().getConnections();
			
			// Connections are tried in list order and the first non-null result wins, so earlier
			// directories take precedence.
			for ( int i=0; i<connections.size(); i++ ) 
			{
				try 
				{
					Connection c =  (Connection) connections.get(i);
					// Non-directory connections are skipped.
					if ((( Connection) connections.elementAt( i )).isDirectory() ) 
					{
						// Base and filter are re-resolved per connection because they may depend
						// on the request.
						directoryResult = c.search( DnUtils.normalizeDn( resolveBase(request) ), resolveFilter(request) , getAttributeNames(), getScope());
					}
				} 
				catch (StorageException pex) 
				{
					// A failure on one storage is logged and the loop continues with the next.
					logger.messageSink.warn(
							"Directory lookup search failed. User storage named {0}: {1}",
							new Object[] { getValue2(), pex.toString() });
				}

				if ( null != directoryResult )
				{
					break;
				}
			}
		} 
		catch (RuntimeException ex) 
		{
			// If the connection list itself cannot be read, the result is null.
			logger.messageSink.info("Failed to get user storages: {0}", ex.toString() );
		}

		return	directoryResult;
	}
	

	/**
	 *  Evaluate this Term expression term
	 */
	@Override
	public Object getValue( AuthorizationRequest request ) 
	{
		String value = null;

		// Throws NullPointerException if no connection key was set; "ALL_ITEMS" (any case)
		// searches every directory.
		if ( mConnectionKey.equalsIgnoreCase( "ALL_ITEMS" ))
		{
			value = this.searchDirectory( request );	
		}
		else
		{
			try 
			{
				// Unlike the ALL_ITEMS path, the base is passed here without DN normalization.
				value = (CacheStorage.getInstance().getConnection(mConnectionKey)).search( this.resolveBase( request ), this.resolveFilter( request ), getAttributeNames(), getScope());
			} 
			catch ( StorageException ex ) 
			{
				logger.messageSink.warn("Search failed for Directory lookup with name {0}: {1}", new Object[] { getValue2(), ex.getMessage() });
				return null;
			}
		}

		logger.messageSink.trace("Directory lookup returns {0}", value);
		if ( value == null )
		{
			return	null;
		}
		// Syntax 0 returns the string, 1 an Integer, 2 a Vector of lines; any other value is
		// logged and yields null.
		switch ( mSyntax )
		{
			case 0 :
			{
				return	value;
			} 
			
			case 1 :
			{
				// A non-numeric result throws NumberFormatException out of getValue.
				return new Integer( value );
			}
			
			case 2 :
			{
				// Split string with "vectorized" values, separated by a linefeed char.
				Vector vec = new Vector();
				// Empty lines are dropped, e.g. "a\n\nb" gives [a, b].
				StringTokenizer st = new StringTokenizer( value, "\n" );
				while ( st.hasMoreTokens())
				{
					vec.add( st.nextToken());
	
					// With legacyFlag set only the first line is kept.
					if ( BaseTermHolder.legacyFlag != 0 ) break;
				}
	
				return	vec;
			}
		}

		logger.messageSink.info( "Invalid syntax for Directory lookup with name {0}", getValue2() );
		return null;
	}
	

	/**
	 * Returns the name of this object. 
	 *
	 * @return Name of this object.
	 */
	@Override
	public String getLookupName() 
	{
		return mSystemPath;
	}
	
	/**
	 * Sets the name of this object.
	 *
	 * @param name The new name for this object.
	 */
	@Override
	public void setLookupName( final String name ) 
	{
		mSystemPath = name;	
	}
	
	/**
	 * Getter for property base.
	 *
	 * @return Value of property base.
	 */
	public String getBase() 
	{
		return mBase;
	}
	
	/**
	 * Setter for property base.
	 *
	 * @param base New value of property base.
	 */
	public void setBase( String base ) 
	{
		// A null base is ignored and the previous value kept.
		if ( base != null ) 
		{
			mBase = base;
			try 
			{
				// Reloading with a null map resolves both base and filter again; on failure the
				// base is cleared but the containers stay as load left them.
				load(null);
			} 
			catch ( Exception ex ) 
			{
				// The base is reset to null so a failing expression is not kept.
				mBase = null;
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Getter for property filter.
	 *
	 * @return Value of property filter.
	 */
	public String getFilter() 
	{
		return mFilter;
	}
	
	/**
	 * Setter for property filter.
	 *
	 * @param filter New value of property filter.
	 */
	public void setFilter(String filter) 
	{
		if ( filter != null ) 
		{
			mFilter = filter;
			
			try 
			{
				// Unlike setBase, a failing filter is kept.
				load( null );
			} 
			catch ( Exception ex ) 
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Get Attributes as a String Array.
	 * Attributes are loaded from configuration as vector, just converts to string array...
	 * @return String Array of attributes or Null if Vector of attributes is null or empty.
	 */
	public String[] getAttributeNames() 
	{
		// An empty list returns null rather than an empty array.
		if ( ( mAttributes == null ) || ( mAttributes.size() <= 0 )  )
			return null;
		
		String[] attributes = null; 
		
		if (mAttributes != null) 
		{
			attributes = new String[mAttributes.size()];
			mAttributes.toArray(attributes);
		}
		
		return attributes;
	}

			
	/** Getter for property mAttributes 
	 * @return Returns the mAttributes.
	 */
	public Vector getAttributes() {
		return mAttributes;
	}

	/** Setter for property mAttributes 
	 * @param mAttributes The mAttributes to set.
	 */
	public void setAttributes(Vector mAttributes) {
		this.mAttributes = mAttributes;
	}

	/**
	 * Getter for property scope.
	 *
	 * @return Value of property scope.
	 */
	public int getScope() 
	{
		return mScope;
	}
	
	/**
	 * Setter for property scope.
	 *
	 * @param scope New value of property scope.
	 */
	public void setScope(int scope) 
	{
		mScope = scope;
	}
	
	/**
	 * Gets the syntax of the lookup result.
	 *
	 * @return Syntax of the lookup result.
	 */
	public int getSyntax() 
	{
		return mSyntax;
	}
	
	/**
	 * Sets the syntax of the lookup result.
	 *
	 * @param syntax Syntax of the lookup result.
	 */
	public void setSyntax(int syntax) 
	{
		mSyntax = syntax;
	}

	/**
	 * Set the connection key for this search
	 * 
	 * @param key is the connection key value
	 */
	public void setConnectionKey( String key ) 
	{
		mConnectionKey = key;
	}

	/**
	 * Return the connection key for this search
	 * 
	 * @return String is the connection key value
	 */
	public String getConnectionKey() 
	{
		return mConnectionKey;
	}
	
	/**
	 * Returns the description of the container for the base field.
	 * 
	 * @return The value that will be used while executing the search base.
	 */
	public String getBaseValue() 
	{
		if ( mBaseContainer != null ) 
		{
			return mBaseContainer.getDescription();
		}
		return null;
	}
	
	/**
	 * Returns the description of the container for the filter field.
	 * 
	 * @return The value that will be used while executing the search filter.
	 */
	public String getFilterValue() 
	{
		if ( mFilterContainer != null ) 
		{
			return mFilterContainer.getDescription();
		}
		return null;
	}
	

	@Override
	public long  computeTimeout( Object Ooptions )
	{
		return mTimeout;
	}
		
}
