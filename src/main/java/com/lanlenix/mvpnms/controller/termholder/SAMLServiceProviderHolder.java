package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.text.StringUtil;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.authorization.RequestAttributes;
import com.lanlenix.mvpnms.controller.identity.saml.SPConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The SAML Service Provider holder resolves the service provider of a request
 * and returns the expression configured for that service provider.
 */
public class SAMLServiceProviderHolder extends BaseTermHolder 
{
	private static final long serialVersionUID = 4295123300109504426L;

	public static final int[] DEFAULT_FLAGS = new int[] { 1 };
	public static final int[] EMPTY_INTS = new int[] {};

	private static final CoreLogger logger = new CoreLogger();
	
	/** Path to this Term holder in tree view. */
	private String mSystemPath = null;
	/** Name of this Term holder. */
	private String mName = null;
	
	/**
	 * Creates a new empty instance of SAMLServiceProviderHolder.
	 */
	public SAMLServiceProviderHolder() 
	{
	}
	
	/**
	 * Creates a new instance of SAMLServiceProviderHolder with given parameters.
	 *
	 * @param a_name Name of the Term Holder.
	 */
	public SAMLServiceProviderHolder( String a_name ) 
	{
		mName = a_name;
	}
	
	/**
	 * This holder has no containers to resolve.
	 */
	@Override
	public void load( Hashtable a_valueContainerMap ) throws Exception 
	{
	}


	/**
	 * Evaluates the Holder expression.
	 * Resolves the Service Provider of the request and returns
	 * the expression configured for it.
	 *
	 * @param a_authReq AuthorizationRequest object that reflects the user context.
	 * @return Expression of the Service Provider, or null if none was resolved.
	 */
	@Override
	public Object getValue( AuthorizationRequest a_authReq ) 
	{
		// The authenticated flag here marks a lookup that already failed for this request, so
		// later evaluations return null without retrying.
		if ( a_authReq.isAuthenticated() )
		{
			logger.messageSink.debug( "Will not fetch provider, it has already been tried and failed." );
			return null;
		}
		
		// A service name already on the request short-circuits the lookup.
		if ( a_authReq.getServiceName() != null )
		{
			logger.messageSink.trace( "Using cached Service Provider with name {0}", a_authReq.getServiceName() );
			return a_authReq.getServiceName();
		}
		
		// The wtrealm parameter is tried first; the SAML request is only parsed when it is absent,
		// and the realm stays null in that case.
		String consumerUrl = this.extractRealm( a_authReq );
		String realm = consumerUrl;
		
		if ( consumerUrl == null )
		{
			String samlXmlData = this.extractSamlRequest( a_authReq );
			if ( StringUtil.isNullOrEmpty( samlXmlData ))
			{
				logger.fileSink.logError( null, null, "Failed to resolve Service Provider, could not read consumer URL." );
				// Each unresolvable case marks the request so the lookup is not repeated.
				a_authReq.markAuthenticated();
				return null;
			}
			
			consumerUrl = this.extractConsumerUrl( samlXmlData );
			if ( StringUtil.isNullOrEmpty( consumerUrl ))
			{
				logger.fileSink.logError( null, null, "Failed to resolve SAML Service Provider, could not read consumer URL." );
				a_authReq.markAuthenticated();
				return null;
			}
		}
		
		
		SPConfiguration provider = null;
		
		try
		{
	        List spList = SPConfiguration.loadAll( SPConfiguration.class );
	        Iterator i = spList.iterator();
	        
			while( i.hasNext() )
			{
				SPConfiguration p = (SPConfiguration) i.next();
				// A provider matches on consumer URL (case-insensitive) or on exact realm; the
				// first match in load order wins.
				if ( consumerUrl.equalsIgnoreCase( p.getConsumerUrl()))
				{
					provider = p;
					break;
				}
				
				if (( p.getRealm() != null ) && ( p.getRealm().equals( realm )))
				{
					provider = p;
					break;
				}
			}
		}
		catch ( StorageException pex )
		{
			logger.fileSink.logErrorWithArg( null, null, "Failed to load Service Providers, {0}", pex.getMessage());
			a_authReq.markAuthenticated();
			return null;
		}

		if ( provider == null )
		{
			logger.fileSink.logErrorWithArg( null, null, "Found no Service Provider for consumer URL {0}", consumerUrl );
			a_authReq.markAuthenticated();
			return null;
		}
		
		// A disabled provider does not mark the request, so the lookup runs again on the next
		// evaluation.
		if ( ! provider.isEnabled() )
		{
			logger.fileSink.logErrorWithArg( null, null, "Service Provider ''{0}'' is disabled.", provider.getName());
			return null;
		}

		//   Set the profile expression for this service provider
		a_authReq.setExpression( provider.getExpression() );
		return provider.getExpression();
	}

	
	/**
	 * Tries to extract the realm name from the "wtrealm" parameter of the resource.
	 * 
	 * @param a_authReq
	 * @return realm string or null if none can be found.
	 */
	private	String			extractRealm( AuthorizationRequest a_authReq )
	{
		String realm = null;

		String resource = a_authReq.getResource();
		
		try 
		{
			// The whole resource is URL-decoded before searching, so an encoded "&" inside the
			// realm value ends it early.
			resource = URLDecoder.decode( resource, "UTF-8" );
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			return null;
		}
		int realmParamIndex = resource.indexOf( "wtrealm=" );
		if ( realmParamIndex != -1 ) 
		{
			realmParamIndex += "wtrealm=".length();
			// The value runs to the next "&" or to the end, e.g. "a?wtrealm=x&b=1" gives "x".
			int nextParamIndex = resource.indexOf( "&", realmParamIndex );
			if ( nextParamIndex == -1 ) 
			{
				realm = resource.substring( realmParamIndex );
			} 
			else 
			{
				realm = resource.substring( realmParamIndex, nextParamIndex );
			}
		} 

	
		return realm;
	}


	
	/**
	 * Extracts and decodes the SAML request from the "clientdata" attribute.
	 * 
	 * @param a_authReq
	 */
	private String			extractSamlRequest( AuthorizationRequest a_authReq )
	{
		RequestAttributes attributes = a_authReq.getAttributes();
		
		// Throws NullPointerException when the request has no attributes.
		List clientDataRequestValuesVec = attributes.getAttribute ("clientdata" );
		if ( clientDataRequestValuesVec == null ) return null;
		if ( clientDataRequestValuesVec.size() != 1 ) return null;
		
		byte[] clientDataRequestValue = (byte[]) clientDataRequestValuesVec.get( 0 );
		if ( clientDataRequestValue == null ) return null;

		String samlXMLDataStrEnc = new String( clientDataRequestValue );
		final String samlRequestPrefix = "SAMLRequest=";
		// A bare "SAMLRequest=" with no payload is rejected by the length check.
		if ( samlXMLDataStrEnc.length() > samlRequestPrefix.length() && samlXMLDataStrEnc.startsWith( samlRequestPrefix ))
		{
			samlXMLDataStrEnc = samlXMLDataStrEnc.substring( samlRequestPrefix.length(), samlXMLDataStrEnc.length());
			
			//   decode the SAML request
			if ( BaseTermHolder.legacyFlag == 0 )
			{
				String samlXMLDataStr = new String( com.lanlenix.mvpnms.controller.identity.saml.SamlInflater.decodeAndInflate( samlXMLDataStrEnc ));
				logger.messageSink.debug( "SAML Request xml data: {0}", samlXMLDataStr );
				return samlXMLDataStr;
			}
		}
		return null;

	}
	
	
	/**
	 * Attempts to extract the value of 'AssertionConsumerServiceURL' attribute
	 * from the request xml.
	 * 
	 * @param a_deflatedXmlSnippet is the request string
	 */
	private String 			extractConsumerUrl( String a_deflatedXmlSnippet )
	{
		String consumerStartMarker =  "AssertionConsumerServiceURL=\"";
		int consumerStart = a_deflatedXmlSnippet.indexOf( consumerStartMarker );
		if ( consumerStart == -1 ) return null;

		// The value ends at the next double quote after the marker.
		int consumerEnd = a_deflatedXmlSnippet.indexOf( "\"", consumerStart + consumerStartMarker.length() );
		if ( consumerEnd == -1 ) return null;

		String consumerURL = a_deflatedXmlSnippet.substring( consumerStart + consumerStartMarker.length(), consumerEnd );
		logger.messageSink.debug( "Got Service provider URL: {0}", consumerURL );
		
		try
		{
			// Built only to reject malformed URLs; the object is discarded.
			new URL( consumerURL );
		}
		catch ( MalformedURLException pex )
		{
			logger.fileSink.logErrorWithArg( null, null, "SAML Service Provider lookup failed, {0}", pex.getMessage() );
			return null;
		}
		
		return consumerURL;
	}


	/**
	 * Getter for property auto-name.
	 *
	 * @return Value of property auto-name
	 */
	@Override
	public String getValue2() 
	{
		return mName;
	}
	
	/**
	 * Setter for property auto-name.
	 *
	 * @param autoName New value of property auto-name
	 */
	@Override
	public void setValue2( String autoName ) 
	{
		mName = autoName;
	}
	
	
	/**
	 * Returns the name of this object. 
	 *
	 * @return Name of this object.
	 */
	@Override
	public String 			getLookupName() 
	{
		return mSystemPath;
	}
	
	/**
	 * Sets the name of this object.
	 *
	 * @param name The new name for this object.
	 */
	@Override
	public void 			setLookupName( final String name ) 
	{
		mSystemPath = name;	
	}


	@Override
	public long  computeTimeout( Object Ooptions )
	{
		// Always 0, unlike the other holders.
		return 0;
	}

}
