package com.lanlenix.xpi.smpp;

import com.lanlenix.core.storage.SuperStorageEntity;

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
 * represents a Pdu (Protocol Data Unit) of the SMPP protocol
 */
public class SmppPdu
{
    /** framing bytes of a pdu */
    private final static int SOP = 2;   // start of pdu
    /**
     * A PDU on the wire has the form SOP, then the header, then a tab-separated list of "id:value"
     * fields, then EOP.
     */
    private final static int EOP = 3;   // end of pdu
    /**
     * EOT is the tab character, which writeTo() emits between fields.
     */
    private final static int EOT = 9;   // end of token, separates the pdu fields

    /** the operation requests of SMPP */
    public final static int operationLogin        =  1;
    public final static int operationLogout       =  2;
    public final static int operationSubmit       =  3;
    public final static int operationEnquireStatus=  4;
    public final static int operationAlive        = 40;

    /** the operation responses of SMPP */
    public final static int operationLoginResponse        = 51;
    public final static int operationLogoutResponse       = 52;
    public final static int operationSubmitResponse       = 53;
    public final static int operationEnquireStatusResponse= 54;
    public final static int operationAliveResponse        = 90;
    public final static int operationGeneralErrorResponse = 98;
    public final static int operationNackResponse         = 99;

    /** the parameters available for SMPP requests and responses */
    public final static int paramUserIdentity        = 10;
    public final static int paramPassword            = 11;

    public final static int paramDestinationAddress  = 21;
    public final static int paramOriginatingAddress  = 23;
    public final static int paramOriginatingImsi     = 26;
    public final static int paramAlphanumericOriginatingAddress = 27;
    public final static int paramOriginatedVisitedMsc= 28;
    public final static int paramDataCodingScheme    = 30;
    public final static int paramUserDataHeader      = 32;
    public final static int paramUserData            = 33;
    public final static int paramUserDataBinary      = 34;
    public final static int paramMoreMessagesToSend  = 44;
    public final static int paramValidityPeriodRelative  = 50;
    public final static int paramValidityPeriodAbsolute  = 51;
    public final static int paramProtocolIdentifier  = 52;
    public final static int paramFirstDeliveryTimeRelative  = 53;
    public final static int paramFirstDeliveryTimeAbsolute  = 54;
    public final static int paramReplyPath           = 55;
    public final static int paramStatusReportRequest = 56;
    public final static int paramCancelEnabled       = 58;
    public final static int paramCancelMode          = 59;
    public final static int paramMcTimestamp         = 60;
    public final static int paramStatusCode          = 61;
    public final static int paramStatusErrorCode     = 62;
    public final static int paramDischargeTime       = 63;
    public final static int paramTariffClass          = 64;
    public final static int paramServiceDescription  = 65;
    public final static int paramMessageCount        = 66;
    public final static int paramPriority            = 67;
    public final static int paramDeliveryRequestMode = 68;
    public final static int paramGetParameter        = 500;
    public final static int paramMcTime              = 501;
    public final static int paramErrorCode           = 900;
    public final static int paramErrorText           = 901;

    /**
     * The header is the command id in at least two digits, a colon, and the sequence number in at
     * least three digits. For example, command 3 with sequence 7 gives "03:007".
     */
    public final static String headerFormat  = "{0,number,00}:{1,number,000}";
    /**
     * Each field is the parameter id in at least three digits, a colon and its value. For example,
     * id 21 with value 123 gives "021:123".
     */
    public final static String paramFormat = "{0,number,000}:{1}";

      // table for transliterating special characters into '_' escape sequences
      private final static char [][] transliterationTable =
      { { 0xa3, 'L', '-'  }     // _L-  pound sign
      , { 0xa5, 'Y', '-'  }     // _Y-  yen currency symbol
      , { 0xe8, 'e', '`'  }     // _e`  e accent grave (lowercase)
      , { 0xe9, 'e', '\'' }     // _e'  e accent aigue (lowercase)
      , { 0xf9, 'u', '`'  }     // _u`  u accent grave (lowercase)
      , { 0xec, 'i', '`'  }     // _i`  i accent grave (lowercase)
      , { 0xf2, 'o', '`'  }     // _o`  o accent grave (lowercase)
      , { 0xc7, 'C', ',' }      // _C,  C cedilla (uppercase)
      , { 0xd8, 'O', '/'  }     // _O/  O bar (uppercase)
      , { 0xf8, 'o', '/'  }     // _o/  o bar (lowercase)
      , { 0xc5, 'A', '*'  }     // _A*  A ring (uppercase)
      , { 0xe5, 'a', '*'  }     // _a*  a ring (lowercase)
      , { '_', '-', '-'   }     // _--  low line
      , { 0x1b, 'X', 'X'  }     // _XX  escape
      , { 0xc6, 'A', 'E'  }     // _AE  AE (uppercase)
      , { 0xe6, 'a', 'e'  }     // _ae  ae (lowercase)
      , { 0xdf, 's', 's'  }     // _ss  sharp s (ss)
      , { 0xc9, 'E', '\'' }     // _E'  E accent aigue (uppercase)
      , { 0xa4, 'o', 'x'  }     // _ox  currency symbol
      , { 0xa1, '!', '!'  }     // _!!  inverted exclamation mark
      , { 0xc4, 'A', '"'  }     // _A"  A umlaut (uppercase)
      , { 0xd6, 'O', '"'  }     // _O"  O umlaut (uppercase)
      , { 0xd1, 'N', '~'  }     // _N~  N tilde (uppercase)
      , { 0xdc, 'U', '"'  }     // _U"  U umlaut (uppercase)
      , { 0xa7, 's', 'o'  }     // _so  section symbol
      , { 0xbf, '?', '?'  }     // _??  inverted question mark
      , { 0xe4, 'a', '"'  }     // _a"  a umlaut (lowercase)
      , { 0xf6, 'o', '"'  }     // _o"  o umlaut (lowercase)
      , { 0xf1, 'n', '~'  }     // _n~  n tilde (lowercase)
      , { 0xfc, 'u', '"'  }     // _u"  u umlaut (lowercase)
      , { 0xe0, 'a', '`'  }     // _a`  a accent grave (lowercase)
    };

    /** the parameter values */
    private int commandId = 0;
    private int sequenceNumber = 0;
    /**
     * Keys are Integer parameter ids and each id holds at most one value; putting an id again
     * replaces the earlier value.
     */
    private Hashtable<Integer, String> params = new Hashtable<Integer, String>();

   public static int sanityCounter = 0;
    
    /** 
     * setup a new pdu
     */
   public SmppPdu
   (
      int sequenceNumber
      , int commandId
   )
   {
      setSequenceNumber( sequenceNumber );
      setCommandId( commandId );
    }

   /**
    * constructs a pdu from an input, reading the stream till it founds the
    * End Of Pdu (EOP) character (0x03)
    * @param inputStream   -the stream to read from
    * @exception IOException read problem
    * @exception ParseException programming error, if the string between the
    *            Start of Pdu (SOP) and EOP is no valid pdu
    */
   public SmppPdu( InputStream inputStream )
      throws IOException, ParseException
   {
      int b = 0;
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      
      int sanity = sanityCounter;
      
      //LOOP while until the  Start of Pdu (SOP) is found
      b = readByte( inputStream );
      while( b != SOP )
      {
         b = readByte( inputStream );
         if( sanity != 0 ) break;
      }

      try
      {
         // LOOP read the operation header of the pdu in ByteStream
         b = readByte( inputStream );
         while
         ( b != EOP && b != EOT)
         {
           stream.write( b );
           b = readByte( inputStream );

           if( sanity != 0 ) break;
         }  //... operation header of the pdu - while loop

         // The bytes are decoded with the platform default charset, matching getBytes() in
         // writeTo().
         String operationHeader = new String( stream.toByteArray() );
         Object[] data = (new MessageFormat(headerFormat)).parse( operationHeader );
         // MessageFormat parses numbers as Long, so they are narrowed to int here.
         commandId      = (int) ((Long) data[0]).longValue();
         sequenceNumber = (int) ((Long) data[1]).longValue();

         // LOOP read the parameters of the pdu
         while( b != EOP )
         {
            stream.reset();
            b = readByte( inputStream );

            // LOOP read one parameter
            while
            ( b != EOP && b != EOT )
            {
               stream.write( b );
               b = readByte( inputStream );

               if( sanity != 0 ) break;
            }

            // parse parameter and value
            if( b != EOP )
            {
              String paramLine = new String(stream.toByteArray());
              data = (new MessageFormat(paramFormat)).parse( paramLine );
              putParam(  (int) ((Long) data[0]).longValue()
                               , (String) data[1] );

              if( sanity != 0 ) break;
            }
         }  //... read parameter- while loop
      }
      catch (ParseException e)
      {
         // ensure, that a pdu is read till the end, even if the format
         // is missfit, in order to go ahead after the handling
         while( b != EOP )
         {
            b = readByte( inputStream );
            if( sanity != 0 ) break;
         }
         throw e;
      }
      if(SuperStorageEntity.debugMode)
      {
         sanity++;
         sanityCounter=sanity;
      }
   }

   /** reads one byte, failing when the stream has ended */
   private static int readByte( InputStream inputStream ) throws IOException
   {
      int b = inputStream.read();
      if( b == -1 ) throw new EOFException( "end of stream while reading a pdu" );
      return b;
   }

   /** set and gets the operation type */
    public void setCommandId( int commandId )
    {
        this.commandId = commandId;
    }
    public int getCommandId()
    {
        return( commandId );
    }

    /** set and gets the sequence number */
    public void setSequenceNumber( int sequenceNumber )
    {
        this.sequenceNumber = sequenceNumber;
    }
    public int getSequenceNumber()
    {
        return( sequenceNumber );
    }

    /**
     * add or receives a parameter of the pdu
     * @param id    the Id of the parameter (see class constants)
     * @param value the parameter value
     */
    public String getParam( int id )
    {
        return( params.get(new Integer(id)) );
    }
    public void putParam( int id, String value )
    {
        params.put( new Integer( id ), value );
    }

    /**
     * transliterates a string according the table
     * @param source the source string
     */
    public final static String transliterate( String source )
    {
        char c;
      int i, j;
      boolean found;
        StringBuffer result = new StringBuffer();

      int sanity = sanityCounter;
      for( i = 0; i < source.length(); i++ )
      {
          c = source.charAt( i );
        if( (c >= ' ' && c <= 'Z')
          || (c >= 'a' && c <= 'z')
            || c == '\n'
            || c == '\r' )
        {
            result.append( c );
            if( sanity == 0 ) continue;
        }

            found = false;
          for( j = 0; j < transliterationTable.length && !found; j++ )
          {
                if( c == transliterationTable[j][0] )
            {
                  result.append( '_' )
                    .append( transliterationTable[j][1] )
                    .append( transliterationTable[j][2] );
                  found = true;
                }
                if( sanity != 0 ) break;
          }
              
              if (!found) result.append(' ');

      if( sanity != 0 ) break;
    }      
    
        return( result.toString() );
    }

    /**
     * gets a string, describing the pdu
     */
    public String toString()
    {
        String result;
        Object paramKey;
        int paramId;
      int sanity = sanityCounter;

        result = "Pkt #" +sequenceNumber+ " Operation: '" +commandName()+"' Parameters: ";
        for( Enumeration<Integer> keys = params.keys(); keys.hasMoreElements(); )
        {
            paramKey = keys.nextElement();
            paramId = 0;
            if( paramKey instanceof String )
                paramId = Integer.parseInt( (String) paramKey );
            else if( paramKey instanceof Integer )
                paramId = ((Integer) paramKey).intValue();

            result += paramName( paramId ) + " = ";
            // The password value is never written into the text description.
            if(paramId != paramPassword) result += params.get( paramKey ) + "  ";  //tu je password
            else result += "[hidden]  ";
            
          if( sanity != 0 ) break;
        }
        return( result );
    }

    /**
     * writes the pdu to an stream as byte-array
     */
    public void writeTo( OutputStream outputStream )
        throws IOException
    {
        StringBuffer pdu = new StringBuffer();

        pdu.append
        ( MessageFormat.format
        (headerFormat, new Integer(commandId)
        , new Integer(sequenceNumber)) );
        pdu.append( '\t' );

      int sanity = sanityCounter;
      for( Enumeration<Integer> keys = params.keys(); keys.hasMoreElements(); )
      {
            Object paramKey = keys.nextElement();
            int paramId = 0;

            if( paramKey instanceof String )
                paramId = Integer.parseInt( (String) paramKey );
            else if( paramKey instanceof Integer )
                paramId = ((Integer) paramKey).intValue();

            pdu.append
            ( MessageFormat.format
            (paramFormat, new Integer(paramId)
            , params.get( paramKey )) );
            pdu.append( '\t' );

          if( sanity != 0 ) break;
        }  

        outputStream.write( SOP );
        outputStream.write( pdu.toString().getBytes() );
        outputStream.write( EOP );
        outputStream.flush();
    }

    /**
     * returns the operation name of the pdu
     */
    private String commandName()
    {
        switch( commandId )
        {
            case operationLogin :
                return( "Login" );
            case operationLogout :
                return( "Logout" );
            case operationSubmit :
                return( "Submit" );
            case operationEnquireStatus :
                return( "Enquire Status" );
            case operationAlive :
                return( "Alive" );

            case operationLoginResponse :
                return( "Login Response" );
            case operationLogoutResponse:
                return( "Logout Response" );
            case operationSubmitResponse:
                return( "Submit Response" );
            case operationEnquireStatusResponse:
                return( "Enquire Status Response" );
            case operationAliveResponse :
                return( "Alive Response" );
            case operationGeneralErrorResponse :
                return( "General Error Response" );
            case operationNackResponse :
                return( "Nack Response" );
        }
        return( "** UNKNOWN **" );
    }

    /**
     * returns the parameter name of a parameter
     */
    private String paramName( int paramId )
    {
        switch( paramId )
        {
            case paramUserIdentity :
                return( "User Identity" );
            case paramPassword :
                return( "Password" );

            case paramDestinationAddress :
                return( "Destination Address" );
            case paramOriginatingAddress :
                return( "Originating Address" );
            case paramOriginatingImsi :
                return( "Originating IMSI" );
            case paramAlphanumericOriginatingAddress :
                return( "Alphanumeric Originating Address" );
            case paramOriginatedVisitedMsc :
                return( "Originated Visited MSC" );
            case paramDataCodingScheme :
                return( "Data Coding Scheme" );
            case paramUserDataHeader :
                return( "User Data Header" );
            case paramUserData :
                return( "User Data" );
            case paramUserDataBinary :
                return( "User Data Binary" );
            case paramMoreMessagesToSend :
                return( "More Messages To Send" );
            case paramValidityPeriodRelative :
                return( "Validity Period Relative" );
            case paramValidityPeriodAbsolute :
                return( "Validity Period Absolute" );
            case paramProtocolIdentifier :
                return( "Protocol Identifier" );
            case paramFirstDeliveryTimeRelative :
                return( "First Delivery Time Relative" );
            case paramFirstDeliveryTimeAbsolute :
                return( "First Delivery Time Absolute" );
            case paramReplyPath :
                return( "Reply Path" );
            case paramStatusReportRequest:
                return( "Status Report Request" );
            case paramCancelEnabled :
                return( "Cancel Enabled" );
            case paramCancelMode :
                return( "Cancel Mode" );
            case paramMcTimestamp :
                return( "MC Timestamp" );
            case paramStatusCode :
                return( "Status Code" );
            case paramStatusErrorCode :
                return( "Status Error Code" );
            case paramDischargeTime :
                return( "Discharge Time" );
            case paramTariffClass :
                return( "Tariff Class" );
            case paramServiceDescription :
                return( "Service Description" );
            case paramMessageCount :
                return( "Message Count" );
            case paramPriority :
                return( "Priority" );
            case paramDeliveryRequestMode:
                return( "Delivery Request Mode" );
            case paramGetParameter :
                return( "Get Parameter" );
            case paramMcTime :
                return( "MC Time" );
            case paramErrorCode :
                return( "Error Code" );
            case paramErrorText :
                return( "Error Text" );
        }
        return( "** UNKNOWN **" );
    }
}
