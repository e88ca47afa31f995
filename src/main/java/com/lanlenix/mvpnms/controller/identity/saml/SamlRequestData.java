/*
 * Mutable carrier for one incoming SAML or WS-Federation request. It is filled through setters and
 * passed to SamlReplyProvider.parseReply, and every field starts null.
 */
package com.lanlenix.mvpnms.controller.identity.saml;

public class SamlRequestData
{
	private String sessionId;
	private byte[] content;
	private String samlMessage;
	private String action;
	private String context;
	private String realm;
	private String token = null;

	public SamlRequestData()
	{
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String newSessionId)
	{
		sessionId = newSessionId;
	}

	/**
	 * Null fields are left out, and content and token are never printed. With sessionId s1 and
	 * action wsignin1.0, the result is SAMLRequest (sessionId=s1) (wa=wsignin1.0).
	 */
	@Override
	public String toString()
	{
		String result = "SAMLRequest " + "(sessionId=" + sessionId + ")";
		if (action != null)
			result += " (wa=" + action + ")";
		if (context != null)
			result += " (wctx=" + context + ")";
		if (realm != null)
			result += " (wtrealm=" + realm + ")";
		return result;
	}

	/**
	 * Returns the stored array itself, so changes made through the returned array are seen by
	 * every other holder of this request.
	 */
	public byte[] getContent()
	{
		return content;
	}

	public void setContent(byte[] newContent)
	{
		content = newContent;
	}

	public String getSamlMessage()
	{
		return samlMessage;
	}

	public void setSamlMessage(String newMessage)
	{
		samlMessage = newMessage;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String newAction)
	{
		action = newAction;
	}

	public String getContext()
	{
		return context;
	}

	public void setContext(String newContext)
	{
		context = newContext;
	}

	public String getRealm()
	{
		return realm;
	}

	public void setRealm(String newRealm)
	{
		realm = newRealm;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String newToken)
	{
		token = newToken;
	}

}
