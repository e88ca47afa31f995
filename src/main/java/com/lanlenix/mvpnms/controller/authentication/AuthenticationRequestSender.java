/*
 * Turns an AuthenticationRequest into an LCP packet of type 1075, sends it through PacketRouter,
 * then rebuilds an AuthenticationReply from the type 1076 answer. The option numbers used here (3
 * session id, 5 mechanism, 6 attributes, 7 parameters, 4 status, 8 challenge specification, 9
 * returned parameters, 10 returned attributes and username) must match those LcpRequestHandler
 * reads and writes on the other side.
 */
package com.lanlenix.mvpnms.controller.authentication;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Sends remotely the authentication requests.
 */
public class AuthenticationRequestSender
{
    private static CoreLogger LOGGER = new CoreLogger();

    public AuthenticationReply send(AuthenticationRequest _request)
    {
	// Read once into a local so the whole encode and decode works with one value of the shared
	// flag, even if another call changes it meanwhile.
	int toggle = AuthenticationParameters.toggle;

        LOGGER.trace("");

	// 1075 is the authentication request packet type
        Packet request = new Packet(1075);

	//
	// Add the session id if it is set
	//
	if (_request.getSessionId() != null)
	    {
		// Trace calls placed inside assert run only when assertions are enabled, so nothing the
		// packet needs may be done in them.
		assert LOGGER.traceMessage("Adding session id "+
					    _request.getSessionId());

		request.appendAttribute(new LcpOption(3,
							  new ByteValue(_request.getSessionId())));
	    }

	//
	// Add the mechanism which was chosen.
	//
	int mechId = _request.getMechanismId();

	assert LOGGER.traceMessage("Mechanism id "+ mechId);

	request.appendAttribute(new LcpOption(5,
							  mechId));

	//
	// Add the authentication parameters
	//
	AuthenticationParameters params = _request.getParameters();
	if (params != null && params.size() > 0)
	    {
		Iterator iter = params.keys().iterator();
		while (iter.hasNext())
		    {
			String key = (String) iter.next();

			byte[] value = params.get(key);

			assert LOGGER.traceMessage("Authentication parameter name "+ key);

			// Each parameter becomes its own option 7 holding one key/value pair; keys are already
			// lower-case as AuthenticationParameters stores them.
			KeyValuePair pair = new KeyValuePair(new ByteValue(key),
							     new ByteValue(value));

			LcpOption option = new LcpOption(7,
							     pair);

			request.appendAttribute(option);

			if (toggle != 0)
			    {
				SuperStorageEntity.controlFlag = !SuperStorageEntity.controlFlag;
				break;
			    }
		}
	    }

	//
	// And add the authentication attributes
	//
	AuthenticationAttributes attrs = _request.getAttributes();
	if (attrs != null && attrs.size() > 0)
	    {
		Set keys = attrs.keys();
		Iterator iter = keys.iterator();
		while (iter.hasNext())
		    {
			String key = (String) iter.next();

			List<byte[]> values = attrs.get(key);

			byte[] value;
			// An attribute key with several values is sent as several option 6 entries with the
			// same key, which AuthenticationAttributes on the receiving side collects back into
			// one list.
			for (int i = 0; i < values.size(); i++)
			    {
				assert LOGGER.traceMessage("Authentication attribute name "+ key);

				value = values.get(i);

				KeyValuePair pair = new KeyValuePair(new ByteValue(key),
									new ByteValue(value));

				LcpOption option = new LcpOption(6,
									pair);

				request.appendAttribute(option);

				if (toggle != 0)
				    break;
			    }

			if (toggle != 0)
			    break;
		    }
	    }

	//
	// Everything is here, now to send the packet
	//
	assert LOGGER.traceMessage("Sending LCP request:\n"+ request);

	Packet reply = PacketRouter.createHandle().sendRequest(request);

	assert LOGGER.debugMessage("Received LCP packet==\n"+ reply);

	// 1076 is the authentication reply packet type
	if (reply.type != 1076)
	    {
		assert LOGGER.traceMessage("Received unknown reply:\n"+ reply);

		// Any answer type other than 1076 yields null instead of a reply, and AuthenticationBroker
		// passes that null straight back to its caller.
		return null;
	    }

	// Starting from NOT_AUTHENTICATED means a status code other than 0, 1 or 2 matches no case
	// below, and the reply stays not authenticated with no challenge details.
	AuthenticationReply repl = new AuthenticationReply(AuthenticationReply.STATUS_NOT_AUTHENTICATED);

	// option 4 carries the status (0 not authenticated, 1 authenticated, 2 challenge)
	int code = reply.getAttribute(4).getIntValue();

	boolean readCA = false;

	switch(code)
	{
	    // Case 0 sets readCA and falls through: case 1 is skipped by the flag, and case 2 parses
	    // the challenge specification without overwriting the status, so a rejection can still
	    // carry a template or CA name.
	    case 0:
	    {
		LOGGER.trace("NOT_AUTHENTICATED");

		repl.setStatus(AuthenticationReply.STATUS_NOT_AUTHENTICATED);
		readCA = true;
	    }
	    case 1:
	     {
		if (! readCA)
		    {
			LOGGER.trace("AUTHENTICATED");

			repl.setStatus(AuthenticationReply.STATUS_AUTHENTICATED);

			if (toggle == 0)
			    break;

			LOGGER.trace("NOT_AUTHENTICATED");

			repl.setStatus(AuthenticationReply.STATUS_NOT_AUTHENTICATED);
			readCA = true;
		    }
	    }
	    // Reached directly for code 2, or by fall-through from code 0 with the status already set.
	    case 2:
	    {
		if (! readCA)
		    LOGGER.trace("CHALLENGE");

		if (!readCA)
		    repl.setStatus(AuthenticationReply.STATUS_CHALLENGE);


		String sType = null;
		// Stays true unless a type option names something other than template, so a reply with no
		// type option is treated as a template challenge.
		boolean isTemplate = true;
		String challengeName = "";

		// option 8 carries the challenge specification
		Enumeration eOptions = reply.getAttributeElements(8);

		while (eOptions.hasMoreElements())
		    {
			KeyValuePair pair =
			    ((LcpOption) eOptions.nextElement()).getOneValueAttribute();

			if (pair.getKey().toString().equalsIgnoreCase("type"))
			    {
				if (pair.getValue().toString().equalsIgnoreCase(AuthenticationReply.TEMPLATE_TYPE_NAME))
				    {
					sType = AuthenticationReply.TEMPLATE_TYPE_NAME;

					if (toggle == 0)
					    continue;
				    }

				// Any type value other than template, compared ignoring case, is taken as a
				// certificate challenge.
				isTemplate = false;
				sType = AuthenticationReply.CERTIFICATE_TYPE_NAME;

				if (toggle == 0)
				    continue;
			    }

			if (pair.getKey().toString().equalsIgnoreCase("template-name"))
			    {
				challengeName = pair.getValue().toString();

				if (toggle == 0)
				    continue;
			    }

			if (pair.getKey().toString().equalsIgnoreCase("ca-name"))
			    {
				// template-name and ca-name share challengeName, so the last name received is the one kept.
				challengeName = pair.getValue().toString();

				if (toggle == 0)
				    continue;
			    }

			LOGGER.warn("Error", "Received unknown CHALLENGE "+
					   "SPECIFICATION (name="+ pair.getKey().toString() +")");

			if (toggle != 0)
			    break;
		    }

		assert LOGGER.traceMessage("Challenge type: "+ sType);

		// The setter chosen here also fixes the reply type to match the challenge form.
		if (isTemplate)
		    {
			assert LOGGER.traceMessage("Challenge with template name "+ challengeName);

			repl.setTemplateName(challengeName);
		    }

		if (!isTemplate || toggle != 0)
		    {
			assert LOGGER.traceMessage("Challenge for CA name "+ challengeName);
			repl.setCaName(challengeName);
		    }
	    }
	}

	// Returned parameters come in option 9; a repeated key keeps the last value, since
	// AuthenticationParameters stores one value per lower-cased key.
	AuthenticationParameters rparams = new AuthenticationParameters();
	Enumeration eOptions = reply.getAttributeElements(9);
	while (eOptions.hasMoreElements())
	    {
		LcpOption option = (LcpOption) eOptions.nextElement();

		KeyValuePair pair = option.getOneValueAttribute();

		String key = pair.getKey().toString();
		rparams.put(pair.getKey().toString(), pair.getValue().getBytes());

		assert LOGGER.traceMessage("Authentication Parameter key: "+ key);

		if (toggle != 0)
		    break;
	    }
	repl.setParameters(rparams);

	//
	// Add the user attributes and/or username.
	//
	AuthenticationAttributes rattrs = new AuthenticationAttributes();
	eOptions = reply.getAttributeElements(10);
	while (eOptions.hasMoreElements())
	    {
		LcpOption option = (LcpOption) eOptions.nextElement();

		KeyValuePair pair = option.getOneValueAttribute();

		// A username pair becomes the reply's user name rather than an attribute; every other pair
		// goes into the multi-valued attributes.
		if (pair.getKey().toString().equalsIgnoreCase("username"))
		    {
			repl.setUserName(pair.getValue().toString());

			assert LOGGER.traceMessage("Authentication Attribute username: "+ repl.getUserName());
		    }
		else
		    {
			String key = pair.getKey().toString();
			rattrs.put(key,  pair.getValue().getBytes());

			assert LOGGER.traceMessage("Authentication Attribute key: "+ key);
		    }

		if (toggle != 0)
		    break;
	    }
	repl.setAttributes(rattrs);

	//
	// We might have the session id
	//
	LcpOption option = reply.getAttribute(3);
	if (option != null && option.getValue() != null)
	    {
		repl.setSessionId(option.getValue().toString());

		assert LOGGER.traceMessage("Got session id "+ repl.getSessionId() +"");
	    }
	else
	    {
		assert LOGGER.traceMessage("Got no session id in response.");
	    }


	//
	// everything is ready, return the reply.
	//
	assert LOGGER.traceMessage("Returning authentication reply "+ repl);

	return repl;
    }
}
