package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.core.address.AddressRanges;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.authorization.RequestAttributes;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.List;

/**
 * The IP Range Holder returns a Boolean
 * depending on whether the user's IP address
 * falls into a list of ranges of IP addresses.
 */
public class IPRangeHolder extends BaseTermHolder implements StorageMarker 
{
	public static final int[] DEFAULT_FLAGS = new int[] { 1 };
	public static final int[] EMPTY_INTS = new int[] {};

	private static final CoreLogger logger = new CoreLogger();

	private String mAutoName = DateFormatter.formatNow();
	private String mSystemPath = TermConstants.termNames[TermConstants.IP_RANGE]; 
	private String mIPRangesString = null;
	/**
	 * Not serialized; rebuilt from mIPRangesString by load(), so it stays null after
	 * deserialization until load() runs.
	 */
	private transient	AddressRanges mIPRanges = null;
	private	long			mTimeout =  Integer.MAX_VALUE;

	private static String typeId = "10";

	@Override
	public String getPassword()
	{
		return typeId;
	}

	/**
	 *  Replaces a zero timeout with the maximum timeout.
	 */
	public void normalizeTimeout() 
	{
		// A zero timeout is read as unset and widened to Integer.MAX_VALUE (2147483647), the same
		// value the field starts with.
		if ( mTimeout == 0L )
			mTimeout = Integer.MAX_VALUE;
	}
	
	/**
	 * Parses the IP range string of this holder.
	 */
	@Override
	public void load( Hashtable a_valueContainerMap ) throws Exception 
	{
		try 
		{
			// A null or unparsable range string leaves mIPRanges null, which makes getValue return
			// false for every request.
			mIPRanges = new AddressRanges( mIPRangesString );
		} 
		catch ( Exception ex ) 
		{
			// input is incongruent
			mIPRanges = null;
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the name of this object. 
	 */
	@Override
	public String getLookupName() 
	{
		return mSystemPath;
	}
	
	/**
	 * Sets the name of this object.
	 */
	@Override
	public void setLookupName(final String s) 
	{
		mSystemPath = s;	
	}
	
	/** Getter for property auto-name. */
	@Override
	public String getValue2() 
	{
		return mAutoName;
	}
	
	/** Setter for property auto-name. */
	@Override
	public void setValue2(final String s) 
	{
		// mAutoName must not be overwritten.
	}
	
	/** Creates a new instance of IPRangeHolder */
	public IPRangeHolder() 
	{
	}

	public IPRangeHolder(String a_ipRangeString)
	{
		mIPRangesString = a_ipRangeString;
	}
	
	/**
	 *  Evaluate this Term expression term
	 */
	@Override
	public	Object			getValue( AuthorizationRequest a_request ) 
	{
		// Fails closed: with no parsed ranges no client matches.
		if (mIPRanges == null) 
		{
			logger.messageSink.debug("IP ranges not assigned!");
			return new Boolean(false);
		}

		logger.messageSink.trace("fetching {0} from agent attributes", "clientip");

		RequestAttributes attributes = a_request.getAttributes();
		if (attributes != null) 
		{
			List clientIpValues = attributes.getAttribute("clientip");
			// Zero or several clientip values are not evaluated and fall through to false.
			if (clientIpValues != null && clientIpValues.size() == 1) 
			{
				// The attribute value is raw bytes, decoded with the platform default charset.
				String clientIpStr = new String( (byte[]) clientIpValues.get(0));
				logger.messageSink.debug("Client IP {0}", clientIpStr);
				try 
				{
					boolean foundCheck = mIPRanges.contains(clientIpStr);
					return new Boolean(foundCheck);
				}
				catch (ParseException pex) 
				{
					// An unparsable client address is logged and treated as outside the ranges.
					logger.messageSink.debug("Invalid client IP, {0}", clientIpStr);
				}
			}
		}

		return new Boolean(false);
	}

	/**
	 * Returns a description of the value held by this Term holder.
	 */
	@Override
	public	String		getDescription() 
	{
		return "Client IP";
	}

	@Override
	public long 		computeTimeout( Object Ooptions )
	{
		return mTimeout;
	}
	
}
