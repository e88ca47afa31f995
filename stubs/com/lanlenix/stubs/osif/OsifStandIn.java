package com.lanlenix.stubs.osif;

import com.lanlenix.mvpnms.authentication.eid.EIDConstants;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN, not product code: the Osif e-ID web service that the e-ID mechanisms call (the host of
 * the mechanism's first server is its URL), on 127.0.0.1 at /osif: answers the SOAP
 * document/literal calls of the se.sll.www client. Challenges are random and kept per
 * transaction; signatures are detached CMS (BouncyCastle) over the challenge or the text to be
 * signed; certificates must be issued by the one trusted CA and be valid now. Certificate
 * attributes come back under the EIDConstants names; the user id is the subject's serial number.
 * Run: java com.lanlenix.stubs.osif.OsifStandIn port ca-certificate (a PEM or DER file).
 */
public final class OsifStandIn implements AutoCloseable {
	private static final String NS = "http://www.sll.se";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer server;
	private final X509Certificate trustedCa;
	private final Map<String, String> challenges = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	/** Listens on 127.0.0.1:port (0 = any free port); trusts the certificates the CA issued. */
	public OsifStandIn(X509Certificate trustedCa, int port) throws IOException {
		this.trustedCa = trustedCa;
		Security.addProvider(new BouncyCastleProvider());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/osif", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java com.lanlenix.stubs.osif.OsifStandIn port ca-certificate");
			System.exit(1);
		}
		X509Certificate ca;
		try (FileInputStream in = new FileInputStream(args[1])) {
			ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		System.out.println("Osif stand-in at " + new OsifStandIn(ca, Integer.parseInt(args[0])).url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/osif";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			Element body = firstElement(doc.getDocumentElement());
			while (body != null && !"Body".equals(body.getLocalName()))
				body = nextElement(body);
			Element request = firstElement(body);
			answer = envelope(request.getLocalName().replace("Request", "Response"), answer(request));
		} catch (Exception e) {
			answer = ("<soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
					+ e + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(500, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** The response fields (name to String, Property list or status) of one call. */
	private Map<String, Object> answer(Element request) {
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		String transaction = field(request, "transactionID");
		response.put("status", status(0, "OK"));
		try {
			switch (request.getLocalName()) {
			case "GenerateChallengeRequest": {
				byte[] bytes = new byte[20];
				random.nextBytes(bytes);
				String challenge = Base64.getEncoder().encodeToString(bytes);
				challenges.put(transaction, challenge);
				response.put("challenge", challenge);
				break;
			}
			case "EncodeTBSRequest":
				response.put("text", Base64.getEncoder().encodeToString(field(request, "tbsText").getBytes(StandardCharsets.UTF_8)));
				break;
			case "VerifyCertificateRequest": {
				X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
						new ByteArrayInputStream(Base64.getDecoder().decode(field(request, "certificates"))));
				check(certificate);
				describe(certificate, response);
				response.put("transactionID", transaction);
				break;
			}
			case "VerifyAuthenticationRequest": {
				String challenge = challenges.remove(transaction);
				if (challenge == null || !challenge.equals(field(request, "challenge")))
					throw new IllegalArgumentException("Unknown challenge for transaction " + transaction);
				X509Certificate certificate = verify(field(request, "signature"), challenge.getBytes(StandardCharsets.UTF_8));
				describe(certificate, response);
				response.put("transactionID", transaction);
				response.put("certificate", Base64.getEncoder().encodeToString(certificate.getEncoded()));
				break;
			}
			case "VerifySignatureRequest": {
				X509Certificate certificate = verify(field(request, "signature"),
						field(request, "tbsText").getBytes(StandardCharsets.UTF_8));
				response.put("attributes", attributes(certificate));
				response.put("transactionID", transaction);
				response.put("certificate", Base64.getEncoder().encodeToString(certificate.getEncoded()));
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown operation " + request.getLocalName());
			}
		} catch (Exception e) {
			response.clear();
			response.put("status", status(1, e.getMessage()));
		}
		return response;
	}

	/** The signer's certificate of the detached CMS signature over the content, once all checks hold. */
	private X509Certificate verify(String signature, byte[] content) throws Exception {
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(content), Base64.getDecoder().decode(signature));
		CertStore certificates = signed.getCertificatesAndCRLs("Collection", "BC");
		X509Certificate signer = null;
		for (Object o : signed.getSignerInfos().getSigners()) {
			SignerInformation information = (SignerInformation) o;
			Collection<?> matches = certificates.getCertificates(information.getSID());
			if (matches.isEmpty())
				throw new IllegalArgumentException("No signer certificate");
			signer = (X509Certificate) matches.iterator().next();
			if (!information.verify(signer, "BC"))
				throw new IllegalArgumentException("Signature is not valid");
		}
		if (signer == null)
			throw new IllegalArgumentException("No signer");
		check(signer);
		return signer;
	}

	private void check(X509Certificate certificate) throws Exception {
		certificate.verify(trustedCa.getPublicKey());
		certificate.checkValidity();
	}

	private void describe(X509Certificate certificate, Map<String, Object> response) throws Exception {
		List<String[]> attributes = attributes(certificate);
		response.put("attributes", attributes);
		for (String[] attribute : attributes) {
			if (EIDConstants.SUBJECT_SERIAL_NUMBER.equals(attribute[0]))
				response.put("userID", attribute[1]);
		}
	}

	private static List<String[]> attributes(X509Certificate certificate) throws Exception {
		List<String[]> attributes = new ArrayList<String[]>();
		for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
			if ("CN".equalsIgnoreCase(rdn.getType()))
				attributes.add(new String[] { EIDConstants.SUBJECT_COMMON_NAME, rdn.getValue().toString() });
			if ("2.5.4.5".equals(rdn.getType()) || "SERIALNUMBER".equalsIgnoreCase(rdn.getType()))
				attributes.add(new String[] { EIDConstants.SUBJECT_SERIAL_NUMBER, serial(rdn.getValue()) });
		}
		attributes.add(new String[] { EIDConstants.ISSUER_COMMON_NAME, certificate.getIssuerX500Principal().getName() });
		attributes.add(new String[] { EIDConstants.EXPIRE_DATE, String.valueOf(certificate.getNotAfter().getTime()) });
		return attributes;
	}

	/** RFC 2253 gives SERIALNUMBER (not a well-known name there) as #-hex of its DER PrintableString. */
	private static String serial(Object value) {
		if (value instanceof byte[]) {
			byte[] der = (byte[]) value;
			return new String(der, 2, der.length - 2, StandardCharsets.UTF_8);
		}
		return value.toString();
	}

	private static Object[] status(int code, String description) {
		return new Object[] { code, description };
	}

	private static String field(Element request, String name) {
		for (Element e = firstElement(request); e != null; e = nextElement(e)) {
			if (name.equals(e.getLocalName()))
				return e.getTextContent();
		}
		return null;
	}

	private static byte[] envelope(String name, Map<String, Object> fields) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"")
				.append(SOAP).append("\"><soapenv:Body><ns:").append(name).append(" xmlns:ns=\"").append(NS).append("\">");
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			Object value = field.getValue();
			if (value instanceof Object[]) {
				Object[] status = (Object[]) value;
				xml.append("<ns:status><ns:errorCode>").append(status[0]).append("</ns:errorCode><ns:errorCodeDescription>")
						.append(escape(String.valueOf(status[1]))).append("</ns:errorCodeDescription><ns:errorGroup>")
						.append(status[0]).append("</ns:errorGroup><ns:errorGroupDescription>")
						.append(escape(String.valueOf(status[1]))).append("</ns:errorGroupDescription></ns:status>");
			} else if (value instanceof List) {
				for (Object o : (List<?>) value) {
					String[] property = (String[]) o;
					xml.append("<ns:").append(field.getKey()).append("><ns:name>").append(escape(property[0]))
							.append("</ns:name><ns:value>").append(escape(property[1])).append("</ns:value></ns:")
							.append(field.getKey()).append(">");
				}
			} else {
				xml.append("<ns:").append(field.getKey()).append(">").append(escape(String.valueOf(value))).append("</ns:")
						.append(field.getKey()).append(">");
			}
		}
		xml.append("</ns:").append(name).append("></soapenv:Body></soapenv:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				return (Element) n;
		}
		return null;
	}

	private static Element nextElement(Node node) {
		for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				return (Element) n;
		}
		return null;
	}
}
