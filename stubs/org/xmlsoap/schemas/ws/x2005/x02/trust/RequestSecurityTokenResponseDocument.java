// Stand-in for RequestSecurityTokenResponseDocument, the XMLBeans document type generated from the
// WS-Trust 2005/02 schema (served by no registry): a parsed XML document whose root element is
// RequestSecurityTokenResponse in http://schemas.xmlsoap.org/ws/2005/02/trust.
package org.xmlsoap.schemas.ws.x2005.x02.trust;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Node;
import x0Protocol.oasisNamesTcSAML2.DocumentParser;

public class RequestSecurityTokenResponseDocument {
    private static final QName ROOT =
            new QName("http://schemas.xmlsoap.org/ws/2005/02/trust", "RequestSecurityTokenResponse");

    private final XmlObject xml;

    private RequestSecurityTokenResponseDocument(XmlObject xml) {
        this.xml = xml;
    }

    /** The parsed document as DOM, as XmlObject.getDomNode gives it. */
    public Node getDomNode() {
        return xml.getDomNode();
    }

    public static final class Factory {
        private Factory() {
        }

        /** Parses the stream; XmlException if it is not well-formed or its root is another element. */
        public static RequestSecurityTokenResponseDocument parse(InputStream in) throws XmlException, IOException {
            return new RequestSecurityTokenResponseDocument(DocumentParser.parse(in, ROOT));
        }
    }
}
