package com.lanlenix.core.common;

import com.lanlenix.core.xml.XmlDocument;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A configuration held as an XML document whose keys are '.'-separated element paths, e.g. the key
 * "com.lanlenix.core.id" names &lt;com&gt;&lt;lanlenix&gt;&lt;core&gt;&lt;id&gt;. A key may hold
 * several values (elements of the same name). Subclasses say where the document is read from by
 * overriding openStream, and where it is written by overriding writeTo and writeBytes.
 */
public class BaseConfiguration {

	/**
	 * The kind of configuration, as given by the subclass.
	 */
	private final int type;

	/**
	 * The bytes given to writeBytes; read back by the default openStream.
	 */
	private byte[] content;

	private XmlDocument document;

	/**
	 * A failure to create the empty document becomes IllegalStateException, so a built
	 * configuration always has a document.
	 */
	public BaseConfiguration(int type) {
		this.type = type;
		try {
			document = new XmlDocument();
		} catch (Exception e) {
			throw new IllegalStateException("No XML parser available", e);
		}
	}

	public int getType() {
		return type;
	}

	/**
	 * Reads the document again from openStream. With no stream, or a stream that does not parse,
	 * the configuration is empty.
	 */
	public synchronized void reload() {
		InputStream in = openStream();
		Document parsed = null;
		if (in != null) {
			try {
				// Comments are dropped and CDATA merges with text; external entities and DTDs are
				// not loaded, so parsing reads only the given stream.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setIgnoringComments(true);
				factory.setCoalescing(true);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parsed = factory.newDocumentBuilder().parse(in);
			} catch (Exception e) {
				parsed = null;
			} finally {
				// The stream is closed whether or not parsing succeeded.
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		try {
			document = (parsed != null) ? new XmlDocument(parsed) : new XmlDocument();
		} catch (Exception e) {
			throw new IllegalStateException("No XML parser available", e);
		}
	}

	/**
	 * The stream the document is read from: here the bytes last given to writeBytes, or null.
	 */
	public InputStream openStream() {
		// Each call gives a fresh stream over the same bytes, so reload can run any number of
		// times.
		return (content == null) ? null : new ByteArrayInputStream(content);
	}

	/**
	 * Replaces the document with the XML in bytes.
	 */
	public synchronized boolean writeBytes(byte[] bytes) {
		// The array is kept as given and parsed at once; the result is true even when the bytes do
		// not parse and the configuration ends up empty.
		content = bytes;
		reload();
		return true;
	}

	/**
	 * Writes the document as XML text.
	 *
	 * @return false if writing failed
	 */
	public synchronized boolean writeTo(Writer writer) {
		String xml = document.toString();
		// A document without text counts as a failed write.
		if (xml == null)
			return false;
		try {
			writer.write(xml);
			writer.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The first value of key, or null if the key is missing or has no text.
	 */
	public synchronized String getString(String key) {
		Vector nodes = document.selectNodes(key);
		if (nodes.isEmpty())
			return null;
		return XmlDocument.getValue((Node) nodes.get(0));
	}

	/**
	 * All values of key (an empty element gives an empty string).
	 */
	public synchronized Enumeration enumerateElements(String key) {
		Vector nodes = document.selectNodes(key);
		Vector values = new Vector();
		for (int i = 0; i < nodes.size(); i++) {
			String value = XmlDocument.getValue((Node) nodes.get(i));
			values.add(value == null ? "" : value);
		}
		return values.elements();
	}

	/**
	 * Sets key to the single value, replacing the values it had.
	 */
	public synchronized void setValue(String key, String value) {
		// Old values are removed first, so the key ends with exactly one value.
		document.removeNodes(key);
		document.setValue(key, value);
	}

	/**
	 * Adds value to the values of key.
	 */
	public synchronized void addValue(String key, String value) {
		Vector nodes = document.selectNodes(key);
		// With no element yet, setValue creates the whole path.
		if (nodes.isEmpty()) {
			document.setValue(key, value);
			return;
		}
		// The new element goes right after the key's last one under the same parent, keeping
		// values in order; null is stored as empty text.
		Node last = (Node) nodes.lastElement();
		Document doc = document.getDocument();
		Element element = doc.createElement(last.getNodeName());
		element.appendChild(doc.createTextNode(value == null ? "" : value));
		last.getParentNode().insertBefore(element, last.getNextSibling());
	}

	/**
	 * Removes key and all its values.
	 */
	public synchronized void deleteKey(String key) {
		document.removeNodes(key);
	}
}
