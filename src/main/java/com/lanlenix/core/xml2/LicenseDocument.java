package com.lanlenix.core.xml2;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A parsed license file. Parsing does not check the signature; that is left to whoever trusts the
 * content. The file looks like:
 *
 * <pre>
 * &lt;license id="..." product-version="4.6" start="2026-01-01" expiry="2027-01-01"&gt;
 *   &lt;info type="primary" name="..." value="..." extra="..."/&gt;
 *   &lt;section name="Product/LanleNix" expiry="*"&gt;
 *     &lt;attribute name="max-named-users" value="100"/&gt;
 *     &lt;attribute name="dns" value="example.com"/&gt;
 *   &lt;/section&gt;
 *   &lt;Signature xmlns="http://www.w3.org/2000/09/xmldsig#"&gt;...&lt;/Signature&gt;
 * &lt;/license&gt;
 * </pre>
 *
 * Each section becomes an XmlElement named after it, holding the section's own XML attributes
 * (except name) and its attribute children; in strict mode repeated names are all kept.
 */
public class LicenseDocument {

	private static final String ROOT = "license";
	private static final String INFO = "info";
	private static final String SECTION = "section";
	private static final String ATTRIBUTE = "attribute";

	private final String text;
	private final Document document;
	private final XmlElement header;
	private final Vector infos = new Vector();
	private final Vector sections = new Vector();

	/**
	 * Reads and parses the whole license text.
	 *
	 * @param strict whether sections keep repeated attribute names
	 */
	public LicenseDocument(Reader reader, boolean strict) throws XmlException2 {
		// The text is read whole before parsing, and getText returns exactly these characters. The
		// reader is not closed here; the caller closes it.
		this.text = readAll(reader);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Any DOCTYPE makes the license fail to parse.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			this.document = builder.parse(new InputSource(new StringReader(text)));
		} catch (Exception e) {
			// Only the parser's message is kept, not the cause.
			throw new XmlException2("License file is not valid XML: " + e.getMessage());
		}

		Element root = document.getDocumentElement();
		// Compared by local name, so a prefixed or namespaced root named license also passes.
		if (!ROOT.equals(localName(root))) {
			throw new XmlException2("License file has no <" + ROOT + "> root element");
		}
		header = new XmlElement(ROOT, false, strict);
		// Nothing is skipped on the root except namespace declarations.
		copyAttributes(root, header, null);

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) node;
			String name = localName(child);
			// Elements other than info and section, including Signature, are ignored.
			if (INFO.equals(name)) {
				// An info element is named by its type. A missing type gives the empty name,
				// because DOM getAttribute returns "" for an absent attribute.
				XmlElement info = new XmlElement(child.getAttribute("type"), false, strict);
				copyAttributes(child, info, "type");
				infos.add(info);
			} else if (SECTION.equals(name)) {
				String sectionName = child.getAttribute("name");
				// An absent name and an empty name are both rejected, since getAttribute returns
				// "" for either.
				if (sectionName.length() == 0) {
					throw new XmlException2("License section without a name");
				}
				XmlElement section = new XmlElement(sectionName, false, strict);
				copyAttributes(child, section, "name");
				NodeList attributes = child.getChildNodes();
				for (int j = 0; j < attributes.getLength(); j++) {
					Node a = attributes.item(j);
					// Only attribute children count; any other content of a section is ignored.
					if (a.getNodeType() == Node.ELEMENT_NODE && ATTRIBUTE.equals(localName(a))) {
						Element e = (Element) a;
						// A missing name or value becomes "", not null.
						section.addAttribute(new XmlAttribute(e.getAttribute("name"), e.getAttribute("value")));
					}
				}
				sections.add(section);
			}
		}
	}

	/** The parsed DOM, including the signature. */
	public Document getDocument() {
		return document;
	}

	/** The license text as read. */
	public String getText() {
		return text;
	}

	/** The attributes of the root element (id, product-version, start, expiry...). */
	public XmlElement getHeader() {
		return header;
	}

	/** The info element of the given type ("primary", "secondary"), or null. */
	public XmlElement getInfo(String type) {
		for (int i = 0; i < infos.size(); i++) {
			XmlElement e = (XmlElement) infos.get(i);
			// Element names are never null, so a null type finds nothing and returns null.
			if (e.getName().equals(type)) {
				return e;
			}
		}
		return null;
	}

	/** The first section of that name, or null. */
	public XmlElement getSection(String name) {
		for (int i = 0; i < sections.size(); i++) {
			XmlElement e = (XmlElement) sections.get(i);
			// When a name repeats, the first section in the file wins.
			if (e.getName().equals(name)) {
				return e;
			}
		}
		return null;
	}

	/** All sections in file order. */
	public Vector getSections() {
		// The live list is returned, so changes by the caller change this document.
		return sections;
	}

	private static void copyAttributes(Element from, XmlElement to, String skip) {
		NamedNodeMap map = from.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Attr attr = (Attr) map.item(i);
			String name = attr.getName();
			// Namespace declarations are skipped. Other attributes keep their qualified name, for
			// example "p:x".
			if (name.equals(skip) || name.equals("xmlns") || name.startsWith("xmlns:")) {
				continue;
			}
			to.addAttribute(new XmlAttribute(name, attr.getValue()));
		}
	}

	private static String localName(Node node) {
		// getLocalName is null for nodes built without namespace support. The node name is used
		// then.
		return (node.getLocalName() != null) ? node.getLocalName() : node.getNodeName();
	}

	private static String readAll(Reader reader) throws XmlException2 {
		StringBuffer sb = new StringBuffer();
		char[] buffer = new char[4096];
		try {
			int n;
			// Reader.read returns -1 at the end and never 0 for a non-empty buffer, so this loop
			// stops only at end of stream.
			while ((n = reader.read(buffer)) > 0) {
				sb.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new XmlException2("Failed to read license: " + e.getMessage());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Header, infos and sections in file order. The signature is not part of this text.
		StringBuffer sb = new StringBuffer(header.toString());
		for (int i = 0; i < infos.size(); i++) {
			sb.append(infos.get(i));
		}
		for (int i = 0; i < sections.size(); i++) {
			sb.append(sections.get(i));
		}
		return sb.toString();
	}
}
