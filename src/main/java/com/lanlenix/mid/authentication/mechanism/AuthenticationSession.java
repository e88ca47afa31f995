/*
 * Holds the state of one authentication conversation and exposes it to the core through the
 * AuthRequest and AuthSession interfaces. A handler fills in the request mechanism, RADIUS client,
 * socket context and user. It later records the pending and final reply packets and the finished
 * or rejected flags. Most interface methods either read from those parts or call back into the
 * request mechanism with this session as the argument, so setRequest, setClient and setContext
 * must come before them. Per-method settings start as disabled defaults until assignUser loads the
 * user's account settings.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthHandler;
import com.lanlenix.core.auth.AuthRequest;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.AuthSession;
import com.lanlenix.core.auth.CredentialStore;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountManager;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.ChallengeAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.MobileTextAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.OATHAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.SynchronizedAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.WebAuthenticationSettings;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.SettingsMap;
import com.lanlenix.mid.controller.radius.RADIUSClient;
import com.lanlenix.mid.radius.sockets.SessionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The class represents a session instance to a authentication request.
 */
public class AuthenticationSession implements AuthRequest, AuthSession
{
	private static CoreLogger log = new CoreLogger();
	
	/**
	 * The mechanism that handles this session. getRequestId reads its name, and getPasswordAt,
	 * getCount, getDefaultResult and getResultAt call into it, so those four need it set first.
	 */
	private PasswordMechanism request=null;
	/**
	 * Null until setMechanismId is called; while it is null, getMechanismConfigValue returns an
	 * empty string without looking anything up.
	 */
	private Integer mechanismId=null;
	private AuthenticationServiceAccountSettings accountSettings=null;
	private ChallengeAuthenticationSettings challengeSettings=null;
	private MobileTextAuthenticationSettings mobileTextSettings=null;
	private PasswordAuthenticationSettings passwordSettings=null;
	private SynchronizedAuthenticationSettings synchronizedSettings=null;
	private OATHAuthenticationSettings oathSettings=null;
	private WebAuthenticationSettings webSettings=null;
	/**
	 * The pending and final packets are kept apart; only the final one is returned by getPacket
	 * and examined by isResendRequested.
	 */
	private Packet pendingResponse=null;
	private Packet finalResponse=null;
	private AuthHandler callback=null;
	private RADIUSClient client=null;
	private SessionContext context=null;
	private User user=null;
	
	/**
	 * Both flags only ever go from false to true; no method here clears them.
	 */
	private boolean finished=false;
	private boolean rejected=false;
	
	private boolean enabled = true;
	private Provider provider = null;
	/**
	 * Default credential store, kept until setResponder replaces it.
	 */
	private CredentialStore responder = new PassThroughPasswordEncoder();
	/**
	 * Filled by addValues in arrival order; duplicates are kept.
	 */
	private List<String> values = new ArrayList<String>();
	private boolean processed = false;
	/**
	 * Names this conversation in audit records and log lines; a new one per session.
	 */
	private final String sessionId = Long.toHexString(Double.doubleToLongBits(Math.random()));

	public AuthenticationSession()
	{
		if(PasswordMechanism.debug)
		{
			SuperStorageEntity.debugMode=!SuperStorageEntity.debugMode;
		}
	}


	public void markFinished()
	{
		finished=true;
	}//end method


	public boolean isFinished()
	{
		return finished;
	}//end method


	public void setRequest(PasswordMechanism request)
	{
		this.request=request;
	}//end method


	public PasswordMechanism getRequest()
	{
		return request;
	}//end method


	public void setClient(RADIUSClient client)
	{
		this.client=client;
	}//end method


	public RADIUSClient getClient()
	{
		return client;
	}//end method


	public void markRejected()
	{
		rejected=true;
	}//end method


	public boolean isRejected()
	{
		return rejected;
	}//end method


	public AuthenticationServiceAccountSettings getAccountSettings()
	{
		// Created on first use without touching its enabled flag, unlike the per-method getters
		// below, which switch their fresh defaults off.
		if(accountSettings==null)
		{
			accountSettings=new AuthenticationServiceAccountSettings();
		}
		return accountSettings;
	}//end method


    public ChallengeAuthenticationSettings getChallengeSettings()
    {
        // Without loaded account settings this returns a fresh disabled object, so callers see the
        // method as off; assignUser overwrites the field when the user has an account.
        if(challengeSettings == null)
        {
            challengeSettings = new ChallengeAuthenticationSettings();
            challengeSettings.setEnabled(false);
        }
        return challengeSettings;
    }


	public MobileTextAuthenticationSettings getMobileTextSettings()
	{
		if(mobileTextSettings==null)
		{
			mobileTextSettings=new MobileTextAuthenticationSettings();
			mobileTextSettings.setEnabled(false);
		}
		return mobileTextSettings;
	}//end method


	public PasswordAuthenticationSettings getPasswordSettings()
	{
		if(passwordSettings==null)
		{
			passwordSettings=new PasswordAuthenticationSettings();
			passwordSettings.setEnabled(false);
		}
		return passwordSettings;
	}//end method


	public SynchronizedAuthenticationSettings getSynchronizedSettings()
	{
		if(synchronizedSettings==null)
		{
			synchronizedSettings=new SynchronizedAuthenticationSettings();
			synchronizedSettings.setEnabled(false);
		}
		return synchronizedSettings;
	}//end method


	public OATHAuthenticationSettings getOathSettings()
	{
		if(oathSettings==null)
		{
			oathSettings=new OATHAuthenticationSettings();
			oathSettings.setEnabled(false);
		}
		return oathSettings;
	}//end method


	public WebAuthenticationSettings getWebSettings()
	{
		if(webSettings==null)
		{
			webSettings=new WebAuthenticationSettings();
			webSettings.setEnabled(false);
		}
		return webSettings;
	}//end method


    public String getRequestId()
    {
        // Gives the mechanism name, or null before setRequest.
        return request == null?null : request.getMechanismName();
    }


	public void setCallback(AuthHandler handler)
	{
		callback = handler;
	}//end method


	public AuthHandler getCallback()
	{
		return callback;
	}//end method


	public void setPendingResponse(Packet pending)
	{
		pendingResponse=pending;
	}//end method


	public Packet getPendingResponse()
	{
		return pendingResponse;
	}//end method


	public void setFinalResponse(Packet response)
	{
		finalResponse=response;
	}//end method


    @Override
    public Packet getPacket()
    {
        return finalResponse;
    }


	public void setContext(SessionContext context)
	{
		this.context=context;
	}//end method


	public SessionContext getContext()
	{
		return context;
	}//end method


	/**
	 * The mechanisms' name for getContext().
	 */
	public SessionContext getAuthSession()
	{
		return getContext();
	}//end method


	public String getSessionId()
	{
		return sessionId;
	}//end method


	/**
	 * The tag of this session's log lines: the mechanism name and the session id.
	 */
	public String getLogTag()
	{
		// With no request set, the tag reads "null/" followed by the id, because string
		// concatenation prints null.
		return getRequestId() + "/" + sessionId;
	}//end method


	/**
	 * Whether changes to the user of this session are stored.
	 */
	public boolean isUserPersistent()
	{
		// False whenever no context is attached.
		return context != null && context.isPersistable();
	}//end method


	/**
	 * An empty answer to an OTP challenge asks for the OTP to be sent again.
	 */
	public boolean isResendRequested()
	{
		// Reads the final response packet, not an incoming request. The result is true when that
		// packet is null, lacks attribute 2, or has a null or zero-length value there.
		Packet request = getPacket();
		return request == null || request.getAttribute(2) == null
			|| request.getAttribute(2).getValue() == null || request.getAttribute(2).getValue().length() == 0;
	}//end method


    @Override
    public String getPassword()
    {
        return context == null?null : context.getPassword();
    }


	public void assignUser(User user)
	{
		// The user is stored even when it is null; a null user, or one without a service account,
		// leaves every settings field as it was.
		this.user=user;
		if(getUser()!=null)
		{
			if(AuthenticationServiceAccountManager.exists(user))
			{
				try{
					// The account settings are taken first, then each per-method field is replaced
					// from them; if a UserException is thrown partway, fields already assigned
					// keep their new values.
					this.accountSettings=AuthenticationServiceAccountManager.get(user).getSettings();
					challengeSettings=getAccountSettings().getChallengeAuthenticationSettings();
					synchronizedSettings=getAccountSettings().getSynchronizedAuthenticationSettings();
					oathSettings=getAccountSettings().getOATHAuthenticationSettings();
					mobileTextSettings=getAccountSettings().getMobileTextAuthenticationSettings();
					webSettings=getAccountSettings().getWebAuthenticationSettings();
					passwordSettings=getAccountSettings().getPasswordAuthenticationSettings();
				}catch(UserException ue){log.messageSink.error("Failed to assign user object to authentication object; {0}",ue.getMessage());}
			}
		}
	}//end method


	public User getUser()
	{
		return user;
	}//end method


    public String getUserName()
    {
        return user == null?null : user.getUserId();
    }


    @Override
    public SettingsMap getSession()
    {
        return getContext() == null?null : getContext().getSettings();
    }


    @Override
    public String getName()
    {
        return getUserName();
    }


    @Override
    public String getSecret()
    {
        // Needs setClient to have been called; with no client this throws NullPointerException.
        return getClient().getSharedSecret();
    }


    @Override
    public UserPassword getPasswordAt(int index)
    {
        // Delegates to the request mechanism and passes this session so the mechanism can read the
        // stored state; the index goes through unchanged.
        return getRequest().getChallengeResponse(this, index);
    }


    @Override
    public int getCount()
    {
        return getRequest().getRetryCount(this);
    }


    @Override
    public AuthResponse getDefaultResult()
    {
        return getRequest().buildFailureResponse(this);
    }


    @Override
    public AuthResponse getResultAt(int idx)
    {
        return getRequest().buildCodeResponse(this, idx);
    }


	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
 
	
	public void setMechanismId(int id)
	{
		this.mechanismId = id;
	}//end method
	
	
	public Integer getMechanismId()
	{
		return mechanismId;
	}//end method
	
	
	public String getMechanismConfigValue(String key)
	{
		boolean debug=PasswordMechanism.debug;
		try{
			// An empty string stands for every miss: no mechanism id, no matching key, a null
			// stored value, or a StorageException while loading.
			if(getMechanismId()==null){return "";}
			try{
				AuthenticationMechanism mechanism = MechanismRegistry.getInstance().getMechanismById(getMechanismId());
				List settings = mechanism.getConfigurations();
				for(int i=0; i<settings.size(); i++)
				{
					if(settings.get(i) instanceof MechanismConfiguration || debug)
					{
						MechanismConfiguration setting = (MechanismConfiguration)settings.get(i);
						// Keys match ignoring case and the first matching entry wins, so a lookup
						// of "timeout" returns the value stored under "Timeout".
						if(setting.getKey().equalsIgnoreCase(key))
						{
							if(setting.getValue()==null){return "";}
							else{return setting.getValue();}
						}
					}
					if(debug){break;}
				}//end for
				return "";
				}catch(StorageException se){throw se;}
		}catch(StorageException se)
		{
			// The failure is logged with the id and message, then treated as a missing value.
			log.messageSink.warn("Failed to fetch authentication mechanism with id {0}, {1}",new Object[]{getMechanismId(),se.getMessage()});
			return "";
		}	
	}//end method


	public Provider getProvider()
	{
		return provider;
	}//end method
	
	
	public void setProvider(Provider objProvider)
	{
		this.provider=objProvider;
	}//end method


	public CredentialStore getResponder()
	{
		return responder;
	}//end method
	

	public void setResponder(CredentialStore passwordEncoder)
	{
		this.responder=passwordEncoder;
	}//end method


	private AuthenticationMechanism mechanism = null;
	public AuthenticationMechanism setMechanism(AuthenticationMechanism mechanism)
	{
		// Returns the value just stored, so a caller can assign and use it in one expression.
		this.mechanism = mechanism;
		return getMechanism();
	}//end method


	public AuthenticationMechanism getMechanism()
	{
		return mechanism;
	}//end method
 
	
	public int resolveValue(int defaultValue)
	{
		if(getContext()!=null)
		{
			// A context value of 0 counts as unset. With defaultValue 30, a context value of 0
			// returns 30 and a context value of 60 returns 60; with no context, 30 is returned.
			if(getContext().getConfiguredValue() == 0){return defaultValue;}
			else{return getContext().getConfiguredValue();} //pick the one on session context
		}
		else{return defaultValue;}
	}//end method

	
	public List<String> getValues(){return values;}
 

	public void addValues(String rawData)
	{
		// rawData must not be null. split drops trailing empty pieces but keeps inner ones, so "a;
		// b;;c;" adds "a", "b", "" and "c".
		String array[] = rawData.split(";");
		for(String entry:array)
		{
			values.add(entry.trim());
			if(PasswordMechanism.debug){break;}
		}//end for		
	}//end method

	
	public boolean isProcessed(){return processed;}
	
	
	public void setProcessed(boolean value){this.processed=value;}
}//end class
