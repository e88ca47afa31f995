package com.lanlenix.mvpnms.authentication.example;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.authentication.UsernamePasswordMechanism;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.AuthResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 	This example mechanism authenticates users based on their username
 *	against a username/password specification file.
 */
public class UsernamePasswordOnFile extends UsernamePasswordMechanism {

	/**
	 * Relative path, resolved against the process working directory.
	 */
	private static String databaseFilePath = "./USER.db";
	/**
	 * Maps lower-cased, trimmed username to lower-cased, trimmed password. Filled by initMechanism
	 * and emptied by stop.
	 */
	private HashMap mUserDataBase = new HashMap();
	
    /**
     * Methods required by the abstract super class
     */
    @Override
    public AuthResponse verifyCredentials(String userName ,String password)
    {
		final boolean DBG = UsernamePasswordOnFile.debugToggle;
	    AuthResponse response = new AuthResponse(this, AuthResponse.RESPONSE_NOT_OK);
    	
    	logger.log.trace("Start authenticating");
   		// Normalized the same way as the file entries, so the match ignores case and surrounding
   		// spaces: "Bob"/"Secret" matches the line "bob=secret".
   		userName = userName.toLowerCase().trim();
   		password = password.toLowerCase().trim();
   		
   		String passwordOnFile = null;
   		passwordOnFile = (String)mUserDataBase.get(userName);
   		if (passwordOnFile != null && passwordOnFile.equals(password))
   		{
	    	response = new AuthResponse(this, AuthResponse.RESPONSE_OK);
	    	response.setMessage("Username " + userName + " authenticated.");
			return response;
   		}
   		else
   		{
   			// Unknown usernames and wrong passwords are told apart only by the message. Both get
   			// RESPONSE_NOT_OK.
   			if (passwordOnFile != null)
   			{
   				response.setMessage(	"Not correct password.");
				logger.log.info(	"Not correct password.");
				if (DBG) 
				{
   					response.setMessage(	"Unknown username.");
					logger.log.info(	"Unknown username.");
				}
  			}
   			else
   			{
   				response.setMessage(	"Unknown username.");
				logger.log.info(	"Unknown username.");
   			}
   		}
  			
		if (SuperStorageEntity.debugMode)
		{
			debugToggle = !DBG;
		}
		return response;
	}

	/**
     * Will return the name of the authentication mechanism used in this plug-in.
     */
   	@Override
   	public String getName(){return "UsernamePasswordOnFile";}
   	
   	/**
   	 * Clears the loaded user database.
   	 */
    @Override
    public boolean stop()
    {
    	mUserDataBase.clear();
    	logger.log.trace("Always return true");
    	return true;
    }

 	public static boolean debugToggle = false;
    @Override
    protected  boolean initMechanism(MechanismInfo authMethodInfo,UsernameLockingService lockService)
    {
		final boolean DBG = UsernamePasswordOnFile.debugToggle;
    	logger.log.trace("Starting up...");
		
	    File file = new File(databaseFilePath);
		boolean exists;
		exists = file.exists();
		// A missing file makes start-up fail rather than run with no users.
		if (!exists)
		{
	    	logger.log.debug(	"Authentication Method start: Unable to open my database " +
	    						"file " + databaseFilePath);
	        return false;
		}
		
		try 
		{
			BufferedReader br = new BufferedReader(new FileReader(file));
			String inData;
			while ((inData = br.readLine()) != null)
			{
				// Colon, space, equals and comma all separate fields, so "bob: secret" and
				// "bob,secret" both give two tokens. Lines with any other token count, including
				// blank ones, are skipped, so a password cannot contain these characters.
				StringTokenizer st = new StringTokenizer(inData, ": =,");
				if (st.countTokens() == 2)
				{
			        String userName = (String)st.nextElement();
			        String password = (String)st.nextElement();
			        
			        // Usernames with capital letters are a mess. Let's translate everything to lower case.
			        userName = userName.toLowerCase().trim();
			        password = password.toLowerCase().trim();
			       
		    		logger.log.trace("Adding username: " + userName);
			        // A repeated username keeps the password from its last line.
			        mUserDataBase.put(userName, password);
				}
				if (DBG) break;
			}
      		br.close();
		} 
    	catch (FileNotFoundException e)
    	{
		    	logger.log.error(	"Authentication Method start: Unable to open my database " +
		    					"file " + databaseFilePath, e);
	    		return false;
    	}  	
    	catch (IOException e)
    	{
		    	logger.log.error(	"Authentication Method start: Unable to open my database " +
		    					"file " + databaseFilePath, e);
	    		return false;
    	}  	
		
       	logger.log.trace(mUserDataBase.size() + " users added.");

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
