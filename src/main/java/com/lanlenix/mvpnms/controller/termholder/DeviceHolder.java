package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.controller.device.Device;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.authorization.RequestAttributes;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Term holder that grants a request when any device key in its "device" attribute is one of the
 * configured keys.
 */
public class DeviceHolder extends BaseTermHolder implements StorageMarker
{
	@Override
	public String getPassword()
	{
		// Returns the static version string, shared by every instance, not a per-holder secret.
		return version;
	}
	
    public static final int[] defaultVersions = new int[]{1};
    public static final int[] noIntValues = new int[0];
    
    private static final CoreLogger logger = new CoreLogger();
	
	/**
	 * Only a zero timeout is replaced; any other value, including negatives, is kept as is.
	 */
	public void resetTimeout()
	{
		// A zero timeout falls back to the holder default
		if (0 == this.mTimeout)
			this.mTimeout = Integer.MAX_VALUE;
	}
	
	@Override
	public String getDescription()
	{
		return "Devices";
	}
	
	/**
	 * Fills the lookup map from the key list; keys already in the map stay, so calling it twice
	 * adds nothing. The map is transient and starts empty, so this must run before getValue can
	 * match anything.
	 */
	@Override
	public void load(Hashtable inConfig) throws Exception
	{
		// Build device hash table (performance)
		if (null != this.mDeviceKeyList)
			for (Iterator i = this.mDeviceKeyList.iterator(); i.hasNext(); )
			{
				// Only presence matters; the value is a placeholder that is never read.
				this.mDeviceKeyMap.put(i.next(), new Object());
			}
	}
	
	@Override
	public long computeTimeout(Object inData)
	{
		return this.mTimeout;
	}
	
	@Override
	public String getLookupName()
	{
		return this.mSystemPath;
	}
	
	@Override
	public void setLookupName(String inName)
	{
		this.mSystemPath = inName;
	}

	@Override
	public String getValue2()
	{
		return this.mAutoName;
	}
	
	@Override
	public void setValue2(String inMetaData)
	{
		// Noop
	}
	
	/**
	 * Fixed when the holder is created, so each instance reports the time it was built as its
	 * name.
	 */
	private String mAutoName = DateFormatter.formatNow();
	
	private String mSystemPath;
	
	// Configured device keys
	private Vector mDeviceKeyList;
	
	// Lookup map of the configured device keys, rebuilt on load
	private transient Hashtable mDeviceKeyMap = new Hashtable();
	
	private long mTimeout = Integer.MAX_VALUE;
	
	private static String version = "10";
	
	// Simple constructor
	public DeviceHolder()
	{
		this.mDeviceKeyList = new Vector();
		// The lookup name defaults to one of the shared term names.
		this.mSystemPath = TermConstants.termNames[TermConstants.DEVICE];
	}
	
	// Constructor that adds the keys of the given devices
	public DeviceHolder(Vector inAllowedDevices)
	{
		this();
		
		// Every element must be a Device; any other type throws ClassCastException here.
		for (Iterator i = inAllowedDevices.iterator(); i.hasNext(); )
		{
			// Include in listed keys
			this.mDeviceKeyList.add(((Device) i.next()).getDeviceKey());
		}
	}

	@Override
	public Object getValue(AuthorizationRequest inRequest)
	{
		logger.messageSink.info("Fetching {0} from authorization attributes", "device");
		RequestAttributes attribs = inRequest.getAttributes();
		
		if (null != attribs)
		{
			// Logic to verify device list
			List users = attribs.getAttribute("device");
			
			// Check for null value
			if (null == users || users.size() == 0)
			{
				// No device keys in the request
				logger.messageSink.debug("Got no devices in authorization attributes.");
				return new Boolean(false);
			}
			
			// Any matching device key satisfies the rule
			for (Iterator i = users.iterator(); i.hasNext(); )
			{
				// Attribute values are raw bytes and are turned into text with the platform
				// default charset, so keys must be stored in the same encoding to match.
				String key = new String((byte [])i.next());
				
				logger.messageSink.debug("Checking device key {0}", key);
				
				// Check that key
				if (null != this.mDeviceKeyMap.get(key))
					return new Boolean(true);
			}
			
			// No device key match!
			return new Boolean(false);
		}
		
		// No attributes in the request
		logger.messageSink.info("Device rule with name {0} failed, authorization request missing 'device' attribute.", getValue2());
		// A request without attributes is denied in the same way as one with no matching key.
		return new Boolean(false);
	}

}
