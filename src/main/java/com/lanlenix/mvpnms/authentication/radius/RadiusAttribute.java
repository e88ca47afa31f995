/*
 * Holds one attribute of the RADIUS protocol: a numeric type code and a list of values, each kept
 * as raw bytes. addValue turns strings, integers and addresses into their byte form as they
 * arrive. Because of that, readers such as lastValue, valueAt and toString can cast each stored
 * element to byte[]. getName and toString map the type code to a readable name and format each
 * value according to its type.
 */
package com.lanlenix.mvpnms.authentication.radius;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

public class RadiusAttribute {
	public static final int USER_NAME               = 1;
	public static final int USER_PASSWORD           = 2;
	public static final int CHAP_PASSWORD           = 3;
	public static final int NAS_IP_ADDRESS          = 4;
	public static final int NAS_PORT                = 5;
	public static final int SERVICE_TYPE            = 6;
	public static final int FRAMED_PROTOCOL         = 7;
	public static final int FRAMED_IP_ADDRESS       = 8;
	public static final int FRAMED_IP_NETMASK       = 9;
	public static final int FRAMED_ROUTING          = 10;
	public static final int FILTER_ID               = 11;
	public static final int FRAMED_MTU              = 12;
	public static final int FRAMED_COMPRESSION      = 13;
	public static final int LOGIN_IP_HOST           = 14;
	public static final int LOGIN_SERVICE           = 15;
	public static final int LOGIN_TCP_PORT          = 16;
	// 17 - Unassigned
	public static final int REPLY_MESSAGE           = 18;
	public static final int CALLBACK_NUMBER         = 19;
	public static final int CALLBACK_ID             = 20;
	// 21 - Unassigned
	public static final int FRAMED_ROUTE            = 22;
	public static final int FRAMED_IPX_NETWORK      = 23;
	public static final int STATE                   = 24;
	public static final int CLASS                   = 25;
	public static final int VENDOR_SPECIFIC         = 26;
	public static final int SESSION_TIMEOUT         = 27;
	public static final int IDLE_TIMEOUT            = 28;
	public static final int TERMINATION_ACTION      = 29;
	public static final int CALLED_STATION_ID       = 30;
	public static final int CALLING_STATION_ID      = 31;
	public static final int NAS_IDENTIFIER          = 32;
	public static final int PROXY_STATE             = 33;
	public static final int LOGIN_LAT_SERVICE       = 34;
	public static final int LOGIN_LAT_NODE          = 35;
	public static final int LOGIN_LAT_GROUP         = 36;
	public static final int FRAMED_APPLETALK_LINK   = 37;
	public static final int FRAMED_APPLETALK_NETWORK = 38;
	public static final int FRAMED_APPLETALK_ZONE   = 39;
	// 40-59 - not defined here
	public static final int CHAP_CHALLENGE          = 60;
	public static final int NAS_PORT_TYPE           = 61;
	public static final int PORT_LIMIT              = 62;
	public static final int LOGIN_LAT_PORT          = 63;
	
	// Type ID for this Radius Attribute
	private int type;
	// Values of this attribute
	private Vector values;
	// Character encoding to use
	private String charset = "UTF-8";
	
	/**
	 * The charset given here replaces the UTF-8 default and is used for every later String passed
	 * to addValue; the attribute starts with exactly one value.
	 */
	public RadiusAttribute(int type, Object value, String charset) {
		this.type=type;
		this.charset = charset;
		
		this.values = new Vector();
		addValue(value);
	}
	
	/**
	 * Converts the value according to its runtime class before storing it. Objects of any other
	 * class are stored as given, so lastValue, valueAt and toString throw a ClassCastException on
	 * them unless they are already byte arrays.
	 */
	public void addValue(Object value){
		if (value instanceof String) {
			// If the charset name is not supported, the string is encoded with the platform
			// default charset instead of failing.
			try{values.add(((String) value).getBytes(charset));}catch(UnsupportedEncodingException uee){
				values.add(((String) value).getBytes());
			}
		} else if (value instanceof Integer) {
			// Stored as 4 bytes, most significant first
			int intValue = ((Integer) value).intValue();
			byte[] bytes = new byte[4];
			// Fills the array from the last byte backwards, taking the low 8 bits at each step:
			// for 300 the bytes are 0, 0, 1, 44 (0x2C). Negative numbers keep their
			// two's-complement bits.
			for (int i = 3; i >= 0; i--) {
				bytes[i] = (byte) (intValue & 0xFF);
				intValue >>= 8;
			}
			values.add(bytes);
		} else if (value instanceof InetAddress || value instanceof Inet4Address) {
			// getAddress gives 4 bytes for IPv4 and 16 for IPv6, but toString only renders 4-byte
			// values as addresses.
			values.add(((InetAddress) value).getAddress());
		} else {
			values.add(value);
		}
	}
	
	public void clearValues(){
		values.removeAllElements();
	}
	
	@Override
	public Object clone() {
		return null;
	}
	
	public boolean hasValue(Object value){
		return values.contains(value);
	}
	/**
	 * Throws NoSuchElementException when no values are stored, for example after clearValues.
	 */
	public byte[] lastValue(){
		return (byte[])values.lastElement();
	}
	public byte[] valueAt(int index){
		return (byte[])values.elementAt(index);
	}
	public Enumeration valueEnumeration(){
		return values.elements();
	}
	
	/**
	 * Codes with no case here, such as 17, 21 or 40 to 59, fall through to the default marker.
	 */
	public String getName() {
		switch(getType()) {
			case USER_NAME:
				return "User-Name";
			case USER_PASSWORD:
				return "User-Password";
			case CHAP_PASSWORD:
				return "CHAP-Password";
			case NAS_IP_ADDRESS:
				return "NAS-IP-Address";
			case NAS_PORT:
				return "NAS-Port";
			case SERVICE_TYPE:
				return "Service-Type";
			case FRAMED_PROTOCOL:
				return "Framed-Protocol";
			case FRAMED_IP_ADDRESS:
				return "Framed-IP-Address";
			case FRAMED_IP_NETMASK:
				return "Framed-IP-Netmask";
			case FRAMED_ROUTING:
				return "Framed-Routing";
			case FILTER_ID:
				return "Filter-Id";
			case FRAMED_MTU:
				return "Framed-MTU";
			case FRAMED_COMPRESSION:
				return "Framed-Compression";
			case LOGIN_IP_HOST:
				return "Login-IP-Host";
			case LOGIN_SERVICE:
				return "Login-Service";
			case LOGIN_TCP_PORT:
				return "Login-TCP-Port";	
			case REPLY_MESSAGE:
				return "Reply-Message";
			case CALLBACK_NUMBER:
				return "Callback-Number";
			case CALLBACK_ID:
				return "Callback-Id";
			case FRAMED_ROUTE:
				return "Framed-Route";
			case FRAMED_IPX_NETWORK:
				return "Framed-IPX-Network";
			case STATE:
				return "State";
			case CLASS:
				return "Class";
			case VENDOR_SPECIFIC:
				return "Vendor-Specific";				
			case SESSION_TIMEOUT:
				return "Session-Timeout";
			case IDLE_TIMEOUT:
				return "Idle-Timeout";
			case TERMINATION_ACTION:
				return "Termination-Action";
			case CALLED_STATION_ID:
				return "Called-Station-Id";
			case CALLING_STATION_ID:
				return "Calling-Station-Id";
			case NAS_IDENTIFIER:
				return "NAS-Identifier";
			case PROXY_STATE:
				return "Proxy-State";	
			case LOGIN_LAT_SERVICE:
				return "Login-LAT-Service";
			case LOGIN_LAT_NODE:
				return "Login-LAT-Node";
			case LOGIN_LAT_GROUP:
				return "Login-LAT-Group";	
			case FRAMED_APPLETALK_LINK:
				return "Framed-AppleTalk-Link";
			case FRAMED_APPLETALK_NETWORK:
				return "Framed-AppleTalk-Network";
			case FRAMED_APPLETALK_ZONE:
				return "Framed-AppleTalk-Zone";
			case CHAP_CHALLENGE:
				return "CHAP-Challenge";
			case NAS_PORT_TYPE:
				return "NAS-Port-Type";
			case PORT_LIMIT:
				return "Port-Limit";
			case LOGIN_LAT_PORT:
				return "Login-LAT-Port";	
	    default:
	        return "*** UNKNOWN ***";
	  }  
	}

	public int getType() {
		return type;
	}
	public Object removeValueAt(int index){
		return values.remove(index);
	}
	public boolean removeValue(Object value){
		return values.remove(value);
	}
	/**
	 * Stores the object as given, without the byte conversion that addValue performs.
	 */
	public Object setValueAt(int index, Object value){
		return values.set(index,value);
	}
	public int getValueCount(){
		return values.size();
	}
	@Override
	public String toString() {
		// Each value gets its own line, starting with the same prefix; with no values stored the
		// result is an empty string.
		String result = "",prefix = getName() + " (" + getType() + "): ";
		
		// Left-pads the prefix to at least 25 characters so the values line up. "State (24): " has
		// 12 characters, so 13 spaces go in front of it. Longer prefixes stay as they are.
		while(prefix.length() < 25){
			prefix = " " + prefix;
		}
		Enumeration valueEnum = valueEnumeration();
		while (valueEnum.hasMoreElements()){
		byte[] chk = (byte[]) valueEnum.nextElement();
		result+=prefix;
		switch (getType()) {
		case USER_NAME:
		case CALLBACK_NUMBER:
		case CALLBACK_ID:
		case STATE:
		case CLASS:
		case VENDOR_SPECIFIC:
		case CALLED_STATION_ID:
		case CALLING_STATION_ID:
		case NAS_IDENTIFIER:
		case PROXY_STATE:
		case LOGIN_LAT_SERVICE:
		case LOGIN_LAT_NODE:
		case LOGIN_LAT_GROUP:
		case FRAMED_APPLETALK_ZONE:
		case CHAP_CHALLENGE:
		case LOGIN_LAT_PORT:
			// String values
			result += "\"" + toPrintable(chk) + "\"";
			break;
		case NAS_IP_ADDRESS:
		case FRAMED_IP_ADDRESS:
		case FRAMED_IP_NETMASK:
		case LOGIN_IP_HOST:
			// IP4 address values
			if (chk.length == 4) {
				try {
					// getByAddress with four bytes builds the address without a name lookup, and
					// its string form is appended.
					result +=  InetAddress.getByAddress(chk);
				} catch (UnknownHostException uhe) {
					result +=  "<unknown>";
				}
			} else {
				// Any other length, such as a 16-byte IPv6 address, prints <invalid>.
				result +=  "<invalid>";
			}
			break;
		case USER_PASSWORD:
		case CHAP_PASSWORD:
			// Password bytes are never shown.
			result +=  "<hidden>";
			break;
		case NAS_PORT:
		case SERVICE_TYPE:
		case FRAMED_PROTOCOL:
		case FRAMED_ROUTING:
		case FRAMED_MTU:
		case FRAMED_COMPRESSION:
		case LOGIN_SERVICE:
		case LOGIN_TCP_PORT:
		case FRAMED_IPX_NETWORK:
		case SESSION_TIMEOUT:
		case IDLE_TIMEOUT:
		case TERMINATION_ACTION:
		case FRAMED_APPLETALK_LINK:
		case FRAMED_APPLETALK_NETWORK:
		case NAS_PORT_TYPE:
		case PORT_LIMIT:
			// Integer values
			if (chk.length == 4) {
				// Rebuilds the big-endian number in a long and masks it to 32 bits, so it prints
				// unsigned. Bytes FF FF FF FF give 4294967295, which is what addValue(-1) stores.
				long tmp = 0;
				for (int i = 0; i < chk.length; i++) {
					tmp = (tmp << 8) + (chk[i] & 0xFF);
				}
				result +=  (tmp & 0xFFFFFFFFL) + "";
			} else {
				result +=  "<invalid>";
			}
			break;
		case FILTER_ID:
		case REPLY_MESSAGE:
		case FRAMED_ROUTE:
			// These types are decoded with the platform default charset and printed without the
			// replacement that toPrintable applies.
			result +=  "\"" + new String(chk) + "\"";
			break;
		// Types with no case here print only the prefix on their line.
		default:
			break;
		}
		result += "\n";
		}
		return result;
	}
	/**
	 * Returns an empty string for null.
	 */
	public static String toPrintable(byte[] buff) {
		if (buff == null)
			return "";
			StringBuffer sb = new StringBuffer();
			// Bytes are decoded with the platform default charset, not the attribute's charset.
			sb.append(new String(buff));
			// Check for any invalid characters in the generated string
			for (int i = 0; i < sb.length(); i++) {
				char c = sb.charAt(i);
				// Keeps space through 'Z' (digits, punctuation and upper case) and 'a' to 'z'.
				// Everything else becomes '.', including '[' to '`', '{' to '~' and any non-ASCII
				// character.
				if (!((c >= 32 && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
					// Replace characters outside the printable set
					sb.setCharAt(i, '.');
				}
			}
			return sb.toString();
	}

}
