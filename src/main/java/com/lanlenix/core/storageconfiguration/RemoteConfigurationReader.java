/*
 * Reads the signed published remote configuration file and produces a copy cut down for one node
 * type, re-signed and serialized. getRestrictedConfiguration reads the file (path from a system
 * property or a default under the application's published directory), parses it and verifies its
 * signature. Unless the type is -1, it then passes the bytes to restrictContent. restrictContent
 * indexes the children of the single policy element by name and approves those whose restrict
 * attribute admits the type. It then follows reference and container elements inside approved
 * entries, deletes what is not reached, strips text nodes and signs the result. Parsing turns off
 * external entities and external DTD loading.
 */
package com.lanlenix.core.storageconfiguration;

import com.lanlenix.core.common.CoreSettings;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.xml.signature.XmlSignatureException;
import com.lanlenix.core.xml.XmlSigner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is a singleton. Use the getInstance() method to access it.
 */
public class RemoteConfigurationReader {

    private static final String configName = "RemoteConfiguration";
    /**
     * With the default settings the published file is APP_ID followed by
     * "/published/RemoteConfiguration0.xml".
     */
    private static final String publishedDir = CoreSettings.APP_ID + "/published/";
    private static final String defaultPublishedFile = publishedDir + configName
            + "0.xml";

    private static final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private static RemoteConfigurationReader instance = null;
    private static CoreLogger log = new CoreLogger();

    /**
     * Synchronized so that concurrent first calls still create a single shared instance.
     */
    public static synchronized RemoteConfigurationReader getInstance() {
        if (instance == null) {
            instance = new RemoteConfigurationReader();
        }
        return instance;
    }

    // Node types that are looked up by the "type" attribute.
    private Hashtable referenceNodes = new Hashtable();
    /**
     * Both tables are used as sets: only whether a key is present matters, and the stored values
     * are never read.
     */
    private Hashtable containerNodes = new Hashtable();

    /**
     * Registers exactly one type name in each table, so isReference matches only "reference" and
     * isContainer matches only "container".
     */
    private RemoteConfigurationReader() {
        referenceNodes.put("reference", new Object());
        containerNodes.put("container", new Object());
    }

    /**
     * Returns the raw file bytes with no parsing or signature check. An empty or unreadable file
     * makes readFileContent return null, which is turned into a StorageException here.
     */
    public ByteValue loadPublished() throws StorageException {
        String publishedFile = getPublishedFilename();
        ByteValue content = readFileContent(publishedFile, "published remote configuration");
        if (content == null)
            throw new StorageException("No published remote configuration in " + publishedFile);
        return content;
    }

    /**
     * @return published configuration adjusted for a particular node type
     */
    public ByteValue getRestrictedConfiguration(int nodeType) {
        // Steps run in order: read, parse, verify the signature, then restrict. A failure at any
        // step returns null, so unsigned or malformed content is never restricted.
        log.messageSink.debug("Get published configuration for node type {0}",
                new Integer(nodeType));
        ByteValue publishedContent = readFileContent(getPublishedFilename(),
                "published remote configuration");
        if (publishedContent == null) {
            return null;
        }
        Document documentTree = RemoteConfigurationReader.getInstance()
                .parseXml(publishedContent.getBytes());
        if (documentTree == null) {
            log
                    .messageSink
                    .warn("Failed to restrict configuration, invalid xml format!");
            return null;
        }
        if (!RemoteConfigurationReader.getInstance().verifySignature(
                documentTree)) {
            log.messageSink
                    .warn("Failed to restrict configuration, invalid signature!");
            return null;
        }
        log.messageSink
                .debug("Got restricted configuration, signature checked valid.");
        // With type -1 the original bytes come back unchanged, still carrying their original
        // signature.
        if (nodeType == -1) {
            // no restrictions to apply.
            return publishedContent;
        }
        // restrictContent parses the bytes again, so the tree that was just verified is not the
        // one that gets pruned.
        return restrictContent(publishedContent, nodeType);
    }

    /**
     * Any exception during restriction, including a NumberFormatException from a malformed
     * restrict value, is logged and turns into a null result. A signing failure, however, still
     * returns the pruned document, unsigned.
     */
    public ByteValue restrictContent(ByteValue publishedContent, int nodeType) {
        try {
            log.messageSink.debug(
                    "Restricting content for node with type {0}",
                    new Integer(nodeType));

            Document documentTree = parseXml(publishedContent.getBytes());

            Vector approvedNodes = new Vector();
            Hashtable policies = indexPolicyNodes(documentTree);
            Iterator all = policies.values().iterator();
            while (all.hasNext()) {
                Element policyNode = (Element) all.next();
                boolean approved = true;
                // The part of restrict before a slash lists the node types this policy is approved
                // for directly; an empty attribute approves the policy for every type. For
                // example, "1,2/3" with type 2 checks "1,2" and approves the policy.
                String restrict = policyNode.getAttribute("restrict");
                if (restrict.length() == 0) {
                    approved = true;
                } else {
                    int slashIndex = restrict.indexOf("/");
                    if (slashIndex == -1) {
                        approved = allowsNodeType(nodeType, restrict);
                    } else {
                        approved = allowsNodeType(nodeType,
                                restrict.substring(0, slashIndex));
                    }
                }
                if (approved) {
                    approvedNodes.add(policyNode);
                }
            }

            Vector allApprovedChildren = new Vector();
            allApprovedChildren.addAll(approvedNodes);
            // Keyed by element name, the same key that indexPolicyNodes used, so a policy counts
            // as directly approved exactly when its name is found here.
            Hashtable nodesByName = new Hashtable();
            all = approvedNodes.iterator();
            while (all.hasNext()) {
                Element n = (Element) all.next();
                nodesByName.put(n.getNodeName(), n);
            }
            // Here we have vector of constituent elements
            Vector indirectlyApproved = new Vector();
            // Each call returns nodes to delete, which are detached immediately;
            // indirectlyApproved keeps growing across all approved policies.
            all = allApprovedChildren.iterator();
            while (all.hasNext()) {
                Node element = (Node) all.next();
                Vector list = collectApprovedNodes(element.getChildNodes(),
                        policies, nodesByName, nodeType, indirectlyApproved);
                Iterator unauthorized = list.iterator();
                while (unauthorized.hasNext()) {
                    Node element2 = (Node) unauthorized.next();
                    // The null check is needed because collectApprovedNodes adds null for a
                    // reference to an unknown policy. The parent check skips nodes that were
                    // already detached.
                    if (element2 != null && element2.getParentNode() != null) {
                        element2.getParentNode().removeChild(element2);
                    }
                }
            }

            // Used as a set of the entries reached through references; removeUnapproved looks
            // nodes up in it by identity with the DOM node.
            Hashtable accesibleEntities = new Hashtable();
            all = indirectlyApproved.iterator();
            while (all.hasNext()) {
                Node element = (Node) all.next();
                log.messageSink
                        .debug(
                                "Adding indirect approved node with key {0}",
                                ((Element) element)
                                        .getAttribute("key"));
                accesibleEntities.put(element, element);
            }

            // Collects every policy that was not approved directly. Its entries survive only if
            // some reference reached them.
            Vector nonAccesibleNodes = new Vector();
            all = policies.values().iterator();
            while (all.hasNext()) {
                Element e = (Element) all.next();
                if (nodesByName.get(e.getNodeName()) == null) {// not directly
                                                               // approved
                    nonAccesibleNodes.add(e);
                }
            }

            removeUnapproved(nonAccesibleNodes, accesibleEntities);

            // remove text nodes from the tree before signing.
            removeTextNodes(documentTree.getFirstChild().getChildNodes());
            // Once everything is set, sign configuration and serialize it.
            try {
                new XmlSigner().sign(documentTree);
            } catch (XmlSignatureException e) {
                log.messageSink.warn("Failed to sign configuration, {0}", e
                        .getMessage());
            }
            // written as signed: indenting it now would add text the signature does not cover
            return new ByteValue(new XmlSigner().serialize(documentTree).getBytes("UTF8"));

        } catch (Exception e) {
            log.messageSink.warn("Failed to get restricted published content! {0}", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the live NodeList into a Vector first, because removing children while indexing a
     * live list would shift later siblings and skip them. Recursion descends into every element
     * child, so text is removed at all depths.
     */
    private void removeTextNodes(NodeList childNodes) {
        Vector children = new Vector();
        for (int i = 0; i < childNodes.getLength(); i++) {
            children.add(childNodes.item(i));
        }
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            Node node = (Node) iterator.next();
            if (node.getNodeType() == Node.TEXT_NODE) {
                node.getParentNode().removeChild(node);
            }
            if (node.hasChildNodes()) {
                removeTextNodes(node.getChildNodes());
            }
        }
    }

    /**
     * For each policy that was not approved directly: if none of its element children was reached
     * by a reference, the whole policy is detached; otherwise only the unreached children are
     * detached. checkChildNodes accumulates across policies, and entries already detached are
     * skipped by the parent check.
     */
    private void removeUnapproved(Vector nonAccesibleNodes,
            Hashtable accesibleEntities) {
        // vector of child nodes considered to be removed
        Vector checkChildNodes = new Vector();
        Iterator removalIterator = nonAccesibleNodes.iterator();
        while (removalIterator.hasNext()) {
            Node element = (Node) removalIterator.next();
            if (element.getNodeType() == Node.ELEMENT_NODE) {
                boolean removeContainer = true;
                // Nothing is removed inside this loop, so indexing the live child list stays
                // stable.
                for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                    Node child = element.getChildNodes().item(i);
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        if (accesibleEntities.get(child) == null) {
                            // node was not indirectly approved, remove it.
                            log
                                    .messageSink
                                    .debug(
                                            "Remove entity with key {0}",
                                            ((Element) child)
                                                    .getAttribute("key"));
                            checkChildNodes.add(child);
                        } else {
                            // If node was indirectly approved, do not remove
                            // container type.
                            log
                                    .messageSink
                                    .debug(
                                            "Keep approved entity with key {0}",
                                            ((Element) child)
                                                    .getAttribute("key"));
                            removeContainer = false;
                        }
                    }
                }
                if (removeContainer) {
                    if (element.getParentNode() != null) {
                        element.getParentNode().removeChild(element);
                    }
                    log.messageSink.debug("Removing unapproved, resolver name {0}", element.getNodeName());
                } else {
                    Iterator recheckChildNodes = checkChildNodes.iterator();
                    while (recheckChildNodes.hasNext()) {
                        // remove unapproved child nodes
                        Node child = (Node) recheckChildNodes.next();
                        if (child.getParentNode() != null) {
                            child.getParentNode().removeChild(child);
                        }
                    }
                }
            }
        }
    }

    private boolean isReference(String type) {
        return referenceNodes.get(type) != null;
    }

    private boolean isContainer(String type) {
        return containerNodes.get(type) != null;
    }

    /**
     * Returns the nodes to delete beneath the given list and adds every entry reached through a
     * reference to indirectlyApproved. Elements whose type is neither reference nor container are
     * only descended into, and when they have no children they are left alone.
     */
    private Vector collectApprovedNodes(NodeList list, Hashtable policyNodes,
            Hashtable nodesByName, int nodeType, Vector indirectlyApproved) {
        Vector results = new Vector();
        for (int i = 0; i < list.getLength(); i++) {
            Node item = list.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                String nodeType_ = ((Element) item).getAttribute("type");
                boolean reference = isReference(nodeType_);
                boolean container = isContainer(nodeType_);

                // Recurse into plain elements that have children.
                if (!reference && !container
                        && list.item(i).getChildNodes().getLength() > 0) {
                    Vector childList = collectApprovedNodes(list.item(i)
                            .getChildNodes(), policyNodes, nodesByName,
                            nodeType, indirectlyApproved);
                    results.addAll(childList);
                }

                if (reference) {
                    String value = ((Element) item).getAttribute("value");
                    // The value attribute is expected to be "policyName:key"; for example
                    // "devices:42" yields policy "devices" and key "42".
                    String objectName = value.substring(0, value.indexOf(":"));
                    // A policy that is already approved directly keeps all its entries, so the
                    // reference needs no further resolving.
                    boolean alreadyApproved = nodesByName.get(objectName) != null;
                    if (alreadyApproved) {
                        log
                                .messageSink
                                .debug(
                                        "Resolver with name <{0}> was previously approved.",
                                        objectName);
                        continue;
                    }
                    log
                            .messageSink
                            .debug(
                                    "Checking if resolver with name <{0}> is indirectly approved...",
                                    objectName);
                    Element objectPolicy = (Element) policyNodes
                            .get(objectName);
                    // For an unknown policy name a null is added to the results; the removal loop
                    // skips it.
                    if (objectPolicy == null) {
                        log.messageSink.warn(
                                "Invalid object reference \"{0}\"", value);
                        results.add(objectPolicy);
                        continue;
                    }
                    String entityKey = value.substring(value.indexOf(":") + 1);
                    // Now let's take the stuff that is allowed only for children
                    // with relation to the parent...
                    if (!isAllowedByRestrict(nodeType, objectPolicy
                            .getAttribute("restrict"))) {
                        // we're not interested, since children policies are NOT
                        // taken into account if we are not allowed here
                        // already...
                        results.add(objectPolicy);
                        continue;
                    }
                    NodeList childNodes = objectPolicy.getChildNodes();
                    Element accesible = null;
                    // The first entry whose key matches wins. That entry is marked as reached and
                    // its own children are checked in turn, so references inside it are followed
                    // as well.
                    for (int j = 0; j < childNodes.getLength(); j++) {
                        if (childNodes.item(j).getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        Element e = (Element) childNodes.item(j);
                        if (e.getAttribute("key").equals(
                                entityKey)) {
                            accesible = e;
                            indirectlyApproved.add(accesible);
                            // we'll need to check if all children of this
                            // element are approved too.
                            Vector childList = collectApprovedNodes(accesible
                                    .getChildNodes(), policyNodes, nodesByName,
                                    nodeType, indirectlyApproved);
                            results.addAll(childList);
                            break;
                        }
                    }
                    if (accesible == null) {
                        // no indirect approval, thus unapproved.
                        log.messageSink
                                .warn(
                                        "Failed to find indirectly approved entity with key {0}!",
                                        entityKey);
                        // When no entry carries the key, the whole referenced policy is marked for
                        // deletion, not just the reference.
                        results.add(objectPolicy);
                        continue;
                    }
                }

                if (container) {
                    // A container's restrict is matched against the whole attribute with
                    // allowsNodeType, with no slash splitting. An empty attribute approves the
                    // container, and a rejected container is deleted together with its subtree.
                    String restrict = ((Element) item).getAttribute("restrict");
                    boolean approved = true;

                    if (restrict != null && restrict.length() > 0) {
                        approved = allowsNodeType(nodeType, restrict);
                    } else {
                        approved = true;
                    }

                    if (!approved) {
                        results.add(item);
                        continue;
                    }
                    if (list.item(i).getChildNodes().getLength() > 0) {
                        // Since this is a container, we must recursively check
                        // it's children too.
                        Vector childList = collectApprovedNodes(list.item(i)
                                .getChildNodes(), policyNodes, nodesByName,
                                nodeType, indirectlyApproved);
                        results.addAll(childList);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Expects exactly one policy element in the document. Its element children are keyed by
     * element name, so a later sibling with the same name replaces an earlier one.
     */
    private Hashtable indexPolicyNodes(Document tree) {
        Hashtable policiesByName = new Hashtable();
        NodeList policyList = tree.getElementsByTagName("policy");
        NodeList policyNodes = null;
        if (policyList.getLength() == 1) {
            policyNodes = policyList.item(0).getChildNodes();
        }

        for (int i = 0; i < policyNodes.getLength(); i++) {
            Node item = policyNodes.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                policiesByName.put(item.getNodeName(), item);
            }
        }
        return policiesByName;
    }

    /**
     * Scans a comma-separated list in order: a "-" token denies at once, and any other token must
     * parse as an int. For example, "1, 3" with type 3 returns true. There is no wildcard here,
     * and a token such as "*" throws NumberFormatException.
     */
    private boolean allowsNodeType(int nodeType, String allowedTypes) {
        StringTokenizer st = new StringTokenizer(allowedTypes, ",");
        while (st.hasMoreTokens()) {
            String s = st.nextToken().trim();
            if (s.equals("-")) {
                return false;
            }
            int type = Integer.parseInt(s);
            if (type == nodeType) {
                return true;
            }
        }
        return false;
    }

    private boolean isAllowedByRestrict(int nodeType, String restrict) {
        String afterSlash = restrict.substring(restrict.indexOf("/") + 1);
        StringTokenizer st = new StringTokenizer(afterSlash, ",");
        while (st.hasMoreTokens()) {
            String s = st.nextToken().trim();
            if (s.equals("-")) {
                return false;
            }
            if (s.equals("*")) {
                return true;
            }
            int type = Integer.parseInt(s);
            if (type == nodeType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes from the document's first child with indentation of two spaces, and returns null
     * if the transform fails.
     */
    private String toXmlString(Document document) {
        DOMSource domSource = new DOMSource(document.getFirstChild());
        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);

        Transformer serializer = null;
        TransformerFactory factory = TransformerFactory.newInstance();
        try {
            serializer = factory.newTransformer();
        } catch (TransformerConfigurationException e1) {
            log.messageSink.error("Could not initiate the transformer! {0}", e1
                    .getMessage());
            e1.printStackTrace();
        }
        // Setup indenting to "pretty print"
        try {
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            serializer.setOutputProperty(
                    "{http://xml.apache.org/xslt}indent-amount", "2");
            serializer.transform(domSource, streamResult);
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }
        return stringWriter.toString();
    }

    /**
     * A value in the system property replaces the default path for every reader method.
     */
    private static String getPublishedFilename() {
        return System.getProperty("com.lanlenix.core.configuration.publishedfile",
                defaultPublishedFile);
    }

    /**
     * This read the published configuration
     * 
     * @return xml string or null if it's not available
     */
    public static String readPublishedXml() {
        Document publishedXml = null;

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder documentBuilder;
        try {
            // do not resolve external entities or DTDs
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputStream in = new FileInputStream(getPublishedFilename());
            if (in == null || in.available() <= 0)
                return null;
            publishedXml = documentBuilder.parse(in);
            return new XmlSigner().serialize(publishedXml);
        } catch (XmlSignatureException e) {
            log.messageSink.debug(e.getMessage());
        } catch (SAXException e) {
            log.messageSink.debug(e.getMessage());
        } catch (ParserConfigurationException e) {
            log.messageSink.debug(e.getMessage());
        } catch (IOException e) {
            log.messageSink.debug(e.getMessage());
        }
        return null;
    }

    /**
     * Decodes the file as UTF-8 and re-encodes it. The first U+FEFF character read is dropped
     * wherever it occurs, because firstTime is cleared only when one is found. An empty file or an
     * I/O error returns null.
     */
    private ByteValue readFileContent(final String filePathname,
            final String type) {
        log.messageSink.warn("Reading {0} file from {1}", new Object[] { type,
                filePathname });
        StringBuffer xml = new StringBuffer();
        FileInputStream in;
        try {
            in = new FileInputStream(filePathname);
            int availableBytes = in.available();
            if (availableBytes == 0) {
                return null;
            }
            // Read entire file
            InputStreamReader ir = new InputStreamReader(in, "UTF8");
            BufferedReader br = new BufferedReader(ir);
            boolean firstTime = true;
            int c = -1;
            while ((c = br.read()) > -1) {
                if (firstTime && c == 65279) {
                    // strip UTF-8 BOM.
                    firstTime = false;
                    continue;
                }
                xml.append((char) c);
            }
            br.close();
            return new ByteValue(xml.toString().getBytes("UTF8"));
        } catch (IOException e) {
            log.messageSink.warn("Failed to load file {0}", e.getMessage());
            System.err.println("Failed to load file " + e.getMessage());
            return null;
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. A missing file or
     * any exception returns null.
     */
    private byte[] readFileBytes(final String filePathname, final String type) {
        File f = new File(filePathname);
        if (!f.exists()) {
            log.messageSink.warn("Could not find file {0}", filePathname);
            return null;
        }

        log.messageSink.warn(
                "Reading {0} file from {1}, file last modified {2}",
                new Object[] { type, f.getAbsolutePath(),
                        new Date(f.lastModified()) });
        byte[] bytes = null;
        try {
            FileInputStream in = new FileInputStream(f);
            // Read entire file
            bytes = new byte[in.available()];
            in.read(bytes);
            in.close();
            return bytes;
        } catch (Exception e) {
            log.messageSink.error(
                    "Trouble reading {0} file {1}, {2} ", new Object[] { type,
                            f.getAbsolutePath(), e.getMessage() });
            return null;
        }
    }

    /**
     * Parses the given XML bytes.
     * 
     * @return parsed document or null if it's not available
     */
    public Document parseXml(byte[] xml) {
        Document parsedXml = null;

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder documentBuilder;
        try {
            // do not resolve external entities or DTDs
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputStream in = new ByteArrayInputStream(xml);
            if (in == null || in.available() <= 0)
                return parsedXml;
            parsedXml = documentBuilder.parse(in);
        } catch (SAXException e) {
            log.messageSink.debug(e.getMessage());
        } catch (ParserConfigurationException e) {
            log.messageSink.debug(e.getMessage());
        } catch (IOException e) {
            log.messageSink.debug(e.getMessage());
        }
        return parsedXml;
    }

    /**
     * A null document, a failed verification and an XmlSignatureException all give false.
     */
    public boolean verifySignature(Document parsedXml) {
        if (parsedXml == null)
            return false;
        log.messageSink.error("Verifying signature...");
        boolean verified = false;
        try {
            verified = new XmlSigner().verify(parsedXml);
        } catch (XmlSignatureException e) {
            log.messageSink.debug(e.getMessage());
        }
        return verified;
    }

}
