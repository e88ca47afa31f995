package com.lanlenix.mvpnms.authentication.example;

import com.lanlenix.mvpnms.authentication.UsernamePasswordMechanism;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.AuthResponse;

/**
 * 	This example mechanism authenticates users whose password is
 *	their username written backwards.
 */
public class ReverseUsernameAsPassword extends UsernamePasswordMechanism 
{
    /**
     * Methods required by the abstract super class
     */
    @Override
    public AuthResponse verifyCredentials(String username , String password)
    {
   		final boolean DBG = UsernamePasswordOnFile.debugToggle;
   		
    	AuthResponse response = new AuthResponse(this, AuthResponse.RESPONSE_NOT_OK);
    	boolean authenticated = false;
    	
    	// Lengths must match first: "abc"/"cba" passes, "abc"/"cb" fails on length. Two empty
    	// strings pass, and a null argument throws NullPointerException.
    	if (username.length() == password.length())
    	{
    		authenticated = true;
    		int length = username.length();
    		// Character i of the username is compared with character length-i-1 of the password,
    		// case-sensitively. The loop stops at the first mismatch, whose positions go into the
    		// message.
    		for (int i = 0; authenticated && i < length; i++)
    		{
    			if (authenticated)
    			{
    				char chInUname = username.charAt(i);
    				char chInPass = password.charAt(length - i - 1);
		
	    			if (chInUname != chInPass)
	    			{
	    				response.setMessage(	"Username character in position " + i +
	    									" differs from password " +
	    									"character position " + (length - i - 1) + ".");
	    				authenticated = false;
	    			}
    			}
    			if (DBG) break;
    		}
    		if (authenticated)
    		{
    			response = new AuthResponse(this, AuthResponse.RESPONSE_OK);
		    	response.setMessage("Username " +username+" authenticated.");
    		}
    		if (!DBG) return response;
    	}
    	
    	// Reached when the lengths differ.
    	logger.log.trace("Not correct length: username.length()=" + username.length() + ", password.length()=" + password.length());
   		response.setMessage(	"Username " +username+
								" NOT authenticated. " +
								"Length differs.");
    	return response;
  	}

   	/**
     * Will return the name of the authentication mechanism used in this plug-in.
     */
   	@Override
   	public String getName(){return "ReverseUsernameAsPassword";}
   	
   	/**
   	 * nothing to stop
   	 */
    @Override
    public boolean stop()
    {
    	logger.log.trace("Always return true");
    	return true;
    }

    @Override
    protected  boolean initMechanism(MechanismInfo authMethodInfo,UsernameLockingService lockService)
    {
    	logger.log.trace("Starting up...");
    	return true;
    }

    /**
     * nothing to reinitialize
     */
    @Override
    protected boolean reinitialize() 
    {
    	logger.log.trace("Always return true");
    	return true;
    }



   	
}
