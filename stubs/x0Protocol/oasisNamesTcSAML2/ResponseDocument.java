// Stand-in for ResponseDocument, the XMLBeans document type generated from the
// SAML 2.0 protocol schema (served by no registry): a parsed XML document whose root element is
// Response in urn:oasis:names:tc:SAML:2.0:protocol.
package x0Protocol.oasisNamesTcSAML2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Node;

public class ResponseDocument {
    private static final QName ROOT = new QName("urn:oasis:names:tc:SAML:2.0:protocol", "Response");

    private final XmlObject xml;

    private ResponseDocument(XmlObject xml) {
        this.xml = xml;
    }

    /** The parsed document as DOM, as XmlObject.getDomNode gives it. */
    public Node getDomNode() {
        return xml.getDomNode();
    }

    public static final class Factory {
        private Factory() {
        }

        /** Parses the stream; XmlException if it is not well-formed or its root is not Response. */
        public static ResponseDocument parse(InputStream in) throws XmlException, IOException {
            return new ResponseDocument(DocumentParser.parse(in, ROOT));
        }
    }
}
