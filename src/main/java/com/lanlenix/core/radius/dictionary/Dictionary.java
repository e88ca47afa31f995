/*
 * Parses RADIUS dictionary text read from the classpath into lookup tables for attributes and
 * vendors, and getDefault lazily builds one shared instance. loadFile reads the file line by line,
 * strips # comments, and dispatches on the first token. $INCLUDE recurses into the same directory
 * and fills the same tables. A VALUE line may come before its ATTRIBUTE line; its values collect
 * on a placeholder in unresolvedAttributes, which the later ATTRIBUTE line takes over and
 * completes. Name keys are upper-cased and code keys are decimal strings.
 */
package com.lanlenix.core.radius.dictionary;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Utility class for parsing RADIUS dictionary file
 */
public class Dictionary
{
  // Commands used in dictionary file
  private static final String INCLUDE_COMMAND      = "$INCLUDE";
  private static final String VALUE_COMMAND        = "VALUE";
  private static final String ATTRIBUTE_COMMAND    = "ATTRIBUTE";
  private static final String VENDOR_COMMAND       = "VENDOR";
  private static final String BEGIN_VENDOR_COMMAND = "BEGIN-VENDOR";
  private static final String END_VENDOR_COMMAND   = "END-VENDOR";
  /**
   * Shared fallback that getAttribute(int) returns for unknown codes, so callers get a non-null
   * object with code -1.
   */
  private static final Attribute2 UNKNOWN_ATTRIBUTE = new Attribute2("Unknown", -1, "");
  private static final Vendor UNKNOWN_VENDOR        = new Vendor("Unknown", -1);
  /**
   * Resolved as a resource through the system class loader, not as a file system path.
   */
  private static final String DICTIONARY_PATH = "com/lanlenix/core/radius/printer/dictionary";
  private static final String DICTIONARY_NAME = "dictionary";

  // Default instance of Dictionary object
  private static Dictionary defaultDictionary = null;

  // Logger
  private static CoreLogger logger = new CoreLogger();

  // Map:
  // Attribute Name --> Attribute
  private Hashtable attributesByName = new Hashtable();

  // Map:
  // Attribute Code --> Attribute
  private Hashtable attributesByCode = new Hashtable();

  // Map:
  // Attribute Name --> Attribute
  private Hashtable unresolvedAttributes = new Hashtable();

  // Map:
  // Attribute Name --> Attribute
  private Hashtable vendorAttributesByName = new Hashtable();
  
  // Map:
  // Vendor ID --> Vendor
  private Hashtable vendorsByCode = new Hashtable();

  // Map:
  // Vendor Name --> Vendor
  private Hashtable vendorsByName = new Hashtable();

  /**
   * Creates new Dictionary object and loads the given dictionary file
   */
  public Dictionary(String path, String fileName) throws IOException
  {
    boolean doVoodoo = Attribute2.traceFlag;

    // Attempts to load RADIUS dictionary
    loadFile(path, fileName);
    if(doVoodoo)
    {
      SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
    }    
  }
  
  /**
   * Get default instance of Dictionary object (the same object is reused,
   * so no unnecessary dictionary parsing occur.
   */
  public static Dictionary getDefault()
  {
    // On failure the message is traced and null is returned. The field stays null, so the next
    // call tries to build the dictionary again.
    if(defaultDictionary == null)
    {
      try
      {
        defaultDictionary = new Dictionary(DICTIONARY_PATH, DICTIONARY_NAME);
      }
      catch (Exception e)
      {
        logger.messageSink.traceMessage("Could not create default RADIUS packet printer");
      }
    }

    return defaultDictionary;
  }

  /**
   * Obtains attribute using name
   */
  public Attribute2 getAttribute(String name)
  {
    // Lookup ignores case because every key is stored upper-cased. A standard attribute wins over
    // a vendor attribute with the same name. A null name throws NullPointerException.
    Attribute2 attr = (Attribute2) this.attributesByName.get(name.toUpperCase());
    
    if(attr == null)
    {
      attr = (Attribute2) vendorAttributesByName.get(name.toUpperCase());
    }

    return attr;
  }

  /**
   * Obtains attribute using attribute code
   */
  public Attribute2 getAttribute(int attrId)
  {
    // Only non-vendor attributes are found here. Vendor attribute codes are resolved through
    // Vendor.getAttribute.
    Attribute2 attr = (Attribute2) this.attributesByCode.get(attrId + "");
    if (attr == null)
    {
      attr = UNKNOWN_ATTRIBUTE;
    }

    return attr;
  }

  /**
   * Obtains packet code name
   */
  public String getPacketCodeName(int packetCode)
  {
    // Maps RADIUS packet codes to names. Any other code, for example 6, falls through to
    // "UNKNOWN".
    switch (packetCode)
    {
      case 1:
        return "Access-Request";
      case 2:
        return "Access-Accept";
      case 3:
        return "Access-Reject";
      case 4:
        return "Accounting-Request";
      case 5:
        return "Accounting-Response";
      case 11:
        return "Access-Challenge";
      case 12:
        return "Status-Server";
      case 13:
        return "Status-Client";
      case 255:
        return "Reserved";
    }

    return "UNKNOWN";
  }

  /**
   * Obtains Vendor using vendor ID
   */
  public Vendor getVendor(int vendorId)
  {
    Vendor v = (Vendor) vendorsByCode.get(vendorId + "");
    if(v == null)
    {
      v = UNKNOWN_VENDOR;
    }

    return v;
  }

  /**
   * Obtains Vendor using vendor name
   */
  public Vendor getVendor(String name)
  {
    // Unlike getVendor(int), returns null for an unknown name instead of UNKNOWN_VENDOR.
    return (Vendor) vendorsByName.get(name.toUpperCase());
  }

  /**
   * Loads RADIUS dictionary from specified configuration file
   *
   * @param fPath Path of directory to load file from
   * @param fName name of dictionary file
   *
   * @throws IOException
   */
  private void loadFile(String fPath, String fName) throws IOException
  {
    boolean doVoodoo = Attribute2.traceFlag;
    // Included files are resolved against the same fPath, so $INCLUDE names are relative to the
    // starting directory.
    String attrFileName = fPath + "/" + fName;
    int lineNo = 0;
    BufferedReader reader = null;

    try
    {
      // getSystemResourceAsStream gives null for a missing resource, and InputStreamReader rejects
      // null with NullPointerException, which is turned into IOException here.
      reader = new BufferedReader( new InputStreamReader(ClassLoader.getSystemResourceAsStream(attrFileName)));
    }
    catch (Exception e)
    {
      throw new IOException("Failed to load RADIUS dictionary " + attrFileName);
    }

    String errMsg = null;
    String cmdLine = null;
    StringTokenizer tok = null;
    String currentVendor = null;

    cmdLine = reader.readLine();
    lineNo++;

    while(cmdLine != null)
    {
      // Each line is parsed in its own try. A missing token (NoSuchElementException) or a bad
      // number (NumberFormatException) is logged with the line number, and parsing goes on with
      // the next line.
      try
      {
        // Obtain command line
        cmdLine = cmdLine.trim().replaceFirst("#.*", "");

        // Ignore empty lines
        if(cmdLine.length() > 0)
        {
          tok = new StringTokenizer(cmdLine, "\t ");
          // Parse command line
          String cmd = tok.nextToken();

          if(INCLUDE_COMMAND.equalsIgnoreCase(cmd))
          {
            // Errors inside the included file are logged under its own name and line numbers. An
            // IOException for a missing include is caught by this line's handler and logged.
            loadFile(fPath, tok.nextToken());
          }
          else if(VALUE_COMMAND.equalsIgnoreCase(cmd))
          {
            String attrName = tok.nextToken();
            String valName = tok.nextToken();
            String valCode = tok.nextToken();

            Attribute2 attr = getAttribute(attrName);

            // The placeholder has code -1 and an empty type, so it stays TYPE_UNKNOWN until an
            // ATTRIBUTE line for the same name completes it.
            if(attr == null)
            {
              attr = (Attribute2) unresolvedAttributes.get(attrName.toUpperCase());
              if(attr == null)
              {
                attr = new Attribute2(attrName, -1, "");
                unresolvedAttributes.put(attr.getName().toUpperCase(), attr);
              }
            }
            
            // Long.decode accepts hex such as 0x1A as well as decimal. intValue keeps the low 32
            // bits, so 4294967295 becomes -1.
            attr.addValueMapping(valName, Long.decode(valCode).intValue());
          }
          else if(ATTRIBUTE_COMMAND.equalsIgnoreCase(cmd))
          {
            String attrName = tok.nextToken();
            String attrCode = tok.nextToken();
            String attrType = tok.nextToken();

            String vendor = null;

            // An optional fourth token names the vendor; otherwise the attribute belongs to the
            // enclosing BEGIN-VENDOR block, if any.
            if(tok.hasMoreTokens())
            {
              vendor = tok.nextToken();
            }
            else
            {
              // Set vendor to the one specified in BEGIN-VENDOR
              vendor = currentVendor;
            }

            // Remove things like has_tag etc.
            if(vendor != null)
            {
              // A flag token in the fourth position replaces currentVendor and is then dropped.
              // Such an attribute is therefore filed as non-vendor even inside a BEGIN-VENDOR
              // block.
              if(vendor.indexOf("has_tag") != -1 || 
                 vendor.indexOf("=") != -1)
              {
                vendor = null;
              }
            }
            
            Attribute2 attr = (Attribute2) unresolvedAttributes.get(attrName.toUpperCase());
            
            // Reusing the placeholder keeps the value mappings from earlier VALUE lines.
            if(attr != null)
            {
              unresolvedAttributes.remove(attrName.toUpperCase());
              // Integer.decode accepts decimal, 0x hex and leading-zero octal codes.
              attr.setCode(Integer.decode(attrCode).intValue());
              attr.setType(attrType);
            }
            else
            {
              attr = new Attribute2(attrName, Integer.decode(attrCode),
                                    attrType);
            }

            // The first definition of a name wins, and a later ATTRIBUTE line with the same name
            // is not stored.
            if (getAttribute(attrName) == null)
            {
              // Check if attribute is vendor specified
              if(vendor != null)
              {
                // If no VENDOR line for this name was read earlier, getVendor returns null.
                // addAttribute then throws, the line is logged, and the attribute is not stored.
                Vendor vend = getVendor(vendor);
                vend.addAttribute(attr);
                vendorAttributesByName.put(attr.getName().toUpperCase(), attr);
              }
              else
              {
                // Code keys are per code, so a later attribute with a different name and the same
                // code replaces this code entry, while both names stay in the name table.
                attributesByCode.put(attr.getCode() + "", attr);
                attributesByName.put(attr.getName().toUpperCase(), attr);
              }
            }
          }
          else if(VENDOR_COMMAND.equalsIgnoreCase(cmd))
          {
            String vendorName = tok.nextToken();
            String vendorCode = tok.nextToken();

            // Vendor codes are parsed as plain decimal with parseInt, unlike attribute codes.
            Vendor vend = new Vendor(vendorName, Integer.parseInt(vendorCode));

            vendorsByCode.put(vend.getId() + "", vend);
            vendorsByName.put(vend.getName().toUpperCase(), vend);

          }
          else if(BEGIN_VENDOR_COMMAND.equalsIgnoreCase(cmd))
          {
            // There is no stack of vendors, so a nested BEGIN-VENDOR replaces the outer one.
            currentVendor = tok.nextToken();
          }
          else if(END_VENDOR_COMMAND.equalsIgnoreCase(cmd))
          {
            String endVendor = tok.nextToken();
            // An END-VENDOR without an open block throws NullPointerException on the null
            // currentVendor. A mismatched name throws below; both are logged, and a mismatch
            // leaves the block open.
            if(currentVendor.equalsIgnoreCase(endVendor) == false)
            {
              throw new Exception("Not same END-VENDOR as BEGIN-VENDOR");
            }
            currentVendor = null;
          }
          else if(cmd.length() == 0)
          {
            // ignore
          }
          else
          {
            throw new Exception("Unknown dicitionary command " + cmd);
          }
        }
      }
      catch(Exception e)
      {
        errMsg = "Error occured when parsing line {0} in dictionary file {1}: {2}";

        // Fills the placeholders with the line number, the file path and the exception message.
        logger.messageSink.logFormatted(errMsg, new Object[]
                                        {new Integer(lineNo), attrFileName, e.getMessage()});
      }

      cmdLine = reader.readLine();
      // lineNo counts every line read, including blank and comment lines, so it matches the line
      // numbering of the file.
      lineNo++;
      
      // Stop reading further lines when the trace flag is set
      if(doVoodoo)
      {
       break;
      }
    }
    
    reader.close();
  }
}
