/*
 * Helpers used while building and checking SAML and WS-Trust messages: random request ids and UTC
 * calendars, reading user attributes, looking up users and principals by session, creating
 * sessions, canonicalising and parsing XML, XmlBeans save options with preferred prefixes, and
 * checking signing certificates. Each session helper borrows a SessionManager2 from the
 * SessionManager singleton and hands it back with releaseManager. Failures are mostly reported as
 * null or false; parseXml and createSignatureWrapper are the methods that declare checked
 * exceptions.
 */
package com.lanlenix.mvpnms.federation.saml;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.CacheStorage;
import com.lanlenix.core.storage.SearchRuleSpec;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.HexCodec;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SamlUtils {
	/**
	 * SecureRandom, so a request id cannot be predicted from earlier ones; each SamlUtils object
	 * has its own generator.
	 */
	private final Random random = new SecureRandom();

	private static CoreLogger LOG = new CoreLogger();
	
	public String generateRequestId() {
		byte[] bytes1 = new byte[8];
		byte[] bytes2 = new byte[8];
		random.nextBytes(bytes1);
		random.nextBytes(bytes2);
		String strId1 = HexCodec.encode(bytes1);
		String strId2 = HexCodec.encode(bytes2);
		// The leading underscore is needed because the hex text may begin with a digit, and an XML
		// ID value must start with a letter or an underscore.
		String requestId = "_" + strId1 + strId2;
		return requestId;
	}

	/**
	 * Returns a new Calendar on each call, set to the current time in UTC, so timestamps do not
	 * depend on the server's time zone.
	 */
	public Calendar getUtcCalendar() {
		return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}
	
	public static String retrieveUserAttributeValue(User user, String attribute) {
		String result = null;

		try {
			Object object = user.getLinkAttribute(attribute);
			
	        if (object == null) {
	            return null;
			}
	        
			// Only a plain String value is returned. A Vector of values gives null after a trace
			// message, and any other type, or any exception from the lookup, also gives null.
			if (object instanceof String) {
				return (String)object;
			}
			
			if (!(object instanceof Vector)) {
				return null;
			}
			
			// TODO - We need to handle multi-valued attributes.
			LOG.messageSink.trace("User had a multi-valued attribute. Not supported. Retrieving first value.");
			return null;
		}
		catch (Exception e) {
		}
		
		return result;
	}

	public static Vector retrieveUserAttributeValues(User user, String attribute) {
		Vector result = null;

		try {
			Object object = user.getLinkAttribute(attribute);
			
	        if (object == null) {
	            return null;
			}
	        
			// The reverse of the method above: only a Vector is returned, so an attribute stored
			// as a single String gives null here.
			if (!(object instanceof Vector)) {
				return null;
			}
			
			result = (Vector)object;
		}
		catch (Exception e) {
		}
		
		return result;
	}

	public static String findUserByAttribute(String attributeName,
			String attributeValue) {
		
		SearchRuleSpec searchRuleSpec;
		
		try {
			CacheStorage storage = CacheStorage.getInstance();
			searchRuleSpec = storage.findUniqueUser(attributeName, attributeValue);
		}
		catch (StorageException se) {
			// A storage failure is treated the same as finding no unique user.
			searchRuleSpec = null;
		}
		
		if (searchRuleSpec == null) {
			LOG.messageSink.info("Found no unique user with user attribute: {0} set to value: {1}.",
					new Object[] {attributeName,
					attributeValue});
			return null;
		}
		
		if (searchRuleSpec.getFilter() == null) {
			return null;
		}
		
		// The match is returned as the filter string of the rule spec; a null or empty filter
		// counts as no match.
		if (searchRuleSpec.getFilter().length() > 0) {
			LOG.messageSink.trace("SAML Assertion attributes matched.");
			return searchRuleSpec.getFilter();
		}
		
		return null;
	}

	public static String getSessionUserId(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		
		String userId = null;
		
		// The borrowed manager is released after the lookup. A null or unknown session id gives a
		// null user id.
		SessionManager2 sessionManager = SessionManager.getInstance().acquireManager();
		Session2 iSession = sessionManager.getSession(sessionId);
		if (iSession != null) {
			userId = iSession.getUserId();
		}
		SessionManager.getInstance().releaseManager(sessionManager);
		
		return userId;
	}

	public static User getUserFromSession(String sessionId) {
		boolean debugErrors = SamlConfig.debugErrors;

		if (sessionId == null) {
			LOG.messageSink.trace("No session. Unable to retrieve user.");
			return null;
		}
		
		SessionManager2 sessionManager = null;
		User user = null;
		
		try {
			Session2 iSession;
			
			// The finally block hands the manager back on every exit, including the early returns
			// below.
			sessionManager = SessionManager.getInstance().acquireManager();
			
			iSession = sessionManager.getSession(sessionId);
			if (iSession == null) {
				LOG.messageSink.debug("Session not found for session id {0}.",
						sessionId);
				// In debug mode the missing-session and unauthenticated checks only log, and
				// processing goes on to the user lookup.
				if (!debugErrors) {
					return null;
				}
			}
			
			if (iSession.getUserId() == null) {
				LOG.messageSink.debug("Session is not authenticated. Session id {0}.",
						sessionId);
				if (!debugErrors) {
					return null;
				}
			}
			
			try {
				UserController userController = UserController.getInstance();
				user = userController.getUser(iSession.getUserId());
				LOG.messageSink.debug("User {0} retrieved from User Complementary Storage.",
						user.getValue2());
			}
			catch (StorageException se) {
				// A storage failure is logged and leaves user null, so the caller gets null.
				LOG.messageSink.error("Failed retrieving user {0} for session id {1}.",
						new Object[] {iSession.getUserId(),
						iSession.getSessionKey()});
			}
		}
		finally {
			SessionManager.getInstance().releaseManager(sessionManager);
		}
			
		return user;
	}

	public static String getSessionPrincipal(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		
		String principal = null;
		
		SessionManager2 sessionManager = SessionManager.getInstance().acquireManager();
		Session2 iSession = sessionManager.getSession(sessionId);
		if (iSession != null) {
			// The principal is whatever getEowAuthMethod holds for the session; it is null when
			// the session id is null or unknown.
			principal = iSession.getEowAuthMethod();
		}
		SessionManager.getInstance().releaseManager(sessionManager);
		
		return principal;
	}


	public static byte[] canonicalize(Document document) {
		if (document == null) return null;
		
		ByteArrayOutputStream canonOut = new ByteArrayOutputStream();
		byte[] myCanonBuffer = null;
		try {
			// Inclusive canonicalisation with comments over the whole document. A failed algorithm
			// lookup or a canonicalisation error returns null instead of throwing.
			Canonicalizer instance = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_WITH_COMMENTS);
			myCanonBuffer = instance.canonicalizeSubtree(document);
			canonOut.write(myCanonBuffer);
		} catch (IOException e) {
			return null;
		} catch (InvalidCanonicalizerException ice) {
			return null;
		} catch (CanonicalizationException ce) {
			return null;
		}
		
		return canonOut.toByteArray();
	}


	public static XmlOptions createSamlOptions()
	{
		XmlOptions xmlOpts = new XmlOptions();
		xmlOpts.setSavePrettyPrint();
		// Pretty printing with an indent of 0 puts each element on its own line without leading
		// spaces. The map only suggests prefixes; for example, protocol elements are written as
		// samlp:AuthnRequest.
		xmlOpts.setSavePrettyPrintIndent(0);
		Map<String,String> namespaceToPrefix = new HashMap<String,String>();
		namespaceToPrefix.put("urn:oasis:names:tc:SAML:2.0:protocol", "samlp");
		namespaceToPrefix.put("urn:oasis:names:tc:SAML:2.0:assertion", "saml");
		xmlOpts.setSaveSuggestedPrefixes(namespaceToPrefix);
		return xmlOpts;
	}

	public static XmlOptions createWsTrustOptions()
	{
		XmlOptions xmlOpts = new XmlOptions();
		xmlOpts.setSavePrettyPrint();
		xmlOpts.setSavePrettyPrintIndent(0);
		Map<String,String> namespaceToPrefix = new HashMap<String,String>();
		namespaceToPrefix.put("http://schemas.xmlsoap.org/ws/2005/02/trust", "wst");
		namespaceToPrefix.put("http://schemas.xmlsoap.org/ws/2004/09/policy", "wsp");
		namespaceToPrefix.put("http://schemas.xmlsoap.org/ws/2004/08/addressing", "wsa");
		// The empty prefix suggests writing XML Signature elements in the default namespace, as a
		// bare Signature element.
		namespaceToPrefix.put("http://www.w3.org/2000/09/xmldsig#", "");
		namespaceToPrefix.put("urn:oasis:names:tc:SAML:1.0:assertion", "saml");
		xmlOpts.setSaveSuggestedPrefixes(namespaceToPrefix);
		return xmlOpts;
	}

    public static String createSession()
    {
		SessionManager2 smgr = SessionManager.getInstance().acquireManager();
		// A created session is stored in the borrowed manager and also registered with the
		// singleton. If createSession returns null, nothing is stored and the method returns null.
		Session2 session = smgr.createSession();
		String sessionId = null;
		if (session != null)
		{
			sessionId = session.getSessionKey();
			LOG.messageSink.info("Creating session (session id: " + sessionId + ")");
			smgr.addSession(session);
			SessionManager.getInstance().registerSession(session);
		}
        else
		{
			LOG.messageSink.trace("Failed creating session");
		}
		SessionManager.getInstance().releaseManager(smgr);

		return sessionId;
    }

	public static Document parseXml(byte[] samlFormRequest)
	throws ParserConfigurationException,
	SAXException,
	IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps the SAML and XML Signature namespace URIs on elements, which
        // namespace-based lookups and the signature library rely on.
        dbf.setNamespaceAware(true);
        // Incoming messages carry no DTD; refusing one blocks external entities
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(new BufferedInputStream(new ByteArrayInputStream(samlFormRequest)));
    }

	public static SignatureWrapper createSignatureWrapper(Element signature, String baseUri)
	throws XMLSignatureException, XMLSecurityException {
        // The signature library uses baseUri to resolve relative reference URIs inside the
        // signature element.
        XMLSignature santuarioSig = new XMLSignature(signature, baseUri);
		return new SignatureWrapper(santuarioSig);
	}

	/*****************************************************************
	** Validates the signing certificate.
	** TODO: REMEMBER TO USE CRL!
	** @param cert the signing certificate.
	** @param caCert CA certificate.
	*/
	public static boolean validateSigningCertificate(X509Certificate cert, X509Certificate caCert) {

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			List mylist = new LinkedList();
			mylist.add(cert);
			// The path holds only the signing certificate and caCert is the sole trust anchor, so
			// validation passes only when caCert issued cert directly. For example, a certificate
			// issued by an intermediate under caCert fails, because the intermediate is not in the
			// path; validity dates are checked against the current time.
			CertPath cp = cf.generateCertPath(mylist);
			PKIXParameters params = null;
			CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
			HashSet mytas = new HashSet();

			mytas.add(new TrustAnchor(caCert, null));
			params = new PKIXParameters(mytas);
			// With revocation checking off, a revoked certificate still validates.
			params.setRevocationEnabled(false);

			cpv.validate(cp, params);
		}
		catch (Exception e) {
			// Any failure, such as a broken chain, an expired certificate or an unavailable PKIX
			// provider, is logged at trace level and returned as false.
			LOG.messageSink.trace("Error validating SAML Signer certificate against CA certificate: {0}", e.toString());
			return false;
		}

		return true;
	}
}
