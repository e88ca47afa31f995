package com.lanlenix.mvpnms.federation.saml;

import com.lanlenix.core.certificate.ServerCertificate;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.controller.identity.saml.IdPConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.IdPRegistry;
import com.lanlenix.mvpnms.controller.identity.saml.InternalSAMLConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.SPConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.SamlConstants;
import com.lanlenix.mvpnms.controller.identity.saml.SamlReply;
import com.lanlenix.mvpnms.controller.identity.saml.SamlRequestData;

import java.util.Calendar;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlsoap.schemas.ws.x2005.x02.trust.RequestSecurityTokenResponseDocument;

/**
 * WS-Federation Passive Requestor Profile (wsignin1.0) with SAML 1.1 tokens, both sides: as
 * service provider it consumes the RequestSecurityTokenResponse (wresult) of an external identity
 * provider; as the internal identity provider it answers a sign-in request for a realm with one.
 * Replies as in {@link SamlProtocolProcessor}.
 */
public class WsTrustProcessor
{
	private static CoreLogger LOG = new CoreLogger();

	private final SamlUtils utils = new SamlUtils();

	/**
	 * Answers wsignin1.0 for the realm (wtrealm) of an enabled service provider with a
	 * RequestSecurityTokenResponse holding a signed SAML 1.1 assertion for the session's user,
	 * to be posted to the service provider's consumer URL with wctx echoed.
	 */
	public SamlReply processSignInRequest(SamlRequestData samlRequest)
	{
		try
		{
			// Lookup by realm only; the realm must match the service provider's realm exactly.
			SPConfiguration sp = SamlProtocolProcessor.findServiceProvider(null, samlRequest.getRealm());
			if (sp == null)
				return SamlProtocolProcessor.refuse(SamlReply.PRODUCE, "No enabled Service Provider for realm " + samlRequest.getRealm() + ".");
			ServerCertificate key = SamlProtocolProcessor.internalIdPCertificate(true);
			if (key == null)
				return SamlProtocolProcessor.refuse(SamlReply.PRODUCE, "The internal Identity Provider is not enabled or has no certificate.");
			String userId = SamlUtils.getSessionUserId(samlRequest.getSessionId());
			if (userId == null)
				return SamlProtocolProcessor.refuse(SamlReply.PRODUCE, "User is not authenticated.");

			Calendar now = utils.getUtcCalendar();
			Calendar until = (Calendar) now.clone();
			// Same five-minute window as the SAML 2.0 assertions, e.g. 14:00:00Z to 14:05:00Z.
			until.add(Calendar.MINUTE, 5);
			String saml = SamlConstants.NS_ASSERTION_1_0;
			Document doc = SamlProtocolProcessor.newDocument();
			Element rstr = doc.createElementNS(SamlConstants.NS_WS_TRUST, "wst:RequestSecurityTokenResponse");
			doc.appendChild(rstr);
			Element appliesTo = SamlProtocolProcessor.child(rstr, SamlConstants.NS_WS_POLICY, "wsp:AppliesTo");
			SamlProtocolProcessor.child(SamlProtocolProcessor.child(appliesTo, SamlConstants.NS_WS_ADDRESSING,
					"wsa:EndpointReference"), SamlConstants.NS_WS_ADDRESSING, "wsa:Address").setTextContent(samlRequest.getRealm());
			Element token = SamlProtocolProcessor.child(rstr, SamlConstants.NS_WS_TRUST, "wst:RequestedSecurityToken");
			Element assertion = SamlProtocolProcessor.child(token, saml, "saml:Assertion");
			String assertionId = utils.generateRequestId();
			assertion.setAttribute("MajorVersion", "1");
			assertion.setAttribute("MinorVersion", "1");
			// SAML 1.1 keeps its id in AssertionID, which sign accepts as well as ID.
			assertion.setAttribute("AssertionID", assertionId);
			assertion.setAttribute("Issuer", InternalSAMLConfiguration.INTERNAL_IDP_NAME);
			assertion.setAttribute("IssueInstant", SamlProtocolProcessor.instant(now));
			Element conditions = SamlProtocolProcessor.child(assertion, saml, "saml:Conditions");
			conditions.setAttribute("NotBefore", SamlProtocolProcessor.instant(now));
			conditions.setAttribute("NotOnOrAfter", SamlProtocolProcessor.instant(until));
			SamlProtocolProcessor.child(SamlProtocolProcessor.child(conditions, saml, "saml:AudienceRestrictionCondition"),
					saml, "saml:Audience").setTextContent(samlRequest.getRealm());
			Element statement = SamlProtocolProcessor.child(assertion, saml, "saml:AuthenticationStatement");
			statement.setAttribute("AuthenticationMethod", SamlConstants.AM_PASSWORD);
			statement.setAttribute("AuthenticationInstant", SamlProtocolProcessor.instant(now));
			Element nameId = SamlProtocolProcessor.child(SamlProtocolProcessor.child(statement, saml, "saml:Subject"),
					saml, "saml:NameIdentifier");
			nameId.setAttribute("Format", SamlConstants.NAMEID_UNSPECIFIED);
			nameId.setTextContent(userId);
			SamlReply reply = new SamlReply(SamlReply.PRODUCE);
			reply.setStatusCode(2);
			// Only the assertion is signed. Since it has no Issuer child element, the signature
			// becomes its last child.
			reply.setData(SamlProtocolProcessor.serialize(SamlProtocolProcessor.sign(doc, assertionId, key)));
			// The post target is always the service provider's configured consumer URL and never
			// comes from the request.
			reply.setRelayState(sp.getConsumerUrl());
			reply.setRecipient(samlRequest.getRealm());
			// The request's context (wctx) travels back in the reply's assertion id field.
			reply.setAssertionId(samlRequest.getContext());
			reply.setNameId(userId);
			reply.setUserId(userId);
			reply.setSessionId(samlRequest.getSessionId());
			return reply;
		}
		catch (Exception e)
		{
			LOG.messageSink.error("Failed to answer WS-Federation sign-in request: {0}", e.toString());
			return SamlProtocolProcessor.refuse(SamlReply.PRODUCE, "Failed to answer WS-Federation sign-in request.");
		}
	}

	/**
	 * Consumes the RequestSecurityTokenResponse of the external identity provider named by the
	 * request's token: its SAML 1.1 assertion must carry a valid signature by a certificate the
	 * identity provider's CA issued and be within its validity and audience. The user is the
	 * subject's NameIdentifier, else the first enabled claim (UPN, e-mail address, common name).
	 */
	public SamlReply processTokenResponse(RequestSecurityTokenResponseDocument secTokenResponseDoc,
			SamlRequestData samlRequest)
	{
		IdPConfiguration idp = IdPRegistry.getInstance().findByDisplayName(samlRequest.getToken());
		if (idp == null || !idp.isEnabled())
			return SamlProtocolProcessor.refuse(SamlReply.CONSUME, "No enabled Identity Provider " + samlRequest.getToken() + ".");
		try
		{
			Element rstr = SamlUtils.parseXml(samlRequest.getContent()).getDocumentElement();
			// The assertion must sit directly under RequestedSecurityToken, which must be a direct
			// child of the root.
			Element assertion = SamlProtocolProcessor.firstChild(SamlProtocolProcessor.firstChild(rstr,
					SamlConstants.NS_WS_TRUST, "RequestedSecurityToken"), SamlConstants.NS_ASSERTION_1_0, "Assertion");
			if (assertion == null)
				return SamlProtocolProcessor.refuse(SamlReply.CONSUME, "Token response carries no SAML 1.1 assertion.");
			java.security.cert.X509Certificate caCertificate = SamlProtocolProcessor.caCertificate(idp);
			if (caCertificate == null)
				return SamlProtocolProcessor.refuse(SamlReply.CONSUME, "No CA certificate configured for Identity Provider " + idp.getDisplayName() + ".");
			// Only the assertion's own signature counts, referenced by its AssertionID.
			SignatureStatus status = SamlProtocolProcessor.checkSignature(assertion, "AssertionID", caCertificate);
			if (status != SignatureStatus.VALID)
				return SamlProtocolProcessor.refuse(SamlReply.CONSUME, "Token signature is " + (status == SignatureStatus.INVALID ? "not valid." : "missing."));
			String problem = SamlProtocolProcessor.checkConditions(SamlProtocolProcessor.firstChild(assertion,
					SamlConstants.NS_ASSERTION_1_0, "Conditions"), "AudienceRestrictionCondition", idp);
			if (problem != null)
				return SamlProtocolProcessor.refuse(SamlReply.CONSUME, problem);

			// subject may return null, and login then refuses.
			SamlReply reply = SamlProtocolProcessor.login(idp, subject(assertion, idp));
			reply.setIssuer(assertion.getAttribute("Issuer"));
			reply.setAssertionId(assertion.getAttribute("AssertionID"));
			// The recipient reported is the identity provider's resource realm URI, not anything
			// taken from the token.
			reply.setRecipient(idp.getResourceRealmURI());
			reply.setRelayState(samlRequest.getContext());
			return reply;
		}
		catch (Exception e)
		{
			LOG.messageSink.error("Failed to process token response: {0}", e.toString());
			return SamlProtocolProcessor.refuse(SamlReply.CONSUME, "Token response could not be processed.");
		}
	}

	private static String subject(Element assertion, IdPConfiguration idp)
	{
		String ns = SamlConstants.NS_ASSERTION_1_0;
		// The first non-empty NameIdentifier among the authentication statements wins. Subjects
		// inside attribute statements are ignored.
		for (Iterator s = SamlProtocolProcessor.childElements(assertion, ns, "AuthenticationStatement").iterator(); s.hasNext();)
		{
			String name = SamlProtocolProcessor.text(SamlProtocolProcessor.firstChild(
					SamlProtocolProcessor.firstChild((Element) s.next(), ns, "Subject"), ns, "NameIdentifier"));
			if (name != null && name.length() > 0)
				return name;
		}
		// Claims are tried in a fixed order: UPN, then e-mail address, then common name. Each is
		// used only if enabled.
		if (idp.isUpnAttributeEnabled() && claim(assertion, SamlConstants.CLAIM_UPN_NAME) != null)
			return claim(assertion, SamlConstants.CLAIM_UPN_NAME);
		if (idp.isEmailAddressAttributeEnabled() && claim(assertion, SamlConstants.CLAIM_EMAIL_ADDRESS) != null)
			return claim(assertion, SamlConstants.CLAIM_EMAIL_ADDRESS);
		if (idp.isCommonNameAttributeEnabled())
			return claim(assertion, SamlConstants.CLAIM_COMMON_NAME_NAME);
		return null;
	}

	/** The first value of the assertion's attribute (claim) with the name; null when absent. */
	private static String claim(Element assertion, String name)
	{
		String ns = SamlConstants.NS_ASSERTION_1_0;
		for (Iterator s = SamlProtocolProcessor.childElements(assertion, ns, "AttributeStatement").iterator(); s.hasNext();)
		{
			for (Iterator a = SamlProtocolProcessor.childElements((Element) s.next(), ns, "Attribute").iterator(); a.hasNext();)
			{
				Element attribute = (Element) a.next();
				// AttributeName is compared exactly and AttributeNamespace is not checked. Only
				// the first AttributeValue of the first match is returned.
				if (name.equals(attribute.getAttribute("AttributeName")))
					return SamlProtocolProcessor.text(SamlProtocolProcessor.firstChild(attribute, ns, "AttributeValue"));
			}
		}
		return null;
	}
}
