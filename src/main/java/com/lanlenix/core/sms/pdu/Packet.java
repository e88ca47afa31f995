package com.lanlenix.core.sms.pdu;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class representing a packet in the SMSC protocol.
 *
 */
public class Packet {
	
	/**
	 * Start of transmit character. ASCII 2.
	 */
	private final static int STX = 0x02;

	/**
	 * End of transmit character. ASCII 3.
	 */
	private final static int ETX = 0x03;

	/**
	 * Tabulator character. ASCII 9.
	 */
	private final static int TAB = 0x09;

	/**
	 * Operation identifiers.
	 */
	public final static int LOGIN   	= 1;
	public final static int LOGOUT		= 2;
	public final static int SUBMIT		= 3;
	public final static int ENQUIRE_STATUS	= 4;
	public final static int ALIVE 		= 40;
	public final static int LOGIN_RESPONSE	= 51;
	public final static int LOGOUT_RESPONSE = 52;
	public final static int SUBMIT_RESPONSE = 53;
	public final static int ENQUIRE_STATUS_RESPONSE = 54;
	public final static int ALIVE_RESPONSE = 90;
	public final static int GENERAL_ERROR_RESPONSE = 98;
	public final static int NACK_RESPONSE = 99;

	/**
	 * Parameter identifiers.
	 */
	public final static int USER_IDENTITY = 10;
	public final static int PASSWORD 		= 11;
	public final static int DESTINATION_ADDRESS = 21;
	public final static int ORIGINATING_ADDRESS = 23;
	public final static int ORIGINATING_IMSI 		= 26;
	public final static int ALPHANUMERIC_ORIGINATING_ADDRESS = 27;
	public final static int ORIGINATED_VISITED_MSC = 28;
	public final static int DATA_CODING_SCHEME = 30;
	public final static int USER_DATA_HEADER   = 32;
	public final static int USER_DATA          = 33;
	public final static int USER_DATA_BINARY   = 34;
	public final static int MORE_MESSAGES_TO_SEND = 44;
	public final static int VALIDITY_PERIOD_RELATIVE = 50;
	public final static int VALIDITY_PERIOD_ABSOLUTE = 51;
	public final static int PROTOCOL_IDENTIFIER = 52;
	public final static int FIRST_DELIVERY_TIME_RELATIVE = 53;
	public final static int FIRST_DELIVERY_TIME_ABSOLUTE = 54;
	public final static int REPLY_PATH = 55;
	public final static int STATUS_REPORT_REQUEST = 56;
	public final static int CANCEL_ENABLED = 58;
	public final static int CANCEL_MODE = 59;	
	public final static int MC_TIMESTAMP = 60;
	public final static int STATUS_CODE = 61;
	public final static int STATUS_ERROR_CODE = 62;
	public final static int DISCHARGE_TIME = 63;
	public final static int TARIFF_CLASS = 64;
	public final static int SERVICE_DESCRIPTION = 65;
	public final static int MESSAGE_COUNT = 66;
	public final static int PRIORITY = 67;
	public final static int DELIVERY_REQUEST_MODE = 68;
	public final static int GET_PARAMETER = 500;

	public final static int MC_TIME = 501;
	

	public final static int ERROR_CODE = 900;
	public final static int ERROR_TEXT = 901;

    /**
     * Pattern of the packet header: two-digit operation code
     * followed by a three-digit sequence number.
     */
    public final static String HEADER_PATTERN = "{0,number,00}:{1,number,000}";         
    /**
     * Pattern of a packet parameter: three-digit parameter code
     * followed by the parameter value.
     */
    public final static String PARAMETER_PATTERN = "{0,number,000}:{1}";

	/**
	 * Hashtable holding packet parameters.
	 */
	private Hashtable params = new Hashtable();
	
	/**
	 * Operation represented by this Packet object.
	 */
	private int operation = 0;

	/**
	 * Sequence number of this Packet object.
	 */
	private int sequenceNumber = 0;

	/**
	 * Creates a new Packet of a given type with a sequence number.
	 *
   * @param seqNumber sequence number of the packet
   * @param operation operation to represent by the packet
	 */
	public Packet(int seqNumber, int operation) {
    setSequenceNumber(seqNumber);
		setOperation(operation);
	}

	/**
	 * Creates a new Packet by reading the contents from a given InputStream.
	 * Blocks until end of transmission character is received from the stream.
	 *
   * @param is packet is constructed from the contents of the InputStream
	 * @throws IOException underlying I/O system throws an exception
	 * @throws ParseException we cannot parse the input stream.
	 */
	public Packet(InputStream is) throws IOException, ParseException {
		int c;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		// Skip all data on the stream until we get to
		// Start-Of-Transmission character. If we can't
		// parse the parameter, we skip all the data
		// until we get to the end of this packet.

		while ((c = is.read()) != STX) { if (c == -1) throw new EOFException(); }

		// Any header or parameter that does not match its pattern aborts the whole packet.
		try {
			// Read in the operation code and sequence number.

			c = is.read();
			// The header ends at the first TAB, or at ETX for a packet with no parameters; the
			// terminator is kept in c for the loop below.
			while ((c != ETX) && (c != TAB)) {
				if (c == -1) throw new EOFException();
				buffer.write(c);
				c = is.read();
			}
			String inputStr = new String(buffer.toByteArray());

      // The header is two-digit operation, colon, three-digit sequence, e.g. "03:012" gives
      // operation 3 and sequence 12. MessageFormat returns whole numbers as Long, hence the casts
      // below.
      MessageFormat msgFormat = new MessageFormat(HEADER_PATTERN);
      Object args[] = msgFormat.parse(inputStr);
      operation = ((Long) args[0]).intValue();
			sequenceNumber = ((Long) args[1]).intValue();

			// Each parameter field ends with TAB. Only a field that ends with ETX is dropped, so
			// writeTo's trailing TAB after every field keeps the last parameter.
			while (c != ETX) {
				buffer.reset();
				c = is.read();
				while ((c != ETX) && (c != TAB)) {
					if (c == -1) throw new EOFException();
					buffer.write(c);
					c = is.read();
				}
				if (c != ETX) {
					inputStr = new String(buffer.toByteArray());
					msgFormat = new MessageFormat(PARAMETER_PATTERN);
		            // The value is everything after the first colon, e.g. "033:Hi" gives code 33
		            // and "Hi". A repeated code replaces the earlier value.
		            args = msgFormat.parse(inputStr);
		            setParameter(((Long) args[0]).intValue(), (String) args[1]);

				}
			}

		} catch(ParseException pex) {
			// Read data until we get to End of transmission character
			while (c != ETX) { c = is.read(); if (c == -1) throw new EOFException(); }
			// The stream has now been read up to ETX, so the next packet read starts cleanly after
			// this one.
			throw pex;
		}
	}


	/**
	 * Sets the operation code that is represented by the packet.
	 * This should be one of static constants defined in this class.
	 *
   * @param op operation code of this Packet
	 */
	public void setOperation(int op) {
		this.operation = op;
	}

	/**
	 * Gets the operation code that is represented by the packet.
	 *
	 * @return the operation code
	 */
	public int getOperation() {
		return operation;
	}
	
	/**
	 * Sets the sequence number of this Packet.
	 *
   * @param seq sequence number
	 */
	public void setSequenceNumber(int seq) {
		sequenceNumber = seq;
	}

	/**
	 * Returns the sequence number of this Packet.
	 *
	 * @return sequence number of this Packet
	 */
	public int getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * Gets the value of the parameter specified by a parameter code.
	 *
   * @param param parameter code
	 * @return value of the parameter
	 */
	public String getParameter(int param) {
		// Returns null when the parameter was never set.
		return ((String)params.get(param+""));
	}

	/**
	 * Sets the value of the parameter specified by a parameter code.
	 *
   * @param param parameter code
   * @param value value for the parameter
	 */
	public void setParameter(int param, String value) {
		// Keys are the decimal text of the code, so toString and writeTo can parse them back with
		// Integer.parseInt. Hashtable accepts no null value, so a null value throws.
		params.put(param+"", value);
	}

	/**
	 * ASCII fallback code table
	 */
	private final static char[][] ASCII_FALLBACK_TABLE = {
		{'\u00A3', 'L', '-'}, // pound sign
		{'\u00A5', 'Y', '-'}, // Y=
		{'\u00E8', 'e', '`'}, // e`
		{'\u00E9', 'e', '\''}, // e'
		{'\u00F9', 'u', '`'}, // u`
		{'\u00EC', 'i', '`'}, // i`
		{'\u00F2', 'o', '`'}, // o`
		{'\u00C7', 'C', ','}, // C,
		{'\u00D8', 'O', '/'}, // O/
		{'\u00F8', 'o', '/'}, // o/
		{'\u00C5', 'A', '*'}, // A*
		{'\u00E5', 'a', '*'}, // a*
		{'\u005F', '-', '-'}, // _
		{'\u001B', 'X', 'X'}, // ESC
		{'\u00C6', 'A', 'E'}, // AE
		{'\u00E6', 'a', 'e'}, // ae
		{'\u00DF', 's', 's'}, // ss
		{'\u00C9', 'E', '\''}, // E'
		{'\u00A4', 'o', 'x'}, // currency sign
		{'\u00A1', '!', '!'}, // !!
		{'\u00C4', 'A', '"'}, // A"
		{'\u00D6', 'O', '"'},// O"
		{'\u00D1', 'N', '~'}, // N~
		{'\u00DC', 'U', '"'}, // U"
		{'\u00A7', 's', 'o'}, // section sign
		{'\u00BF', '?', '?'}, // ??
		{'\u00E4', 'a', '"'}, // a"
		{'\u00F6', 'o', '"'}, // o"
		{'\u00F1', 'n', '~'}, // n~
		{'\u00FC', 'u', '"'}, // u"
		{'\u00E0', 'a', '`'}, // a`
	};

	/**
	 * Converts a string to plain ASCII. Characters from the fallback table
	 * become '_' followed by their two-character replacement, other
	 * unsupported characters become a space.
	 *
	 * @param inStr string to convert
	 * @return converted string
	 */
	public final static String toSafeAscii(String inStr) {
		final StringBuffer buf = new StringBuffer();
		// Each input char yields one char, three chars for a table match, or a space. For example
		// "é" becomes "_e'" and a tab becomes a space.
		for (int i=0; i<inStr.length(); i++) {
			boolean added = false;
			final char orig = inStr.charAt(i);
			// Do we have one of the interesting characters
			if (((orig >= 32) && (orig <= 'Z')) ||
			    ((orig >= 'a') && (orig <= 'z')) ||
			    (orig == '\n') ||
			    (orig == '\r')) {
				buf.append(orig);
                                added = true;
			} else {
				for (int j=0; (j < Packet.ASCII_FALLBACK_TABLE.length) && (added == false); j++) {
					if (orig == Packet.ASCII_FALLBACK_TABLE[j][0]) {
						buf.append('_').append(Packet.ASCII_FALLBACK_TABLE[j][1]).append(Packet.ASCII_FALLBACK_TABLE[j][2]);
						added = true;
					}
				}
			}
			if (added == false) {
				buf.append(' ');
			}
		}
		return (buf.toString());
	}
	
	/**
	 * Returns a String representation of this Packet.
	 *
	 * @return String representation of this Packet
	 */
	public String toString() {
		String result = "Pkt #"+ sequenceNumber + " Operation: '" + operationName() + "' Parameters: ";
    Enumeration keys = params.keys();
    while(keys.hasMoreElements()){
      String key = (String) keys.nextElement();
	    // The switch needs the numeric code, and Hashtable order is arbitrary, so parameters are
	    // listed in no fixed order.
	    int k = Integer.parseInt(key);
	    result += parameterName(Integer.parseInt(key)) + " = ";
	    
			switch(k) {
				
				// The password value is never printed, so this string can go to logs.
				case PASSWORD:
					result += "[hidden]  ";
					break;
				
				default:
					result +=  params.get(key) + "  ";
			}

		}
		return result;
	}

	/**
	 * Writes this packet to a stream.
	 *
   * @param os    The OutputStream to write this packet to.
	 * @throws IOException  I/O error writing to the stream.
	 */
	public void writeTo(OutputStream os) throws IOException {
		StringBuffer strBuffer = new StringBuffer();
    // Operation and sequence are zero-padded to 2 and 3 digits, the form the reading constructor
    // parses back.
    strBuffer.append(MessageFormat.format(HEADER_PATTERN, new Object[]{new Integer(operation), new Integer(sequenceNumber)}));
		strBuffer.append('\t');
		Enumeration keys = params.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Parameters go out in Hashtable enumeration order, which need not match the order
			// they were set.
			strBuffer.append(MessageFormat.format(PARAMETER_PATTERN, new Object[]{new Integer(key), params.get(key) }));
			strBuffer.append('\t');
		}

    try{
      // The frame is STX, then header and TAB-terminated parameters, then ETX, with one flush at
      // the end.
      os.write(STX);
      // getBytes uses the platform default charset, and the reading constructor decodes with the
      // same default. Values passed through toSafeAscii stay plain ASCII either way.
      os.write(strBuffer.toString().getBytes());
      os.write(ETX);
      os.flush();
    }catch(IOException e) {
      throw e;
    }
	}

	public static boolean debugMode;

	/**
	 * Returns a string representation of named/known operation
	 * defined in this protocol.
	 *
	 * @return string representation of operation
	 */
	private String operationName() {
		switch(operation) {
			case LOGIN: return "Login";
			case LOGOUT: return "Logout";
			case SUBMIT: return "Submit";
			case ENQUIRE_STATUS: return "Enquire Status";
			case ALIVE: return "Alive";
			case LOGIN_RESPONSE: return "Login Response";
			case LOGOUT_RESPONSE: return "Logout Response";
			case SUBMIT_RESPONSE: return "Submit Response";
			case ENQUIRE_STATUS_RESPONSE: return "Enquire Status Response";
			case ALIVE_RESPONSE: return "Alive Response";
			case GENERAL_ERROR_RESPONSE: return "General Error Response";
			case NACK_RESPONSE: return "Nack Response";
			default: return "** UNKNOWN **";
		}
	}

	/**
	 * Returns a string representation of named parameter
	 * item circulated in packages defined in this protocol.
	 *
	 * @return symbolic string for this parameter
	 */
	private String parameterName(int param) {
		switch(param) {
			case PASSWORD: return "Password";
      case USER_IDENTITY: return "User Identity";
      case DESTINATION_ADDRESS: return "Destination Address";
      case ORIGINATING_ADDRESS: return "Originating Address";
      case ORIGINATING_IMSI: return "Originating IMSI";
      case ALPHANUMERIC_ORIGINATING_ADDRESS: return "Alphanumeric Originating Address";
      case ORIGINATED_VISITED_MSC: return "Originated Visited MSC";
      case DATA_CODING_SCHEME: return "Data Coding Scheme";
      case USER_DATA_HEADER  : return "User Data Header";
      case USER_DATA         : return "User Data";
      case USER_DATA_BINARY  : return "User Data Binary";
      case MORE_MESSAGES_TO_SEND: return "More Messages To Send";
      case VALIDITY_PERIOD_RELATIVE : return "Validity Period Relative";
      case VALIDITY_PERIOD_ABSOLUTE : return "Validity Period Absolute";
      case PROTOCOL_IDENTIFIER : return "Protocol Identifier";
      case FIRST_DELIVERY_TIME_RELATIVE : return "First Delivery Time Relative";
      case FIRST_DELIVERY_TIME_ABSOLUTE : return "First Delivery Time Absolute";
      case REPLY_PATH : return "Reply Path";
      case STATUS_REPORT_REQUEST : return "Status Report Request";
      case CANCEL_ENABLED: return "Cancel Enabled";
      case CANCEL_MODE: return "Cancel Mode";
      case MC_TIMESTAMP : return "MC Timestamp";
      case STATUS_CODE : return "Status Code";
      case STATUS_ERROR_CODE : return "Status Error Code";
      case DISCHARGE_TIME : return "Discharge Time";
			case TARIFF_CLASS : return "Tariff Class";
			case SERVICE_DESCRIPTION : return "Service Description";
			case MESSAGE_COUNT : return "Message Count";
			case PRIORITY : return "Priority";
			case DELIVERY_REQUEST_MODE : return "Delivery Request Mode";
			case GET_PARAMETER : return "Get Parameter";
			case MC_TIME: return "MC Time";
			case ERROR_CODE: return "Error Code";
			case ERROR_TEXT: return "Error Text";
			default: return "** UNKNOWN **";
		}
	}
}
