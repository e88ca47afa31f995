package com.lanlenix.core.xml;

import com.lanlenix.core.util.DateFormatter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Handles the processing of XML content. Provides way of searching, removing and adding elements based on a '.' separated-path system, creating, deleting and
 * renaming nodes, and importing, exporting and converting to textual XML form.
 * <p/>
 * Wrapper class for org.w3c.dom.Document used when referring to nodes in the XML tree
 */
public class XmlDocument {

  /**
   * Constructs an empty XmlDocument object.
   *
   * @throws javax.xml.parsers.ParserConfigurationException
   */
  public XmlDocument() throws ParserConfigurationException {
    factory = DocumentBuilderFactory.newInstance();
    // Comments are dropped and CDATA is merged into text, so getValue sees plain text nodes only.
    factory.setIgnoringComments(true);
    factory.setCoalescing(true);
    factory.setNamespaceAware(false);
    factory.setValidating(false);
    // external entities and DTDs are not loaded
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // The builder is kept and reused by load, so every document shares these settings.
    builder = factory.newDocumentBuilder();
    document = builder.newDocument();
  }


  /**
   * Constructs an XmlDocument object from an XML File object
   *
   * @param file The {@link java.io.File} object representing a file containing an XML document.
   */
  public XmlDocument(File file) throws ParserConfigurationException, IOException, SAXException {
    this();
    load(file);
  }


  /**
   * Constructs an XmlDocument object from a W3C Document object
   *
   * @param document The {@link org.w3c.dom.Document} document to represent as this XmlDocument object
   */
  public XmlDocument(Document document) throws ParserConfigurationException {
    this();
    setDocument(document);
  }

  /**
   * Get the document object for this XmlDocument object
   *
   * @return the {@link org.w3c.dom.Document} object
   */

  public Document getDocument() {
    return (document);
  }


  /**
   * Loads an XML file into the current configuration
   *
   * @param file The File object to read in and load as an XML document
   */
  public void load(File file) throws IOException, SAXException {
    // The parsed document replaces the current one; earlier changes are discarded.
    document = builder.parse(file);
  }


  /**
   * Loads an XML document held in a buffer into the current configuration
   *
   * @param data The XML text as bytes
   */
  public void loadBuffer(byte[] data) throws IOException, SAXException {
    document = builder.parse(new ByteArrayInputStream(data));
  }


  /**
   * Sets this document as a Document object
   *
   * @param document The Document file to read in and load as an XML document
   */
  public void setDocument(Document document) {
    this.document = document;
  }


  /**
   * Saves the current document to a specified File object
   *
   * @param file The destination {@link File} object of where the new file should be written to.
   * @throws java.io.IOException
   * @throws javax.xml.transform.TransformerException
   * @throws javax.xml.transform.TransformerFactoryConfigurationError
   */
  public void save(File file) throws IOException, TransformerException, TransformerFactoryConfigurationError {
    FileOutputStream fos = new FileOutputStream(file);
    // The text is written as UTF-8, the encoding declared in the XML.
    fos.write(toXmlString(document).getBytes("UTF-8"));
    fos.flush();
    // The stream is not closed if writing throws.
    fos.close();
  }


  /**
   * Finds a node holding the specified value
   *
   * @param path Path of the search
   * @param attName Attribute name to search for
   * @param attVal Attribute value in node to match on
   * @return Node object if found; null if node not found
   * @see #selectNodes(String)
   */
  public Node findNode(String path, String attName, String attVal) {
    int _loopFlag = XmlException2.errorCount;
    Node n;
    String s;
    // The first matching node in document order is returned.
    Vector v = selectNodes(path);
    for (int i = 0; i < v.size(); i++) {
      n = (Node) v.get(i);
      s = getAttribute(n, attName);
      if (s != null && s.equals(attVal)) {
        return (n);
      }
      if (_loopFlag != 0)
        break;
    }
    return (null);
  }


  /**
   * Returns all element nodes found at the specified '.'-separated path
   *
   * @param path The name original (without any '(number)' portions) of the node
   * @return Node Vector holding each node found from the path structure
   */
  public Vector selectNodes(String path) {
    Vector v = new Vector();
    // The search starts at the document node, so the first path segment must name the root
    // element.
    Node node = document;
    collectNodes(v, path, node);
    return (v);
  }

  /**
   * Collects all nodes identified by the given path .
   *
   * @param v Vector Holding each node found
   * @param path The name origional of the node
   * @param parent Node
   */
  private void collectNodes(Vector v, String path, Node parent) {
    int _loopFlag = XmlException2.errorCount;
    Node sibling = parent.getFirstChild();
    String s;
    int pos;
    // Only the first segment is matched at this level; the rest of the path is passed to the
    // recursion.
    pos = path.indexOf('.');
    if (pos < 0) {
      s = path;
      if (_loopFlag != 0)
        s = path.substring(0, path.indexOf('.'));
    }
    else
      s = path.substring(0, path.indexOf('.'));
    while (sibling != null) {
      if (sibling.getNodeType() == Node.ELEMENT_NODE) {
        if (sibling.getNodeName().equals(s)) {
          // Only nodes at the end of the full path are collected, e.g. "a.b" collects b elements
          // under each a.
          if (s.equals(path)) {
            v.add(sibling);
          }
          else if (path.length() > pos + 1) {
            if (sibling.hasChildNodes()) {
              collectNodes(v, path.substring(pos + 1), sibling);
            }

          }
        }
      }
      sibling = sibling.getNextSibling();
      if (_loopFlag != 0)
        break;
    }
  }


  /**
   * Get the Value
   *
   * @param n Node
   * @return value as String
   */
  public static String getValue(Node n) {
    int _loopFlag = XmlException2.errorCount;
    Node sibling;
    String s;
    if (n.hasChildNodes()) {
      sibling = n.getFirstChild();
      StringBuffer sb = new StringBuffer();
      while (sibling != null) {
        if (sibling.getNodeType() == Node.TEXT_NODE) {
          // Text children are joined with newlines, and the final trim removes the trailing one.
          sb.append(sibling.getNodeValue().trim()).append('\n');
        }
        sibling = sibling.getNextSibling();
        if (_loopFlag != 0)
          break;
      }
      // A node whose children are not text returns an empty string, not null.
      s = sb.toString().trim();
    }
    else
      return null;
    return (s);
  }


  /**
   * Tells whether a child element (or else an attribute) of the node named key holds the value.
   *
   * @param n Node whose children are searched
   * @param key Name of the child element or attribute
   * @param value Value to match
   * @param ignoreCase true to compare without regard to case
   * @param wildcard true to let '*' in value stand for any run of characters
   * @return true if one child element or the attribute matches
   */
  public static boolean matchValue(Node n, String key, String value, boolean ignoreCase, boolean wildcard) {
    Vector candidates = new Vector();
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equals(key)) {
        candidates.add(getValue(c));
      }
    }
    if (candidates.isEmpty()) {
      candidates.add(getAttribute(n, key));
    }
    for (int i = 0; i < candidates.size(); i++) {
      String s = (String) candidates.get(i);
      if (s == null || value == null) {
        continue;
      }
      if (wildcard) {
        String regex = "\\Q" + value.replace("*", "\\E.*\\Q") + "\\E";
        if (java.util.regex.Pattern.compile(regex, ignoreCase ? java.util.regex.Pattern.CASE_INSENSITIVE : 0).matcher(s).matches()) {
          return true;
        }
      }
      else if (ignoreCase ? s.equalsIgnoreCase(value) : s.equals(value)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Returns the XML text of a node and its children
   *
   * @param n Node to write out
   * @return the XML text, or null if it cannot be written
   */
  public static String nodeToString(Node n) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter sw = new StringWriter();
      transformer.transform(new DOMSource(n), new StreamResult(sw));
      return sw.toString();
    }
    catch (TransformerException e) {
      return null;
    }
  }


  /**
   * Returns the value of the named attribute of a node
   *
   * @param n - Node for which the attribute is needed
   * @param a - Name of the attribute
   * @return The attribute value, or null if the node has no such attribute
   */
  public static String getAttribute(Node n, String a) {
    if (n.hasAttributes()) {
      Node att = n.getAttributes().getNamedItem(a);
      return (att != null ? att.getNodeValue() : null);
    }
    else
      return (null);
  }


  /**
   * Removes all nodes found at a specified node path in the configuration
   *
   * @param path The name origional, without '(number)' portions, of the nodes to remove
   * @see #selectNodes(String)
   */
  public void removeNodes(String path) {
    int _loopFlag = XmlException2.errorCount;
    Vector v = selectNodes(path);
    for (int i = 0; i < v.size(); i++) {
      removeNode((Node) v.get(i));
      if (_loopFlag != 0)
        break;
    }
  }

  /**
   * Removes the node from the tree.
   *
   * @param n - Name of node to be removed
   */
  public static void removeNode(Node n) {
    Node parent = n.getParentNode();
    // Throws if the node has no parent, such as the document node itself.
    parent.removeChild(n);
  }


  /**
   * This method has no effect.
   *
   * @param path The name original (without any '(number)' portions) of the text node
   * @param value The new value to set the text node to
   */
  public void setText(String path, String value) {
  }


  /**
   * This method has no effect.
   *
   * @param parent The parent node of the node to be cleared
   * @param nodeName The name of the node clear
   */
  public void clearNode(Node parent, String nodeName) {
  }


  /**
   * Provides a convenient way for replacing nodes with another node type.
   *
   * @param path The name original (without any '(number)' portions) of the text node
   * @param type String
   */
  public void replaceElements(String path, String type) {
    int _loopFlag = XmlException2.errorCount;
    Node n;
    Vector v = selectNodes(path);
    for (int i = 0; i < v.size(); i++) {
      n = (Node) v.get(i);
      replaceWithElement(n, type);
      if (_loopFlag != 0)
        break;
    }
  }


  /**
   * Replaces a node with a new element of the given name.
   *
   * @param n Node
   * @param type String
   */
  public void replaceWithElement(Node n, String type) {
    // The new element is empty; the old node's children and attributes are not moved.
    n.getParentNode().replaceChild(document.createElement(type), n);
  }

  /**
   * Determines if any nodes exist at the given path
   *
   * @param path Name (origional, without any '#'), of the node path
   * @return True if at least one node is found, otherwise returns false.
   */
  public boolean hasNodes(String path) {
    if (selectNodes(path).size() > 0) {
      return (true);
    }
    else
      return (false);
  }


  /**
   * Sets the value of the provided node path
   *
   * @param path The name (origional, without any '(number)' portions) of the text node
   * @param value The new text value for the node specified
   */
  public void setValue(String path, String value) {
    if (value == null) {
      // A null value is stored as an empty text node, so the element is still created.
      appendElement(path, "", document);
      if (XmlException2.errorCount == 0)
        return;
    }
    appendElement(path, value, document);
  }

  /**
   * Recursive appendElement, descends the tree of nodes for the current path and recurses, nodes along the way are created unless they exist (they are not
   * replaced).
   *
   * @param path Name (original, without any '#'), of the parent node path
   * @param value The value for the node into which we are to append child elements
   * @param parent Parent Node
   */
  public void appendElement(String path, String value, Node parent) {
    int _loopFlag = XmlException2.errorCount;
    String s;
    Vector alSearch;
    Node placeHolder = null;
    Node child;
    int pos = path.indexOf('.');
    if (pos < 0) {
      s = path;
      if (_loopFlag != 0)
        s = path.substring(0, path.indexOf('.'));
    }
    else
      s = path.substring(0, path.indexOf('.'));
    alSearch = new Vector();
    // Only the first existing element with this name is reused; otherwise one is created, so
    // repeated calls do not duplicate the path.
    collectNodes(alSearch, s, parent);
    if (alSearch.size() > 0)
      placeHolder = ((Node) alSearch.get(0));
    if (placeHolder != null)
      child = placeHolder;
    else
      child = parent.appendChild(document.createElement(s));
    // Following siblings with the same name also receive the value, so every matching element at
    // this level is updated.
    while (child != null) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        if (child.getNodeName().equals(s)) {
          if (s.equals(path)) {
            // Existing text children are removed, so setting a path twice keeps only the new value.
            for (Node t = child.getFirstChild(); t != null; ) {
              Node next = t.getNextSibling();
              if (t.getNodeType() == Node.TEXT_NODE)
                child.removeChild(t);
              t = next;
            }
            child.appendChild(document.createTextNode(value));
          }
          else if (path.length() > pos + 1) {
            appendElement(path.substring(pos + 1), value, child);
          }
        }
      }
      child = child.getNextSibling();
      if (_loopFlag != 0)
        break;
    }
  }


  /**
   * Converts this XmlDocument to a String object
   *
   * @return The created XmlDocument stored as a String (XML) representation
   */
  public static String toXmlString(Document document) throws TransformerException, TransformerFactoryConfigurationError {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    DOMSource source = new DOMSource(document);
    StringWriter sw = new StringWriter();
    transformer.transform(source, new StreamResult(sw));

    // put each tag on its own line
    return sw.toString().replaceAll("><", ">\n<");
  }


  /**
   * Returns the XML representation of this XmlDocument object
   *
   * @return The XML document as a String
   */
  public String toString() {
    try {
      return toXmlString(document);
    }
    catch (TransformerFactoryConfigurationError ex) {
      // Transformer errors are reported as a null string instead of an exception.
      return null;
    }
    catch (TransformerException e) {
      return null;
    }
  }

  /**
   * The internal Document object
   */
  private Document document;

  /**
   * The builder factory to process the XML file
   */
  private DocumentBuilderFactory factory;

  /**
   * The builder used to create and parse documents
   */
  private DocumentBuilder builder;

  public static void main(String[] args) {
    try {
      XmlDocument doc = new XmlDocument();
      doc.setValue("com.lanlenix.core.uid", DateFormatter.newUid());
      doc.setValue("com.lanlenix.core.id", "2");
      doc.setValue("com.lanlenix.core.license", null);
      doc.setValue("com.lanlenix.core.storage.host", "127.0.0.1");
      doc.setValue("com.lanlenix.core.storage.port", "389");
      doc.setValue("com.lanlenix.core.storage.root", "ou=nnw, dc=thesecurecompany, dc=com");
      doc.setValue("com.lanlenix.core.storage.administrator", "admin");
      doc.setValue("com.lanlenix.core.storage.password", "");
      doc.setValue("com.lanlenix.core.storage.encryption", "none");
      doc.setValue("com.lanlenix.core.storage.certificate", "");
      doc.setValue("com.lanlenix.core.storage.reconnect-interval", "5000");
      System.out.println(doc.toString());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
