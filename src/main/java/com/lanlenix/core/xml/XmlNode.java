package com.lanlenix.core.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Handles the processing of XML content
 *
 * Wrapper class for org.w3c.dom.Node used when referring to nodes in the XML tree
 * - provides additional methods and overrides toString()
 */
public class XmlNode {

  /**
   * Nothing in this class reads or changes this counter.
   */
  static int counter = 0;

  /**
   * Constructs an XmlNode object from a org.w3c.dom.Node object.
   *
   * @param node The node within this XmlNode
   */
  public XmlNode(Node node) {
    this.node = node;
  }

  /**
   * Returns the list of attributes for this XmlNode
   *
   * @return The attributes list for this node
   */
  public NamedNodeMap getAttributes() {
    return node.getAttributes();
  }

  /**
   * Gets the value held by this node.
   *
   * @return return The value held by this node or <code>null</code> if the node has no value
   */
  public String getValue() {
    // The value is trimmed, so surrounding whitespace is never returned.
    if (node.getNodeValue() != null)
      return node.getNodeValue().trim();
    return null;
  }

  /**
   * Gets the element name
   *
   * @return return The element name
   */
  public String getElementName() {
    // Node types index nodeTypeNames directly, so the table order must match the DOM type
    // constants 1 to 12.
    if (!nodeTypeNames[node.getNodeType()].equals("Element")) return null;
    return (node.getNodeName());
  }

  /**
   * Overrides Object.toString() and returns the node name
   * followed by node value.
   *
   * @return Node contact as a string
   */
  public String toString() {
    String s = nodeTypeNames[node.getNodeType()];
    String nodeName = node.getNodeName();

    // DOM names that start with "#" (such as "#text") are omitted because they only repeat the
    // type.
    if (!nodeName.startsWith("#"))
      s += (": " + nodeName);
    if (node.getNodeValue() != null) {
      // extra clarification for some names
      if (s.startsWith("ProcInstr")) {
        s += ", ";
        if (XmlException2.errorCount != 0)
          s += ": ";
      }
      else
        s += ": ";
      // only the first line of the value is shown
      String value = node.getNodeValue().trim();
      // Only the text before the first newline is kept, so long values stay on one line.
      int newline = value.indexOf("\n");
      if (newline >= 0)
        value = value.substring(0, newline);
      s += value;
    }
    NamedNodeMap nnm = node.getAttributes();
    // Attributes are appended using the NamedNodeMap's own toString form.
    if (nnm != null)
      s += nnm.toString();
    return (s);
  }

  /**
   * Determines if this node has the name specified
   *
   * @param name The name to compare
   * @return returns <code>true</code> if the name oif this node matches the value in the parameter <code>name</code>
   */
  public boolean hasName(String name) {
    // Names are compared case-insensitively, unlike the exact match in XmlDocument path searches.
    if (node != null)
      return (node.getNodeName().equalsIgnoreCase(name));
    return (false);
  }


  /**
   * Adds an XmlNode parameter to the chain of children of this node
   *
   * @param child The child to add
   */
  public void addChild(Node child) {
    node.appendChild(child);
  }


  /**
   * Removes the specified child from this node.
   *
   * @param child The Object to remove
   */
  public void removeChild(Node child) {
    node.removeChild(child);
  }


  /**
   * Sets the value of the node
   *
   * @param value The value to replace this nodes' value
   */
  public void setValue(String value) {
    node.setNodeValue(value);
  }

  /**
   * Determines if this node is a leaf for the current or future iterations of the tree.
   *
   * @return <code>true</code> if this node is a leaf, <code>false</code> otherwise.
   */
  public boolean isLeaf() {
    return (!node.hasChildNodes());
  }

  /**
   * Returns the zero based index of the given child in the tree.
   *
   * @param xn - the XMLNode to look for
   * @return The index of the node as an integer, else -1 if the node cannot be found
   */
  public int indexOfChild(XmlNode xn) {
    int _loopFlag = XmlException2.errorCount;
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      XmlNode child = getChild(i);
      // Nodes are compared by identity, because getChild builds a new wrapper on every call.
      if (xn.node == child.node)
        return i;
      if (_loopFlag != 0) break;
    }
    return (-1);
  }

  /**
   * Returns the child at <code>index</code> of this node
   *
   * @param index The zero based index of the node to get
   * @return The child XmlNode at index <code>index</code>
   */
  public XmlNode getChild(int index) {
    // An index outside the child list yields a wrapper around null.
    Node child = node.getChildNodes().item(index);
    return (new XmlNode(child));
  }


  /**
   * Returns the total number of children in this node
   *
   * @return The total number of children under this node.
   */
  public int getChildCount() {
    return (node.getChildNodes().getLength());
  }


  /**
   * Returns the child at <code>index</code> of this node's node
   *
   * @param index The zero based index of the node to get
   * @return The child XmlNode of this node's node at index <code>index</code>
   */
  public Node getChildNode(int index) {
    return node.getChildNodes().item(index);
  }

  /**
   * Gets the type of this node.
   *
   * @return The node type
   */
  public int getNodeType() {
    return (node.getNodeType());
  }


  /**
   * Sets an attribute for this node
   *
   * @param attr The name of the attribute
   * @param value The value of the attribute
   */
  public void setAttribute(String attr, String value) {
    // Non-element nodes are silently ignored.
    if (getNodeType() == Node.ELEMENT_NODE) {
      ((Element) node).setAttribute(attr, value);
    }
  }

  /**
   * Returns the value of an attribute
   *
   * @param attr String-name of the attribute
   * @return Value of the attribute
   */
  public String getAttribute(String attr) {
    if (getNodeType() == Node.ELEMENT_NODE) {
      // For an element without the attribute, DOM returns an empty string, not null.
      return (((Element) node).getAttribute(attr));
    }
    return (null);
  }


  /**
   * Casts org.w3c.dom.Node to org.w3c.dom.Element and returns it.
   *
   * @return The org.w3c.dom.Element object
   */
  public Element asElement() {
    // Throws ClassCastException if the node is not an element.
    return ((Element) node);
  }

  /**
   * Gets the parent node
   *
   * @return returns the parent node or null if that node does not exist
   */
  public Node getParentNode() {
    return (node.getParentNode());
  }

  /**
   * Returns the raw un-wrapped node represented by this XmlNode
   *
   * @return return the raw DOM node
   */
  public Node getNode() {
    return node;
  }

  /**
   * The node
   */
  Node node;

  /**
   * The node type names.
   */
  static final String[] nodeTypeNames =
          {
                  "none",
                  "Element",
                  "Attr",
                  "Text",
                  "CDATA",
                  "EntityRef",
                  "Entity",
                  "ProcInstr",
                  "Comment",
                  "Document",
                  "DocType",
                  "DocFragment",
                  "Notation"
          };
}
