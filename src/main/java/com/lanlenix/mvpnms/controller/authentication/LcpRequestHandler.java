/*
 * Serves the other end of the LCP exchange: as the JobHandler default callback it receives type
 * 1075 packets, rebuilds an AuthenticationRequest from their options, passes it to the broker it
 * was built with, and encodes the AuthenticationReply as a type 1076 packet. A wrong packet type
 * or a missing mechanism id is answered with a 1076 packet that has no options.
 */
package com.lanlenix.mvpnms.controller.authentication;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.Entry;
import com.lanlenix.core.linkcontrol.JobHandler;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Mapper;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Transparent wrap of requests from external users into the
 * AuthenticationBroker.
 */
public class LcpRequestHandler implements Mapper
{
    private static CoreLogger LOGGER = new CoreLogger();
    private AuthenticationHandler broker;

    public LcpRequestHandler(AuthenticationHandler broker)
    {
	this.broker = broker;

	// Registration is a side effect of construction, so the handler starts receiving packets as
	// soon as it exists.
	JobHandler.setDefaultCallback(this);
    }



    @Override
    public Object map(Object o)
    {
	int toggle = AuthenticationParameters.toggle;

        LOGGER.trace("");

	Packet request = (Packet) o;

	assert LOGGER.traceMessage("Incoming request: " + request);

	// 1076 is the authentication reply packet type
	Packet reply = new Packet(1076);
	// Copied before any check so that even the empty replies returned for bad input carry the
	// request's link id and reference.
	reply.setLinkId(request.getLinkId());
	reply.setReference(request.getReference());

	// 1075 is the authentication request packet type
	if (request.type != 1075)
	    {
		LOGGER.debug("Error", "Received an unexpected packet type. "
				+"(type="+ request.type +")");

		return reply;
	    }

	//
        // The mechanism id
	//
        LcpOption option = request.getAttribute(5);

	// Without a mechanism id no request is built, and the reply goes back with no status option.
	if (option == null)
	    {
		LOGGER.debugMessage("Received no mechanism id in "
					+"authentication request.");

		return reply;
	    }

	int mechId = option.getIntValue();

	//
	// The session id
	//
	option = request.getAttribute(3);

	String sid = null;
	if (option != null)
	    {
		sid = option.getValue().toString();

		assert LOGGER.traceMessage("Received a session id ("+ sid
						 +") in authentication request");
	    }

	//
	// The attributes
	//
	AuthenticationAttributes attrs = new AuthenticationAttributes();
	// Each option 6 pair is added as an attribute value; afterwards the link's peer node id is
	// appended under nodeid, so a nodeid sent by the peer is kept beside it rather than replaced.
	Enumeration eOptions = request.getAttributeElements(6);
	while (eOptions.hasMoreElements())
	    {
		option = (LcpOption) eOptions.nextElement();

		KeyValuePair pair = option.getOneValueAttribute();

		assert LOGGER.traceMessage("Received an authentication attributes ("+ pair.getKey().toString() +")");

		attrs.put(pair.getKey().toString(), pair.getValue().getBytes());

		if (toggle != 0)
		    break;
	    }

	//
	// Node Id
	//
	attrs.put(AuthenticationAttributes.NODE_ID_KEY,
		    String.valueOf(((Entry)request.getLinkId()).getPeerNodeId()).getBytes());

	//
	// The parameters
	//
	AuthenticationParameters params = new AuthenticationParameters();
	// Parameters arrive one per option 7; unlike the attribute loop, null options or pairs are
	// skipped, and a repeated key keeps its last value.
	eOptions = request.getAttributeElements(7);
	while (eOptions.hasMoreElements())
	    {
		option = (LcpOption) eOptions.nextElement();

		if (option != null)
		    {
			KeyValuePair pair = option.getOneValueAttribute();

			if (pair != null)
			    {
				assert LOGGER.traceMessage("Received an authentication parameter ("+ pair.getKey().toString() +")");

				params.put(pair.getKey().toString(), pair.getValue().getBytes());
			    }
		    }

		if (toggle != 0)
		    break;
	    }

	// ok, information is here, call the local broker.
	AuthenticationRequest requ = new AuthenticationRequest(mechId, params, attrs, sid);
	// The broker's reply must not be null, since its status is read right away.
	AuthenticationReply repl = broker.authenticate(requ);

	boolean sentStatus = false;

	// and build the reply; option 4 carries the status (1 authenticated, 0 not, 2 challenge)
	switch(repl.getStatus())
	    {
		// Local status codes are mapped to the wire codes AuthenticationRequestSender decodes:
		// AUTHENTICATED becomes 1, NOT_AUTHENTICATED 0, CHALLENGE 2. STATUS_NOT_AVAILABLE matches
		// no case, so no status option is sent, though attributes, parameters and session id still
		// are.
		case AuthenticationReply.STATUS_AUTHENTICATED:
		    {
			LOGGER.trace("AUTHENTICATED");

			reply.appendAttribute(new LcpOption(4, 1));
			if (repl.getUserName() != null)
			    {
				assert LOGGER.trace("Adding username "+ repl.getUserName() +
							" to reply");

				// The user name travels as an option 10 pair keyed username, which the sender
				// pulls out into setUserName; an ordinary attribute under that key would be read
				// the same way.
				KeyValuePair pair = new KeyValuePair("username", repl.getUserName());
				reply.appendAttribute(new LcpOption(10,
								    pair));
			    }

			if (repl.getUserName() == null || toggle == 0)
			    break;
		    }
		case AuthenticationReply.STATUS_NOT_AUTHENTICATED:
		    {
			LOGGER.trace("NOT_AUTHENTICATED");

			// sentStatus lets the fall-through into the challenge block add the challenge details
			// without sending a second status option.
			reply.appendAttribute(new LcpOption(4, 0));
			sentStatus = true;
		    }
		case AuthenticationReply.STATUS_CHALLENGE:
		    {
			if (! sentStatus)
			    LOGGER.trace("CHALLENGE");

			if (!sentStatus)
			    {
				reply.appendAttribute(new LcpOption(4, 2));
			    }

			// option 8 carries the challenge specification
			if (repl.getType() == AuthenticationReply.TYPE_TEMPLATE &&
			    repl.getTemplateName() != null)
			    {
				// A template challenge is sent as two option 8 pairs, type=template and
				// template-name, matching what the sender parses.
				LOGGER.traceMessage("Adding type template.");
				reply.appendAttribute(new LcpOption(8,
									new KeyValuePair("type",
									AuthenticationReply.TEMPLATE_TYPE_NAME)));

				assert LOGGER.traceMessage("Adding template name \""+ repl.getTemplateName() +"\"");
				reply.appendAttribute(new LcpOption(8,
									new KeyValuePair("template-name", repl.getTemplateName())));

				if (toggle == 0)
				    break;
			    }

			// Reached when the type is certificate or no template name is set; a single CA name,
			// when present, is sent instead of the list below.
			if (repl.getCaName() != null)
			    {
				LOGGER.traceMessage("Adding type certificate.");
				reply.appendAttribute(new LcpOption(8,
									new KeyValuePair("type", AuthenticationReply.CERTIFICATE_TYPE_NAME)));
				LOGGER.traceMessage("Adding CA name: "+ repl.getCaName());
				reply.appendAttribute(new LcpOption(8,
									new KeyValuePair("ca-name", repl.getCaName())));

				if (toggle == 0)
				    break;
			    }

			if (repl.getCaNames() != null)
			    {
				LOGGER.traceMessage("Adding type certificate.");
				reply.appendAttribute(new LcpOption(8,
								    new KeyValuePair("type", AuthenticationReply.CERTIFICATE_TYPE_NAME)));
				LOGGER.traceMessage("Adding the list of CA names");

				String caName;
				// Each CA name goes in its own option 8 pair after one type=certificate pair; the
				// sender keeps only the last ca-name it reads, e.g. the list [a, b] arrives as CA
				// name b.
				Iterator<String> iter = repl.getCaNames().iterator();
				while(iter.hasNext())
				{
				    caName = iter.next();
				    LOGGER.traceMessage("Adding CA name: "+ caName);
				    reply.appendAttribute(new LcpOption(8,
									new KeyValuePair("ca-name", caName)));

				    if (toggle != 0)
					break;
				 }
			    }
			break;
		    }
	    }


	//
	// Add the attributes is there are some
	//
	if (repl.getAttributes() != null)
	    {
		AuthenticationAttributes rattrs = repl.getAttributes();
		if (rattrs.size() != 0)
		    {
			Set keys = rattrs.keys();
			Iterator iter = keys.iterator();
			while (iter.hasNext())
			    {
				String key = (String) iter.next();

				List<byte[]> values = rattrs.get(key);

				byte[] value;
				// Every value of a multi-valued attribute key becomes its own option 10 pair with
				// the same key.
				for (int i = 0; i < values.size(); i++)
				    {
					value = values.get(i);

					KeyValuePair pair = new KeyValuePair(new ByteValue(key),
									     new ByteValue(value));

					option = new LcpOption(10,
										     pair);

					reply.appendAttribute(option);

					assert LOGGER.debugMessage("Adding an user attribute to reply ("+ key +")");

					if (toggle != 0)
					    break;
				    }

				if (toggle != 0)
				    break;
			    }
		    }
	    }

	//
	// Add the parameters is there are some
	//
	if (repl.getParameters() != null)
	    {
		AuthenticationParameters rparams = repl.getParameters();
		if (rparams.size() != 0)
		    {
			Iterator iter = rparams.keys().iterator();
			while (iter.hasNext())
			    {
				String key = (String) iter.next();
				byte[] value = rparams.get(key);

				ByteValue bv = new ByteValue(value);
				KeyValuePair pair = new KeyValuePair(new ByteValue(key), bv);

				option = new LcpOption(9,
								     pair);

				assert LOGGER.debugMessage("Adding an authentication parameter to reply ("+ key +")");

				reply.appendAttribute(option);

				if (toggle != 0)
				    break;
			    }
		    }
	    }

	//
	// And we might have a session id to add
	//
	if (repl.getSessionId() != null)
	    {
		// The session id goes back in option 3, the same option the request used.
		ByteValue bv = new ByteValue(repl.getSessionId());
		option = new LcpOption(3, bv);
		reply.appendAttribute(option);
	    }

	assert LOGGER.traceMessage("Reply: "+ reply);

	return reply;
    }
}
