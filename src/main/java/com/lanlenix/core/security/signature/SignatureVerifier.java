package com.lanlenix.core.security.signature;

import com.lanlenix.core.xml.XmlSigner;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Checks the enveloped XML signature of a configuration file read from a stream, with the keys
 * XmlSigner trusts.
 */
public class SignatureVerifier {

	/**
	 * Parses the stream as XML and verifies its signature; the stream is closed afterwards.
	 *
	 * @return true only if the document carries one valid signature over the whole document
	 */
	public boolean verify(InputStream in) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// XML signature elements are found by namespace, so the parser must keep namespaces.
			factory.setNamespaceAware(true);
			// Any DOCTYPE makes parsing fail, so no DTD or external entity is read. A parser
			// without this feature throws here.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(in);
			return new XmlSigner().verify(document);
		} finally {
			try {
				// The stream is closed even when parsing or verification fails.
				in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
