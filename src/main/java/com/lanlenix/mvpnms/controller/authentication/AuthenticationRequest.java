package com.lanlenix.mvpnms.controller.authentication;

/**
 * The format of the request to be issued to AuthenticationBroker.
 */
public class AuthenticationRequest
{
    /**
     * Required in every constructor; the other fields have defaults.
     */
    private int mechanismId;
    /**
     * Starts as an empty set so that getParameters never returns null unless a constructor is
     * handed null.
     */
    private AuthenticationParameters parameters = new AuthenticationParameters();
    private AuthenticationAttributes attributes = new AuthenticationAttributes();
    private String sessionId;

    /**
     * The constructor which doesn't set any attributes nor any parameters, and
     * doesn't set session id for reusing authentication. Use other constructors
     * to set those. The mechanism id should be given in any case.
     */
    public AuthenticationRequest(int mechanismId)
    {
        this.mechanismId = mechanismId;
    }


    /**
     * The constructor which sets authentication parameters.
     */
    public AuthenticationRequest(int mechanismId,
				 AuthenticationParameters parameters)
    {
	// Chained so the mechanism id is always set before any other field.
	this(mechanismId);

	// Replaces the empty default; a null argument is stored as given.
	this.parameters = parameters;
    }


    /**
     * This constructor sets authentication attributes. Those should not include
     * things like username, password, etc, as those are parameters.
     */
    public AuthenticationRequest(int mechanismId,
				 AuthenticationParameters parameters,
				 AuthenticationAttributes attributes)
    {
	this(mechanismId, parameters);
	this.attributes = attributes;
    }



    /**
     * This constructor also sets the session id.
     */
    public AuthenticationRequest(int mechanismId,
				 AuthenticationParameters parameters,
				 AuthenticationAttributes attributes,
				 String sessionId)
    {
	this(mechanismId, parameters, attributes);
	// A non-null session id is sent as option 3 by AuthenticationRequestSender.
	this.sessionId = sessionId;
    }


    public int getMechanismId()
    {
	return mechanismId;
    }


    public AuthenticationParameters getParameters()
    {
	return parameters;
    }


    public AuthenticationAttributes getAttributes()
    {
	return attributes;
    }


    public String getSessionId()
    {
	return sessionId;
    }


    public void setSessionId(String _sid)
    {
	sessionId = _sid;
    }



    /**
     * Lists the parameter and attribute keys and value sizes, never the value bytes.
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();

        ret.append("AuthenticationRequest(");

        ret.append("MECH=" + mechanismId);

        ret.append(", SID=" + sessionId);

        ret.append(", PARAMS=" + getParameters());

        ret.append(", ATTRS=" + getAttributes());

        ret.append(")");

        return ret.toString();
    }
}
