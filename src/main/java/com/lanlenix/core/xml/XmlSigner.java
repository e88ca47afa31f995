package com.lanlenix.core.xml;

import com.lanlenix.core.storage.KeyManager2;
import com.lanlenix.core.xml.signature.XmlSignatureException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.Key;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.XMLConstants;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Signs and checks whole XML documents with an enveloped XML signature (one Signature element in
 * the root element, over the reference "").
 * <p>
 * A signer made with no argument signs and checks with the node's shared key (HMAC-SHA256), as
 * the published configuration does between the nodes. A signer made with a public key only
 * checks, and only accepts a signature made with the matching private key by a public-key
 * algorithm; the key information inside the document is never trusted.
 */
public class XmlSigner {

	private static final String SIGNATURE_ELEMENT = "Signature";

	/** Algorithms accepted from a public-key signer. */
	private static final String[] PUBLIC_KEY_METHODS = {
		"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
		"http://www.w3.org/2001/04/xmldsig-more#rsa-sha512",
		"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256",
		"http://www.w3.org/2009/xmldsig11#dsa-sha256"
	};

	/** The only key a checking signer trusts, or null for the shared key. */
	private final PublicKey trustedKey;

	/**
	 * A signer working with the node's shared key.
	 */
	public XmlSigner() {
		this.trustedKey = null;
	}

	/**
	 * A signer that only checks signatures, against trustedKey.
	 */
	public XmlSigner(PublicKey trustedKey) {
		// A checking signer must have a key, since its verify never falls back to the shared keys.
		if (trustedKey == null) {
			throw new IllegalArgumentException("no trusted key");
		}
		this.trustedKey = trustedKey;
	}

	/**
	 * Signs the file named by args[0] in place with the shared key.
	 */
	public static void sign(String[] args) {
		// Used as a command-line entry point, so problems are printed rather than thrown.
		if (args == null || args.length < 1) {
			System.err.println("Usage: XmlSigner <xml file>");
			return;
		}
		File file = new File(args[0]);
		try {
			DocumentBuilder builder = newBuilder();
			Document document = builder.parse(file);
			XmlSigner signer = new XmlSigner();
			signer.sign(document);
			// The file is opened for writing only after parsing and signing have succeeded, so an
			// earlier failure leaves it untouched.
			OutputStream out = new FileOutputStream(file);
			try {
				// Written as UTF-8 to match the encoding serialize declares in the XML header.
				out.write(signer.serialize(document).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			System.out.println("Signed " + file.getAbsolutePath());
		} catch (Exception e) {
			System.err.println("Failed to sign " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	/**
	 * Replaces any signature in the document by a new one made with the shared key.
	 */
	public void sign(Document document) throws XmlSignatureException {
		// A public-key signer holds no private key, so it cannot sign.
		if (trustedKey != null) {
			throw new XmlSignatureException("This signer can only check signatures");
		}
		if (document == null || document.getDocumentElement() == null) {
			throw new XmlSignatureException("No document to sign");
		}
		// sharedKeys never returns an empty list, and its elements are used as raw HMAC key bytes.
		List keys = sharedKeys();
		// Signing always uses the first shared key, while verify accepts any key in the list.
		byte[] key = (byte[]) keys.get(0);

		// The signature is made on a namespace-aware copy, which then replaces the root element.
		Document copy = parse(serialize(document));
		// Old signatures are removed first so the document ends with exactly one, which is what
		// verify requires.
		removeSignatures(copy.getDocumentElement());
		try {
			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
			// Reference "" with the enveloped transform makes the digest cover the whole document
			// minus this Signature element.
			Reference reference = factory.newReference("",
				factory.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)),
				null, null);
			SignedInfo signedInfo = factory.newSignedInfo(
				factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				factory.newSignatureMethod(SignatureMethod.HMAC_SHA256, null),
				Collections.singletonList(reference));
			XMLSignature signature = factory.newXMLSignature(signedInfo, null);
			// With the root as parent, the Signature element is appended as the root's last child.
			signature.sign(new DOMSignContext(new SecretKeySpec(key, "HmacSHA256"), copy.getDocumentElement()));
		} catch (Exception e) {
			throw new XmlSignatureException("Failed to sign document: " + e.getMessage(), e);
		}
		// The signed copy replaces the caller's root. Elements taken from the document before sign
		// no longer belong to its tree.
		Node root = document.importNode(copy.getDocumentElement(), true);
		document.replaceChild(root, document.getDocumentElement());
	}

	/**
	 * Checks the document's signature.
	 *
	 * @return true only if the document has exactly one signature, over the whole document, and it
	 *         verifies with this signer's key
	 */
	public boolean verify(Document document) throws XmlSignatureException {
		if (document == null || document.getDocumentElement() == null) {
			return false;
		}
		// Checked on a namespace-aware copy, since callers may parse without namespaces.
		Document copy = parse(serialize(document));
		// This search covers the whole tree, so a Signature nested anywhere counts against the
		// one-signature rule.
		NodeList signatures = copy.getElementsByTagNameNS(XMLSignature.XMLNS, SIGNATURE_ELEMENT);
		if (signatures.getLength() != 1) {
			return false;
		}
		Element signatureElement = (Element) signatures.item(0);
		// A signature below the root, such as one inside a child element, is not accepted.
		if (signatureElement.getParentNode() != copy.getDocumentElement()) {
			return false;
		}

		// Shared keys are byte arrays, while the trusted key is a PublicKey. The loop below
		// converts each as needed.
		List keys = (trustedKey == null) ? sharedKeys() : Collections.singletonList(trustedKey);
		for (int i = 0; i < keys.size(); i++) {
			Object k = keys.get(i);
			Key key = (k instanceof byte[]) ? new SecretKeySpec((byte[]) k, "HmacSHA256") : (Key) k;
			// The first key that validates wins, so any shared key in the list is accepted.
			if (validate(signatureElement, key)) {
				return true;
			}
		}
		return false;
	}

	private boolean validate(Element signatureElement, Key key) throws XmlSignatureException {
		try {
			// FixedKeySelector hands over this key whatever the document's KeyInfo contains.
			DOMValidateContext context = new DOMValidateContext(new FixedKeySelector(key), signatureElement);
			// Turns on the JDK's secure validation limits, such as refusing weak algorithms and
			// capping transforms and references.
			context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE);
			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
			XMLSignature signature = factory.unmarshalXMLSignature(context);

			SignedInfo signedInfo = signature.getSignedInfo();
			// Checked before validate, so a public-key signer never runs an HMAC check and the
			// shared-key signer never runs a public-key one.
			if (!isAcceptedMethod(signedInfo.getSignatureMethod().getAlgorithm())) {
				return false;
			}
			// Only a signature over the whole document counts.
			List references = signedInfo.getReferences();
			// Exactly one reference with URI "" is required. A reference to a fragment would cover
			// only part of the document.
			if (references.size() != 1 || !"".equals(((Reference) references.get(0)).getURI())) {
				return false;
			}
			return signature.validate(context);
		} catch (Exception e) {
			// Errors in unmarshalling or validation are thrown, not turned into false. verify can
			// therefore throw as well as return false.
			throw new XmlSignatureException("Failed to check signature: " + e.getMessage(), e);
		}
	}

	private boolean isAcceptedMethod(String algorithm) {
		if (trustedKey == null) {
			return SignatureMethod.HMAC_SHA256.equals(algorithm);
		}
		for (int i = 0; i < PUBLIC_KEY_METHODS.length; i++) {
			if (PUBLIC_KEY_METHODS[i].equals(algorithm)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the document as UTF-8 XML text.
	 */
	public String serialize(Document document) throws XmlSignatureException {
		if (document == null) {
			throw new XmlSignatureException("No document");
		}
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			// An empty value forbids all external DTD and stylesheet access during the transform.
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// Without indentation no whitespace text nodes are added. sign puts the reparsed copy
			// back, so added whitespace would change the document and its digest.
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new XmlSignatureException("Failed to serialize document: " + e.getMessage(), e);
		}
	}

	private static Document parse(String xml) throws XmlSignatureException {
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new XmlSignatureException("Failed to parse document: " + e.getMessage(), e);
		}
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Any DOCTYPE makes the parse fail, so documents with a DTD cannot be signed or checked.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}

	/**
	 * Only direct children of the root are removed. Matching is by local name, plain name or any
	 * prefix, whatever the namespace, so a root child named Signature in another namespace is
	 * dropped too.
	 */
	private static void removeSignatures(Element root) {
		List found = new ArrayList();
		NodeList children = root.getChildNodes();
		// Matches are collected first and removed afterwards, because the live NodeList shifts as
		// children are removed.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE
				&& (SIGNATURE_ELEMENT.equals(child.getLocalName()) || SIGNATURE_ELEMENT.equals(child.getNodeName())
					|| child.getNodeName().endsWith(":" + SIGNATURE_ELEMENT))) {
				found.add(child);
			}
		}
		for (int i = 0; i < found.size(); i++) {
			root.removeChild((Node) found.get(i));
		}
	}

	private static List sharedKeys() throws XmlSignatureException {
		List keys = KeyManager2.getInstance().getKeys(KeyManager2.SHARED_NAME);
		// Signing and shared-key checking both fail with this exception when no shared key is
		// stored.
		if (keys == null || keys.isEmpty()) {
			throw new XmlSignatureException("No shared key available");
		}
		return keys;
	}

	/**
	 * Hands the validation one fixed key, whatever the document's KeyInfo says.
	 */
	private static class FixedKeySelector extends KeySelector {
		private final Key key;

		FixedKeySelector(Key key) {
			this.key = key;
		}

		/**
		 * Purpose, method and KeyInfo are ignored, so the same key is returned for every lookup.
		 */
		@Override
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
			XMLCryptoContext context) throws KeySelectorException {
			return new KeySelectorResult() {
				@Override
				public Key getKey() {
					return key;
				}
			};
		}
	}
}
