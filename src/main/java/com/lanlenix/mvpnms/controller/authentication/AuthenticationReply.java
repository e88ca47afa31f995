/*
 * Carries the outcome of one authentication: a status code and, for challenges, either a template
 * name or one or more CA names, plus returned parameters, attributes, user name, session id and
 * mechanism details. The type field records which challenge form applies. The constructors and the
 * template and CA setters keep it in step with the name last set, and toString and
 * LcpRequestHandler read it to decide which name to report.
 */
package com.lanlenix.mvpnms.controller.authentication;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.List;

/**
 * This is the format of the reply to the AuthenticationRequests which
 * AuthenticationBroker.authenticate is called with.
 */
public class AuthenticationReply
{
    /**
     * These local status values are the indices into STATUS_TEXTS; they differ from the codes
     * carried in option 4 on the wire, where AuthenticationRequestSender and LcpRequestHandler map
     * 0 and 1 the other way round.
     */
    public final static int STATUS_AUTHENTICATED               = 0;
    public final static int STATUS_NOT_AUTHENTICATED           = 1;
    public final static int STATUS_CHALLENGE                   = 2;
    public final static int STATUS_NOT_AVAILABLE               = 3;
    public final static int TIMEOUT_MILLIS       = 1000;
    public final static int TYPE_TEMPLATE        = 0;
    public final static int TYPE_CERTIFICATE     = 1;
    public final static String TEMPLATE_TYPE_NAME      = "template";
    public final static String CERTIFICATE_TYPE_NAME   = "certificate";

    /**
     * Order must match the status constants above: STATUS_TEXTS[2] is "CHALLENGE" because
     * STATUS_CHALLENGE is 2.
     */
    public final static String[] STATUS_TEXTS = { "USER AUTHENTICATED",
						  "USER NOT AUTHENTICATED",
						  "CHALLENGE",
						  "NOT AVAILABLE SERVICE" };
    private static final int INITIAL_STATUS = STATUS_AUTHENTICATED;
    private static final int LAST_STATUS = STATUS_NOT_AVAILABLE;

    private int status;
    private AuthenticationParameters parameters;
    private AuthenticationAttributes attributes;
    /**
     * Starts as template, so a reply built with only a status reports a template challenge until a
     * CA name is set.
     */
    private int type = TYPE_TEMPLATE;
    private byte[] payload;
    private String caName;
    private String templateName;
    private String userName;
    private String sessionId;
    private int mechanismId;
    private String mechanismMessage;
    private List<String> caNames = null;


    public AuthenticationReply(int _status)
    {
	status = _status;
    }



    public AuthenticationReply(int _status,
			       AuthenticationParameters _params,
			       String _templateName)
    {
	this(_status);

	parameters = _params;
	templateName = _templateName;
	type = TYPE_TEMPLATE;
    }




    public AuthenticationReply(int _status,
    			       String _caName)
    {
        this(_status);

	type = TYPE_CERTIFICATE;

        caName = _caName;
    }


    public int getStatus()
    {
	return status;
    }



    public void setStatus(int _status)
    {
        status = _status;
    }



    /**
     * Indexes STATUS_TEXTS directly, so a status outside 0..3 set through the constructor or
     * setStatus throws ArrayIndexOutOfBoundsException here and in toString.
     */
    public String getStatusText()
    {
        return STATUS_TEXTS[status];
    }



    public AuthenticationParameters getParameters()
    {
	return parameters;
    }



    public void setParameters(AuthenticationParameters _parameters)
    {
	parameters = _parameters;
    }



    /**
     * The attributes returned with this authentication.
     */
    public AuthenticationAttributes getAttributes()
    {
	return attributes;
    }



    /**
     * The attributes returned with this authentication.
     */
    public void setAttributes(AuthenticationAttributes _attributes)
    {
	attributes =  _attributes;
    }



    public int getType()
    {
	return type;
    }


    public byte[] getPayload()
    {
	return payload;
    }


    public String getCaName()
    {
	return caName;
    }



    /**
     * Switches the type to certificate; a template name set earlier stays stored, but toString and
     * LcpRequestHandler then report the CA name instead.
     */
    public void setCaName(String _caName)
    {
	type = TYPE_CERTIFICATE;
	caName = _caName;
    }




    public List<String> getCaNames()
    {
	return caNames;
    }




    /**
     * Also switches the type to certificate; the list reference itself is kept, not a copy of it.
     */
    public void setCaNames(List<String> caNames)
    {
       type = TYPE_CERTIFICATE;
       this.caNames = caNames;
    }




    public String getTemplateName()
    {
	return templateName;
    }



    /**
     * Switches the type back to template, so a CA name set before is no longer what toString
     * prints.
     */
    public void setTemplateName(String _tname)
    {
	type = TYPE_TEMPLATE;
	templateName = _tname;
    }



    /**
     * Gets the user name for which the authentication has been done.
     */
    public String getUserName()
    {
	return userName;
    }



    /**
     * Sets the user name for which the authentication has been done.
     */
    public void setUserName(String _name)
    {
	userName = _name;
    }


    /**
     * Returns the session id for this authentication.
     */
    public String getSessionId()
    {
	return sessionId;
    }


    /**
     * Sets the session id for this authentication.
     */
    public void setSessionId(String _sid)
    {
	sessionId = _sid;
    }


    /**
     * The mechanism id which was used in this authentication.
     */
    public int getMechanismId()
    {
	return mechanismId;
    }


    /**
     * The id which was used in this authentication.
     */
    public void setMechanismId(int _id)
    {
	mechanismId = _id;
    }


    /**
     * The message which was received from the mechanism.
     */
    public String getMechanismMessage()
    {
	return mechanismMessage;
    }


    /**
     * The message which was received from the mechanism.
     */
    public void setMechanismMessage(String _mm)
    {
	mechanismMessage = _mm;
    }


    /**
     * Only the name matching the current type is printed, e.g. after setCaName("x") the output
     * shows type=certificate, CA Name=x even if a template name is also stored.
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();

	ret.append("AuthenticationReply(");

	ret.append("status=" + getStatusText());

	ret.append(", Mech ID=" + mechanismId);

	if (getMechanismMessage() != null)
	    {
		ret.append(", Mech Msg=" + getMechanismMessage());
	    }

	if (type == TYPE_CERTIFICATE)
	    {
		ret.append( ", type=" + CERTIFICATE_TYPE_NAME);
		ret.append( ", CA Name=" + getCaName());
	    }
	else
	    {
		ret.append( ", type=" + TEMPLATE_TYPE_NAME);
		ret.append( ", TEMPL=" + getTemplateName());
	    }

	ret.append( ", SID=" + getSessionId());
	ret.append( ", UID=" + getUserName());
	ret.append( ", " + getParameters());

	ret.append( ", " + getAttributes());
	ret.append(")");

	if (SuperStorageEntity.controlFlag)
	    {
		AuthenticationParameters.toggle++;
	    }

        return ret.toString();
    }


}
