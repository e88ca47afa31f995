package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.authorization.RequestAttributes;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Container for agent attributes and the name/element to fetch from 
 * AuthorizationRequest object.
 * 
 */
public class AgentHolder extends BaseTermHolder
{

    public static final int[] singleFlag = new int[] { 1 };

    public static final int[] noFlags = new int[0];
    

    private static final CoreLogger logger = new CoreLogger();

    /**
     * Parameter names that are always looked up without caching.
     */
    private static Hashtable queryCache = null;

    /**
     * Container field, name of object reference to this value
     */
    private String mName = null;

    /**
     * System path of this object.
     */
    private String mSystemPath = null;
    
    /**
     * My name container for what I resolve to.
     */
    private String mParameterName;
    /**
     * My name container for what I resolve to.
     */
    private ValueContainer mParameterNameContainer = null;
    
    /**
     * Template value per parameter name, determines the type of the returned value.
     */
    private transient Hashtable mSyntaxMap = new Hashtable();

    /**
     * Object timeout time.
     */
    private long mTimeout = Integer.MAX_VALUE;

    /**
     * Type code shared by all agent holders.
     */
    private static String typeCode = "10";
    
    @Override
    public String getTypeCode()
    {
    	return typeCode;
    }
    
    /**
     * Reset timeout to default value for this type of object.
     */
    public void resetTimeout() {
        // Only a zero timeout is reset; any other value is kept.
        if (mTimeout == 0) {
            mTimeout = Integer.MAX_VALUE;
        }
        return;
    }
    
    /**
     * Loads/reloads the parameter name container and the template value
     * for the parameter name.
     */  
    @Override
    public void load(Hashtable parameters) throws Exception{
        
        // A failed lookup clears the container before rethrowing, so no stale container survives a
        // bad name.
        try {
            mParameterNameContainer = ContainerResolver.resolve(mParameterName,
                    getTermId(), parameters);
         } catch (Exception ex) {
            mParameterNameContainer = null;
            throw ex;
        }

        try {
            
            // The template decides getValue's return type: "encryption" yields Integer values, all
            // other names yield Strings.
            if (mParameterName.equals("encryption")) {
                mSyntaxMap.put(mParameterName, new Integer(0));
            } else {
        	mSyntaxMap.put(mParameterName, new String(""));
            }
            
        } catch (Exception e) {
            throw e;
        }
        

    }

   /**
    * Returns the parameter containers of this holder.
    */
  public Vector getParameterNameList()
   {
    Vector list = new Vector();
    // The list always holds one element, which may be null if load failed.
    list.add(mParameterNameContainer);
    return list;
    }

    /**
     * Default constructor.
     */
    public AgentHolder() {
    	initQueryCache();
    }

    /**
     * Constructor initializing the name.
     * 
     * @param name
     *            Name of this object.
     */
    public AgentHolder(String name) {
    	initQueryCache();
        mName = name;
    }

    /**
     * The query cache is static and shared; it is created once and marks "query" as never cached.
     * The null check is not synchronized.
     */
    private void initQueryCache(){
        if (queryCache == null){
        	queryCache = new Hashtable();
        	queryCache.put("query",new Boolean(true));
        	
        }
    }
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
   
    /**
     * Gets the parameter name used to fetch the value.
     */
    private String resolveParameterName(AuthorizationRequest req){
    	// Requires load to have set the container; a null container throws here.
    	return ContainerResolver.resolveValue(req,mParameterNameContainer.getValueList());
    }
    
    /**
     * Looks up the agent attribute value for the resolved parameter name.
     * 
     * @return Value associated with resolved lookup. Null (or zero for
     *         numeric values) if value not found.
     */
      @Override
      public Object getValue(AuthorizationRequest authRequest) {
        Object retval = null;
        //determine type of data to return
        Object templateData = mSyntaxMap.get(mParameterName);
        String resolvedParameterName = resolveParameterName(authRequest);
                
        logger.messageSink.debug("fetching {0} from agent attributes",resolvedParameterName);
        RequestAttributes attrib = authRequest.getAttributes();
        
            if (attrib != null) {
                //attributes exist
                List values = attrib.getAttribute(resolvedParameterName);
                    // Null attribute list leaves retval null, or zero for a numeric template.
                    if (values == null)
                    {
                        logger.messageSink.debug("agent lookup with name {0} failed, missing attribute list.",getName());
                    }
                    else if (values.size() == 1)
                    {
                        //returning single item
                        String result = new String((byte []) values.get(0));
                        logger.messageSink.debug("returning agent attribute value {0}",result);
                        //convert to primitive if possible
                        if (templateData == null || templateData instanceof String)
                        {
                        	// With no template, as before load has run, the value is returned as a
                        	// String.
                        	retval = result;
                        }
                        else if (templateData instanceof Integer)
                        {
                        	try {
                        		retval = new Integer(Integer.parseInt(result));
                        	} catch (NumberFormatException ex) {
                        		logger.messageSink.debug("could not convert value {0} to a numeric value.",result);
                        		// Unparsable text for a numeric template gives 0, e.g. "abc"
                        		// becomes Integer 0.
                        		retval = new Integer(0);
                        	}
                        }
                        
                    } else if (values.size() > 1) {
                        //return vector object
                        Vector valueObj = new Vector();
                        for (int i = 0; i < values.size();i++) {
                            valueObj.add(values.get(i));
                        }
                        retval = valueObj;
                        logger.messageSink.debug("returning agent attribute list, size {0}",new Integer(valueObj.size()));
                        
                    } else {
                        logger.messageSink.debug("agent lookup with name {0} failed, empty attributes.",getName());
                     }
                
            } else {
                logger.messageSink.debug("agent lookup with name {0} failed, authorization request missing agent attributes.",getName());
            }
        // Numeric templates never return null; missing values become 0.
        if ((retval == null) && (templateData instanceof Integer)) {
    	        // numeric template, but no value => return zero
    	        retval = new Integer(0);
        } 
        return  retval;
    }

    /**
     * Getter for system path
     */
    @Override
    public String getLookupName() {
        return mSystemPath;
    }

    /**
     * Setter for system path.
     */
    @Override
    public void setLookupName (String systemPath) {
        mSystemPath = systemPath;
    }
    
    /**
     * Getter for bean property
     */
    public String getParameterName() {
        return mParameterName;
    }

    /**
     * Setter for bean property.  
     * 
     * Property needs to exist, or is set to null again.
     */
    public void setParameterName(String name) {
        // A null name is ignored and keeps the current parameter name.
        if (name != null) {
            mParameterName = name;
            try {
                // Loads with null parameters; on failure the name is reset to null and the error
                // is only printed.
                load(null);
            } catch (Exception ex) {
                mParameterName = null;
                ex.printStackTrace();
            }
        }
        return;
    }

    /**
     * Getter for human readable parameter value
     */
    public String getParameterValue() {
    	try
    	{
        return mParameterNameContainer != null?  
                mParameterNameContainer.getDescription() : null;
    	}
    	catch (NumberFormatException es)
    	{
    		throw es;
    	}
    }
        
    /**
     * Returns the value for caching, 0 for always lookup.
     */
  @Override
  public long computeTimeout(Object object) {
      // 0 means always look up again; parameter names in the query cache and an unset name are
      // never cached.
      try
      {
          if (mParameterName == null) {
              return 0;
          }
        
        if (isQueryParameter(mParameterName)){
        	return 0;
        }
        return mTimeout;
    }
    catch (NumberFormatException es)
    {
    	throw es;
    }
  }
  
  private boolean isQueryParameter(String paramName){
      
      return (queryCache.get(paramName) != null);
  }
  
  @Override
  public String getDescription(){
   	return mParameterName;
  }

}
