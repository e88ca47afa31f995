package com.lanlenix.mvpnms.federation.saml;

import com.lanlenix.core.certificate.ServerCertificate;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.identity.saml.IdPConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.IdPRegistry;
import com.lanlenix.mvpnms.controller.identity.saml.InternalSAMLConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.SPConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.SamlConstants;
import com.lanlenix.mvpnms.controller.identity.saml.SamlReply;
import com.lanlenix.mvpnms.controller.identity.saml.SamlRequestData;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import x0Protocol.oasisNamesTcSAML2.AuthnRequestDocument;
import x0Protocol.oasisNamesTcSAML2.ResponseDocument;

/**
 * SAML 2.0 Web Browser SSO, both sides: as service provider it builds AuthnRequests for an external
 * identity provider (named by the request's token) and consumes its signed Responses; as the
 * internal identity provider it answers AuthnRequests of configured service providers with a
 * signed Response for the session's user.
 * <p>
 * Replies: type 4 (to the authentication method) with status 0 = user authenticated, 1 = refused
 * (the reason in nameId), 2 = send data to the identity provider at issuer; type 3 (towards a
 * service provider) with status 2 = post data to relayState, 1 = refused.
 */
public class SamlProtocolProcessor
{
	private static CoreLogger LOG = new CoreLogger();

	private final SamlUtils utils = new SamlUtils();

	/**
	 * Builds the AuthnRequest for the identity provider named by the request's token. The
	 * assertion consumer URL is the request's SAML message (the url parameter). With the redirect
	 * binding the request is deflated; otherwise it is signed when the identity provider asks for
	 * signed requests and the internal identity provider has a server certificate.
	 */
	public SamlReply createAuthnRequest(SamlRequestData samlRequest)
	{
		IdPConfiguration idp = IdPRegistry.getInstance().findByDisplayName(samlRequest.getToken());
		if (idp == null || !idp.isEnabled())
			return refuse(SamlReply.CONSUME, "No enabled Identity Provider " + samlRequest.getToken() + ".");
		try
		{
			Document doc = newDocument();
			// One id serves as the request's ID, as the signature reference when signed, and as
			// the reply's assertion id.
			String id = utils.generateRequestId();
			Element request = doc.createElementNS(SamlConstants.NS_PROTOCOL_2_0, "samlp:AuthnRequest");
			doc.appendChild(request);
			request.setAttribute("ID", id);
			request.setAttribute("Version", SamlConstants.SAML_VERSION);
			request.setAttribute("IssueInstant", instant(utils.getUtcCalendar()));
			request.setAttribute("Destination", idp.getIdentityProviderURL());
			if (samlRequest.getSamlMessage() != null)
				request.setAttribute("AssertionConsumerServiceURL", samlRequest.getSamlMessage());
			request.setAttribute("ProtocolBinding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
			if (idp.isForceAuthn())
				request.setAttribute("ForceAuthn", "true");
			if (idp.getSamlRequestIssuer() != null)
				child(request, SamlConstants.NS_ASSERTION_2_0, "saml:Issuer").setTextContent(idp.getSamlRequestIssuer());

			byte[] data;
			// Redirect binding: the request is deflated and never signed here.
			if (idp.isHttpRedirectBinding())
			{
				data = deflate(serialize(doc));
			}
			else
			{
				// false: the certificate is used even when the internal identity provider is
				// disabled. With no key, the request goes out unsigned even if the identity
				// provider wants it signed.
				ServerCertificate key = internalIdPCertificate(false);
				data = serialize((idp.isSignRequests() && key != null) ? sign(doc, id, key) : doc);
			}
			SamlReply reply = new SamlReply(SamlReply.CONSUME);
			reply.setStatusCode(2);
			reply.setData(data);
			reply.setIssuer(idp.getIdentityProviderURL());
			reply.setAssertionId(id);
			reply.setRelayState(samlRequest.getSamlMessage());
			return reply;
		}
		catch (Exception e)
		{
			LOG.messageSink.error("Failed to create AuthnRequest: {0}", e.toString());
			return refuse(SamlReply.CONSUME, "Failed to create SAML request.");
		}
	}

	/**
	 * Answers an AuthnRequest as the internal identity provider: the session must belong to an
	 * authenticated user and the AssertionConsumerServiceURL must be that of an enabled service
	 * provider. The answer is a Response, signed with the internal identity provider's server
	 * certificate, carrying a bearer assertion whose NameID is the user id.
	 */
	public SamlReply processAuthnRequest(AuthnRequestDocument authnRequestDoc, SamlRequestData samlRequest)
	{
		try
		{
			Element authnRequest = SamlUtils.parseXml(samlRequest.getContent()).getDocumentElement();
			String requestId = authnRequest.getAttribute("ID");
			String consumerUrl = authnRequest.getAttribute("AssertionConsumerServiceURL");
			SPConfiguration sp = findServiceProvider(consumerUrl, null);
			if (sp == null)
				return refuse(SamlReply.PRODUCE, "No enabled Service Provider for " + consumerUrl + ".");
			ServerCertificate key = internalIdPCertificate(true);
			if (key == null)
				return refuse(SamlReply.PRODUCE, "The internal Identity Provider is not enabled or has no certificate.");
			String userId = SamlUtils.getSessionUserId(samlRequest.getSessionId());
			if (userId == null)
				return refuse(SamlReply.PRODUCE, "User is not authenticated.");
			String issuer = InternalSAMLConfiguration.INTERNAL_IDP_NAME;

			Calendar now = utils.getUtcCalendar();
			Calendar until = (Calendar) now.clone();
			// Validity window of five minutes, e.g. issued at 14:00:00Z, the assertion holds until
			// 14:05:00Z.
			until.add(Calendar.MINUTE, 5);
			Document doc = newDocument();
			String responseId = utils.generateRequestId();
			Element response = doc.createElementNS(SamlConstants.NS_PROTOCOL_2_0, "samlp:Response");
			doc.appendChild(response);
			response.setAttribute("ID", responseId);
			response.setAttribute("Version", SamlConstants.SAML_VERSION);
			response.setAttribute("IssueInstant", instant(now));
			response.setAttribute("Destination", consumerUrl);
			response.setAttribute("InResponseTo", requestId);
			child(response, SamlConstants.NS_ASSERTION_2_0, "saml:Issuer").setTextContent(issuer);
			child(child(response, SamlConstants.NS_PROTOCOL_2_0, "samlp:Status"), SamlConstants.NS_PROTOCOL_2_0,
					"samlp:StatusCode").setAttribute("Value", SamlConstants.STATUS_SUCCESS);

			Element assertion = child(response, SamlConstants.NS_ASSERTION_2_0, "saml:Assertion");
			String assertionId = utils.generateRequestId();
			assertion.setAttribute("ID", assertionId);
			assertion.setAttribute("Version", SamlConstants.SAML_VERSION);
			assertion.setAttribute("IssueInstant", instant(now));
			child(assertion, SamlConstants.NS_ASSERTION_2_0, "saml:Issuer").setTextContent(issuer);
			Element subject = child(assertion, SamlConstants.NS_ASSERTION_2_0, "saml:Subject");
			Element nameId = child(subject, SamlConstants.NS_ASSERTION_2_0, "saml:NameID");
			nameId.setAttribute("Format", SamlConstants.NAMEID_UNSPECIFIED);
			nameId.setTextContent(userId);
			Element confirmation = child(subject, SamlConstants.NS_ASSERTION_2_0, "saml:SubjectConfirmation");
			confirmation.setAttribute("Method", SamlConstants.CM_BEARER);
			Element confirmationData = child(confirmation, SamlConstants.NS_ASSERTION_2_0, "saml:SubjectConfirmationData");
			confirmationData.setAttribute("InResponseTo", requestId);
			confirmationData.setAttribute("NotOnOrAfter", instant(until));
			confirmationData.setAttribute("Recipient", consumerUrl);
			Element conditions = child(assertion, SamlConstants.NS_ASSERTION_2_0, "saml:Conditions");
			conditions.setAttribute("NotBefore", instant(now));
			conditions.setAttribute("NotOnOrAfter", instant(until));
			// The audience is the AuthnRequest's Issuer. A request without an Issuer gets no
			// AudienceRestriction.
			String audience = authnRequestIssuer(authnRequest);
			if (audience != null)
				child(child(conditions, SamlConstants.NS_ASSERTION_2_0, "saml:AudienceRestriction"),
						SamlConstants.NS_ASSERTION_2_0, "saml:Audience").setTextContent(audience);
			Element statement = child(assertion, SamlConstants.NS_ASSERTION_2_0, "saml:AuthnStatement");
			statement.setAttribute("AuthnInstant", instant(now));
			// The assertion id doubles as the session index.
			statement.setAttribute("SessionIndex", assertionId);
			child(child(statement, SamlConstants.NS_ASSERTION_2_0, "saml:AuthnContext"), SamlConstants.NS_ASSERTION_2_0,
					"saml:AuthnContextClassRef").setTextContent(SamlConstants.AC_PASSWORD_PROTECTED_TRANSPORT);

			SamlReply reply = new SamlReply(SamlReply.PRODUCE);
			reply.setStatusCode(2);
			// The signature covers the whole Response (its ID) and sits right after the Response's
			// Issuer.
			reply.setData(serialize(sign(doc, responseId, key)));
			reply.setRelayState(consumerUrl);
			reply.setNameId(userId);
			reply.setUserId(userId);
			reply.setSessionId(samlRequest.getSessionId());
			reply.setInResponseTo(requestId);
			reply.setAssertionId(assertionId);
			reply.setIssuer(issuer);
			reply.setRecipient(consumerUrl);
			return reply;
		}
		catch (Exception e)
		{
			LOG.messageSink.error("Failed to answer AuthnRequest: {0}", e.toString());
			return refuse(SamlReply.PRODUCE, "Failed to answer SAML request.");
		}
	}

	/**
	 * Consumes a Response of the external identity provider named by the request's token. The
	 * Response or its Assertion must carry a valid enveloped signature whose certificate the
	 * identity provider's CA certificate issued; the status must be Success and the assertion
	 * within its validity and audience. The NameID's user then gets a new session.
	 */
	public SamlReply processResponse(ResponseDocument responseDoc, SamlRequestData samlRequest)
	{
		IdPConfiguration idp = IdPRegistry.getInstance().findByDisplayName(samlRequest.getToken());
		if (idp == null || !idp.isEnabled())
			return refuse(SamlReply.CONSUME, "No enabled Identity Provider " + samlRequest.getToken() + ".");
		try
		{
			Element response = SamlUtils.parseXml(samlRequest.getContent()).getDocumentElement();
			X509Certificate caCertificate = caCertificate(idp);
			if (caCertificate == null)
				return refuse(SamlReply.CONSUME, "No CA certificate configured for Identity Provider " + idp.getDisplayName() + ".");

			Element assertion = firstChild(response, SamlConstants.NS_ASSERTION_2_0, "Assertion");
			// The Assertion's signature is checked only when the Response has none. An invalid
			// Response signature refuses even if the Assertion's signature would hold.
			SignatureStatus status = checkSignature(response, "ID", caCertificate);
			if (status == SignatureStatus.SIGNATURE_MISSING && assertion != null)
				status = checkSignature(assertion, "ID", caCertificate);
			// The signature is settled before status and conditions, so nothing unverified decides
			// the outcome.
			if (status != SignatureStatus.VALID)
				return refuse(SamlReply.CONSUME, "SAML Response signature is " + (status == SignatureStatus.INVALID ? "not valid." : "missing."));

			Element statusCode = firstChild(firstChild(response, SamlConstants.NS_PROTOCOL_2_0, "Status"),
					SamlConstants.NS_PROTOCOL_2_0, "StatusCode");
			if (statusCode == null || !SamlConstants.STATUS_SUCCESS.equals(statusCode.getAttribute("Value")))
				return refuse(SamlReply.CONSUME, "SAML Response status is not Success.");
			if (assertion == null)
				return refuse(SamlReply.CONSUME, "SAML Response carries no assertion.");
			String problem = checkConditions(firstChild(assertion, SamlConstants.NS_ASSERTION_2_0, "Conditions"),
					"AudienceRestriction", idp);
			if (problem != null)
				return refuse(SamlReply.CONSUME, problem);
			Element nameIdElement = firstChild(firstChild(assertion, SamlConstants.NS_ASSERTION_2_0, "Subject"),
					SamlConstants.NS_ASSERTION_2_0, "NameID");
			// A missing or blank NameID reaches login as null or empty, and login refuses it.
			String nameId = nameIdElement == null ? null : nameIdElement.getTextContent().trim();

			// Issuer, InResponseTo and relay state are set on refusals from login as well.
			SamlReply reply = login(idp, nameId);
			reply.setIssuer(text(firstChild(assertion, SamlConstants.NS_ASSERTION_2_0, "Issuer")));
			reply.setInResponseTo(response.getAttribute("InResponseTo"));
			reply.setAssertionId(assertion.getAttribute("ID"));
			reply.setRelayState(samlRequest.getSamlMessage());
			return reply;
		}
		catch (Exception e)
		{
			LOG.messageSink.error("Failed to process SAML Response: {0}", e.toString());
			return refuse(SamlReply.CONSUME, "SAML Response could not be processed.");
		}
	}

	// ------------------------------------------------------------------ shared with WsTrustProcessor

	/**
	 * Checks the enveloped signature that is a direct child of the element: its one reference must
	 * point at the element (by the ID attribute), the signature value and digest must hold for the
	 * certificate in its KeyInfo, and that certificate must be issued by the CA certificate.
	 */
	static SignatureStatus checkSignature(Element signed, String idAttribute, X509Certificate caCertificate)
	{
		Element signature = firstChild(signed, SamlConstants.NS_XMLDSIG, "Signature");
		if (signature == null)
			return SignatureStatus.SIGNATURE_MISSING;
		try
		{
			String id = signed.getAttribute(idAttribute);
			Element signedInfo = firstChild(signature, SamlConstants.NS_XMLDSIG, "SignedInfo");
			List references = childElements(signedInfo, SamlConstants.NS_XMLDSIG, "Reference");
			// Exactly one reference, pointing at this element's own ID. A signature over some
			// other element of the document therefore cannot vouch for this one.
			if (id.length() == 0 || references.size() != 1
					|| !("#" + id).equals(((Element) references.get(0)).getAttribute("URI")))
			{
				LOG.messageSink.info("Signature does not refer to the signed element.");
				return SignatureStatus.INVALID;
			}
			// A parsed document has no ID attributes without a schema. The attribute is registered
			// so the library can resolve "#id".
			signed.setIdAttributeNS(null, idAttribute, true);
			SignatureWrapper wrapper = SamlUtils.createSignatureWrapper(signature, "");
			if (!wrapper.checkSignatureValue())
				return SignatureStatus.INVALID;
			// The certificate comes from the signature's own KeyInfo. Only its issue by the CA
			// makes it acceptable.
			return SamlUtils.validateSigningCertificate(wrapper.getCertificate(), caCertificate)
					? SignatureStatus.VALID : SignatureStatus.INVALID;
		}
		catch (Exception e)
		{
			// Parse or crypto errors count as INVALID, never as a missing signature.
			LOG.messageSink.info("Signature check failed: {0}", e.toString());
			return SignatureStatus.INVALID;
		}
	}

	/**
	 * Null when the conditions hold now: not expired, not yet valid only if the identity provider
	 * accepts that, and the identity provider's audience URI (when set) among the audiences.
	 */
	static String checkConditions(Element conditions, String restrictionName, IdPConfiguration idp)
	{
		// Without Conditions, the assertion passes unless an audience URI is configured.
		if (conditions == null)
			return (idp.getAudienceURI() != null && idp.getAudienceURI().length() > 0)
					? "Assertion is not meant for audience " + idp.getAudienceURI() + "." : null;
		long now = System.currentTimeMillis();
		// NotOnOrAfter is exclusive: an instant equal to now has already expired. An unparseable
		// time throws, and the caller turns that into a refusal.
		if (conditions.hasAttribute("NotOnOrAfter") && parseInstant(conditions.getAttribute("NotOnOrAfter")) <= now)
			return "Assertion has expired.";
		// There is no clock-skew allowance; the only way to accept early assertions is the
		// identity provider's flag.
		if (conditions.hasAttribute("NotBefore") && parseInstant(conditions.getAttribute("NotBefore")) > now
				&& !idp.isAcceptNotYetValidAssertions())
			return "Assertion is not yet valid.";
		if (idp.getAudienceURI() != null && idp.getAudienceURI().length() > 0)
		{
			// Restrictions and audiences are looked up in the Conditions' own namespace, so this
			// serves SAML 2.0 and 1.1 alike. One match in any restriction is enough.
			for (Iterator r = childElements(conditions, conditions.getNamespaceURI(), restrictionName).iterator(); r.hasNext();)
			{
				for (Iterator a = childElements((Element) r.next(), conditions.getNamespaceURI(), "Audience").iterator(); a.hasNext();)
				{
					if (idp.getAudienceURI().equals(text((Element) a.next())))
						return null;
				}
			}
			return "Assertion is not meant for audience " + idp.getAudienceURI() + ".";
		}
		return null;
	}

	/**
	 * Logs in the user the identity provider named: the name itself, or, with a mapped attribute,
	 * the one user whose attribute has the name as value. Unless unknown users are allowed, the
	 * user must be stored.
	 */
	static SamlReply login(IdPConfiguration idp, String name) throws StorageException
	{
		if (name == null || name.length() == 0)
			return refuse(SamlReply.CONSUME, "Assertion names no subject.");
		String userId = name;
		if (idp.getMappedAttribute() != null && idp.getMappedAttribute().length() > 0)
			userId = SamlUtils.findUserByAttribute(idp.getMappedAttribute(), name);
		// allowUnknownUser skips only the store lookup; a mapped attribute must still find a user.
		if (userId == null || (!idp.isAllowUnknownUser() && UserController.getInstance().findUser(userId) == null))
			return refuse(SamlReply.CONSUME, "Unknown user " + name + ".");
		// The session is created only after every check has passed.
		String sessionId = SamlUtils.createSession();
		if (sessionId == null)
			return refuse(SamlReply.CONSUME, "Failed to create session.");
		SamlReply reply = new SamlReply(SamlReply.CONSUME);
		reply.setStatusCode(0);
		reply.setUserId(userId);
		reply.setNameId(name);
		reply.setSessionId(sessionId);
		return reply;
	}

	static SamlReply refuse(int type, String reason)
	{
		LOG.messageSink.info(reason);
		SamlReply reply = new SamlReply(type);
		reply.setStatusCode(1);
		// Refusals carry their reason in nameId, under status 1.
		reply.setNameId(reason);
		return reply;
	}

	/** The enabled service provider with the consumer URL (ignoring case) or the realm; else null. */
	static SPConfiguration findServiceProvider(String consumerUrl, String realm) throws StorageException
	{
		for (Iterator i = SPConfiguration.loadAll(SPConfiguration.class).iterator(); i.hasNext();)
		{
			SPConfiguration sp = (SPConfiguration) i.next();
			// The first match in load order wins. The consumer URL is compared ignoring case; the
			// realm is compared exactly.
			if (sp.isEnabled() && ((consumerUrl != null && consumerUrl.equalsIgnoreCase(sp.getConsumerUrl()))
					|| (realm != null && realm.equals(sp.getRealm()))))
				return sp;
		}
		return null;
	}

	/** The internal identity provider's server certificate; with mustBeEnabled, only when it is enabled. */
	static ServerCertificate internalIdPCertificate(boolean mustBeEnabled) throws StorageException
	{
		for (Iterator i = SuperStorageEntity.findAll(InternalSAMLConfiguration.class).iterator(); i.hasNext();)
		{
			InternalSAMLConfiguration internal = (InternalSAMLConfiguration) i.next();
			// A configuration whose certificate has no private key counts as having none. The
			// first usable one wins.
			if ((internal.isEnabled() || !mustBeEnabled) && internal.getServerCertificate() != null
					&& internal.getServerCertificate().getPrivateKey() != null)
				return internal.getServerCertificate();
		}
		return null;
	}

	static X509Certificate caCertificate(IdPConfiguration idp)
	{
		try
		{
			return idp.getCaCertificate() == null ? null : idp.getCaCertificate().getX509Certificate();
		}
		catch (Exception e)
		{
			// A CA certificate that cannot be read is logged and treated as not configured.
			LOG.messageSink.error("Cannot read CA certificate of Identity Provider {0}", idp.getDisplayName());
			return null;
		}
	}

	/**
	 * Signs the element of the document whose ID (or AssertionID) is the id with an enveloped
	 * RSA-SHA1 signature over it (exclusive c14n), with the certificate in the KeyInfo; the
	 * signature goes after the element's Issuer element, else last. The document is serialized and
	 * parsed again first, so that c14n sees its namespace declarations as a parser gives them;
	 * returns that signed copy.
	 */
	static Document sign(Document built, String id, ServerCertificate key) throws Exception
	{
		Document doc = SamlUtils.parseXml(serialize(built));
		Element element = null;
		NodeList all = doc.getElementsByTagName("*");
		// Takes the first element in document order whose ID or AssertionID equals the id.
		for (int i = 0; i < all.getLength() && element == null; i++)
		{
			Element candidate = (Element) all.item(i);
			if (id.equals(candidate.getAttribute("ID")) || id.equals(candidate.getAttribute("AssertionID")))
				element = candidate;
		}
		element.setIdAttributeNS(null, element.hasAttribute("ID") ? "ID" : "AssertionID", true);
		XMLSignature signature = new XMLSignature(doc, "", XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1,
				Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS);
		Element issuer = firstChild(element, SamlConstants.NS_ASSERTION_2_0, "Issuer");
		// A null reference node makes insertBefore append, so the signature ends up last when
		// there is no Issuer.
		element.insertBefore(signature.getElement(), issuer != null ? issuer.getNextSibling() : null);
		Transforms transforms = new Transforms(doc);
		transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
		transforms.addTransform(Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS);
		signature.addDocument("#" + id, transforms, Constants.ALGO_ID_DIGEST_SHA1);
		signature.addKeyInfo(key.getX509Certificate());
		signature.sign(key.getPrivateKey().getRSAPrivateKey());
		return doc;
	}

	static Document newDocument() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the created elements keep the namespaces that childElements
		// compares.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().newDocument();
	}

	static Element child(Element parent, String namespace, String qualifiedName)
	{
		Element child = parent.getOwnerDocument().createElementNS(namespace, qualifiedName);
		parent.appendChild(child);
		return child;
	}

	static Element firstChild(Element parent, String namespace, String localName)
	{
		if (parent == null)
			return null;
		List children = childElements(parent, namespace, localName);
		return children.isEmpty() ? null : (Element) children.get(0);
	}

	static List childElements(Element parent, String namespace, String localName)
	{
		List result = new ArrayList();
		// A null parent gives an empty list, which lets chained firstChild calls yield null
		// instead of failing.
		if (parent == null)
			return result;
		// Direct children only, so same-named elements deeper in the tree are never picked up.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && localName.equals(n.getLocalName()) && namespace.equals(n.getNamespaceURI()))
				result.add(n);
		}
		return result;
	}

	static String text(Element element)
	{
		return element == null ? null : element.getTextContent().trim();
	}

	static byte[] serialize(Document doc) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	static String instant(Calendar calendar)
	{
		// The calendar's own fields are printed with a literal Z and no fraction, e.g.
		// "…T14:05:09Z", so the calendar must already be in UTC.
		return String.format("%1$tY-%1$tm-%1$tdT%1$tH:%1$tM:%1$tSZ", calendar);
	}

	static long parseInstant(String value)
	{
		try
		{
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim()).toGregorianCalendar()
					.getTimeInMillis();
		}
		catch (Exception e)
		{
			// Any parse failure, including a null value, becomes an IllegalArgumentException.
			throw new IllegalArgumentException("Bad time " + value);
		}
	}

	private static String authnRequestIssuer(Element authnRequest)
	{
		return text(firstChild(authnRequest, SamlConstants.NS_ASSERTION_2_0, "Issuer"));
	}

	private static byte[] deflate(byte[] data) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// nowrap true gives raw DEFLATE without a zlib header or checksum, as the HTTP-Redirect
		// binding expects.
		DeflaterOutputStream deflater = new DeflaterOutputStream(out, new Deflater(Deflater.DEFLATED, true));
		deflater.write(data);
		// close() finishes the compressed stream, and it has to run before the bytes are read out.
		deflater.close();
		return out.toByteArray();
	}
}
